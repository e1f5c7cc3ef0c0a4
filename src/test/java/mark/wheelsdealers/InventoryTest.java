/*
 * Robolectric tests for the dealer's stock screens reached from Home and the tab bar: My Inventory
 * lists, the Add Stock form for adding, checking, limiting and updating stock, the stock list's
 * delete and mail buttons, and Snap Wheels photo upload and mail. Each test logs in through Host,
 * drives a screen, and then checks the rows the WheelsService store holds. The private helpers
 * open each screen through the Home tab's TabGroupActivity and wait for its AsyncTask before using
 * it. choose picks wheel values by their position in form.valuesArr, and photo answers the camera
 * or gallery request with a small JPEG. MediaApp is registered as the media store before Snap
 * Wheels opens.
 */
package mark.wheelsdealers;

import static mark.wheelsdealers.Host.error;
import static mark.wheelsdealers.Host.home;
import static mark.wheelsdealers.Host.settle;
import static mark.wheelsdealers.Host.tapWheel;
import static mark.wheelsdealers.Host.text;
import static mark.wheelsdealers.Host.texts;
import static mark.wheelsdealers.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void myInventoryListsTheDealersOwnStock() throws Exception {
		// One tab bar serves both Home and Search, so the dealer Find a dealer sets later is seen
		// by the Search tab.
		Tabbar tabbar = Host.tabbar("tokyomotors", "tokyo123");
		Home home = home(tabbar);
		Activity search = Host.tab(tabbar, "Search");
		TabGroupActivity group = (TabGroupActivity) home.getParent();
		// The list shows makers from this dealer's own stock, in sorted order.
		assertEquals("[DAIHATSU, HONDA, MAZDA, NISSAN, SUBARU, SUZUKI, TOYOTA]", texts(makers(group, R.id.i2).makerlist));
		ResultDetails results = Host.stock(group, "TOYOTA", "HIACE");
		assertEquals(1, results.resultdetails.size());
		assertEquals("KDH200-3006", results.resultdetails.get(0).get("chassisno"));
		// Rows in the dealer's own inventory show the edit, delete and mail buttons.
		assertEquals(View.VISIBLE, row(results, "KDH200-3006").findViewById(R.id.inventory_list_buttons).getVisibility());

		// after Find a dealer, the Search tab's advanced search goes to the dealer's own stock
		home.findViewById(R.id.i1).performClick();
		// The Search tab's current child has an i4 button that replaces it with AdvanceSearch in
		// the same group.
		Host.child((TabGroupActivity) search).findViewById(R.id.i4).performClick();
		AdvanceSearch adv = (AdvanceSearch) Host.child((TabGroupActivity) search);
		// The form's lists must be loaded before Search is pressed.
		Host.waitFor(() -> adv.advanTask.getStatus() == AsyncTask.Status.FINISHED);
		adv.findViewById(R.id.search).performClick();
		results = Host.results(Host.next(adv));
		assertEquals(19, results.resultdetails.size()); // its right-hand drive stock, the form's default
		// Every result row carries the logged-in dealer's id.
		for (Map<String, String> row : results.resultdetails)
			assertEquals("1001", row.get("DealerId"));
	}

	@Test
	public void addStockStoresItAndASearchFindsIt() throws Exception {
		Tabbar tabbar = Host.tabbar("tokyomotors", "tokyo123");
		AddStocks form = addStock(home(tabbar));
		fill(form, "NZE141-7001", "TOYOTA", "AXIO");
		// fields and values are paired by index, and each choose opens that field's wheel picker.
		int[] fields = { R.id.val_category, R.id.val_trans, R.id.val_fuel, R.id.val_color, R.id.val_regyear, R.id.val_regmonth,
				R.id.val_driven, R.id.val_location, R.id.val_door, R.id.val_seat, R.id.val_grade, R.id.val_wheelsdrive };
		String[] values = { "Sedan", "Automatic", "Hybrid", "Pearl", "2011", "MARCH", "LHD", "Kenya", "4", "5", "G", "4WD" };
		for (int i = 0; i < fields.length; i++)
			choose(form, fields[i], values[i]);
		type(form, R.id.val_price, "1200000");
		type(form, R.id.usd_val_price, "13700");
		type(form, R.id.val_mileage, "30000");
		type(form, R.id.val_enginecc, "1500");
		type(form, R.id.val_remark, "One owner");
		form.findViewById(R.id.val_otheroption).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		// The options list is laid out 10000 pixels high so that rows 0, 15 and 59 exist as
		// children to tick.
		ListView list = (ListView) options.findViewById(android.R.id.list);
		Host.laidOut(list, 10000);
		for (int i : new int[] { 0, 15, 59 })
			list.getChildAt(i).findViewById(R.id.checkBox1).performClick();
		options.findViewById(R.id.findSelected).performClick();
		// The confirmed options appear joined by commas in list order.
		assertEquals("ACFront,DChanger,XenonLight", text(form, R.id.val_otheroption));
		assertEquals("Stocks Added", done(form));

		Map<String, String> stock = Host.service.store.first("stock", r -> r.get("chassisno").equals("NZE141-7001"));
		// The month picked as MARCH is stored as 03 in FRegistrationYYMM, after the year and a
		// slash; both prices are stored as typed.
		assertEquals("1001 TOYOTA AXIO Sedan JPY ¥ 1200000 13700 2011/03 30000 1500 Pearl Automatic Hybrid LHD Kenya",
				String.join(" ", stock.get("dealerid"), stock.get("maker"), stock.get("model"), stock.get("category"),
						stock.get("currency"), stock.get("YenPrice"), stock.get("UsdPrice"), stock.get("FRegistrationYYMM"),
						stock.get("Mileage"), stock.get("CC"), stock.get("Color"), stock.get("Transmission"),
						stock.get("Fuel"), stock.get("Driven"), stock.get("country")));
		Map<String, String> details = Host.service.store.first("stockdetails", r -> r.get("chassisno").equals("NZE141-7001"));
		assertEquals("4 5 G 4WD One owner ACFront,DChanger,XenonLight", String.join(" ", details.get("door"),
				details.get("seat"), details.get("gradeExt"), details.get("wheelsDrive"), details.get("Comments"),
				details.get("options")));

		// the next stock has only what is entered for it: no month, no options
		fill(form, "NZE141-7002", "TOYOTA", "AXIO");
		choose(form, R.id.val_regyear, "2012");
		assertEquals("Stocks Added", done(form));
		// With no month picked, FRegistrationYYMM holds the year alone, with no slash.
		assertEquals("2012", Host.service.store.first("stock", r -> r.get("chassisno").equals("NZE141-7002")).get("FRegistrationYYMM"));
		assertEquals("", Host.service.store.first("stockdetails", r -> r.get("chassisno").equals("NZE141-7002")).get("options"));

		// A new Search tab's i1 opens the maker list; only the first two result rows are checked,
		// in the order the service returns them.
		TabGroupActivity search = (TabGroupActivity) Host.tab(tabbar, "Search");
		makers(search, R.id.i1);
		ResultDetails results = Host.stock(search, "TOYOTA", "AXIO");
		assertEquals(Arrays.asList("NZE141-5001", "NZE141-7001"), Arrays.asList(
				results.resultdetails.get(0).get("chassisno"), results.resultdetails.get(1).get("chassisno")));
	}

	@Test
	public void addStockChecksTheFormAndShowsARefusal() throws Exception {
		AddStocks form = addStock(home("tokyomotors", "tokyo123"));
		form.findViewById(R.id.addstocksbtn).performClick();
		// The first press stops at the empty chassis, with the error on its field.
		assertEquals("Please Enter ChassisNo", error(form, R.id.val_chassis));
		type(form, R.id.val_chassis, "NZE121-3001");
		// Opening the model picker before a maker is chosen gives only a toast.
		form.findViewById(R.id.val_model).performClick();
		assertEquals("Please choose Maker", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.addstocksbtn).performClick();
		// A missing maker shows both a field error and a toast, and a missing model does the same
		// below.
		assertEquals("Please Choose Maker", error(form, R.id.val_maker));
		assertEquals("Please Choose Maker", ShadowToast.getTextOfLatestToast());
		choose(form, R.id.val_maker, "TOYOTA");
		form.findViewById(R.id.addstocksbtn).performClick();
		assertEquals("Please Choose Model", error(form, R.id.val_model));
		assertEquals("Please Choose Model", ShadowToast.getTextOfLatestToast());

		// Queued tasks, including the model list for the chosen maker, must finish before the
		// model picker opens.
		settle();
		choose(form, R.id.val_model, "COROLLA");
		// This chassis is already in the store, so the service refuses it; the refusal's message
		// is read from form.alt.
		assertEquals("Chassis No Already Exists", done(form));
		assertEquals("Please try again", shadowOf(form.alt).getMessage().toString());
	}

	@Test
	public void anIndividualDealerAddsThreeStocksAtMost() throws Exception {
		Home home = home("akira", "akira123");
		AddStocks form = addStock(home);
		fill(form, "ZRE142-8001", "TOYOTA", "COROLLA");
		// After the first add the form stays open; after the second it finishes, and the store
		// then holds three rows for this dealer, so one was there before.
		done(form);
		assertFalse(form.isFinishing());
		fill(form, "ZRE142-8002", "TOYOTA", "COROLLA");
		done(form);
		assertTrue(form.isFinishing());
		assertEquals(3, Host.service.store.where("stock", r -> r.get("dealerid").equals("1002")).size());

		// Add Stock from Home now shows the limit dialog instead of the form.
		home.findViewById(R.id.i3).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("You can add only 3 stocks as an individual dealer."));
	}

	@Test
	public void editFromTheInventoryUpdatesTheStock() throws Exception {
		// The stored details row is edited first, to check that the form ticks options from the
		// service's data.
		Map<String, String> details = Host.service.store.first("stockdetails", r -> r.get("chassisno").equals("NZE121-3001"));
		details.put("options", "AlloyWheels,Spoiler");
		ResultDetails results = inventory(home("tokyomotors", "tokyo123"), "TOYOTA", "COROLLA");
		// The row's add1 button starts AddStocks for this chassis; the chassis field fills only
		// once the stored stock has loaded.
		row(results, "NZE121-3001").findViewById(R.id.add1).performClick();
		AddStocks form = Robolectric.buildActivity(AddStocks.class, Host.next(results)).setup().get();
		Host.waitFor(() -> text(form, R.id.val_chassis).equals("NZE121-3001"));
		form.findViewById(R.id.val_otheroption).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		ListView list = (ListView) options.findViewById(android.R.id.list);
		Host.laidOut(list, 10000);
		List<String> ticked = new ArrayList<String>();
		// The options dialog ticks the stored options; it is dismissed without confirming, so the
		// form's options are left as loaded.
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox option = (CheckBox) list.getChildAt(i).findViewById(R.id.checkBox1);
			if (option.isChecked())
				ticked.add(option.getText().toString());
		}
		assertEquals("[AlloyWheels, Spoiler]", ticked.toString());
		options.dismiss();
		assertEquals("UPDATE STOCK", text(form, R.id.screentitle));
		assertEquals("TOYOTA COROLLA Sedan 2008 APRIL White RHD 4 5 X 2WD", String.join(" ", text(form, R.id.val_maker),
				text(form, R.id.val_model), text(form, R.id.val_category), text(form, R.id.val_regyear),
				text(form, R.id.val_regmonth), text(form, R.id.val_color), text(form, R.id.val_driven),
				text(form, R.id.val_door), text(form, R.id.val_seat), text(form, R.id.val_grade),
				text(form, R.id.val_wheelsdrive)));
		// Queued loading tasks end first, so the colour picker shows its final values.
		settle();
		choose(form, R.id.val_color, "Silver");
		type(form, R.id.val_price, "800000");
		assertEquals("Stocks Updated", done(form));
		assertTrue(form.isFinishing());

		Map<String, String> stock = Host.service.store.first("stock", r -> r.get("chassisno").equals("NZE121-3001"));
		// The stored month APRIL is kept as 04, though only the colour and price were changed.
		assertEquals("TOYOTA COROLLA Sedan 800000 Silver 2008/04 RHD", String.join(" ", stock.get("maker"),
				stock.get("model"), stock.get("category"), stock.get("YenPrice"), stock.get("Color"),
				stock.get("FRegistrationYYMM"), stock.get("Driven")));
		// The same details map still holds both options after the update.
		assertEquals("AlloyWheels,Spoiler", details.get("options"));
	}

	@Test
	public void deleteAndMailFromTheInventory() throws Exception {
		// The dealer's stored email becomes the mail's sender, checked below.
		Host.service.store.first("dealers", r -> r.get("DealerId").equals("1001")).put("emailid", "kenji+stock@tokyomotors.example");
		ResultDetails results = inventory(home("tokyomotors", "tokyo123"), "TOYOTA", "COROLLA");
		// del1 asks for confirmation; after the positive button the row is gone from the store and
		// the screen's list drops from three rows to two.
		row(results, "NZE121-3003").findViewById(R.id.del1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> ShadowToast.showedToast("Stock deleted successfully "));
		assertNull(Host.service.store.first("stock", r -> r.get("chassisno").equals("NZE121-3003")));
		assertEquals(2, results.resultdetails.size());

		row(results, "NZE121-3001").findViewById(R.id.mail1).performClick();
		Dialog mail = ShadowDialog.getLatestDialog();
		EditText to = (EditText) mail.findViewById(R.id.tomail);
		EditText notes = (EditText) mail.findViewById(R.id.composetxt);
		// The send button checks in order: an empty recipient, a badly formed address, then empty
		// notes.
		mail.findViewById(R.id.send).performClick();
		assertEquals("Enter sender's email", to.getError().toString());
		to.setText("buyer@mail");
		mail.findViewById(R.id.send).performClick();
		assertEquals("Enter valid email address", to.getError().toString());
		to.setText("buyer@mail.example");
		mail.findViewById(R.id.send).performClick();
		assertEquals("Don't leave notes blank", notes.getError().toString());
		notes.setText("A good one,\ncall me");
		mail.findViewById(R.id.send).performClick();
		Host.waitFor(() -> results.mailalt.isShowing());
		assertEquals("Mail Sent", shadowOf(results.mailalt).getTitle().toString());
		Map<String, String> m = Host.service.store.table("mails").get(0);
		// The line break typed in the notes is expected to arrive as a space in the stored
		// message; the image is named after the chassis.
		assertEquals("buyer@mail.example kenji+stock@tokyomotors.example NZE121-3001 A good one, call me",
				String.join(" ", m.get("to"), m.get("from"), m.get("chassisno"), m.get("message")));
		assertEquals("http://cartrade.example/images/stockimages/NZE121-3001.jpg", m.get("image"));

		// a delete the service never answers keeps the row and says so
		Host.service.stop();
		// With the service stopped, the delete gets no answer and the list keeps both rows.
		row(results, "NZE121-3001").findViewById(R.id.del1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> ShadowToast.showedToast("Stock not deleted, please try again"));
		assertEquals(2, results.resultdetails.size());
	}

	@Test
	public void snapWheelsUploadsCameraAndGalleryPhotosAndMailsThem() throws Exception {
		Host.service.store.first("dealers", r -> r.get("DealerId").equals("1001")).put("emailid", "kenji+stock@tokyomotors.example");
		// One camera photo and one gallery photo are saved as 1.jpg and 2.jpg in a folder for the
		// chassis under external storage.
		SnapWheels snap = snap(home("tokyomotors", "tokyo123"), "GE8-1002");
		photo(snap, AlertDialog.BUTTON_POSITIVE);
		photo(snap, AlertDialog.BUTTON_NEGATIVE);
		File folder = new File(Environment.getExternalStorageDirectory(), ".iwheelsDealers/chassis_GE8-1002");
		assertEquals(Arrays.asList("1.jpg", "2.jpg"), Arrays.asList(folder.list()));
		assertEquals(6, ((GridView) snap.findViewById(R.id.grid_view)).getAdapter().getCount());
		// Upload stores two stockimages rows and then removes the local folder.
		snap.findViewById(R.id.uploadbtn).performClick();
		Host.waitFor(() -> ShadowToast.showedToast("Images will be uploaded soon"));
		Host.waitFor(() -> Host.service.store.where("stockimages", r -> r.get("chassisno").equals("GE8-1002")).size() == 2);
		Host.waitFor(() -> !folder.exists());

		// Search mode looks up the uploaded photos; ticking the second one makes the mail carry
		// the image whose name ends in -2.
		snap.findViewById(R.id.search).performClick();
		GridView grid = find(snap, "GE8-1002");
		Host.waitFor(() -> grid.getAdapter().getCount() == 2);
		tick(grid, 1);
		type(snap, R.id.inp_email, "buyer@mail.example");
		snap.findViewById(R.id.send_main).performClick();
		Host.waitFor(() -> snap.altmail.isShowing());
		assertEquals("Mail Sent", shadowOf(snap.altmail).getTitle().toString());
		Map<String, String> mail = Host.service.store.table("mails").get(0);
		assertEquals("http://cartrade.example/images/stockimages/GE8-1002-2.jpg kenji+stock@tokyomotors.example", mail.get("image") + " " + mail.get("from"));

		// An unknown chassis gives only a toast.
		find(snap, "XYZ-0000");
		Host.waitFor(() -> ShadowToast.showedToast("Please Enter Valid Chassis no"));
	}

	@Test
	public void snapWheelsChecksItsInput() throws Exception {
		Home home = home("tokyomotors", "tokyo123");
		SnapWheels snap = snap(home, "");
		((GridView) snap.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		assertEquals("Please enter Chasis no", ShadowToast.getTextOfLatestToast());
		snap.findViewById(R.id.uploadbtn).performClick();
		assertEquals("Please Enter Chassis Number", ShadowToast.getTextOfLatestToast());
		type(snap, R.id.inp_chassis, "GE8-1002");
		snap.findViewById(R.id.uploadbtn).performClick();
		assertEquals("Select atleast one photo", ShadowToast.getTextOfLatestToast());
		photo(snap, AlertDialog.BUTTON_POSITIVE);

		// the chassis's photos wait on the phone; another visit asks before it overwrites them
		SnapWheels again = snap(home, "GE8-1002");
		((GridView) again.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Chassis Exsists", shadowOf(exists).getTitle().toString());
		exists.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> !new File(Environment.getExternalStorageDirectory(), ".iwheelsDealers/chassis_GE8-1002").exists());

		// In search mode the send button checks the email, then that a search was made, then that
		// a photo is ticked, and only then the email's form.
		again.findViewById(R.id.search).performClick();
		again.findViewById(R.id.send_main).performClick();
		assertEquals("Please enter email address to send", ShadowToast.getTextOfLatestToast());
		type(again, R.id.inp_email, "buyer@mail");
		again.findViewById(R.id.send_main).performClick();
		assertEquals("Please Search and Select Images to Send", ShadowToast.getTextOfLatestToast());
		find(again, "");
		assertEquals("Please Enter Chassis no", error(again, R.id.inp_chassis1));
		// This chassis has three uploaded photos in the store.
		GridView grid = find(again, "NZE121-3001");
		Host.waitFor(() -> grid.getAdapter().getCount() == 3);
		again.findViewById(R.id.send_main).performClick();
		assertEquals("Choose atleast one photo to send mail", ShadowToast.getTextOfLatestToast());
		tick(grid, 0);
		again.findViewById(R.id.send_main).performClick();
		assertEquals("Enter valid email address", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photosLeftOfflineAreUploadedAtTheNextStart() throws Exception {
		SnapWheels snap = snap(home("tokyomotors", "tokyo123"), "GE8-1002");
		photo(snap, AlertDialog.BUTTON_POSITIVE);
		ConnectivityManager network = (ConnectivityManager) snap.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, upload keeps the photo and shows the offline toast.
		shadowOf(network).setActiveNetworkInfo(null);
		snap.findViewById(R.id.uploadbtn).performClick();
		Host.waitFor(() -> ShadowToast.showedToast(
				"No Internet Connection Found, Photos will be uploaded later when connection it's available"));

		shadowOf(network).setActiveNetworkInfo(online);
		// Starting the splash again with the network back uploads the photo that was left behind.
		Robolectric.buildActivity(WheelsDealersActivity.class).setup();
		Host.waitFor(() -> Host.service.store.where("stockimages", r -> r.get("chassisno").equals("GE8-1002")).size() == 1);

		// an upload that the service drops after the network check keeps the photo for a later start
		File folder = new File(Environment.getExternalStorageDirectory(), ".iwheelsDealers/chassis_GE8-1002");
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The baseline is taken only once the earlier upload's pool tasks are idle, so that upload
		// is not counted below.
		Host.waitFor(() -> !folder.exists() && tasks.getActiveCount() == 0);
		long done = tasks.getCompletedTaskCount();
		photo(snap, AlertDialog.BUTTON_POSITIVE);
		snap.findViewById(R.id.uploadbtn).performClick();
		// Polls the screen's isInternetAvailable flag for up to five seconds, so the service stops
		// only after the network check has passed.
		for (int i = 0; i < 100 && !snap.isInternetAvailable; i++)
			Thread.sleep(50);
		Host.service.stop();
		Host.waitFor(() -> ShadowToast.showedToast("Images will be uploaded soon"));
		// Once a pool task finishes past the baseline, the folder must still hold the photo.
		Host.waitFor(() -> tasks.getCompletedTaskCount() > done);
		assertTrue(folder.exists());
	}

	/** The maker list the group's screen's button opens, once loaded. */
	private static Maker makers(TabGroupActivity group, int button) throws Exception {
		// The button on the group's current child replaces that child with the maker list.
		Host.child(group).findViewById(button).performClick();
		return Host.makers(group);
	}

	/** Home's My Inventory: the maker, then the model, then the stock list. */
	private static ResultDetails inventory(Home home, String maker, String model) throws Exception {
		TabGroupActivity group = (TabGroupActivity) home.getParent();
		makers(group, R.id.i2);
		return Host.stock(group, maker, model);
	}

	/** The stock list's row that shows the chassis. */
	private static View row(ResultDetails results, String chassis) {
		// Rows without a chasisno view are skipped, and a chassis that is not shown fails the
		// test.
		ListView list = results.makerlist;
		Host.laidOut(list, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.chasisno);
			if (shown != null && shown.getText().toString().equals(chassis))
				return list.getChildAt(i);
		}
		throw new AssertionError(chassis + " not listed");
	}

	/** Home's Add Stock, once its lists are loaded. */
	private static AddStocks addStock(Home home) throws Exception {
		home.findViewById(R.id.i3).performClick();
		AddStocks form = (AddStocks) Host.child((TabGroupActivity) home.getParent());
		// The form's picker values come from getValuesTask, which must finish before any field is
		// chosen.
		Host.waitFor(() -> form.getValuesTask.getStatus() == AsyncTask.Status.FINISHED);
		return form;
	}

	/** Types the chassis and picks the maker and its model. */
	private static void fill(AddStocks form, String chassis, String maker, String model) throws Exception {
		type(form, R.id.val_chassis, chassis);
		choose(form, R.id.val_maker, maker);
		// The maker's model list loads after the maker is picked, and it must be in before the
		// model picker opens.
		settle();
		choose(form, R.id.val_model, model);
	}

	/** Presses Add/Update; the title of the answer, whose OK is then pressed. */
	private static String done(AddStocks form) throws Exception {
		form.findViewById(R.id.addstocksbtn).performClick();
		Host.waitFor(() -> form.alt.isShowing());
		String title = shadowOf(form.alt).getTitle().toString();
		// BUTTON_NEUTRAL is the answer's OK; waiting for the dialog to close keeps the next step
		// from reading this answer again.
		form.alt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.waitFor(() -> !form.alt.isShowing());
		return title;
	}

	/** Opens the field's picker and taps the value in it. */
	private static void choose(AddStocks form, int field, String value) {
		form.findViewById(field).performClick();
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.pickervalue);
		// The tap offset is the value's index minus the wheel's current item: with the value at
		// index 4 and the wheel on 2, the tap lands two items below the centre. The value must be
		// in valuesArr.
		tapWheel(wheel, Arrays.asList(form.valuesArr).indexOf(value) - wheel.getCurrentItem());
	}

	/** Home's Snap Wheels with the chassis typed. */
	private static SnapWheels snap(Home home, String chassis) throws Exception {
		// MediaApp is registered under MediaStore.AUTHORITY before the screen opens, so the
		// platform's media calls reach it.
		Robolectric.setupContentProvider(MediaApp.class, MediaStore.AUTHORITY);
		home.findViewById(R.id.i4).performClick();
		// Snap Wheels is started as its own activity, not as a child of the Home group.
		SnapWheels snap = Robolectric.buildActivity(SnapWheels.class, Host.next(home)).setup().get();
		type(snap, R.id.inp_chassis, chassis);
		return snap;
	}

	/**
	 * Taps a grid cell and takes a photo with the camera (positive) or picks one from the phone
	 * (negative); the host's app answers with an image.
	 */
	private static void photo(SnapWheels snap, int source) throws Exception {
		GridView grid = (GridView) snap.findViewById(R.id.grid_view);
		grid.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(source).performClick();
		// Intents with an explicit component are the app's own screens and are skipped; the first
		// one without a component is the camera or gallery request.
		IntentForResult asked = Host.waitFor(() -> { // the host's app, past the screens started before
			IntentForResult next = shadowOf(snap).getNextStartedActivityForResult();
			return next == null || next.intent.getComponent() != null ? null : next;
		});
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A camera photo is written to the path given in EXTRA_OUTPUT and answered with no data; a
		// gallery pick is written to the cache and its file Uri is returned as the result's data.
		File file = source == AlertDialog.BUTTON_POSITIVE
				? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(snap.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(snap).receiveResult(asked.intent, Activity.RESULT_OK,
				source == AlertDialog.BUTTON_POSITIVE ? null : new Intent().setData(Uri.fromFile(file)));
	}

	/** Ticks the photo's check box (the code ids it by its position). */
	private static void tick(GridView grid, int photo) {
		Host.laidOut(grid, 800);
		((ViewGroup) grid.getChildAt(photo)).getChildAt(1).performClick();
	}

	/** The host's media store, which the platform asks to scan a camera's output file (its Uri stays the file's). */
	public static class MediaApp extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// The Bundle maps the scanned path back to a file Uri under EXTRA_STREAM.
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider load; the other operations return null or 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Looks up the chassis's photos in search mode; the grid that shows them. */
	private static GridView find(SnapWheels snap, String chassis) {
		// The search mode's chassis field is inp_chassis1, separate from the upload field
		// inp_chassis.
		type(snap, R.id.inp_chassis1, chassis);
		snap.findViewById(R.id.search_chasis).performClick();
		return (GridView) snap.findViewById(R.id.grid_view);
	}
}
