/*
 * Runs the dealer sign-in screen, offering sign-in with a username and password and sign-up
 * through a Facebook profile. Each network call runs on its own worker thread and reports back by
 * sending an empty or tagged message to a Handler field. Those Handler fields are built on the UI
 * thread, so their dialogs, preference writes and activity starts happen there. The shared
 * progress dialog prDialog is shown by _Loading before every server call and dismissed by
 * whichever result handler fires. A successful sign-in or sign-up writes the dealer's details to
 * the "MyPrefsFile" preferences and to Common, then opens Tabbar and finishes this activity.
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
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {
	/**
	 * Scopes requested from Facebook when onFacebookClick starts authorization.
	 */
	private static final String[] PERMISSIONS = new String[] {
			"publish_stream", "read_stream", "offline_access", "user_events",
			"email" };
	/**
	 * Filled from the stored username when the screen is created; loginsuccessfull later saves
	 * whatever text the field holds.
	 */
	EditText UserName;
	EditText password;
	/**
	 * One dialog reused by the failure handlers and by _welcomeWheels, which each reset its title,
	 * message and button before showing it.
	 */
	AlertDialog alt;
	Thread insertdetails;
	SharedPreferences pref;
	/**
	 * Holds the last span-styled error text; _errorMessage always builds a fresh builder, so its
	 * old value is never reused.
	 */
	SpannableStringBuilder ssbuilder = null;
	int ecolor = Color.RED;
	// preferences for single key data
	private final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Preference keys written both by loginsuccessfull and by _welcomeWheels, so both paths leave
	 * the same set of values behind.
	 */
	private final String PREF_USERNAME = "username";
	private final String PREF_ALWAYSLOGIN = "isalwayslogin";
	private final String PREF_PASSWORD = "password";
	private final String PREF_MSGCOUNT = "msgcount";

	private final String PREF_DEALER_ID = "DealerId";
	private final String PREF_DEALERNAME = "DealerName";
	private final String PREF_DEALER_EMAIL = "DealerEmailId";
	private final String PREF_PHONE = "phone";
	private final String PREF_CURRENCY = "currency";

	/**
	 * Assigned only inside getFbName's worker thread; getUserCountry reads it and falls back to
	 * null through its catch if it was never set.
	 */
	TelephonyManager tMgr = null;
	// facebook fields
	private ProgressDialog mProgress;
	private Facebook mFacebook;
	String name = "";
	String emailname = "";
	String fusername = "";
	String country = "";
	private String language, firstname, lastname;
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Dealer id and currency parsed from the registration reply, then read later by _SetPassword
	 * and _welcomeWheels.
	 */
	private String Dealer_ID = null;
	private String currency = null;
	private CheckBox mFacebookBtn;

	/**
	 * Kept in a field so onBackPressed can interrupt a sign-in that is still running.
	 */
	Thread ValidatedelearID = null;

	/* Validate user */
	HashMap<String, String> userValues = new HashMap<String, String>();
	/**
	 * alwayslogin stays "no" until a sign-in succeeds; phone comes from the SIM line number, with
	 * " " when none is available.
	 */
	String alwayslogin = "no", phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		/* UserName & Password fields */
		UserName = (EditText) findViewById(R.id.logindelearin);
		password = (EditText) findViewById(R.id.loginpassword);

		// Prefills the form from the last saved sign-in, so a returning dealer only has to tap the
		// login button.
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String username = pref.getString(PREF_USERNAME, "");
		String passwor = pref.getString(PREF_PASSWORD, "");
		UserName.setText(username);
		password.setText(passwor);

		alt = new AlertDialog.Builder(this).create();

		/* ImageButton Login */
		ImageButton login = (ImageButton) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Checks run in order and stop at the first problem: an empty username is flagged
				// before the password is looked at.
				if (UserName.getText().length() == 0) {
					UserName.requestFocus();
					ssbuilder = _errorMessage("UserName Required", ssbuilder);
					UserName.setError(ssbuilder);
				} else if (password.getText().length() == 0) {
					password.requestFocus();
					ssbuilder = _errorMessage("Password Required", ssbuilder);
					password.setError(ssbuilder);
				} else {
					_Login(UserName.getText().toString(), password.getText()
							.toString());

				}
			}
		});

		// facebook code
		mFacebookBtn = (CheckBox) findViewById(R.id.loginconnectwithfacebook);

		mFacebook = new Facebook(APP_ID);
		mProgress = new ProgressDialog(this);

		// Reloads any saved Facebook session; a valid one shows the checkbox as already connected.
		SessionStore.restore(mFacebook, this);
		if (mFacebook.isSessionValid()) {
			mFacebookBtn.setChecked(true);
			String name = SessionStore.getName(this);

			if (name.equals("")) {
			}
		}
		mFacebookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onFacebookClick();
			}
		});

		// On tablets, fixed pixel sizes and margins replace the layout's own. The BELOW rules
		// stack the views top to bottom: new-dealer button, Facebook checkbox, e-mail
		// registration, "already a member" text, username, password, login button.
		if (Common.isTablet) {
			ImageButton loginnewdelearreg = (ImageButton) findViewById(R.id.loginnewdelearreg);
			ImageButton regwithemail = (ImageButton) findViewById(R.id.regwithemail);
			TextView alreadyview = (TextView) findViewById(R.id.alreadymember);

			RelativeLayout.LayoutParams param_delearreg = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 85);
			RelativeLayout.LayoutParams param_facebook = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 85);
			RelativeLayout.LayoutParams param_regwithemail = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 85);
			RelativeLayout.LayoutParams param_tesxtviewmember = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams param_login = new RelativeLayout.LayoutParams(
					200, 70);
			RelativeLayout.LayoutParams param_txtusername = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams param_txtpasswd = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param_delearreg.setMargins(50, 330, 50, 0);
			param_facebook.setMargins(50, 20, 50, 0);
			param_regwithemail.setMargins(50, 20, 50, 0);
			param_tesxtviewmember.setMargins(0, 120, 0, 0);
			param_login.setMargins(0, 60, 0, 0);
			param_txtusername.setMargins(50, 40, 50, 0);
			param_txtpasswd.setMargins(50, 20, 50, 0);
			param_facebook.addRule(RelativeLayout.BELOW, R.id.loginnewdelearreg);
			param_delearreg.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			param_regwithemail.addRule(RelativeLayout.BELOW,
					R.id.loginconnectwithfacebook);
			param_tesxtviewmember.addRule(RelativeLayout.BELOW,
					R.id.regwithemail);
			param_tesxtviewmember.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			param_login.addRule(RelativeLayout.BELOW, R.id.loginpassword);
			param_login.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			param_txtusername.addRule(RelativeLayout.BELOW, R.id.alreadymember);
			param_txtpasswd.addRule(RelativeLayout.BELOW, R.id.logindelearin);

			mFacebookBtn.setLayoutParams(param_facebook);
			loginnewdelearreg.setLayoutParams(param_delearreg);
			regwithemail.setLayoutParams(param_regwithemail);
			alreadyview.setLayoutParams(param_tesxtviewmember);
			login.setLayoutParams(param_login);
			UserName.setLayoutParams(param_txtusername);
			password.setLayoutParams(param_txtpasswd);
			UserName.setTextSize(35);
			password.setTextSize(35);
			alreadyview.setTextSize(35);
		}
	}

	/* Login Function for the User */
	private void _Login(final String username, final String pass) {
		// Shows the progress dialog before the thread starts; each of the three result handlers
		// dismisses it.
		_Loading();
		ValidatedelearID = new Thread(new Runnable() {
			public void run() {
				// Prepares a Looper on the worker thread because code run from it may need one;
				// prepare is called once per new thread.
				Looper.prepare();
				XMLParser parser = new XMLParser();
				Hashtable<String, String> ht = new Hashtable<String, String>();
				String url = "http://carmarket.example/ws/service1.asmx/ValidateLogin";
				ht.put("Username", username);
				ht.put("Password", pass);
				ht.put("LoginThrough", "android");
				try {
					String xml = parser.getXmlFromUrl(url, ht);
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					dbf.setCoalescing(true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(xml));
					Document doc = db.parse(is);
					// The server reports a valid sign-in by returning at least one "Table" row,
					// and only the first row is read. An empty result counts as wrong credentials.
					NodeList nl = doc.getElementsByTagName("Table");
					if (nl.getLength() > 0) {
						Element e = (Element) nl.item(0);
						Common.sessionCode = parser.getValue(e, "SessionCode");
						// If a count is missing or not numeric, parseInt throws, and the catch
						// below reports it as a connection problem, not as a failed sign-in.
						Common.demandCount = Integer.parseInt(parser.getValue(
								e, "DemandCount"));
						Common.addStockCount = Integer.parseInt(parser.getValue(
								e, "StockCount"));

						userValues.put("DealerId",
								parser.getValue(e, "DealerId"));
						userValues.put("DealerName",
								parser.getValue(e, "FirstName"));
						userValues.put("DealerEmailId",
								parser.getValue(e, "emailid"));
						userValues.put("phone", parser.getValue(e, "phone"));
						userValues.put("country", parser.getValue(e, "country"));
						// Currency is stored as prefix, space, symbol; for example a prefix "US"
						// and a symbol "$" give "US $".
						userValues
								.put("currency", parser.getValue(e, "currencyprefix")
										+ " "
										+ parser.getValue(e, "currencySymbol"));
						userValues.put("status", parser.getValue(e, "status"));
						String businesstype = parser.getValue(e, "businesstype");
						// A businesstype containing "Company", or exactly "~", marks the account
						// as a company; anything else clears the flag.
						if (businesstype.contains("Company")
								|| businesstype.equals("~")) {
							Common.isCompany = true;
						} else {
							Common.isCompany = false;
						}

						alwayslogin = "yes";
						// the dealer's messages, as the splash loads them for a stored login
						WheelsDealersActivity splash = new WheelsDealersActivity();
						splash.myDealerID = userValues.get("DealerId");
						splash.new MsgTask()._getdata();
						loginsuccessfull.sendEmptyMessage(0);
					} else {
						loginfail.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Any failure while fetching or parsing, including a bad number, ends up as
					// the "check internet connection" toast.
					noInternet.sendEmptyMessage(0);
					System.out.print(e);
				}
			}
		});
		ValidatedelearID.start();
	}

	private String newpasswd = null;
	// handlers for login
	private Handler noInternet = new Handler() {
		public void handleMessage(Message msg) {
			prDialog.dismiss();

			Common.myToast("check internet connection",
					getApplicationContext(), Toast.LENGTH_LONG);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler loginfail = new Handler() {
		public void handleMessage(Message msg) {
			prDialog.dismiss();
			alt.setTitle("Login Failed");
			alt.setMessage("Please try again later");
			alt.setButton("Try Again", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alt.show();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler loginsuccessfull = new Handler() {
		public void handleMessage(Message msg) {
			prDialog.dismiss();

			// Saves the typed credentials and the server's dealer details, resets the message
			// count to "0" and sets the always-login flag that _Login set to "yes".
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
					.putString(PREF_USERNAME, UserName.getText().toString())
					.putString(PREF_PASSWORD, password.getText().toString())
					.putString(PREF_DEALER_ID, userValues.get("DealerId"))
					.putString(PREF_DEALERNAME, userValues.get("DealerName"))
					.putString(PREF_DEALER_EMAIL, userValues.get("DealerEmailId"))
					.putString(PREF_PHONE, userValues.get("phone"))
					.putString(PREF_CURRENCY, userValues.get("currency"))
					.putString(PREF_MSGCOUNT, "0")
					.putString(PREF_ALWAYSLOGIN, alwayslogin).commit();

			Common.MYDEALER_ID = userValues.get("DealerId");
			Common.MYDEALER_NAME = userValues.get("DealerName");
			Common.MYDEALER_EMAIL = userValues.get("DealerEmailId");
			Common.MYDEALER_PHONE = userValues.get("phone");
			Common.MYDEALER_CURRENCY = userValues.get("currency");
			Common.register_status = userValues.get("status");

			// Opens the main tabs, then finishes so Back does not return to the sign-in screen.
			startActivity(new Intent(LoginActivity.this, Tabbar.class));
			Common.isNet = true;
			finish();
			return;
		}
	};

	/* Opens the registration screen */
	public void _NewDealer_email_Reg(View v) {
		// Sends the id of the tapped view as "classid", so one method can serve more than one
		// registration button.
		Intent i = new Intent(LoginActivity.this, CustomerRegistration.class);
		i.putExtra("classid", v.getId());
		// Cleared here so onActivityResult opens the main tabs only if the registration screen
		// sets it back to true.
		Common.isregistered = false;
		startActivityForResult(i, 2);
	}

	/* Error validation messages */
	private SpannableStringBuilder _errorMessage(String s,
			SpannableStringBuilder ssbuilder) {
		// Ignores the builder passed in and returns a new one holding s in red, enlarged 1.5 times
		// on tablets; for example "Password Required" comes back fully coloured.
		final ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		ssbuilder = new SpannableStringBuilder(s);
		if (Common.isTablet)
			ssbuilder.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssbuilder.setSpan(fgcspan, 0, s.length(), 0);
		return ssbuilder;
	}

	/* facebook */
	public void onFacebookClick() {
		// A click has already toggled the checkbox. With a live session the dealer is asked to
		// disconnect, and "No" ticks the box again; without one, the box stays cleared until
		// authorization reports success.
		if (mFacebook.isSessionValid()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Delete current Facebook connection?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									fbLogout();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									mFacebookBtn.setChecked(true);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			mFacebookBtn.setChecked(false);
			mFacebook.authorize(this, PERMISSIONS, -1,
					new FbLoginDialogListener());
			Common.myToast(mFacebook.toString(), getApplicationContext(), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Receives the authorization result: on success it saves the session and loads the profile; on
	 * error or cancel it leaves the checkbox cleared.
	 */
	private final class FbLoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(mFacebook, LoginActivity.this);
			mFacebookBtn.setChecked(true);
			getFbName();
		}

		public void onFacebookError(FacebookError error) {
			Toast.makeText(LoginActivity.this, "Facebook connection failed",
					Toast.LENGTH_SHORT).show();
			mFacebookBtn.setChecked(false);
		}

		public void onError(DialogError error) {
			Toast.makeText(LoginActivity.this, "Facebook connection failed",
					Toast.LENGTH_SHORT).show();
			mFacebookBtn.setChecked(false);
		}

		public void onCancel() {
			mFacebookBtn.setChecked(false);
		}
	}

	private void getFbName() {
		mProgress.setMessage("Finalizing ...");
		mProgress.show();

		new Thread() {
			@Override
			public void run() {
				// what stays 1 unless every profile field parses. If one is missing, for example
				// "location", the fields read before it stay set, later ones keep their old
				// values, and registration is skipped.
				int what = 1;
				try {
					String me = mFacebook.request("me");
					JSONObject jsonObj = (JSONObject) new JSONTokener(me)
							.nextValue();
					name = jsonObj.getString("name");
					firstname = jsonObj.getString("first_name");
					lastname = jsonObj.getString("last_name");
					emailname = jsonObj.getString("email");
					fusername = jsonObj.getString("username");
					JSONObject countryjason = jsonObj.getJSONObject("location");
					country = countryjason.getString("name");
					language = jsonObj.getString("locale");
					what = 0;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The name is sent even on failure, so the handler always gets a string; the field
				// starts as "".
				mFbHandler.sendMessage(mFbHandler.obtainMessage(what, name));

				tMgr = (TelephonyManager) (LoginActivity.this)
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The phone number is read here because _ForRegistration URL-encodes it, and " "
				// replaces a missing number.
				phone = tMgr.getLine1Number();
				if ((phone == null) || (phone.equals(""))) {
					phone = " ";
				}
				// Registration starts only after a complete profile parse, through a handler, so
				// _ForRegistration and its progress dialog run on the UI thread.
				if (what == 0)
					insertdataforfacebook.sendEmptyMessage(0);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mFbHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			mProgress.dismiss();
			if (msg.what == 0) {
				String username = (String) msg.obj;
				// An empty profile name is saved and shown as "No Name".
				username = (username.equals("")) ? "No Name" : username;
				SessionStore.saveName(username, LoginActivity.this);
				Toast.makeText(LoginActivity.this,
						"Connected to Facebook as " + username,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginActivity.this, "Connected to Facebook",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler insertdataforfacebook = new Handler() {
		public void handleMessage(Message msg) {

			// Arguments are positional: company name, password, city, mobile number and zip code
			// are passed as empty strings; first name, last name, e-mail, username, country and
			// locale come from the profile.
			_ForRegistration("", firstname, lastname, emailname, fusername, "",
					country, "", "", language, "");
		}
	};

	private void fbLogout() {
		mProgress.setMessage("Disconnecting from Facebook");
		mProgress.show();

		new Thread() {
			@Override
			public void run() {
				// The stored session is cleared before logout is tried, so it is gone from storage
				// even when logout throws and what stays 1.
				SessionStore.clear(LoginActivity.this);
				int what = 1;
				try {
					mFacebook.logout(LoginActivity.this);
					what = 0;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgress.dismiss();
			// On failure the checkbox is left as the click set it; only a successful logout clears
			// it explicitly.
			if (msg.what == 1) {
				Toast.makeText(LoginActivity.this, "Facebook logout failed",
						Toast.LENGTH_SHORT).show();
			} else {
				mFacebookBtn.setChecked(false);
				Toast.makeText(LoginActivity.this, "Disconnected from Facebook",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void checksessiontimeout() {

		try {
			// Rebuilds the progress dialog and Facebook client and reloads the saved session,
			// showing any exception's message as a toast.
			mProgress = new ProgressDialog(this);
			mFacebook = new Facebook(APP_ID);
			SessionStore.restore(mFacebook, this);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					e.getLocalizedMessage().toString(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/* Registration */
	private void _ForRegistration(final String companyname,
			final String firstname, final String lastname, final String email,
			final String usname, final String password, final String contry,
			final String cty, final String mno, final String lan,
			final String zcode) {
		_Loading();
		insertdetails = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {

					/* Get a SAXParser from the SAXPArserFactory */
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();

					/* Get the XMLReader of the SAXParser we created */
					XMLReader xr = sp.getXMLReader();
					/* Create a new ContentHandler and apply it to the XML-Reader */
					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);

					/* Parse the xml-data from our URL */
					String countryCode = getUserCountry(getApplicationContext());
					String strURL = "http://carmarket.example/ws/service1.asmx/UserRegistration?FirstName="
							+ URLEncoder.encode(firstname, "UTF-8")
							+ "&LastName="
							+ URLEncoder.encode(lastname, "UTF-8")
							+ "&CompanyName=%20"
							+ "&Phone="
							+ URLEncoder.encode(phone, "UTF-8")
							+ "&City=%20"
							+ "&Country="
							+ countryCode
							+ "&ZipCode=%20"
							+ "&Email="
							+ URLEncoder.encode(email, "UTF-8")
							+ "&Password="
							+ URLEncoder.encode(email, "UTF-8")
							+ "&register=android";
					// Only spaces left in unencoded parts are affected, because URLEncoder has
					// already turned encoded spaces into '+'.
					strURL = strURL.replace(" ", "%20");
					URL url = new URL(strURL);
					xr.parse(new InputSource(url.openStream()));
					/* Parsing has finished */

					String[] status = Common.insertsuccessfull.split(",");
					if (status[0].equals("Register Successful")) {
						Dealer_ID = status[1];
						currency = status[2];
						insertsuccessfull.sendEmptyMessage(0);
					} else if (status[0].equals("User Already Exists")) {
						inserexsists.sendEmptyMessage(0);
					} else {
						insertfail.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					noInternet.sendEmptyMessage(0);
				}
			}
		});
		insertdetails.start();

	}

	/* Handlers for Registration */
	@SuppressLint("HandlerLeak")
	Handler insertsuccessfull = new Handler() {

		public void handleMessage(Message msg) {
			prDialog.dismiss();
			// Marks the first sign-in before the dealer is asked whether to replace the
			// e-mail-based password.
			Common.isfirstTimeloggedin = true;
			_popupSetpaswd();
		}
	};

	Handler insertfail = new Handler() {

		public void handleMessage(Message msg) {
			prDialog.dismiss();
			alt.setTitle("Registration Failed");
			alt.setMessage("Please Try Again");
			alt.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alt.show();
		}
	};

	Handler inserexsists = new Handler() {

		public void handleMessage(Message msg) {
			prDialog.dismiss();
			alt.setTitle("User already exsists");
			alt.setMessage("User already exsists, Please register with different username");
			alt.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alt.show();

		}
	};

	private void _welcomeWheels(final String passwd) {
		alt.setTitle("Registration completed");
		alt.setMessage("Welcome to Wheeels Dealers");
		alt.setButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				String[] name = emailname.split("@");

				// A registered dealer is saved with phone "0", a message count of "0" and
				// always-login "no", unlike the "yes" a password sign-in stores.
				getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
						.putString(PREF_USERNAME, emailname)
						.putString(PREF_PASSWORD, passwd)
						.putString(PREF_DEALER_ID, Dealer_ID)
						.putString(PREF_DEALERNAME, firstname)
						.putString(PREF_DEALER_EMAIL, emailname)
						.putString(PREF_PHONE, "0").putString(PREF_CURRENCY, currency)
						.putString(PREF_MSGCOUNT, "0")
						.putString(PREF_ALWAYSLOGIN, "no").commit();

				Common.MYDEALER_ID = Dealer_ID;
				Common.MYDEALER_NAME = name[0];
				Common.MYDEALER_EMAIL = emailname;
				Common.MYDEALER_PHONE = "0";
				Common.MYDEALER_CURRENCY = currency;
				// Marks the profile as unfinished for the screens opened next.
				Common.register_status = "incompleted";
				Common.isNet = true;

				startActivity(new Intent(LoginActivity.this, Tabbar.class));
				finish();
			}
		});
		alt.show();
	}

	/* Context for dialogs: the parent activity if there is one */
	private Context getDialogContext() {
		// Dialogs attach to the parent activity when this one is hosted inside another; otherwise
		// they attach to this activity.
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = this;
		return context;
	}

	private void _SetPassword() {

		final Dialog popup_Dialog = new Dialog(getDialogContext());
		popup_Dialog.getWindow();
		popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup_Dialog.setContentView(R.layout.setpswddfb);
		final EditText passwd = (EditText) popup_Dialog
				.findViewById(R.id.paswd);
		final EditText repasswd = (EditText) popup_Dialog
				.findViewById(R.id.repaswd);
		Button send = (Button) popup_Dialog.findViewById(R.id.setpaswdbtn);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Checks run in order: empty password, fewer than 6 characters, empty
				// confirmation, then a mismatch, which shows only a toast and keeps the dialog
				// open.
				if (passwd.getText().length() == 0) {
					ssbuilder = _errorMessage("Please enter your password",
							ssbuilder);
					passwd.requestFocus();
					passwd.setError(ssbuilder);
				} else if (passwd.getText().length() < 6) {
					ssbuilder = _errorMessage(
							"password must be of minimum 6 characters length",
							ssbuilder);
					passwd.requestFocus();
					passwd.setError(ssbuilder);
				} else if (repasswd.getText().length() == 0) {
					ssbuilder = _errorMessage("Please re-type your password",
							ssbuilder);
					repasswd.requestFocus();
					repasswd.setError(ssbuilder);
				} else if (!(passwd.getText().toString().equals(repasswd.getText()
						.toString()))) {
					Common.myToast("Password doesn't match.", getApplicationContext(), Toast.LENGTH_SHORT);
				} else {
					// The order matters: _updatePassword reads index 0 as the dealer id, 1 as the
					// e-mail and 2 as the new password.
					String[] update = { Dealer_ID, emailname, passwd.getText().toString()};
					_updatePassword(update);
					popup_Dialog.dismiss();
				}
			}

		});
		popup_Dialog.show();

	}

	/* Login Progress Dialog */
	ProgressDialog prDialog;

	protected void _Loading() {
		// Opens an indeterminate progress dialog and keeps it in prDialog, which one shared field
		// tracks; a second call before dismissal replaces the reference.
		prDialog = ProgressDialog.show(LoginActivity.this, "Loading...",
				"Please Wait....", true);
	}

	private void _popupSetpaswd() {

		AlertDialog.Builder temp_alt = new AlertDialog.Builder(LoginActivity.this);
		// Tablets get larger text: 2.5 times for the title and 1.7 times for the message and
		// buttons, applied through Common.mydialog.
		String title = "Password", message = "Your UserName & Password("
				+ emailname + ") were same. Do you like change it?";
		float size = 1;
		if (Common.isTablet) {
			size = (float) 1.7;
			temp_alt.setTitle(Common.mydialog(
					title,
					(float) 2.5));
			temp_alt.setMessage(Common.mydialog(message, size));
		} else {
			temp_alt.setTitle(title);
			temp_alt.setMessage(message);
		}
		temp_alt.setIcon(R.drawable.ic_launcher);
		temp_alt.setPositiveButton(Common.mydialog("YES", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_SetPassword();
						dialog.cancel();
					}
				});
		temp_alt.setNegativeButton(Common.mydialog("NO", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Declining keeps the e-mail as the password, so it is passed on to be
						// saved as the stored password.
						_welcomeWheels(emailname);
					}
				});
		temp_alt.show();
	}

	/* Overwritings */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Only the sign-in thread is interrupted; registration and password-update threads keep
		// running.
		if (ValidatedelearID != null) {
			if (ValidatedelearID.isAlive())
				ValidatedelearID.interrupt();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are not checked; the only test is whether registration set
		// Common.isregistered.
		if (Common.isregistered) {
			startActivity(new Intent(LoginActivity.this, Tabbar.class));
			finish();
		}
	}

	/* Get Users Country */
	private String getUserCountry(Context context) {
		try {
			String[] countries = getResources().getStringArray(
					R.array.countries_array);
			final String simCountry = tMgr.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available

				// Turns the two-letter code into a country name in the device's default language
				// and looks for it in the countries array. The number returned is its 1-based
				// position: a first entry gives "1", and a name not in the array gives "0".
				Locale loc = new Locale("", simCountry.toLowerCase(Locale.US));
				String dname = loc.getDisplayCountry();

				return Integer.toString(Arrays.asList(countries).indexOf(dname) + 1);
			} else if (tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
				final String networkCountry = tMgr.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					Locale loc = new Locale("", networkCountry.toLowerCase(Locale.US));
					String dname = loc.getDisplayCountry();

					return Integer.toString(Arrays.asList(countries).indexOf(dname) + 1);

				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	private void _updatePassword(final String[] update) {
		_Loading();
		Thread updatepswdthread = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {

					/* Get a SAXParser from the SAXPArserFactory */
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();

					/* Get the XMLReader of the SAXParser we created */
					XMLReader xr = sp.getXMLReader();
					/* Create a new ContentHandler and apply it to the XML-Reader */
					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);

					/* Parse the xml-data from our URL */
					String strURL = "http://carmarket.example/ws/service1.asmx/PasswordChange?DealerID="
							+ update[0]
							+ "&Email="
							+ URLEncoder.encode(update[1], "UTF-8")
							+ "&Password=" + URLEncoder.encode(update[2], "UTF-8");
					URL url = new URL(strURL);
					xr.parse(new InputSource(url.openStream()));
					/* Parsing has finished */

					if (Common.insertsuccessfull
							.equals("Password Updation Successful")) {
						// Saved in a field because the success handler runs later on the UI thread
						// and needs the new password to store.
						newpasswd = update[2];
						updatesuccessfull.sendEmptyMessage(0);
					} else {
						updatesfail.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					noInternet.sendEmptyMessage(0);
				}

			}
		});
		updatepswdthread.start();
	}

	@SuppressLint("HandlerLeak")
	Handler updatesuccessfull = new Handler() {

		public void handleMessage(Message msg) {
			prDialog.dismiss();

			// Finishes registration with the new password, so it is saved as the stored password.
			_welcomeWheels(newpasswd);
		}
	};

	Handler updatesfail = new Handler() {

		public void handleMessage(Message msg) {
			prDialog.dismiss();
			alt.setTitle("Failed");
			// The old password is the e-mail, so it is shown here and saved by _welcomeWheels when
			// OK is pressed.
			alt.setMessage("Sorry password updation failed due to some problem so, your password remains"
					+ emailname + ". You can" + " update it later");
			alt.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_welcomeWheels(emailname);
					dialog.cancel();
				}
			});
			alt.show();
		}
	};

}
