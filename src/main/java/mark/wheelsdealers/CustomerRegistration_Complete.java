/*
 * Collects a dealer's registration details, checks them in a fixed order and sends them to a web
 * service as one GET request, then reports the outcome in dialogs. onCreate fills fields from
 * static Common state and saved preferences, or starts DealerDetailsTask to load business types
 * and dealer details into Common first. The register button runs _validate, which passes a field
 * array to _updateRegistration; its worker thread parses the reply and signals one of three
 * main-thread Handlers. Common.BusinessType and Common.BusinessCode are parallel lists read by the
 * same index, so every removal or addition must touch both.
 */
package mark.wheelsdealers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("deprecation")
public class CustomerRegistration_Complete extends Activity {
	/**
	 * Form fields looked up in onCreate; txtCompanyName starts hidden and is shown only when a
	 * non-"Individual" business type is picked.
	 */
	EditText txtCompanyName, txtName, txtZipCode, txtCity, txtphone, txtaddress_1,
			txtaddress_2, txtbusiness_month,txtbusiness_year, re_password , txtusername,reg_passwd;
	EditText txtBusinessType;
	CheckBox terms;
	Button registerbtn;
	ProgressDialog prDialog;
	/**
	 * Holds the last error text built by _errorMessage; each validation failure replaces it, so it
	 * never gathers more than one message.
	 */
	SpannableStringBuilder ssbuilder = null;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
	/**
	 * A single dialog shared by the success and failure paths; each path resets its title, message
	 * and button before calling show.
	 */
	AlertDialog alt;
	
	/**
	 * Preference keys written by the success dialog in _updation; onCreate reads back only the
	 * password key.
	 */
	private final String PREFS_NAME = "MyPrefsFile";
	private final String PREF_USERNAME = "username";
	private final String PREF_PASSWORD = "password";
	private final String PREF_DEALERNAME = "DealerName";
	private final String PREF_DEALER_EMAIL = "DealerEmailId";
	private final String PREF_PHONE = "phone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_complete_registration);
		txtCompanyName = (EditText) findViewById(R.id.ndrcompany);
		txtCompanyName.setHint(Html
				.fromHtml("Company Name<font color='red'>*</font>"));
		// Each required field gets its own watcher, which clears the error shown on that field
		// once it has text again.
		txtCompanyName.addTextChangedListener(new txtwatcher(txtCompanyName));
		alt = new AlertDialog.Builder(this).create();
		
		txtName = (EditText) findViewById(R.id.ndrname);
		txtName.setHint(Html.fromHtml("Name<font color='red'>*</font>"));
		txtName.addTextChangedListener(new txtwatcher(txtName));
		// "~" in the Common strings and detailsmap stands for "no value", so the field is left
		// blank instead of showing the marker.
		if(!Common.MYDEALER_NAME.equals("~")){
			txtName.setText(Common.MYDEALER_NAME);
		}
		
		txtusername = (EditText) findViewById(R.id.ndrusername);
		txtusername.setHint(Html
				.fromHtml("User Name<font color='red'>*</font>"));
		txtusername.addTextChangedListener(new txtwatcher(txtusername));
		txtusername.setText(Common.MYDEALER_EMAIL);
		
		txtbusiness_month = (EditText) findViewById(R.id.ndrbusinesspermonth);
		
		txtbusiness_year = (EditText) findViewById(R.id.ndryearbusiness);
		
		reg_passwd = (EditText) findViewById(R.id.rwepassword);
		reg_passwd.setHint(Html
				.fromHtml("Password<font color='red'>*</font>"));
		reg_passwd.addTextChangedListener(new txtwatcher(reg_passwd));
		
		re_password = (EditText) findViewById(R.id.repassword);
		re_password.setHint(Html
				.fromHtml("Re-Password<font color='red'>*</font>"));
		re_password.addTextChangedListener(new txtwatcher(re_password));

