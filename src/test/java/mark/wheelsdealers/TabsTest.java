/*
 * Exercises tabs of the tab bar that setUp opens by logging in dealer 1001. It covers the Settings
 * switch for automatic login, the double back press that exits and records the visited screens,
 * and the Contact form that hands its text to a mail chooser. Each test opens its tab through
 * Host.tab by its label. Effects are checked through preferences, toasts, rows held by the test
 * service and started intents.
 */
package mark.wheelsdealers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * Rebuilt before every test, so each test starts logged in with the always-login flag set to
	 * "yes".
	 */
	private Tabbar tabbar;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		tabbar = Host.tabbar("tokyomotors", "tokyo123");
	}

	@Test
	public void settingsSwitchIsHonouredAtTheNextStart() throws Exception {
		Activity settings = Host.tab(tabbar, "Settings");
		MySwitch always = (MySwitch) settings.findViewById(R.id.switch2);
		// The switch starts checked because the login stored "yes"; one click turns it off and
		// writes "no".
		assertTrue(always.isChecked());
		always.performClick();
		assertEquals("no", settings.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("isalwayslogin", ""));

		// A new splash then reads "no" and opens the login screen instead of the tab bar.
		WheelsDealersActivity splash = Robolectric.buildActivity(WheelsDealersActivity.class).setup().get();
		Host.idleFor(2);
		assertEquals(LoginActivity.class.getName(), Host.next(splash).getComponent().getClassName());
	}

	@Test
	public void doubleBackLeavesAndSendsTheScreenHistory() throws Exception {
		Activity settings = Host.tab(tabbar, "Settings");
		// The history is replaced by two known names so the recorded row can be predicted; names
		// are joined in the order they were added.
		Common.StackActivity.clear();
		Common.StackActivity.add("SEARCH");
		Common.StackActivity.add("MESSAGE BOARD");
		// The first back press only warns with a toast; the second one finishes the activity.
		settings.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		// The history row may arrive after back returns, so the test waits for the first history
		// row. ScreenName holds the stack joined with commas: "SEARCH,MESSAGE BOARD".
		Map<String, String> visit = Host.waitFor(() -> Host.service.store.first("history", r -> true));
		assertEquals("1001", visit.get("DealerId"));
		assertEquals("SEARCH,MESSAGE BOARD", visit.get("ScreenName"));
	}

	@Test
	public void contactSendsTheMessageByMail() throws Exception {
		Activity contact = Host.tab(tabbar, "Contact");
		// With an empty form, the send is refused with the name toast.
		contact.findViewById(R.id.send).performClick();
		assertEquals("Please Enter your name", ShadowToast.getTextOfLatestToast());

		Host.type(contact, R.id.name, "Kenji Sato");
		// The country is chosen by its label and then appears in the field as plain text.
		Host.pickCountry(contact, R.id.country, "Japan");
		assertEquals("Japan", Host.text(contact, R.id.country));
		Host.type(contact, R.id.comments, "Please call me.");
		contact.findViewById(R.id.send).performClick();

		// A valid form starts a chooser that wraps the mail intent. The mail body must hold the
		// comments, the name and the country.
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("Please call me.") && text.contains("Kenji Sato") && text.contains("Japan"));
	}
}
