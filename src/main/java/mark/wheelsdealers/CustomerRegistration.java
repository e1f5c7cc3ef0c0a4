/*
 * Registers a new dealer account from one of two forms, chosen by the classid extra: a full form
 * with name, company, city and zip, or a shorter email-only form. A tap on a create button runs
 * the matching validator. That validator either shows the first failing field's error or, when all
 * checks pass, shows a progress dialog and starts a worker thread. The worker sends the form
 * values to the registration service in the query string and parses its XML reply. It reports the
 * outcome through one of four main-thread Handlers, which dismiss the progress dialog and reuse
 * one AlertDialog. On success, the Done button stores the account in SharedPreferences and Common,
 * returns RESULT_OK and finishes.
 */
package mark.wheelsdealers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.woozzu.android.widget.IndexableListView;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/*
 * New DealerRegistration builds new user with credentials from user
 */
@SuppressLint("HandlerLeak")
public class CustomerRegistration extends Activity implements OnClickListener{
	
	/**
	 * Only the active layout's fields are set: the email-only form leaves txtCompanyName, txtName,
	 * txtEMail and txtZipCode null, and the full form leaves reg_email null, so each use depends
	 * on which create button was pressed.
	 */
	EditText txtCompanyName, txtName, txtEMail,reg_email, reg_passwd, re_password,Countrydropdown,txtCity,txtZipCode;
	/**
	 * Both are written by the worker thread in _insertdata; email is read again by the success
	 * dialog to build the stored user name.
	 */
	String strURL,email;
	CheckBox terms,mterms;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
	/**
	 * One dialog shared by the three result Handlers; each resets its title, message and button
	 * before showing it.
	 */
	AlertDialog alt;
	/**
	 * Created by _Loading and dismissed by every result Handler, so _Loading must run before
	 * _insertdata starts the worker.
	 */
	ProgressDialog prDialog;
	ImageButton registerbtn=null,reg_with_email=null;
	int ecolor = Color.RED;
	/**
	 * Holds the last error text built by _errorMessage and passed to setError.
	 */
	SpannableStringBuilder ssbuilder = null;
	List<String> list = new ArrayList<String>();
	
	//variables of preferences
	private final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Keys under which the success dialog stores the new account in the MyPrefsFile preferences.
	 */
	private final String PREF_USERNAME = "username";
	private final String PREF_PASSWORD = "password";
	private final String PREF_DEALER_ID = "DealerId";
	private final String PREF_DEALERNAME = "DealerName";
	private final String PREF_DEALER_EMAIL = "DealerEmailId";
	private final String PREF_PHONE="phone";
	private final String PREF_CURRENCY="currency";
	private final String PREF_MSGCOUNT="msgcount";
	private final String PREF_ALWAYSLOGIN = "isalwayslogin";
	
	String phone = null;
	/**
	 * Dealer_ID and currency are taken from reply fields 1 and 2 on the worker thread and read
	 * back when the success dialog's Done button is pressed.
	 */
	private String Dealer_ID = null;
	private String currency = null;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		alt = new AlertDialog.Builder(CustomerRegistration.this).create();

		TextView ndrclickweb=null;
		