		// Saved password, or empty when none is stored, goes into both password fields, and it
		// replaces the starred hints set on them above.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String password = settings.getString(PREF_PASSWORD, "");
		re_password.setText(password);
		re_password.setHint(password);
		reg_passwd.setText(password);
		reg_passwd.setHint(password);

		txtphone = (EditText) findViewById(R.id.ndrphone);
		txtphone.setHint(Html.fromHtml("Phone<font color='red'>*</font>"));
		txtphone.addTextChangedListener(new txtwatcher(txtphone));

		
		txtCity = (EditText) findViewById(R.id.ndrcity);
		txtCity.setHint(Html.fromHtml("City<font color='red'>*</font>"));
		txtCity.addTextChangedListener(new txtwatcher(txtCity));

		
		txtZipCode = (EditText) findViewById(R.id.ndrzip);
		txtZipCode
				.setHint(Html.fromHtml("Zip/Pin Code<font color='red'>*</font>"));
		txtZipCode.addTextChangedListener(new txtwatcher(txtZipCode));
		
		txtaddress_1 = (EditText) findViewById(R.id.ndraddress1);
		txtaddress_1
				.setHint(Html.fromHtml("Address<font color='red'>*</font>"));
		txtaddress_1.addTextChangedListener(new txtwatcher(txtaddress_1));
		
		txtaddress_2 = (EditText) findViewById(R.id.ndraddress2);
			
