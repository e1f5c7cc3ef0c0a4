/*
 * Follows a buying dealer (1002) from the Search tab, through one maker and model's stock list, to
 * the details screen and the transaction screens, checking both what each screen shows and what
 * the test service stores. The helpers chain together: search opens a result list, row lays it out
 * and finds a chassis number's row, and details or transaction tap that row and build the activity
 * the tap started. answer reads and dismisses the service's reply dialog, and onBoard reruns the
 * splash for the seller and looks up a sent message in the loaded lists. A send that fails its
 * checks produces a toast or a field error; one test also shows that no row is stored.
 */
package mark.wheelsdealers;

import static mark.wheelsdealers.Host.error;
import static mark.wheelsdealers.Host.text;
import static mark.wheelsdealers.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.androidquery.util.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tokyo Motors' (1001) Corolla, stock 1, seen by Akira (1002) from a search result. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

	/**
	 * Chassis number of the stock that all transaction tests tap; rows are matched on the
	 * "chassisno" key.
	 */
	static final String CAR = "NZE121-3001";
	/** The result row's imagepath, which ResultDetails hands on. */
	static final String PHOTO = "http://cartrade.example/images/stockimages/NZE121-3001.jpg";

	/** The tab bar the login opened. */
	private Intent tabbar;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Only the intent that opens the tab bar is kept, so search can build a fresh tab bar from
		// it. The new-address tests reassign it after logging in another dealer.
		tabbar = Host.next(Host.login("akira", "akira123"));
	}

	/** The stock of the maker's model, searched by maker from the tab bar's Search tab. */
	private ResultDetails search(String maker, String model) throws Exception {
		// Every search builds its own tab bar, so a test can search twice and hold two separate
		// result lists. Button i1 is clicked on the Search group's current child before Host.stock
		// picks the maker and model.
		ActivityGroup group = (ActivityGroup) Host.tab(Robolectric.buildActivity(Tabbar.class, tabbar).setup().get(), "Search");
		Host.child(group).findViewById(R.id.i1).performClick();
		return Host.stock(group, maker, model);
	}

	/** The stock's row in the result list, laid out as on a screen. */
	private static View row(ResultDetails results, String chassisno) {
		// The list is laid out with a height of 4000 so that every stock row exists as a child;
		// otherwise getChildAt(i) would only cover the rows on screen.
		Host.laidOut(results.makerlist, 4000);
		// The data rows and the list children share one order, so the i-th data row is the i-th
		// child.
		for (int i = 0; i < results.resultdetails.size(); i++)
			if (results.resultdetails.get(i).get("chassisno").equals(chassisno))
				return results.makerlist.getChildAt(i);
		throw new AssertionError(chassisno + " not listed");
	}

	/** Taps the stock's row: the details screen it opens, once its prices show. */
	private static ResultDetailsMore details(ResultDetails results, String chassisno) throws InterruptedException {
		View row = row(results, chassisno);
		int position = results.makerlist.getPositionForView(row);
		// The row's position is passed both as the position and as the id.
		results.makerlist.performItemClick(row, position, position);
		// The tap only starts an intent, so the details activity is built from it here. The wait
		// holds until the jpy price text is filled in, which happens after the screen is set up.
		ResultDetailsMore screen = Robolectric.buildActivity(ResultDetailsMore.class, Host.next(results)).setup().get();
		Host.waitFor(() -> text(screen, R.id.jpy).length() > 0);
		return screen;
	}

	/** Taps the button (offer, appointment, ...) on the Corolla's row, in the layout (list or photos) that shows it. */
	private static Transaction transaction(ResultDetails results, int button) throws InterruptedException {
		View row = row(results, CAR);
		// A row's buttons differ between the list and photo layouts. If the button is hidden,
		// isPhoto picks the other layout's switch, and the row is looked up again after switching.
		if (!row.findViewById(button).isShown()) {
			results.findViewById(results.isPhoto ? R.id.listbtn : R.id.photosbtn).performClick();
			row = row(results, CAR);
		}
		row.findViewById(button).performClick();
		Transaction screen = Robolectric.buildActivity(Transaction.class, Host.next(results)).setup().get();
		// One unit of idling lets the transaction screen finish setting up before the test types
		// into it.
		Host.idleFor(1);
		return screen;
	}

	/** The dialog that shows the service's answer; its OK is pressed once read. */
	private static String answer() throws InterruptedException {
		// Title and message are joined with ": ", as in "Successful: Your enquiry posted
		// successfully". Pressing OK moves the flow on, which matters where one send shows two
		// replies in a row.
		AlertDialog d = Host.alert(null);
		String said = shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
		Host.press(d, AlertDialog.BUTTON_POSITIVE);
		return said;
	}

	/** An incompleted registration is asked for the address to reply to: No, then the new one. */
	private static void newAddress(String email) throws InterruptedException {
		// Pressing No on the UPDATE alert opens a second dialog. The new address goes into
		// newemail, and emailbtn sends it.
		Host.press(Host.alert("UPDATE"), AlertDialog.BUTTON_NEGATIVE);
		Dialog change = ShadowDialog.getLatestDialog();
		((EditText) change.findViewById(R.id.newemail)).setText(email);
		change.findViewById(R.id.emailbtn).performClick();
	}

	/** The message of that text on Tokyo Motors' board, as the splash loads it for its stored login. */
	private static Map<String, String> onBoard(Supplier<List<HashMap<String, String>>> kind, String message)
			throws InterruptedException {
		// The lookup is retried until a message with exactly that text turns up in the chosen
		// list, and that message's map is returned.
		Host.splash();
		return Host.waitFor(() -> kind.get().stream().filter(m -> m.get("message").equals(message)).findFirst().orElse(null));
	}

	@Test
	public void detailsShowTheStockAndItsPhotos() throws Exception {
		ResultDetailsMore screen = details(search("TOYOTA", "COROLLA"), CAR);
		assertEquals("TOYOTA COROLLA", text(screen, R.id.makermodel));
		// Each price is shown as a currency label followed by the amount.
		assertEquals("JPY ¥ 850000", text(screen, R.id.jpy));
		assertEquals("USD $ 9800", text(screen, R.id.usd));
		assertEquals("62000", text(screen, R.id.val_mileage));
		assertEquals("White", text(screen, R.id.val_color));
		assertEquals("Tokyo Motors", text(screen, R.id.val_dealer));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
		// The stock has three photos, and the pager's last child is tagged with the "-1" photo
		// URL.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("http://cartrade.example/images/stockimages/NZE121-3001-1.jpg",
				pager.getChildAt(pager.getChildCount() - 1).getTag(Constants.TAG_URL));
		// A stock without a stockdetails row still shows its mileage on the details screen.
		assertEquals("52000", text(details(search("TOYOTA", "CAMRY"), "ACV40-3005"), R.id.val_mileage)); // no stockdetails row
	}

	@Test
	public void morePhotosOpenTheTappedOneFullSize() throws Exception {
		// This stock has no extra images, so the tap gives a toast and opens no new screen.
		details(search("HONDA", "FIT"), "GE8-1002").findViewById(R.id.showmoreimage).performClick();
		assertEquals("Sorry no more images", ShadowToast.getTextOfLatestToast());

		ResultDetailsMore screen = details(search("TOYOTA", "COROLLA"), CAR);
		screen.findViewById(R.id.showmoreimage).performClick();
		ShowMoreImage more = Robolectric.buildActivity(ShowMoreImage.class, Host.next(screen)).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.grid_view);
		Host.idleFor(1);
		// The grid has three cells, and positions count from 0, so tapping position 1 opens the
		// second image, the one ending in "-2".
		assertEquals(3, grid.getChildCount());
		shadowOf(grid).performItemClick(1);
		FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, Host.next(more)).setup().get();
		ViewGroup content = (ViewGroup) full.findViewById(android.R.id.content);
		assertEquals("http://cartrade.example/images/stockimages/NZE121-3001-2.jpg", content.getChildAt(0).getTag(Constants.TAG_URL));
	}

	@Test
	public void enquiryFromTheDetailsReachesTheSellersBoard() throws Exception {
		ResultDetailsMore screen = details(search("TOYOTA", "COROLLA"), CAR);
		type(screen, R.id.txtcomment, "Can you send more photos?");
		screen.findViewById(R.id.btncontact).performClick();
		assertEquals("Successful: Your enquiry posted successfully", answer());

		// The seller's list shows the enquiry with the buyer's id 1002 and the Corolla's chassis
		// number.
		Map<String, String> enquiry = onBoard(() -> Common._msgdDetailsEnq, "Can you send more photos?");
		assertEquals("1002", enquiry.get("DealerId"));
		assertEquals(CAR, enquiry.get("chassisno"));

		// the service out of reach: the next enquiry fails, whatever the last one answered
		Host.service.stop();
		type(screen, R.id.txtcomment, "Is it still for sale?");
		screen.findViewById(R.id.btncontact).performClick();
		assertEquals("Failed: Enquiry Failed", answer());
	}

	@Test
	public void enquiryFromANewAddressIsSentFromIt() throws Exception {
		// A dealer with an incomplete registration logs in here. Reassigning tabbar makes search
		// open that dealer's tab bar.
		tabbar = Host.next(Host.login("freshdealer", "fresh123"));
		ResultDetailsMore screen = details(search("TOYOTA", "COROLLA"), CAR);
		type(screen, R.id.txtcomment, "Is the price firm?");
		screen.findViewById(R.id.btncontact).performClick();
		// Two replies follow in order: first the address update is confirmed, then the enquiry's
		// own reply appears.
		newAddress("maria+cars@lopez.example");
		assertEquals("Successfully updated: Click ok to send your enquiry", answer());
		assertEquals("Successful: Your enquiry posted successfully", answer());

		// Dealer 1003's stored address and the enquiry's emailid both hold the new address.
		assertEquals("maria+cars@lopez.example", Host.service.store.first("dealers", d -> d.get("DealerId").equals("1003")).get("emailid"));
		assertEquals("maria+cars@lopez.example", Host.service.store.first("enquiries", m -> m.get("message").equals("Is the price firm?")).get("emailid"));
	}

	@Test
	public void offerAppointmentAndEnquiryReachTheSellersBoard() throws Exception {
		ResultDetails results = search("TOYOTA", "COROLLA");
		Transaction offer = transaction(results, R.id.offer);
		assertEquals("POST YOUR OFFER", text(offer, R.id.header));
		type(offer, R.id.txt_offerprice_usd, "9000");
		// The "&" in each message must come back intact on the seller's board.
		type(offer, R.id.txt_notes, "My best offer & delivery");
		offer.findViewById(R.id.transbtn).performClick();
		assertEquals("Successful: Your offer Sent to Supplier, Dealer will contact you soon", answer());

		Transaction appointment = transaction(results, R.id.appointment1);
		appointment.findViewById(R.id.datebtn).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month counts from 0, so month 11 is stored in appDate as month 12, next to
		// time 11:30.
		date.updateDate(2013, 11, 20);
		Host.press(date, Dialog.BUTTON_POSITIVE);
		appointment.findViewById(R.id.timebtn).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(11, 30);
		Host.press(time, Dialog.BUTTON_POSITIVE);
		type(appointment, R.id.msg_small, "I would like to see it & drive it");
		appointment.findViewById(R.id.transbtn).performClick();
		assertEquals("Successful: Your appointment Sent to Supplier, Dealer will contact you soon", answer());

		Transaction enquiry = transaction(results, R.id.sendenq);
		assertEquals("ENQUIRY", text(enquiry, R.id.header));
		type(enquiry, R.id.msg_big, "Any rust & dents?");
		enquiry.findViewById(R.id.transbtn).performClick();
		assertEquals("Successful: Your enquiry Sent to Supplier, Dealer will contact you soon", answer());

		// Each onBoard call runs the splash again and searches the list for that kind of message.
		assertEquals("1002", onBoard(() -> Common._msgdDetailsEnq, "Any rust & dents?").get("DealerId"));
		Map<String, String> sent = onBoard(() -> Common._msgdDtailsAppoint, "I would like to see it & drive it");
		assertEquals("2013-12-20 11:30", sent.get("appDate") + " " + sent.get("appTime"));
		sent = onBoard(() -> Common._msgDetailsOffer, "My best offer & delivery");
		assertEquals("9000", sent.get("OfferUsd"));
		// The offer carries the stock's yen price in the same labelled form the details screen
		// shows.
		assertEquals("JPY ¥ 850000", sent.get("YenPrice"));
	}

	@Test
	public void mailToAFriendFromANewAddressCarriesThePhoto() throws Exception {
		tabbar = Host.next(Host.login("freshdealer", "fresh123"));
		ResultDetailsMore screen = details(search("TOYOTA", "COROLLA"), CAR);
		// vehicle_buy opens a transaction screen, and tab_emailfrnd switches it to the
		// mail-to-friend form.
		screen.findViewById(R.id.vehicle_buy).performClick();
		Transaction t = Robolectric.buildActivity(Transaction.class, Host.next(screen)).setup().get();
		Host.idleFor(1);
		t.findViewById(R.id.tab_emailfrnd).performClick();
		Host.idleFor(1);
		assertEquals("EMAIL TO FRIEND", text(t, R.id.header));
		type(t, R.id.txt_subject, "Corolla for you");
		type(t, R.id.txt_email1, "friend@mail.example");
		type(t, R.id.txt_notes_email, "Have a look & call me");
		t.findViewById(R.id.transbtn).performClick();

		// As with the enquiry, the address update is confirmed before the mail's own reply
		// appears.
		newAddress("maria+cars@lopez.example");
		assertEquals("Successfully updated: Click OK to send your transaction", answer());
		assertEquals("Mail Sent: Mail has been sent to your friend", answer());

		assertEquals("maria+cars@lopez.example", Host.service.store.first("dealers", d -> d.get("DealerId").equals("1003")).get("emailid"));
		Map<String, String> mail = Host.service.store.first("mails", m -> m.get("to").equals("friend@mail.example"));
		assertEquals("maria+cars@lopez.example", mail.get("from"));
		assertEquals("Have a look & call me", mail.get("message"));
		// The mail carries PHOTO, the imagepath that came in on the result row.
		assertEquals(PHOTO, mail.get("image"));

		// a restart with "Stay always login" off: the new address, now the stored login name, logs the dealer in
		t.getSharedPreferences("MyPrefsFile", 0).edit().putString("isalwayslogin", "no").commit();
		// The login succeeds with the new address as user name and the old password, so the update
		// also changed the login name.
		assertEquals(Tabbar.class.getName(), Host.next(Host.login("maria+cars@lopez.example", "fresh123")).getComponent().getClassName());
	}

	@Test
	public void buyNowIsNotYetOffered() throws Exception {
		Transaction buy = transaction(search("TOYOTA", "COROLLA"), R.id.buynow);
		assertEquals("BUY NOW", text(buy, R.id.header));
		buy.findViewById(R.id.transbtn).performClick();
		// Buy now only gives the "NOT NOW" toast.
		assertEquals("NOT NOW", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendingChecksItsInputAndTheAnswer() throws Exception {
		ResultDetails results = search("TOYOTA", "COROLLA");
		ResultDetailsMore screen = details(results, CAR);
		// An empty enquiry on the details screen is refused with a toast.
		screen.findViewById(R.id.btncontact).performClick();
		assertEquals("Please Enter your Enquiry and Send", ShadowToast.getTextOfLatestToast());

		Transaction offer = transaction(results, R.id.offer1);
		offer.findViewById(R.id.transbtn).performClick();
		// With the USD price empty, the offer is refused with an error on that field. Once a yen
		// price of 800000 is typed, the price check passes and the notes check fails next.
		assertEquals("Enter your USD price", error(offer, R.id.txt_offerprice_usd));
		type(offer, R.id.txt_offerprice_yen, "800000");
		offer.findViewById(R.id.transbtn).performClick();
		assertEquals("Type your notes here", error(offer, R.id.txt_notes));

		Transaction appointment = transaction(results, R.id.appointment);
		appointment.findViewById(R.id.transbtn).performClick();
		// An appointment needs both a date and a time before it can be sent.
		assertEquals("Please select Date and Time", ShadowToast.getTextOfLatestToast());

		Transaction enquiry = transaction(results, R.id.sendenq1);
		enquiry.findViewById(R.id.transbtn).performClick();
		assertEquals("Please type your text", error(enquiry, R.id.msg_big));

		// a stock the service no longer has (gone since the list was fetched)
		Host.service.store.table("stock").removeIf(r -> r.get("chassisno").equals(CAR));
		// The result list was fetched before the removal, so it still has the row and transaction
		// can still tap it.
		Transaction gone = transaction(results, R.id.sendenq);
		type(gone, R.id.msg_big, "Still there?");
		gone.findViewById(R.id.transbtn).performClick();
		assertEquals("Failed: Transaction Failed", answer());
		View row = row(results, CAR); // its details say the request failed
		results.makerlist.performItemClick(row, results.makerlist.getPositionForView(row), 0);
		// The screen is built but not kept; its failure shows only as a toast, which is awaited
		// because loading happens after setup.
		Robolectric.buildActivity(ResultDetailsMore.class, Host.next(results)).setup();
		Host.waitFor(() -> "check internet connection".equals(ShadowToast.getTextOfLatestToast()));

		// The status is set directly in Common, not through the service. The send is still blocked
		// with a toast, and no "Hello" enquiry is stored.
		Common.register_status = "Adminblocked";
		type(enquiry, R.id.msg_big, "Hello");
		enquiry.findViewById(R.id.transbtn).performClick();
		assertEquals("Please Contact Motor Exchange to get access", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.service.store.where("enquiries", m -> m.get("message").equals("Hello")).isEmpty());
	}
}
