/*
 * Robolectric tests drive the Home screen's first button (i1) for dealers who log in through Host
 * and check that it branches on registration status: an incomplete dealer is offered the
 * completion form, a blocked dealer gets a toast, and an unverified dealer gets a dialog to resend
 * the verification mail. completeRegistration opens the completion form along that same path, so
 * the form tests first pass the dialog and then wait for the service's details. Every test begins
 * with Host.setUp, which resets Common's statics and starts a new WheelsService, so rows stored by
 * one test never reach another.
 */
package mark.wheelsdealers;

import static mark.wheelsdealers.Host.error;
import static mark.wheelsdealers.Host.home;
import static mark.wheelsdealers.Host.text;
import static mark.wheelsdealers.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void homeGatesFindADealerByRegistrationStatus() throws Exception {
		// For this login, i1 shows the Complete Registration dialog, and its positive button must
		// start CustomerRegistration_Complete with isPartial set; completeRegistration below
		// depends on exactly this intent.
		Home home = home("freshdealer", "fresh123");
		home.findViewById(R.id.i1).performClick();
		assertEquals("Complete Registration", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Intent complete = answer(AlertDialog.BUTTON_POSITIVE, home);
		assertEquals(CustomerRegistration_Complete.class.getName(), complete.getComponent().getClassName());
		assertTrue(complete.getBooleanExtra("isPartial", false));

		// A blocked dealer gets no dialog, only a toast, so the toast can be read straight after
		// the click without waiting.
		home("blockeddealer", "block123").findViewById(R.id.i1).performClick();
		assertEquals("Please Contact Wheels Dealer to get access", ShadowToast.getTextOfLatestToast());

		home = home("newmail", "newmail123");
		home.findViewById(R.id.i1).performClick();
		assertEquals("Not Verified", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The positive button resends the mail through the service, so the toast comes later and
		// is waited for; the recipient is then read from the first row of the store's mails table.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> ShadowToast.showedToast("Please check your mail(grace@nairobiwheels.example) and click "
				+ "your verification link to get further access then resart your application."));
		assertEquals("grace@nairobiwheels.example", Host.service.store.table("mails").get(0).get("to"));
	}

	@Test
	public void resendAnswersAndTheNoDealerId() throws Exception {
		Home home = home("newmail", "newmail123");
		home.findViewById(R.id.i1).performClick();
		// The negative button sends nothing and only answers with a toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> ShadowToast.showedToast("Click a link and restart your application"));

		// With Common.MYDEALER_EMAIL changed after login, the resend is expected to fail, and the
		// mails table stays empty because setUp gave this test a store of its own.
		Common.MYDEALER_EMAIL = "someone@else.example";
		home.findViewById(R.id.i1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> ShadowToast.showedToast("Mail re-send failed due to some problem"));
		assertTrue(Host.service.store.table("mails").isEmpty());

		// With MYDEALER_ID changed, the same click is expected to give the no-dealer toast instead
		// of any dialog.
		Common.MYDEALER_ID = "0915";
		home.findViewById(R.id.i1).performClick();
		assertEquals("Sorry! No dealer found in your criteria", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void completeRegistrationStoresTheDetails() throws Exception {
		CustomerRegistration_Complete form = completeRegistration();
		// Choosing the company business type shows the company field, already filled from the
		// dealer's stored record.
		pickBusinessType(form, "Company - Car Dealer");
		assertEquals(View.VISIBLE, form.findViewById(R.id.ndrcompany).getVisibility());
		assertEquals("Lopez Cars", text(form, R.id.ndrcompany));
		type(form, R.id.ndrcompany, "Lopez & Hijos");
		type(form, R.id.ndrphone, "56222233333");
		type(form, R.id.ndraddress1, "Av. Providencia 100");
		((CheckBox) form.findViewById(R.id.ndrtermsandcondition)).setChecked(true);
		form.findViewById(R.id.ndrregisterbtn).performClick();

		// The answer comes after a round trip to the service, so alert(null) waits for any showing
		// dialog that is not a progress dialog.
		AlertDialog done = Host.alert(null);
		assertEquals("Registration Completed", Shadows.shadowOf(done).getTitle());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The form must finish before register_status and the stored dealer row are read.
		Host.waitFor(form::isFinishing);
		assertEquals("emailNotVerified", Common.register_status);
		// The fields are joined into one string so a single assertion shows every difference; City
		// is not typed and comes from the record that the form loaded.
		Map<String, String> d = Host.service.store.first("dealers", r -> r.get("DealerId").equals("1003"));
		assertEquals("emailNotVerified Company Lopez & Hijos 56222233333 Av. Providencia 100 Santiago", d.get("status") + " "
				+ d.get("businesstype") + " " + d.get("CompanyName") + " " + d.get("phone") + " " + d.get("Address") + " " + d.get("City"));
	}

	@Test
	public void completeRegistrationChecksTheForm() throws Exception {
		CustomerRegistration_Complete form = completeRegistration();
		// Each press stops at the first failing check, so these steps follow the form's order of
		// checks: terms, then business type, then the phone field's error, then the password
		// match.
		form.findViewById(R.id.ndrregisterbtn).performClick();
		assertEquals("Please accept Terms & Condition", ShadowToast.getTextOfLatestToast());
		((CheckBox) form.findViewById(R.id.ndrtermsandcondition)).setChecked(true);
		form.findViewById(R.id.ndrregisterbtn).performClick();
		assertEquals("Please select your Business Type", ShadowToast.getTextOfLatestToast());

		pickBusinessType(form, "Individual Seller");
		// An individual seller hides the company field, so no company name is required.
		assertEquals(View.GONE, form.findViewById(R.id.ndrcompany).getVisibility());
		form.findViewById(R.id.ndrregisterbtn).performClick();
		assertEquals("Please Enter your Contact Number", error(form, R.id.ndrphone));

		type(form, R.id.ndrphone, "56222233333");
		type(form, R.id.ndraddress1, "Av. Providencia 100");
		// The retyped password differs from the one used to log in, which produces the mismatch
		// toast.
		type(form, R.id.repassword, "fresh124");
		form.findViewById(R.id.ndrregisterbtn).performClick();
		assertEquals("Password doesn't match.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void completeRegistrationOpensAfterTheBusinessTypesFailed() throws Exception {
		// The dealer's row and three stock rows are seeded, and then a null businesstypes row
		// makes the business-type request fail; the test makes no assertions and passes only if
		// both openings reach the loaded city without throwing or timing out.
		Host.service.store.dealer("1003").put("businesstype", "Individual");
		for (int i = 0; i < 3; i++)
			Host.service.store.table("stock").add(Map.of("dealerid", "1003"));
		Host.service.store.table("businesstypes").add(null); // a row the service cannot write: GetBusinessType fails
		completeRegistration();
		completeRegistration(); // again, from the details the first one read
	}

	/** Presses the latest dialog's button and gives the activity that opens. */
	private static Intent answer(int button, Home home) throws InterruptedException {
		// The click starts an activity, and Host.next polls until the shadow records it; it then
		// takes that intent off the queue.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		return Host.next(home);
	}

	/** The form as an incomplete dealer opens it from Home, filled from the service. */
	private static CustomerRegistration_Complete completeRegistration() throws InterruptedException {
		Home home = home("freshdealer", "fresh123");
		home.findViewById(R.id.i1).performClick();
		Intent intent = answer(AlertDialog.BUTTON_POSITIVE, home);
		// The form is built from the captured intent; its details arrive asynchronously, so the
		// city field filling in marks the point where callers can read or type fields.
		CustomerRegistration_Complete form = Robolectric.buildActivity(CustomerRegistration_Complete.class, intent).setup().get();
		Host.waitFor(() -> text(form, R.id.ndrcity).equals("Santiago"));
		return form;
	}

	private static void pickBusinessType(CustomerRegistration_Complete form, String type) {
		// The business-type field opens a list dialog, and Host.pick clicks the row whose text
		// matches.
		form.findViewById(R.id.ndrbusinesstype).performClick();
		Host.pick(ShadowDialog.getLatestDialog(), type);
	}
}