		terms = (CheckBox) findViewById(R.id.ndrtermsandcondition);
		txtBusinessType = (EditText) findViewById(R.id.ndrbusinesstype);
		txtBusinessType
		.setHint(Html.fromHtml("Business Type<font color='red'>*</font>"));
		// The business type field is chosen from a list; taps do nothing until Common.BusinessType
		// has been loaded, which also covers the case where DealerDetailsTask failed to fetch it.
		txtBusinessType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Common.BusinessType != null){
					businessPopupWindow();
				}
			}
		});
		
		TextView ndrclickweb = (TextView) findViewById(R.id.ndrclickweb);
		ndrclickweb.setText(Html.fromHtml("I have read and accepted the <u>terms of service</u>"));
		ndrclickweb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initiateTermsCondition();
			}
		});
		registerbtn = (Button) findViewById(R.id.ndrregisterbtn);
		registerbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation and submission run only when the terms box is ticked; otherwise a
				// toast is shown and nothing is sent.
				if (!terms.isChecked()) {
					Common.myToast("Please accept Terms & Condition",
							getApplicationContext(), Toast.LENGTH_SHORT);
				} else {
					_validate();
				}
			}
		});
		
		//tablet view
		if(Common.isTablet){
			// Tablet sizing: one shared LayoutParams gives every form row full width with margins
			// 20, 40, 20, 0, and the button gets a fixed 200 by 70 centred box.
			LinearLayout.LayoutParams btnlay = new LinearLayout.LayoutParams(200, 70);
			LinearLayout.LayoutParams mylay = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mylay.setMargins(20, 40, 20, 00);
			
			RelativeLayout checkboxlay = (RelativeLayout) findViewById(R.id.chcklay);
			btnlay.gravity = Gravity.CENTER_HORIZONTAL;
			btnlay.setMargins(0, 10, 0, 0);
			
			txtCompanyName.setTextSize(30);
			txtName.setTextSize(30);
			txtBusinessType.setTextSize(30);
			txtusername.setTextSize(30);
			reg_passwd.setTextSize(30);
			re_password.setTextSize(30);
			txtCity.setTextSize(30);
			txtZipCode.setTextSize(30);
			txtphone.setTextSize(30);
			txtaddress_1.setTextSize(30);
			txtaddress_2.setTextSize(30);
			txtbusiness_month.setTextSize(30);
			txtbusiness_year.setTextSize(30);
			terms.setTextSize(30);
			ndrclickweb.setTextSize(20);
			
			TextView textView1 = (TextView) findViewById(R.id.textView1);
			textView1.setTextSize(40);
			
			registerbtn.setTextSize(30);
			
			txtCompanyName.setLayoutParams(mylay);
			txtName.setLayoutParams(mylay);
			txtaddress_1.setLayoutParams(mylay);
			txtBusinessType.setLayoutParams(mylay);
			txtusername.setLayoutParams(mylay);
			txtaddress_2.setLayoutParams(mylay);
			reg_passwd.setLayoutParams(mylay);
			re_password.setLayoutParams(mylay);
			txtbusiness_month.setLayoutParams(mylay);
			checkboxlay.setLayoutParams(mylay);
			txtphone.setLayoutParams(mylay);
			txtbusiness_year.setLayoutParams(mylay);
			txtCity.setLayoutParams(mylay);
			txtZipCode.setLayoutParams(mylay);
			registerbtn.setLayoutParams(btnlay);
		}
		
		// With no cached details, the background task fetches them and fills the fields later in
		// onPostExecute; otherwise the cached map is applied right away.
		if(Common.detailsmap == null){
			new DealerDetailsTask().execute();
		}
		else{
			// Each key is expected in the map; a missing key returns null and this equals call
			// then throws.
			if(!Common.detailsmap.get("CompanyName").equals("~")){
				txtCompanyName.setText(Common.detailsmap.get("CompanyName"));
			}
			if(!Common.detailsmap.get("name").equals("~")){
				txtName.setText(Common.detailsmap.get("name"));
			}
			if(!Common.detailsmap.get("city").equals("~")){
				txtCity.setText(Common.detailsmap.get("city"));
			}
			if(!Common.detailsmap.get("phone").equals("~")){
				txtphone.setText(Common.detailsmap.get("phone"));
			}
			if(!Common.detailsmap.get("zipcode").equals("~")){
				txtZipCode.setText(Common.detailsmap.get("zipcode"));
			}
			if(!Common.detailsmap.get("address1").equals("~")){
				txtaddress_1.setText(Common.detailsmap.get("address1"));
			}
			// Drops the "Individual" business types for non-company dealers whose addStockCount is
			// 3 or more. The i-- re-checks the index after a removal: with [A, Individual X,
			// Individual Y], removing at 1 shifts Y to 1, i goes back to 0 and then to 1, so Y is
			// removed as well. BusinessCode loses the same index to stay parallel.
			if(Common.BusinessType != null && !Common.isCompany && Common.addStockCount >= 3){
				for (int i = 0; i < Common.BusinessType.size(); i++) {
					if (Common.BusinessType.get(i).contains("Individual")) {
						Common.BusinessType.remove(i);
						Common.BusinessCode.remove(i);
						i--;
					}
				}
			}
		}
		// Hidden on every start; the business type popup decides later whether the company name is
		// shown again.
		txtCompanyName.setVisibility(View.GONE);
		
	}

	/**
	 * Checks run top to bottom and stop at the first failure, so only one error shows at a time;
	 * the request is built only when every check passes.
	 */
	private void _validate() {
		// The name needs at least 3 characters: "Al" (length 2) fails, "Ali" passes.
		if (txtName.getText().length() <= 2) {
			txtName.requestFocus();
			ssbuilder = _errorMessage("Please Enter your Name", ssbuilder);
			txtName.setError(ssbuilder);
		} else if ((txtCompanyName.getVisibility() == View.VISIBLE) && (txtCompanyName.getText().length() == 0)) {
			txtCompanyName.requestFocus();
			ssbuilder = _errorMessage("Please Enter your Company Name",ssbuilder);
			txtCompanyName.setError(ssbuilder);
		} else if ((txtusername.getText().length() == 0)|(!(checkEmail(txtusername.getText().toString())))) {
			String email=txtusername.getText().toString();
			txtusername.requestFocus();
			if (txtusername.getText().length() == 0) {
				ssbuilder = _errorMessage("Enter your email address", ssbuilder);
				txtusername.setError(ssbuilder);
			} else if (!(checkEmail(email))) {
				ssbuilder = _errorMessage("Enter valid email address", ssbuilder);
				txtusername.setError(ssbuilder);
			}
		} else if ((reg_passwd.getText().length() == 0)){
			reg_passwd.requestFocus();
			ssbuilder = _errorMessage("Please enter the password", ssbuilder);
			reg_passwd.setError(ssbuilder);
		}  else if (reg_passwd.getText().length() < 6){
			reg_passwd.requestFocus();
			ssbuilder = _errorMessage("password must be of minimum 6 characters length", ssbuilder);
			reg_passwd.setError(ssbuilder);
		}else if ((re_password.getText().length() == 0)){
			re_password.requestFocus();
			ssbuilder = _errorMessage("Please re-type the password", ssbuilder);
			re_password.setError(ssbuilder);
		}
		else if(txtBusinessType.getText().length() == 0){
			Common.myToast("Please select your Business Type", getApplicationContext(), Toast.LENGTH_SHORT);
		}
		else if (txtphone.getText().length() == 0) {
			txtphone.requestFocus();
			ssbuilder = _errorMessage("Please Enter your Contact Number",
					ssbuilder);
			txtphone.setError(ssbuilder);

		} else if (txtCity.getText().length() == 0) {
			txtCity.requestFocus();
			ssbuilder = _errorMessage("Please Enter your City", ssbuilder);
			txtCity.setError(ssbuilder);
		} else if (txtZipCode.getText().length() == 0) {
			txtZipCode.requestFocus();
			ssbuilder = _errorMessage("Please Enter your area zip code",ssbuilder);
			txtZipCode.setError(ssbuilder);
		} else if (txtaddress_1.getText().length() == 0) {
			txtaddress_1.requestFocus();
			ssbuilder = _errorMessage("Please Enter your Address", ssbuilder);
			txtaddress_1.setError(ssbuilder);
		} else if (!(reg_passwd.getText().toString().equals(re_password
				.getText().toString()))) {
			Common.myToast("Password doesn't match.", getApplicationContext(),
					Toast.LENGTH_SHORT);
		} else {
			// Empty optional fields become a single space, which URLEncoder later turns into "+",
			// so the parameter is never sent with an empty value.
			String address_2 = txtaddress_2.getText().toString();
			if (address_2.length() == 0) {
				address_2 = " ";
			}
			String bussiness_month = txtbusiness_month.getText().toString();
			if (bussiness_month.length() == 0) {
				bussiness_month = " ";
			}
			// Order matters, because _updateRegistration reads by index: 0 dealer id, 1 email, 2
			// first name, 3 fixed last name, 4 company, 5 and 6 address, 7 city, 8 zip, 9
			// password, 10 phone, 11 business per month. The company name is sent even while its
			// field is hidden.
			String[] update = new String[] {Common.MYDEALER_ID, 
					txtusername.getText().toString(),
					txtName.getText().toString(), "%20",
					txtCompanyName.getText().toString(),
					txtaddress_1.getText().toString(), address_2,
					txtCity.getText().toString(), txtZipCode.getText().toString(),
					reg_passwd.getText().toString(),txtphone.getText().toString(),
					bussiness_month };

			_updateRegistration(update);
		}
	}

	private boolean checkEmail(String email) {
		Matcher m = EMAIL_ADDRESS_PATTERN.matcher(email);
		return m.matches();
	}

	/**
	 * The passed builder is ignored and a new one is returned; the text is coloured red all the
	 * way through and, on tablets, drawn at 1.5 times its size.
	 */
	private SpannableStringBuilder _errorMessage(String s,
			SpannableStringBuilder ssbuilder) {
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
		ssbuilder = new SpannableStringBuilder(s);
		ssbuilder.setSpan(fgcspan, 0, s.length(), 0);
		if (Common.isTablet) {
			ssbuilder.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssbuilder;
	}

	/**
	 * The progress dialog appears first; the network call runs on a new thread, and the result
	 * comes back only through the Handlers, which dismiss the dialog.
	 */
	private void _updateRegistration(final String[] update) {
		
		_Loading();
		Thread updatethread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Lets code on this thread that needs a Looper run; each call to this method
				// starts a fresh Thread, so prepare is never called twice on the same thread.
				Looper.prepare();
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();

					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);
					//business type index
					int businessindex = Common.BusinessType.indexOf(txtBusinessType.getText().toString());
					
					// Partial registrations go to the company variant of the service; a missing
					// extras bundle throws here and ends up in the catch too.
					Boolean isPartialReg = getIntent().getExtras().getBoolean("isPartial");
					String strService;
					if(isPartialReg){
						strService = "UpdateRegistrationWithMailforCompany";
					}
					else{
						strService = "UpdateRegistrationWithMail";
					}
					// The phone value is sent as both phone and mobile, and latitude and longitude
					// are sent empty. DealerID, LastName and businesstypecode are added without
					// encoding.
					String strURL = "http://api.example/iservice/service1.asmx/"+ strService + "?DealerID=" 
									+ update[0] + "&Email=" + URLEncoder.encode(update[1], "UTF-8") + "&FirstName=" + URLEncoder.encode(update[2], "UTF-8") + "&LastName=" 
									+ update[3] + "&CompanyName=" + URLEncoder.encode(update[4], "UTF-8") + "&Address1=" + URLEncoder.encode(update[5], "UTF-8") 
									+ "&Address2=" + URLEncoder.encode(update[6], "UTF-8") + "&City=" + URLEncoder.encode(update[7], "UTF-8") + "&ZipCode=" + URLEncoder.encode(update[8], "UTF-8") 
									+ "&Password=" + URLEncoder.encode(update[9], "UTF-8") + "&phone=" + URLEncoder.encode(update[10], "UTF-8") + "&mobile=" + URLEncoder.encode(update[10], "UTF-8") 
									+ "&businesspermonth=" + URLEncoder.encode(update[11], "UTF-8") + "&lattitude=&longitude=&businesstypecode="+ Common.BusinessCode.get(businessindex);

					// Spaces left in the unencoded parts are escaped here; the encoded values
					// already carry "+" for spaces.
					strURL = strURL.replace(" ", "%20");

					URL url = new URL(strURL);
					// MyXMLHandler parses the reply as it streams in; the outcome is then read
					// from Common.insertsuccessfull.
					xr.parse(new InputSource(url.openStream()));

					// Success needs this exact message text; any other value, including a leftover
					// one, is handled as a failure.
					if (Common.insertsuccessfull.equals("Register Updation Successful")) {
						// updation success
						updatesuccessfull.sendEmptyMessage(0);
					} else {

						// updation fail
						updatesfail.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					// Any exception, including XML, URL, parsing and index errors as well as
					// network errors, is shown as a connection problem.
					noInternet.sendEmptyMessage(0);
				}
			}
		});
		updatethread.start();
	}

	protected void _Loading() {
		// Indeterminate dialog, opened on the main thread before the worker starts and closed by
		// whichever Handler runs.
		prDialog = ProgressDialog.show(getDialogContext(), "Loading...","Please Wait....", true);
	}

	/**
	 * Success path: on "Done" the dialog saves the login details to preferences, updates Common
	 * and closes this screen.
	 */
	private void _updation() {

		String title = "Registration Completed";

		String message = "Succesfully completed your registration. Please click your confirmation link of your mail that we have sent";

		String button1String = "Done";

		float messageTextSize = 1.0f;
		if (Common.isTablet) {
			messageTextSize = 1.7f;
			alt.setTitle(Common.mydialog(title, 2.5f));
			alt.setMessage(Common.mydialog(message, messageTextSize));
		} else {
			alt.setTitle(title);
			alt.setMessage(message);
		}

		// The button label is scaled by the same factor as the message, 1.7 on tablets and 1.0
		// otherwise.
		alt.setButton(Common.mydialog(button1String, messageTextSize),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				// The saved password comes from re_password, which _validate has already checked
				// equals reg_passwd; commit writes synchronously before finish.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				settings.edit()
						.putString(PREF_USERNAME,txtusername.getText().toString())
						.putString(PREF_PASSWORD,re_password.getText().toString())
						.putString(PREF_DEALERNAME,txtName.getText().toString())
						.putString(PREF_DEALER_EMAIL,txtusername.getText().toString())
						.putString(PREF_PHONE, txtphone.getText().toString())
					    .commit();
				Common.MYDEALER_NAME = txtName.getText().toString();
				Common.MYDEALER_EMAIL = txtusername.getText().toString();
				Common.MYDEALER_PHONE = txtphone.getText().toString();
				// Marks the dealer as waiting for email confirmation for whatever screen reads
				// Common next.
				Common.register_status = "emailNotVerified";
				alt.dismiss();
				finish();
			}
		});

		alt.show();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			// prDialog is null if no submission was made; the NullPointerException that follows is
			// caught and printed.
			if (prDialog.isShowing()) {
				prDialog.dismiss();
			}
		} catch (Exception e) {
			System.out.print(e);
		}
		finish();
	}
	
	/**
	 * Created as a field initializer on the main thread, so the no-argument Handler binds to the
	 * main Looper and its handleMessage may touch views.
	 */
	Handler updatesuccessfull = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			prDialog.dismiss();
			_updation();

		}
	};
	/**
	 * Failure path: closes the progress dialog and reuses alt with a plain OK button that only
	 * dismisses.
	 */
	Handler updatesfail = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			
			prDialog.dismiss();

			String title = "Failed";

			String message = "Updation Failed";

			String button1String = "OK";

			float messageTextSize = 1.0f;
			if (Common.isTablet) {
				messageTextSize = 1.7f;
				alt.setTitle(Common.mydialog(title, 2.5f));
				alt.setMessage(Common.mydialog(message, messageTextSize));
			} else {
				alt.setTitle(title);
				alt.setMessage(message);
			}

			alt.setButton(
					Common.mydialog(button1String, messageTextSize),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			alt.show();

		}
	};
	/**
	 * Reached from the worker's catch; it closes the progress dialog and shows a toast, with no
	 * dialog.
	 */
	private Handler noInternet = new Handler() {
		public void handleMessage(Message msg) {
			prDialog.dismiss();
			
			Common.myToast("check internet connection",getApplicationContext(), Toast.LENGTH_SHORT);
			
		}
	};
	
	
	/**
	 * When this activity is embedded in a parent activity, the parent is used as the context for
	 * dialogs; otherwise this activity is used.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = CustomerRegistration_Complete.this;
		return context;
	}
	/**
	 * Shows the terms page in a WebView inside a titleless dialog; the WebViewClient keeps link
	 * navigation inside that view.
	 */
	private void initiateTermsCondition() {

		Dialog popup_Dialog = new Dialog(getDialogContext());
		popup_Dialog.getWindow();
		popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup_Dialog.setContentView(R.layout.termsandcondition);
		WebView terms = (WebView) popup_Dialog.findViewById(R.id.termsview);
		terms.setWebViewClient(new WebViewClient());
		terms.getSettings().setJavaScriptEnabled(true);
		terms.loadUrl("http://api.example/TermsOfService.aspx");
		popup_Dialog.show();
	}
	/**
	 * Lists Common.BusinessType in a dialog; the adapter is backed by that list, so the shown rows
	 * come straight from the list and match BusinessCode by position.
	 */
	private void businessPopupWindow() {
		try{
			final Dialog popup_Dialog = new Dialog(getDialogContext());
			popup_Dialog.getWindow();
			popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popup_Dialog.setContentView(R.layout.listviewmaker);
			
			ListView list = (ListView) popup_Dialog.findViewById(android.R.id.list);
			RelativeLayout head = (RelativeLayout) popup_Dialog.findViewById(R.id.header);
			head.setVisibility(View.GONE);
			final ArrayAdapter<String> dataAdapter;
			if(Common.isTablet){
				 dataAdapter = new ArrayAdapter<String>(this,
						R.layout.textview_for_tablet, Common.BusinessType);
				// The full-width attributes are copied and applied after show, once the dialog
				// window is in place.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(popup_Dialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				popup_Dialog.show();
				popup_Dialog.getWindow().setAttributes(lp);
			}
			else{
				dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Common.BusinessType);
			}
			list.setAdapter(dataAdapter);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			popup_Dialog.show();
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			            long arg3)
			    {
			    	// The chosen text is what _updateRegistration later looks up with indexOf to
			    	// find the business code.
			    	txtBusinessType.setText(""+dataAdapter.getItem(arg2));
			    	popup_Dialog.dismiss();
			    	
			    	// "Individual" types hide the company field, which also drops it from the
			    	// required checks in _validate; any other type shows it again.
			    	if(txtBusinessType.getText().toString().contains("Individual")){
			    		//disable
			    		txtCompanyName.setVisibility(View.GONE); 
			    	}else{
			    		txtCompanyName.setVisibility(View.VISIBLE);
			    		
			    	}
			    }
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Bound to one field by its view; the switch on the view id below picks which field to
	 * inspect.
	 */
	private class txtwatcher implements TextWatcher {
		private View view;

		private txtwatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// For every field: an empty field requests focus, and a non-empty one has its error
			// cleared, so a fix removes the message without pressing register again.
			switch (view.getId()) {
			case R.id.ndrname:
				if (txtName.getText().length() == 0) {
					txtName.requestFocus();
				}else{
					txtName.setError(null);
				}
			break;
			case R.id.ndrcompany:
				if (txtCompanyName.getText().length() == 0) {
					txtCompanyName.requestFocus();
				}else{
					txtCompanyName.setError(null);
				}
			break;
			case R.id.ndrusername:
				if (txtusername.getText().length() == 0) {
					txtusername.requestFocus();
				}else{
					txtusername.setError(null);
				}
			break;
			case R.id.rwepassword:
				if (reg_passwd.getText().length() == 0) {
					reg_passwd.requestFocus();
				}else{
					reg_passwd.setError(null);
				}
			break;
			case R.id.repassword:
				if (re_password.getText().length() == 0) {
					re_password.requestFocus();
				}else{
					re_password.setError(null);
				}
			break;
			case R.id.ndrphone:
				if (txtphone.getText().length() == 0) {
					txtphone.requestFocus();
				}else{
					txtphone.setError(null);
				}
			break;
			case R.id.ndrcity:
				if (txtCity.getText().length() == 0) {
					txtCity.requestFocus();
				}else{
					txtCity.setError(null);
				}
			break;
			case R.id.ndrzip:
				if (txtZipCode.getText().length() == 0) {
					txtZipCode.requestFocus();
				}else{
					txtZipCode.setError(null);
				}
			break;
			case R.id.ndraddress1:
				if (txtaddress_1.getText().length() == 0) {
					txtaddress_1.requestFocus();
				}else{
					txtaddress_1.setError(null);
				}
			break;
			}
		}
	}
	/**
	 * Network and parsing run in doInBackground off the main thread; onPostExecute runs on the
	 * main thread and copies the results into the form.
	 */
	private class DealerDetailsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Business types are fetched only once per process; later screens reuse the lists in
			// Common.
			if(Common.BusinessType == null){
				getbusinesstype();
			}		
			getmydetails();
			// Same pruning as in onCreate, done here because this path skips that branch; both
			// lists lose the same indices.
			if(Common.BusinessType != null && !Common.isCompany && Common.addStockCount >= 3){
				for (int i = 0; i < Common.BusinessType.size(); i++) {
					if (Common.BusinessType.get(i).contains("Individual")) {
						Common.BusinessType.remove(i);
						Common.BusinessCode.remove(i);
						i--;
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// detailsmap stays null when parsing fails before the document start, in which case
			// the fields are left as they are.
			if(Common.detailsmap != null){
				if(!Common.detailsmap.get("CompanyName").equals("~")){
					txtCompanyName.setText(Common.detailsmap.get("CompanyName"));
				}
				if(!Common.detailsmap.get("name").equals("~")){
					txtName.setText(Common.detailsmap.get("name"));
				}
				if(!Common.detailsmap.get("city").equals("~")){
					txtCity.setText(Common.detailsmap.get("city"));
				}
				if(!Common.detailsmap.get("phone").equals("~")){
					txtphone.setText(Common.detailsmap.get("phone"));
				}
				if(!Common.detailsmap.get("zipcode").equals("~")){
					txtZipCode.setText(Common.detailsmap.get("zipcode"));
				}
				if(!Common.detailsmap.get("address1").equals("~")){
					txtaddress_1.setText(Common.detailsmap.get("address1"));
				}
			}
			
		}
	
		/**
		 * Posts the dealer id and builds Common.detailsmap from the reply, mapping firstname to
		 * "name" and companyname to "CompanyName"; other tag names keep their own names as keys.
		 */
		private void getmydetails(){
			String url = "http://api.example/iservice/service1.asmx/FetchDealerDetails";

			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("DealerId", Common.MYDEALER_ID);
			try {
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url, ht);// getting XML
				// Holds the most recent text event, which the next closing tag takes as its value.
				String txt = null;
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				
				xpp.setInput(new StringReader(xml));
				int eventType = xpp.getEventType();
				while (eventType != (XmlPullParser.END_DOCUMENT)) {
					switch (eventType) {
					case (XmlPullParser.START_DOCUMENT):
						// A new map is made at the start of each parse, so earlier details never
						// survive a refetch.
						Common.detailsmap = new HashMap<String, String>();
						break;
					case (XmlPullParser.START_TAG):
						break;
					case (XmlPullParser.TEXT):
						txt = xpp.getText();
						break;
					// Only the tags listed here are stored; any other closing tag is ignored.
					case XmlPullParser.END_TAG:
						String tagname = xpp.getName();
						if (tagname.equals("firstname")) {
							Common.detailsmap.put("name", txt);
						} else if (tagname.equals("companyname")) {
							Common.detailsmap.put("CompanyName", txt);
						} else if (tagname.equals("emailid")) {
							Common.detailsmap.put("emailid", txt);
						} else if (tagname.equals("city")) {
							Common.detailsmap.put("city", txt);
						} else if (tagname.equals("zipcode")) {
							Common.detailsmap.put("zipcode", txt);
						} else if (tagname.equals("address1")) {
							Common.detailsmap.put("address1", txt);
						} else if (tagname.equals("phone")) {
							Common.detailsmap.put("phone", txt);
						} 
						break;
					case (XmlPullParser.END_DOCUMENT):
						System.out.println("End document");
						break;
					}
					eventType = xpp.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Fills BusinessCode and BusinessType in step from each "Table" element, code and
		 * description in the same order. If an exception happens before both lists are made,
		 * BusinessType keeps its old value and the type picker stays inactive while that value is
		 * null.
		 */
		private void getbusinesstype() {
			Common.BusinessCode = new ArrayList<String>();
			XMLParser parser = new XMLParser();
			String url = "http://api.example/iservice/service1.asmx/GetBusinessType";

			try {
				String xml = parser.getXmlFromUrl(url);// getting XML

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Coalescing merges CDATA into the surrounding text nodes, so getValue sees one
				// text value per element.
				dbf.setCoalescing(true);
				DocumentBuilder db = dbf.newDocumentBuilder();

				Document doc = null;
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));

				doc = db.parse(is);

				NodeList nl = doc.getElementsByTagName("Table");
				Common.BusinessCode = new ArrayList<String>();
				Common.BusinessType = new ArrayList<String>();
				// Each iteration adds to both lists together, so index i in BusinessType always
				// matches index i in BusinessCode.
				if (nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);
						Common.BusinessCode.add(parser.getValue(e, "code"));
						Common.BusinessType.add(parser.getValue(e, "description"));
						
					}
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (UnknownError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
