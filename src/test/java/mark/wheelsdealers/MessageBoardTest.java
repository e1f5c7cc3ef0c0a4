/*
 * Drives the message board tab end to end against the test service. setUp goes from the splash
 * through the tab bar to the board. Each test switches between the enquiry, offer, appointment and
 * buy tabs, or opens a message's details screen for a result and hands that result back to the
 * board. The ResultAtFinish shadow keeps the result code and intent from the first finish, so
 * back() can replay them with the intent open() kept; open() must run before back(). Assertions
 * read both the rows on screen and the service's stored tables, and stopping the service makes
 * later requests fail.
 */
package mark.wheelsdealers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Config puts ResultAtFinish over every Activity in these tests, so any details screen that
 * finishes keeps the result it had set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessageBoardTest.ResultAtFinish.class)
public class MessageBoardTest {

	private MessageBoard board;
	private ListView list;
	/**
	 * The intent of the last details screen open() started; back() answers that same request, so
	 * it only holds a value after open().
	 */
	private Intent opened;

	/** The splash loads the stored dealer's messages and opens the tab bar; then its Message board tab. */
	@Before
	public void setUp() throws Exception {
		// Runs first, so each test starts from the same Host state before the splash is built.
		Host.setUp();
		WheelsDealersActivity splash = Host.splash();
		// Gives the splash time to load the messages before the intent it started is taken to
		// build the tab bar.
		Host.idleFor(2);
		Tabbar tabbar = Robolectric.buildActivity(Tabbar.class, Host.next(splash)).setup().get();
		board = (MessageBoard) Host.tab(tabbar, "Message board");
		list = (ListView) board.findViewById(android.R.id.list);
		// Lets the list's first load settle, so the tests' first reads see laid-out rows.
		Host.idleFor(1);
	}

	/** The row's text, null if the view is hidden. */
	private String text(int row, int id) {
		// getChildAt counts the child views on screen, so row is a position on screen; it matches
		// the adapter position only while the list is scrolled to the top.
		View v = list.getChildAt(row).findViewById(id);
		// A GONE or INVISIBLE view yields null, which is how the tests assert that a field is
		// absent for a message kind; a visible view must be a TextView or the cast fails.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	/** Taps the row of the board's tab; the details screen it starts for a result. */
	private MessageBoardDetails open(int tab, int row) {
		// Switching tab reloads the list for that kind, so the test idles before tapping the row.
		board.findViewById(tab).performClick();
		Host.idleFor(1);
		shadowOf(list).performItemClick(row);
		// The board starts details for a result; the intent is kept so back() can answer the same
		// request.
		opened = shadowOf(board).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MessageBoardDetails.class, opened).setup().get();
	}

	/** As on a device, a finishing activity hands back the result set before it first finishes (over the tests' activity shadow). */
	@Implements(Activity.class)
	public static class ResultAtFinish extends Host.ChildShadow {
		/**
		 * Stays 0 and null until finish is first called.
		 */
		int code;
		Intent data;

		@Implementation
		@Override
		protected void finish() {
			// Only the first finish is recorded, so a later finish on an activity that is already
			// finishing cannot overwrite the result the test checks.
			if (!isFinishing()) {
				code = getResultCode();
				data = getResultIntent();
			}
			super.finish();
		}
	}

	/** The details screen has finished: the result it handed back goes to the board. */
	private int back(Activity details) {
		// Shadow.extract returns the ResultAtFinish shadow that Config installed; if details never
		// finished, code is 0, which equals RESULT_CANCELED, and data is null.
		ResultAtFinish result = Shadow.extract(details);
		// Robolectric does not pass results between activities, so the test delivers the result to
		// the board itself.
		shadowOf(board).receiveResult(opened, result.code, result.data);
		Host.idleFor(1);
		return result.code;
	}

