/*
 * Drives the splash and login screens under Robolectric and checks two things: which activity each
 * one starts next, and what it leaves in Common's static fields and in the MyPrefsFile
 * preferences. Each test starts with Host.setUp in the @Before method. Navigation is checked by
 * reading the component of the next started intent; the next activity itself is never run.
 */
package mark.wheelsdealers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void splashWithoutLoginOpensLogin() throws Exception {
		// The activity is built directly, not through Host.splash, so no stored login is in place
		// and the splash has to choose the login screen.
		WheelsDealersActivity splash = Robolectric.buildActivity(WheelsDealersActivity.class).setup().get();
		// The intent is read only after two units of idling, because the splash starts its next
		// screen only after that time has passed.
		Host.idleFor(2);
		assertEquals(LoginActivity.class.getName(), Host.next(splash).getComponent().getClassName());
	}

	@Test
	public void splashWithAlwaysLoginLoadsMessagesAndOpensTabbar() throws Exception {
		WheelsDealersActivity splash = Host.splash();
		// These counts match the seller's stored messages: one offer, two enquiries and one
		// appointment. They are asserted before any idling, so the splash loads them before it
		// moves on.
		assertEquals(1, Common._msgDetailsOffer.size());
		assertEquals(2, Common._msgdDetailsEnq.size());
		assertEquals(1, Common._msgdDtailsAppoint.size());
		assertEquals("1", Common.MYENQUIRY_COUNT);
		assertEquals("Completed", Common.register_status);
		Host.idleFor(2);
		assertEquals(Tabbar.class.getName(), Host.next(splash).getComponent().getClassName());
		// The dealer id is checked only once the splash has forwarded to the tab bar.
		assertEquals("1001", Common.MYDEALER_ID);
	}

	@Test
	public void loginOpensTabbarWithTheDealer() throws Exception {
		LoginActivity login = Host.login("tokyomotors", "tokyo123");
		Intent next = Host.next(login);
		assertEquals(Tabbar.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", Common.MYDEALER_ID);
		assertEquals("Kenji", Common.MYDEALER_NAME);
		assertEquals("kenji@tokyomotors.example", Common.MYDEALER_EMAIL);
		assertEquals("JPY ¥", Common.MYDEALER_CURRENCY);
		assertEquals("Completed", Common.register_status);
		// The login keeps the dealer id and the flag "yes" under MyPrefsFile; TabsTest shows the
		// next splash reading that flag.
		SharedPreferences prefs = login.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		assertEquals("1001", prefs.getString("DealerId", ""));
		assertEquals("yes", prefs.getString("isalwayslogin", ""));
	}

	@Test
	public void loginFromTheLauncherLoadsTheDealersMessages() throws Exception {
		MessageBoard board = (MessageBoard) Host.tab(Host.tabbar("tokyomotors", "tokyo123"), "Message board");
		ListView list = (ListView) board.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount()); // two enquiries and the footer
		// Enquiries are the list shown first. After switching, one offer plus the footer gives 2,
		// and so does one appointment plus the footer.
		board.findViewById(R.id.msg_offer).performClick();
		assertEquals(2, list.getAdapter().getCount());
		board.findViewById(R.id.msg_appointment).performClick();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void loginChecksItsInput() throws Exception {
		// An empty user name is refused on the screen with an error on the user name field.
		LoginActivity login = Host.login("", "x");
		assertEquals("UserName Required", Host.error(login, R.id.logindelearin));

		// A wrong password gets through the input checks and ends in the "Login Failed" alert.
		Host.login("tokyomotors", "wrong");
		AlertDialog failed = Host.alert(null);
		assertEquals("Login Failed", shadowOf(failed).getTitle().toString());
		assertTrue(failed.isShowing());
	}
}
