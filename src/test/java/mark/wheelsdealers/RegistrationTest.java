/*
 * Covers the three ways a dealer account is made from the login screen: the full new-dealer form,
 * the e-mail form, and a Facebook sign-in that registers from profile data and then sets a
 * password. Each path writes a row to the service's dealers table and fills Common and the
 * MyPrefsFile preferences, which the tests read back. form() and done() bracket the two form
 * paths: the registration activity is built from the intent login started, and its result is
 * returned by hand. checks() walks a form's validation one rule at a time, each step fixing the
 * error before and exposing the next.
 */
package mark.wheelsdealers;

import static mark.wheelsdealers.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Map;
import java.util.function.IntFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// With a null profile, connecting fails, as the last test asserts; tests that connect
		// supply a profile first.
		Facebook.signInForTest(null);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Presses a registration button of the login screen and opens the form it asks for. */
	private CustomerRegistration form(int button) throws Exception {
		login.findViewById(button).performClick();
		// Both buttons start CustomerRegistration; building it from the intent login started keeps
		// what that button put in the intent.
		return Robolectric.buildActivity(CustomerRegistration.class, Host.next(login)).setup().get();
	}

	/**
	 * Types each step's text into its field and presses the button; the check then shows the step's message as
	 * the error of the step's other field, or (0) as a toast.
	 */
	private static void checks(IntFunction<View> view, int button, Object[][] steps) {
		// Steps run in order on one form, so each step's text stays for the next; a step must
		// satisfy the rule the step before failed.
		for (Object[] s : steps) {
			((EditText) view.apply((Integer) s[0])).setText((String) s[1]);
			view.apply(button).performClick();
			// 0 selects the latest toast instead of a field's error.
			int shownOn = (Integer) s[2];
			// String.valueOf turns a missing error into the string "null", so a wrong step fails
			// the assertion with a readable value instead of a NullPointerException.
			assertEquals(s[3], shownOn == 0 ? ShadowToast.getTextOfLatestToast() : String.valueOf(((EditText) view.apply(shownOn)).getError()));
		}
	}

	/** Presses the success dialog's Done and hands the form's result back to the login screen, which opens Tabbar. */
	private void done(CustomerRegistration form) throws Exception {
		// Done must finish the form with RESULT_OK.
		Host.press(Host.alert("Complete Registration"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The request intent is built here rather than taken from login, and the result carries no
		// data, so login acts on the result code alone.
		shadowOf(login).receiveResult(new Intent(login, CustomerRegistration.class), Activity.RESULT_OK, null);
		assertEquals(Tabbar.class.getName(), Host.next(login).getComponent().getClassName());
	}

	private static Map<String, String> dealer(String user) {
		// Registration stores the e-mail as UserName, which is how the new row is found.
		return Host.service.store.first("dealers", r -> r.get("UserName").equals(user));
	}

	private static SharedPreferences prefs() {
		// The same preferences file the app writes, read through the Robolectric application.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	@Test
	public void newDealerRegistersAndOpensTabbar() throws Exception {
		CustomerRegistration form = form(R.id.loginnewdelearreg);
		type(form, R.id.ndrname, "Hans Weber");
		type(form, R.id.ndrcompany, "Weber Autohaus");
		type(form, R.id.ndremail, "hans@weber.example");
		type(form, R.id.rwepassword, "weber123");
		type(form, R.id.repassword, "weber123");
		Host.pickCountry(form, R.id.ndrcountry, "Germany");
		type(form, R.id.ndrcity, "Bremen");
		type(form, R.id.ndrzip, "28195");
		// The terms link opens a dialog holding a WebView; the test checks the URL it loaded
		// without any network.
		form.findViewById(R.id.ndrclickweb).performClick();
		WebView terms = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.termsview);
		assertEquals("http://auto-market.example/TermsOfService.aspx", shadowOf(terms).getLastLoadedUrl());
		((CheckBox) form.findViewById(R.id.ndrtermsandcondition)).setChecked(true);
		// With the terms box ticked, every check passes and the form sends the registration.
		form.findViewById(R.id.ndrcreatebutton).performClick();
		done(form);

		Map<String, String> d = dealer("hans@weber.example");
		// The new dealer gets id 1006 after the five dealers the service starts with, as the
		// refusal test counts them, and a self-registered dealer starts in status incompleted.
		assertEquals("1006 Hans Weber Weber Autohaus Germany Bremen 28195 incompleted",
				String.join(" ", d.get("DealerId"), d.get("FirstName"), d.get("CompanyName"), d.get("country"),
						d.get("City"), d.get("ZipCode"), d.get("status")));
		// The dealer's currency follows the chosen country.
		assertEquals("EUR €", Common.MYDEALER_CURRENCY);
		// The session code is the dealer id with an S prefix.
		assertEquals("S1006", Common.sessionCode);
		// The id and password are saved in preferences for later starts.
		assertEquals("1006", prefs().getString("DealerId", ""));
		assertEquals("weber123", prefs().getString("password", ""));
	}

	@Test
	public void emailRegistrationRegistersAndOpensTabbar() throws Exception {
		// The e-mail form has no name, company or zip fields; country and city still reach the
		// dealer row.
		CustomerRegistration form = form(R.id.regwithemail);
		type(form, R.id.rweemailid, "wanjiru@mail.example");
		type(form, R.id.rwepassword, "safari77");
		type(form, R.id.repassword, "safari77");
		Host.pickCountry(form, R.id.ndrcountry, "Kenya");
		type(form, R.id.ndrcity, "Mombasa");
		((CheckBox) form.findViewById(R.id.rwecheckbox)).setChecked(true);
		form.findViewById(R.id.rwecreate).performClick();
		done(form);

		Map<String, String> d = dealer("wanjiru@mail.example");
		// The password is stored in the dealer row as typed.
		assertEquals("Kenya Mombasa safari77", d.get("country") + " " + d.get("City") + " " + d.get("Password"));
		assertEquals("1006", Common.MYDEALER_ID);
		// The saved currency again follows the country.
		assertEquals("KES KSh", prefs().getString("currency", ""));
		assertEquals("wanjiru@mail.example", prefs().getString("username", ""));
	}

	@Test
	public void registrationFormsCheckTheirInputAndRefuseAKnownUser() throws Exception {
		CustomerRegistration form = form(R.id.loginnewdelearreg);
		// A two-letter name is refused while four letters pass, and a three-character password
		// fails the six-character minimum; mismatch, country and terms are reported as toasts, not
		// field errors.
		checks(form::findViewById, R.id.ndrcreatebutton, new Object[][] {
				{ R.id.ndrname, "Al", R.id.ndrname, "Please Enter your Name" },
				{ R.id.ndrname, "Alan", R.id.ndrcompany, "Please Enter your Company Name" },
				{ R.id.ndrcompany, "Alan Motors", R.id.ndremail, "Enter your email address" },
				{ R.id.ndremail, "alan@", R.id.ndremail, "Enter valid email address" },
				{ R.id.ndremail, "alan@mail.example", R.id.rwepassword, "Please enter the password" },
				{ R.id.rwepassword, "abc", R.id.rwepassword, "password must be of minimum 6 characters length" },
				{ R.id.rwepassword, "alan1234", R.id.repassword, "Please re-type the password" },
				{ R.id.repassword, "alan12345", 0, "Password doesn't match." },
				{ R.id.repassword, "alan1234", 0, "Please choose your country" },
				{ R.id.ndrcountry, "Japan", 0, "Please accept Terms & Condition" } });

		// The e-mail form gets a valid password and country first, so only its own e-mail and
		// terms checks are reached.
		CustomerRegistration mail = form(R.id.regwithemail);
		type(mail, R.id.rwepassword, "kenji123");
		type(mail, R.id.repassword, "kenji123");
		// Setting the country field's text is enough for the check to count the country as chosen.
		type(mail, R.id.ndrcountry, "Japan");
		checks(mail::findViewById, R.id.rwecreate, new Object[][] {
				{ R.id.rweemailid, "", R.id.rweemailid, "Enter your email address" },
				{ R.id.rweemailid, "kenji@tokyomotors.example", 0, "Please accept Terms & Condition" } });
		// Neither refused step reached the service, since no alert has been shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		((CheckBox) mail.findViewById(R.id.rwecheckbox)).setChecked(true);
		mail.findViewById(R.id.rwecreate).performClick();
		// This e-mail belongs to a dealer the service already holds, so creating ends in the
		// already-exists alert.
		Host.press(Host.alert("User already exsists"), AlertDialog.BUTTON_POSITIVE);
		// The table keeps its five rows.
		assertEquals(5, Host.service.store.table("dealers").size());
	}

	/**
	 * A profile JSON template; %s takes the e-mail, and the last test removes the e-mail pair to
	 * test a profile without one.
	 */
	private static final String PROFILE = "{\"name\":\"Yuki Mori\",\"first_name\":\"Yuki\",\"last_name\":\"Mori\","
			+ "\"email\":\"%s\",\"username\":\"yuki.mori\",\"location\":{\"name\":\"Tokyo, Japan\"},\"locale\":\"ja_JP\"}";

	/** Signs in with a profile on a phone whose SIM is Japanese, connects, and answers the password question. */
	private void connect(String email, int answer) throws Exception {
		Facebook.signInForTest(String.format(PROFILE, email));
		TelephonyManager phone = (TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM is set before connecting, since the new dealer row takes its phone from the line
		// number, as the next test asserts.
		shadowOf(phone).setSimCountryIso("jp");
		shadowOf(phone).setLine1Number("+819012345678");
		login.findViewById(R.id.loginconnectwithfacebook).performClick();
		// answer is the button pressed on the password question: positive leads to the
		// set-password dialog, while negative leaves the e-mail as the stored password, as the
		// later test shows.
		Host.press(Host.alert("Password"), answer);
		assertTrue(ShadowToast.showedToast("Connected to Facebook as Yuki Mori"));
	}

	@Test
	public void facebookConnectRegistersAndChangesThePassword() throws Exception {
		connect("yuki+cars@mori.example", AlertDialog.BUTTON_POSITIVE);
		Map<String, String> d = dealer("yuki+cars@mori.example");
		// The name parts come from the profile and the phone from the SIM's line number.
		assertEquals("Yuki Mori +819012345678 Japan", d.get("FirstName") + " " + d.get("LastName") + " " + d.get("phone") + " " + d.get("country"));

		Dialog set = ShadowDialog.getLatestDialog();
		// The set-password dialog applies the same kind of checks to its two fields, and a space
		// inside the password is accepted.
		checks(set::findViewById, R.id.setpaswdbtn, new Object[][] {
				{ R.id.paswd, "", R.id.paswd, "Please enter your password" },
				{ R.id.paswd, "sakur", R.id.paswd, "password must be of minimum 6 characters length" },
				{ R.id.paswd, "sakura 99", R.id.repaswd, "Please re-type your password" },
				{ R.id.repaswd, "sakura 98", 0, "Password doesn't match." } });
		((EditText) set.findViewById(R.id.repaswd)).setText("sakura 99");
		// Matching entries set the password, and the completed alert follows.
		set.findViewById(R.id.setpaswdbtn).performClick();

		Host.press(Host.alert("Registration completed"), AlertDialog.BUTTON_POSITIVE);
		Intent tabs = Host.next(login);
		assertEquals(Tabbar.class.getName(), tabs.getComponent().getClassName());
		assertEquals("sakura 99", prefs().getString("password", ""));
		assertEquals("1006", Common.MYDEALER_ID);
		// Builds the tab bar from the intent login started and taps i2 on its home screen.
		Host.home(Robolectric.buildActivity(Tabbar.class, tabs).setup().get()).findViewById(R.id.i2).performClick();
		Host.alert("Complete Registration"); // online: My Inventory asks for the rest of the registration

		Common.MYDEALER_ID = null;
		// Clearing the id and logging in with the new password proves the password reached the
		// service, since login fills MYDEALER_ID again.
		assertEquals(Tabbar.class.getName(), Host.next(Host.login("yuki+cars@mori.example", "sakura 99")).getComponent().getClassName());
		assertEquals("1006", Common.MYDEALER_ID);
	}

	@Test
	public void facebookFailsWithoutSignInKeepsThePasswordOnNoAndDisconnects() throws Exception {
		CheckBox fb = (CheckBox) login.findViewById(R.id.loginconnectwithfacebook);
		// With no profile signed in, the click fails and the box is unticked again.
		fb.performClick();
		assertTrue(ShadowToast.showedToast("Facebook connection failed"));
		assertFalse(fb.isChecked());

		connect("yuki@mori.example", AlertDialog.BUTTON_NEGATIVE);
		Host.press(Host.alert("Registration completed"), AlertDialog.BUTTON_POSITIVE);
		// Answering no kept the e-mail as the password.
		assertEquals("yuki@mori.example", prefs().getString("password", ""));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fb = (CheckBox) again.findViewById(R.id.loginconnectwithfacebook);
		// A new login screen restores the saved session, so the box starts ticked.
		assertTrue(fb.isChecked());
		fb.performClick();
		// Unticking asks for confirmation, and the positive button disconnects.
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Host.waitFor(() -> ShadowToast.showedToast("Disconnected from Facebook"));
		assertFalse(fb.isChecked());
		// After disconnecting, no session can be restored from storage.
		assertFalse(SessionStore.restore(new Facebook("app"), again));

		Facebook.signInForTest(PROFILE.replace("\"email\":\"%s\",", "")); // the profile gives no e-mail
		fb.performClick();
		Host.waitFor(() -> ShadowToast.showedToast("Connected to Facebook"));
		// Idles so that any dialog the connect would open has appeared before the check.
		Host.idleFor(1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no sign-up is sent
	}
}