	/** Reply on the details screen: the text (and an offer's price in the seller's currency) typed, then sent. */
	private static void reply(MessageBoardDetails details, String text, String price) {
		// The reply button opens a dialog, and the latest dialog is taken to be that popup.
		details.findViewById(R.id.msg_reply).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.txtreply)).setText(text);
		((EditText) popup.findViewById(R.id.txtoffer_currency_native)).setText(price);
		// Both fields are filled each time, so an empty price string exercises the kinds that need
		// no price as well as an offer with its price missing.
		popup.findViewById(R.id.btnreply).performClick();
	}

	@Test
	public void showsTheReceivedMessagesByKind() throws Exception {
		assertEquals(3, list.getAdapter().getCount()); // two enquiries and the footer
		assertEquals("Haddad Autos", text(0, R.id.companyname));
		assertEquals("JPY ¥ 850000", text(0, R.id.pricejpy));
		assertEquals("Pending", text(0, R.id.replystatus));
		assertEquals("Replied", text(1, R.id.replystatus));
		// Enquiry rows hide the offer price, so text() returns null.
		assertNull(text(0, R.id.offerprice));

		// The offer tab holds one offer plus the footer, hence a count of 2.
		board.findViewById(R.id.msg_offer).performClick();
		Host.idleFor(1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Offer Price :580000", text(0, R.id.offerprice));

		board.findViewById(R.id.msg_appointment).performClick();
		Host.idleFor(1);
		assertEquals("Appointment: 12/20/2013  @11:00", text(0, R.id.appointment));
		// Appointment rows show a date and time but hide the offer price again, so each kind picks
		// its own fields rather than keeping those of the tab before.
		assertNull(text(0, R.id.offerprice));

		// The buy tab raises the toast asserted next; no idle runs before the row is read.
		board.findViewById(R.id.msg_buy).performClick();
		assertEquals("Under Implementation", ShadowToast.getTextOfLatestToast());
		assertEquals("Akira Tanaka", text(0, R.id.companyname));

		// Tapping position 1 gives a toast instead of starting a details screen.
		shadowOf(list).performItemClick(1);
		assertEquals("No More Images Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repliesToAnOffer() throws Exception {
		// Offer row 0 is the offer stored with offerID 1, as the assertions on the sent reply
		// show.
		MessageBoardDetails details = open(R.id.msg_offer, 0);
		assertEquals("Haddad Autos", Host.text(details, R.id.companyname_msg));
		assertEquals("JPY ¥ 580000", Host.text(details, R.id.offerpricevalyen));

		reply(details, "Yes & thanks", "600000");
		// The reply is confirmed by the Successful alert; its positive button dismisses it.
		Host.press(Host.alert("Successful"), DialogInterface.BUTTON_POSITIVE);

		// An always-true predicate takes the first stored reply, which is the one this test sent.
		Map<String, String> sent = Host.service.store.first("replies", r -> true);
		assertEquals("offers", sent.get("kind"));
		assertEquals("1", sent.get("offerID"));
		assertEquals("Yes & thanks", sent.get("Message"));
		assertEquals("omar+offers@haddad.example", sent.get("SuppEmailId"));
		// The price typed in the seller's currency is sent unchanged under OfferJpy.
		assertEquals("600000", sent.get("OfferJpy"));
		// Replying also marks the stored offer with replystatus 1, which the board shows as
		// Replied once it reloads.
		assertEquals("1", Host.service.store.first("offers", r -> r.get("offerID").equals("1")).get("replystatus"));

		details.onBackPressed();
		// After a reply, Back finishes details with RESULT_OK; back() passes it on so the board
		// reloads and row 0 reads Replied.
		assertEquals(Activity.RESULT_OK, back(details));
		assertEquals("Replied", text(0, R.id.replystatus));

		Host.service.stop(); // the next reply cannot reach the service: it fails, whatever the last one did
		// An enquiry reply needs no price, so the empty price passes the checks and only the
		// stopped service makes it fail.
		reply(open(R.id.msg_enquiry, 0), "Fine", "");
		// Host.alert is used here only to require an alert with this title.
		Host.alert("Failed");
	}

	@Test
	public void replyChecksItsInput() throws Exception {
		// Enquiry row 1 has already been replied to, so the reply button shows an alert instead of
		// the reply dialog.
		open(R.id.msg_enquiry, 1).findViewById(R.id.msg_reply).performClick();
		assertEquals("You have already replied to this message", shadowOf(Host.alert("Already Replied")).getMessage().toString());

		// An empty text is refused for every kind before anything is sent.
		reply(open(R.id.msg_enquiry, 0), "", "");
		assertEquals("Please type your text to reply", ShadowToast.getTextOfLatestToast());

		// Appointments also need a date and offers a price, each checked after the text.
		reply(open(R.id.msg_appointment, 0), "Fine", "");
		assertEquals("Please Select your Date for Appointment", ShadowToast.getTextOfLatestToast());

		reply(open(R.id.msg_offer, 0), "Fine", "");
		assertEquals("Please enter your price", ShadowToast.getTextOfLatestToast());
		// None of the refused replies reached the replies table.
		assertNull(Host.service.store.first("replies", r -> true));
	}

	/**
	 * Sends a horizontal swipe across the row's vertical centre: DOWN at x 10, MOVE at 100 and
	 * 200, UP at 300, with event times 30 ms apart.
	 */
	private void swipe(int row) {
		View v = list.getChildAt(row);
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		float[] xs = { 10, 100, 200, 300 };
		for (int i = 0; i < xs.length; i++) {
			// With four points, i 0 is DOWN, i 3 is UP, and i 1 and 2 are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events go to the list, not the row, so the list's own touch handling must find the
			// row from y.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, xs[i], y, 0));
		}
		Host.idleFor(1);
	}

	@Test
	public void deletesBySwipeAndFromTheDetails() throws Exception {
		// Swiping row 0 removes the first enquiry from the screen and from Common._msgdDetailsEnq,
		// leaving one.
		swipe(0);
		assertEquals("Nairobi Wheels", text(0, R.id.companyname));
		assertEquals(1, Common._msgdDetailsEnq.size());
		swipe(0); // the footer now shows below the last message
		assertEquals(0, Common._msgdDetailsEnq.size());
		// The delete reaches the service asynchronously, so the test waits until no enquiry to
		// dealer 1001 is stored.
		Host.waitFor(() -> Host.service.store.where("enquiries", r -> r.get("to").equals("1001")).isEmpty());

		MessageBoardDetails details = open(R.id.msg_offer, 0);
		details.findViewById(R.id.msg_del).performClick();
		// Deleting from details first asks for confirmation.
		Host.press(Host.alert("Confirm Delete"), DialogInterface.BUTTON_POSITIVE);
		back(details);
		// After back() the board has dropped the offer, and only the footer row remains in the
		// list.
		assertEquals(0, Common._msgDetailsOffer.size());
		assertEquals(1, list.getAdapter().getCount());
		Host.waitFor(() -> Host.service.store.table("offers").isEmpty());

		Host.service.stop(); // a delete that cannot reach the service says so
		board.findViewById(R.id.msg_appointment).performClick();
		Host.idleFor(1);
		// With the service stopped, the appointment swipe still sends a delete; the toast comes
		// asynchronously and is polled for.
		swipe(0);
		Host.waitFor(() -> "check internet connection".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void callsTheSendersNumber() throws Exception {
		MessageBoardDetails details = open(R.id.msg_enquiry, 0);
		details.findViewById(R.id.msg_call).performClick();
		Host.idleFor(1);
		// The call button asks for confirmation first; the positive button starts an ACTION_CALL
		// intent with the sender's number as a tel URI.
		Host.press(Host.alert("Calling.."), DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:97144445555", call.getDataString());
	}
}