		// The classid extra picks the layout; both branches set ndrclickweb and Countrydropdown,
		// which the code after the if-chain uses, so the extra has to match one of these two ids.
		if (getIntent().getIntExtra("classid", 0) == R.id.loginnewdelearreg) {

			setContentView(R.layout.newdealerregistration);
			txtCompanyName = (EditText) findViewById(R.id.ndrcompany);
			txtCompanyName.addTextChangedListener(new txtwatcher(txtCompanyName));
			txtName = (EditText) findViewById(R.id.ndrname);
			txtName.setText(Common.MYDEALER_NAME);
			txtEMail = (EditText) findViewById(R.id.ndremail);
			txtEMail.setText(Common.MYDEALER_EMAIL);
			txtEMail.addTextChangedListener(new txtwatcher(txtEMail));
			reg_passwd = (EditText) findViewById(R.id.rwepassword);
			re_password = (EditText) findViewById(R.id.repassword);
			Countrydropdown = (EditText)findViewById(R.id.ndrcountry);
			txtCity = (EditText)findViewById(R.id.ndrcity);
			txtZipCode = (EditText)findViewById(R.id.ndrzip);

			terms = (CheckBox)findViewById(R.id.ndrtermsandcondition);
			terms.setOnClickListener(this);
					
			registerbtn = (ImageButton) findViewById(R.id.ndrcreatebutton);
			ndrclickweb=(TextView)findViewById(R.id.ndrclickweb);
			registerbtn.setOnClickListener(this);

			// On tablets, text grows to 30, every field gets full width with 20-pixel side margins
			// and 40 above, and the create button is fixed at 200 by 70, centred.
			if (Common.isTablet) {
				LinearLayout.LayoutParams btnlay = new LinearLayout.LayoutParams(
						200, 70);
				LinearLayout.LayoutParams mylay = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mylay.setMargins(20, 40, 20, 0);
				RelativeLayout checkboxlay = (RelativeLayout)findViewById(R.id.chcklay);
				btnlay.gravity = Gravity.CENTER_HORIZONTAL;
				btnlay.setMargins(0, 20, 0, 0);
				txtCompanyName.setTextSize(30);
				txtName.setTextSize(30);
				txtEMail.setTextSize(30);
				reg_passwd.setTextSize(30);
				re_password.setTextSize(30);
				Countrydropdown.setTextSize(30);
				txtCity.setTextSize(30);
				txtZipCode.setTextSize(30);
				terms.setTextSize(30);
				ndrclickweb.setTextSize(20);
				((TextView)findViewById(R.id.textView1)).setTextSize(40);

				txtCompanyName.setLayoutParams(mylay);
				txtName.setLayoutParams(mylay);
				txtEMail.setLayoutParams(mylay);
				reg_passwd.setLayoutParams(mylay);
				re_password.setLayoutParams(mylay);
				Countrydropdown.setLayoutParams(mylay);
				checkboxlay.setLayoutParams(mylay);
				txtCity.setLayoutParams(mylay);
				txtZipCode.setLayoutParams(mylay);
				registerbtn.setLayoutParams(btnlay);
			}
		}else if (getIntent().getIntExtra("classid", 0) == R.id.regwithemail) {
			// Email-only form: there is no name, company or zip field, and it has its own create
			// button and terms checkbox.
			setContentView(R.layout.registerwithemail);
			
			reg_email=(EditText)findViewById(R.id.rweemailid);
			reg_email.addTextChangedListener(new txtwatcher(reg_email));
			reg_passwd = (EditText) findViewById(R.id.rwepassword);
			re_password = (EditText) findViewById(R.id.repassword);
			txtCity = (EditText)findViewById(R.id.ndrcity);
			Countrydropdown = (EditText)findViewById(R.id.ndrcountry);
			
			reg_with_email=(ImageButton)findViewById(R.id.rwecreate);
			reg_with_email.setOnClickListener(this);
			
			mterms = (CheckBox)findViewById(R.id.rwecheckbox);
			mterms.setOnClickListener(this);
					
			ndrclickweb=(TextView)findViewById(R.id.ndrclickweb);
			if (Common.isTablet) {
				LinearLayout.LayoutParams btnlay = new LinearLayout.LayoutParams(
						200, 70);
				LinearLayout.LayoutParams mylay = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mylay.setMargins(20, 40, 20, 0);
				RelativeLayout checkboxlay = (RelativeLayout)findViewById(R.id.chcklay);
				btnlay.gravity = Gravity.CENTER_HORIZONTAL;
				btnlay.setMargins(0, 20, 0, 0);
				reg_email.setTextSize(30);
				reg_passwd.setTextSize(30);
				re_password.setTextSize(30);
				txtCity.setTextSize(30);
				mterms.setTextSize(30);
				Countrydropdown.setTextSize(30);
				ndrclickweb.setTextSize(20);
				((TextView)findViewById(R.id.textView1)).setTextSize(40);

				reg_email.setLayoutParams(mylay);
				reg_passwd.setLayoutParams(mylay);
				re_password.setLayoutParams(mylay);
				Countrydropdown.setLayoutParams(mylay);
				txtCity.setLayoutParams(mylay);
				checkboxlay.setLayoutParams(mylay);
				reg_with_email.setLayoutParams(btnlay);
			}
		}
		// Both layouts share this label; tapping it opens the terms in a WebView dialog rather
		// than toggling the checkbox.
		ndrclickweb.setText(Html.fromHtml("I have read and accepted the <u>terms of service</u>"));
		ndrclickweb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//terms & condition webpop
				initiateTermsCondition();
			}
		});
		// The country field acts as a picker: tapping it opens the sorted, indexed list instead of
		// taking typed input.
		Countrydropdown.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initiatePopupWindow();
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the two create buttons act here; taps on the terms checkboxes also arrive but fall
		// through, leaving the checkbox to toggle itself.
		switch (v.getId()) {
		
		case R.id.ndrcreatebutton:
			_validate(v);
			break;
		
		case R.id.rwecreate:
			_emailregvalidate(v);
			break;
		}
	}

	// Sends the registration details to the server and reports the result.
	protected void _insertdata(final View v) {

		// The network call and the parse run off the main thread; results come back only through
		// the Handler messages below, which touch the dialogs.
		Thread _insertdetails = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try {
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					try {
						// Turns off external general and parameter entity resolution before
						// parsing the reply; a parser that rejects these feature names throws
						// SAXException, which is ignored so parsing still goes ahead.
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException ignored) {
						// parser does not support these features
					}

					// here we are using the handler
					MyXMLHandler mxh = new MyXMLHandler();
					// we are setting handler to the XML Reader
					xr.setContentHandler(mxh);

					String country=Countrydropdown.getText().toString();
					String[] countries = getResources().getStringArray(R.array.countries_array);
					// The country code is the 1-based position of the chosen name in the unsorted
					// countries_array resource, so its third entry sends 3; a name not in the
					// array gives indexOf -1 and sends 0. The picker sorts its own copy, so this
					// resource's order decides the code, not the order shown.
					String code = Integer.toString(Arrays.asList(countries).indexOf(country)+1);
					// Phone is not collected, so an encoded space is sent in its place.
					phone = "%20";

					if(v.getId()==R.id.ndrcreatebutton)
					{
						
						email = txtEMail.getText().toString();
					
						// Each user value is URL-encoded as UTF-8, so characters such as & or = in
						// a name or password stay inside their own parameter.
						strURL = "http://auto-market.example/api/service1.asmx/UserRegistration?FirstName="
								+ URLEncoder.encode(txtName.getText().toString(), "UTF-8") + "&LastName=%20&CompanyName="
								+ URLEncoder.encode(txtCompanyName.getText().toString(), "UTF-8") + "&Phone=" + phone + "&City=" + URLEncoder.encode(txtCity.getText().toString(), "UTF-8")+ "&Country=" + code + "&ZipCode=" + URLEncoder.encode(txtZipCode.getText().toString(), "UTF-8") + "&Email=" + URLEncoder.encode(email, "UTF-8") + "&Password="
								+ URLEncoder.encode(reg_passwd.getText().toString(), "UTF-8") + "&register=android";
						
					}else if (v.getId()==R.id.rwecreate) {
						
						email = reg_email.getText().toString();
					
						// The email form has no name, company or zip, so these are sent as an
						// encoded space and the business type as empty.
						strURL = "http://auto-market.example/api/service1.asmx/UserRegistration?FirstName="
								+ "%20" + "&LastName=%20&CompanyName="
								+ "%20" + "&Phone=" + phone + "&City=" + URLEncoder.encode(txtCity.getText().toString(), "UTF-8") + "&Country=" + code + "&ZipCode=%20&Email=" + URLEncoder.encode(email, "UTF-8") + "&Password="
								+ URLEncoder.encode(reg_passwd.getText().toString(), "UTF-8") + "&register=android"+ "&businesstypecode="+"";
						
					}

					strURL = strURL.replace(" ", "%20");

					URL url = new URL(strURL);

					// Reads and parses the whole reply through mxh before going on; the outcome is
					// then read from Common.insertsuccessfull.
					xr.parse(new InputSource(url.openStream()));
					
					// The outcome is a comma-separated string: field 0 is the status text, and on
					// success fields 1 to 3 are the dealer id, currency and session code. A
					// success reply with fewer fields throws ArrayIndexOutOfBoundsException, which
					// lands in the catch below.
					String[] status = Common.insertsuccessfull.split(",");

					if (status[0].equals("Register Successful")) {
						
						Dealer_ID = status[1];
						currency = status[2];
						Common.sessionCode = status[3];
						// Resetting values
						Common.demandCount = 0;
						Common.addStockCount = 0;
						Common.isCompany = false;
						Common.register_status = "incompleted";						
						// Each outcome sends an empty message to its own Handler; the message
						// carries no data, so results travel in the activity's fields.
						insertsuccessfull.sendEmptyMessage(0);

					} else if (status[0].equals("User Already Exists")) {
						inserexsists.sendEmptyMessage(0);
					} else {
						insertfail.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Any failure, whether building the URL, opening the stream, parsing or
					// reading the status, is reported to the user as a connection problem.
					noInternet.sendEmptyMessage(0);
				}
			}
		});
		_insertdetails.start();
	}

	/**
	 * Handlers built with no Looper bind to the thread that creates the activity, the main thread,
	 * so their handleMessage runs on the UI thread and can dismiss dialogs.
	 */
	private Handler noInternet = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			prDialog.dismiss();
			Common.myToast("Please Check your Data Connection",
					getApplicationContext(), Toast.LENGTH_LONG);
		}

	};
	/**
	 * On success the account is saved only when the user presses Done, not when the reply arrives.
	 */
	Handler insertsuccessfull = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			prDialog.dismiss();

			try {
				String title = "Complete Registration";
				String message = "Welcome to Wheeels Dealers";

				float size = 1.0f;

				// On tablets the title goes through Common.mydialog with 2.5 and the message and
				// button with 1.7; phones use plain title and message and 1.0 for the button.
				if (Common.isTablet) {
					size = 1.7f;
					alt.setTitle(Common.mydialog(title, 2.5f));
					alt.setMessage(Common.mydialog(message, size));
				} else {
					alt.setTitle(title);
					alt.setMessage(message);
				}
				alt.setButton(Common.mydialog("Done", size),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String[] name=email.split("@");
								// we are storing the account details into the SharedPreferences.
								SharedPreferences settings = getSharedPreferences(
										PREFS_NAME, MODE_PRIVATE);
								// commit writes synchronously before the activity finishes; phone
								// and message count start at 0 and always-login at no.
								settings.edit().putString(PREF_USERNAME, email)
										.putString(PREF_PASSWORD,
												reg_passwd.getText().toString())
										.putString(PREF_DEALER_ID, Dealer_ID)
										.putString(PREF_DEALERNAME, name[0])
										.putString(PREF_DEALER_EMAIL, email)
										.putString(PREF_PHONE, "0")		//not required phone.
										.putString(PREF_CURRENCY, currency)
										.putString(PREF_MSGCOUNT,"0")
										.putString(PREF_ALWAYSLOGIN, "no")
										.commit();
								
								Common.isfirstTimeloggedin=true;
								Common.MYDEALER_ID=Dealer_ID;
								Common.MYDEALER_NAME=name[0];
								Common.MYDEALER_EMAIL=email;
								Common.MYDEALER_PHONE="0";	//not required phone.
								Common.MYDEALER_CURRENCY=currency;

							
								Intent i=new Intent();
								// RESULT_OK tells the calling activity that the account was
								// created; finish follows so the caller receives it.
								setResult(RESULT_OK, i);
								
								Common.isregistered = true;
								Common.register_status = "incompleted";
								dialog.cancel();
								Common.isNet = true;
								finish();
							}
						});
				alt.show();
			} catch (Exception e) {
				System.out.println(e);
			}

		}
	};
	/**
	 * Any status other than success or an existing user shows a retry message and keeps the form
	 * open.
	 */
	Handler insertfail = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			prDialog.dismiss();

			String title = "Registration Failed";
			String message = "Please Try Again";

			float size = 1.0f;

			if (Common.isTablet) {
				size = 1.7f;
				alt.setTitle(Common.mydialog(title, 2.5f));
				alt.setMessage(Common.mydialog(message, size));
			} else {
				alt.setTitle(title);
				alt.setMessage(message);
			}
			alt.setButton(Common.mydialog("Done", size),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alt.show();
		}
	};

	/**
	 * The address is already registered; the form stays open so another email can be entered.
	 */
	Handler inserexsists = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			prDialog.dismiss();
			String title = "User already exsists";
			String message = "User already exsists, Please register with different username";

			float size = 1.0f;

			if (Common.isTablet) {
				size = 1.7f;
				alt.setTitle(Common.mydialog(title, 2.5f));
				alt.setMessage(Common.mydialog(message, size));
			} else {
				alt.setTitle(title);
				alt.setMessage(message);
			}
			alt.setButton(Common.mydialog("OK", size),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alt.show();
		}
	};

	protected void _Loading() {
		// Indeterminate progress dialog that stays up until a result Handler dismisses it.
		prDialog = ProgressDialog.show(this, "Loading...", "Please Wait....",
				true);
	}

	
	/*
	 * method _validate validate the entire registration form, such as
	 * companyname, name, email , password fields.
	 */
	private void _validate(View view) {
		// Name
		if (txtName.getText().length() <= 2) {
			// Names of two characters or fewer are rejected, so ab fails and abc passes. Checks
			// run in order and stop at the first failure, so only one error shows per tap.
			txtName.requestFocus();
			ssbuilder = _errorMessage("Please Enter your Name", ssbuilder);
			txtName.setError(ssbuilder);
		}
		// Company_Name
		else if (txtCompanyName.getText().length() == 0) {
			txtCompanyName.requestFocus();
			ssbuilder = _errorMessage("Please Enter your Company Name",
					ssbuilder);
			txtCompanyName.setError(ssbuilder);
		}
		// email_id
		else if ((txtEMail.getText().length() == 0)
				| !checkEmail(txtEMail.getText().toString())) {
			// An empty field and a malformed one get different messages.
			String email = txtEMail.getText().toString();
			txtEMail.requestFocus();
			if (txtEMail.getText().length() == 0) {
				ssbuilder = _errorMessage("Enter your email address", ssbuilder);
				txtEMail.setError(ssbuilder);
			} else if (!checkEmail(email)) {
				ssbuilder = _errorMessage("Enter valid email address", ssbuilder);
				txtEMail.setError(ssbuilder);
			}
		} 

		else if (reg_passwd.getText().length() == 0) {
			reg_passwd.requestFocus();
			ssbuilder = _errorMessage("Please enter the password", ssbuilder);
			reg_passwd.setError(ssbuilder);
		} else if (reg_passwd.getText().length() < 6) {
			// Passwords shorter than six characters are rejected; abc12 has five and fails.
			reg_passwd.requestFocus();
			ssbuilder = _errorMessage(
					"password must be of minimum 6 characters length", ssbuilder);
			reg_passwd.setError(ssbuilder);
		} else if (re_password.getText().length() == 0) {
			re_password.requestFocus();
			ssbuilder = _errorMessage("Please re-type the password", ssbuilder);
			re_password.setError(ssbuilder);
		} else if (!reg_passwd.getText().toString()
				.equals(re_password.getText().toString())) {
			// A mismatch, a missing country or unaccepted terms is shown as a toast rather than a
			// field error, and no field gets focus.
			Common.myToast("Password doesn't match.", getApplicationContext(),
					Toast.LENGTH_SHORT);
		} else if (Countrydropdown.getText().length()==0) {
			Common.myToast("Please choose your country", getApplicationContext(),
					Toast.LENGTH_SHORT);
		} else if (terms.isChecked()==false) {
			Common.myToast("Please accept Terms & Condition", getApplicationContext(),
					Toast.LENGTH_SHORT);
		} else {
			// All checks passed: the progress dialog is shown first so the Handlers have a dialog
			// to dismiss.
			_Loading();
			_insertdata(view);
		}
	}

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	private SpannableStringBuilder _errorMessage(String s,
			SpannableStringBuilder ssbuilder) {
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		// The passed builder is replaced, not appended to, so each call returns only the new
		// message, coloured red across its whole length and, on tablets, scaled 1.5 times.
		ssbuilder = new SpannableStringBuilder(s);
		if (Common.isTablet) {
			ssbuilder.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		ssbuilder.setSpan(fgcspan, 0, s.length(), 0);
		return ssbuilder;
	}

	
	
	/*
	 * email register form validation
	 */
	private void _emailregvalidate(View view) {
		if ((reg_email.getText().length() == 0)
				| !checkEmail(reg_email.getText().toString())) {
			// Same order of checks as _validate, without name and company; here the email field is
			// not given focus.
			String email = reg_email.getText().toString();
			if (reg_email.getText().length() == 0) {
				ssbuilder = _errorMessage("Enter your email address", ssbuilder);
				reg_email.setError(ssbuilder);
			} else if (!checkEmail(email)) {
				ssbuilder = _errorMessage("Enter valid email address", ssbuilder);
				reg_email.setError(ssbuilder);
			}
		} 

		else if (reg_passwd.getText().length() == 0) {
			reg_passwd.requestFocus();
			ssbuilder = _errorMessage("Please enter the password", ssbuilder);
			reg_passwd.setError(ssbuilder);
		} else if (reg_passwd.getText().length() < 6) {
			reg_passwd.requestFocus();
			ssbuilder = _errorMessage(
					"password must be of minimum 6 characters length", ssbuilder);
			reg_passwd.setError(ssbuilder);
		} else if (re_password.getText().length() == 0) {
			re_password.requestFocus();
			ssbuilder = _errorMessage("Please re-type the password", ssbuilder);
			re_password.setError(ssbuilder);
		} else if (!reg_passwd.getText().toString()
				.equals(re_password.getText().toString())) {
			Common.myToast("Password doesn't match.", getApplicationContext(),
					Toast.LENGTH_SHORT);
		} else if (Countrydropdown.getText().length()==0) {
			Common.myToast("Please choose your country", getApplicationContext(),
					Toast.LENGTH_SHORT);
		} else if (mterms.isChecked()==false) {
			Common.myToast("Please accept Terms & Condition", getApplicationContext(),
					Toast.LENGTH_SHORT);
		} else {
			_Loading();
			// Passes the email-form button, so _insertdata builds the shorter query.
			_insertdata(view);
		}
	}
	
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				// Clears the registration flag and business fields in Common so a later visit
				// starts fresh.
				Common.isregistered = false;
				Common.BusinessCode = null;
				Common.BusinessType = null;
				
				finish();
			}
			
			/*
			 * method to initiate the onPopup window for country selection.
			 * 
			 */
			private void initiatePopupWindow() {
				try {
					// The list is a sorted copy of countries_array; the resource itself stays
					// unsorted, which _insertdata relies on to map the chosen name to its code.
					ArrayList<String> mItems = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countries_array)));
					Collections.sort(mItems);
					final ContentAdapter adapter = new ContentAdapter(this, android.R.layout.simple_list_item_1, mItems);
					
					
			        // getDialogContext picks the parent activity when this one is embedded,
			        // because the dialog needs a window it can attach to.
			        final Dialog popup_Dialog=new Dialog(getDialogContext());
			        popup_Dialog.getWindow();
			        popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        popup_Dialog.setContentView(R.layout.listviewmaker);

			        RelativeLayout relativeLayoutheader = (RelativeLayout) popup_Dialog.findViewById(R.id.header);
			        // The shared list layout's header is hidden and its indexed list is shown with
			        // fast scroll for jumping by letter.
			        relativeLayoutheader.setVisibility(View.GONE);
			        
			        IndexableListView mListView=(IndexableListView)popup_Dialog.findViewById(R.id.alphabets);
			        mListView.setVisibility(View.VISIBLE);
			        mListView.setAdapter(adapter);
			        mListView.setFastScrollEnabled(true);
			        popup_Dialog.show();


			    
			        
			        mListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The clicked item's text fills the country field, which both
							// validators require to be non-empty.
							Countrydropdown.setText(adapter.getItem(position));
							popup_Dialog.dismiss();
						}
					});
			        
				} catch (Exception e) {
					e.printStackTrace();
				}
			    
			}

			
			/**
			 * To support Dialog from Parent Activity
			 */
			private Context getDialogContext() {
			    Context context;
			    // getParent is non-null when this activity is embedded in another, such as a tab
			    // host.
			    if (getParent() != null) context = getParent();
			    else context = this;
			    return context;
			}
			
			
			/**
			 * Clears a field's error as soon as it has text; there is one instance per watched
			 * field, told apart by the view's id.
			 */
			private class txtwatcher implements TextWatcher
			{
				private View view;

				private txtwatcher(View view) {
					this.view = view;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}


				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					
				}

				
				@Override
				public void afterTextChanged(Editable s) {
					// remove the error message once the user has entered a value
					switch(view.getId())
					{
					
					case R.id.ndrcompany:
								
						// An emptied field takes focus again and keeps any error already set.
						if(txtCompanyName.getText().length()==0)
						{
							txtCompanyName.requestFocus();
							
						}else if(txtCompanyName.getText().length()!=0)
						{
							txtCompanyName.setError(null);
						}
						
						break;
					
						
					case R.id.ndremail:
						if(txtEMail.getText().length()==0)
						{
							txtEMail.requestFocus();
							
						}else if(txtEMail.getText().length()!=0)
						{
							txtEMail.setError(null);
						}
						
						break;
						
						
					// The address field of the email form, the only field watched on that layout.
					case R.id.rweemailid:
						
						if(reg_email.getText().length()==0)
						{
							reg_email.requestFocus();
							
						}else if(reg_email.getText().length()!=0)
						{
							reg_email.setError(null);
						}						
						break;

					}
				}
			}
			
			/*
			 * terms & condition view popup
			 */
			@SuppressLint("SetJavaScriptEnabled")
			private void initiateTermsCondition()
			{
				Dialog popup_Dialog=new Dialog(getDialogContext());
		        popup_Dialog.getWindow();
		        popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        popup_Dialog.setContentView(R.layout.termsandcondition);

		        WebView terms = (WebView) popup_Dialog.findViewById(R.id.termsview);
		        // Setting a WebViewClient keeps page navigation inside this view instead of
		        // handing links to a browser, and JavaScript is enabled for the page.
		        terms.setWebViewClient(new WebViewClient());
		        terms.getSettings().setJavaScriptEnabled(true);
		        terms.loadUrl("http://auto-market.example/TermsOfService.aspx");
		        popup_Dialog.show();
			}
}
