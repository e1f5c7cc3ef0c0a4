/*
 * Exercises the Search tab of the tab bar: browsing by maker, body type and price, advanced
 * search, posting demands, and the status checks that gate these screens for dealers who are new,
 * blocked or unconfirmed. Each screen runs as a child of the tab's ActivityGroup, so tests reach
 * it through Host.child and wait on its AsyncTask or progress dialog before touching its list. A
 * result list is built from the intent its screen started. The sort test also checks that a page
 * load racing a newly chosen sort order does not mix rows of the two orders.
 */
package mark.wheelsdealers;

import static mark.wheelsdealers.Host.laidOut;
import static mark.wheelsdealers.Host.results;
import static mark.wheelsdealers.Host.tap;
import static mark.wheelsdealers.Host.tapWheel;
import static mark.wheelsdealers.Host.text;
import static mark.wheelsdealers.Host.texts;
import static mark.wheelsdealers.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The Search tab's ActivityGroup; its current child is the screen on show.
	 */
	private ActivityGroup group;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Most tests use the dealer logged in here; some log in another dealer themselves.
		group = (ActivityGroup) Host.tab(Host.tabbar("tokyomotors", "tokyo123"), "Search");
	}

	@Test
	public void byMakerLeadsToTheModelsStock() throws Exception {
		Host.child(group).findViewById(R.id.i1).performClick();
		// Picking a maker and then a model leads to that model's stock, and each row carries Maker
		// as maker-model.
		ResultDetails results = Host.stock(group, "TOYOTA", "COROLLA");
		assertEquals(3, results.resultdetails.size());
		for (HashMap<String, String> row : results.resultdetails)
			assertEquals("TOYOTA-COROLLA", row.get("Maker"));
	}

	@Test
	public void byBodyTypeLeadsToItsMakersModelsAndStock() throws Exception {
		Host.child(group).findViewById(R.id.i2).performClick();
		BodyType body = (BodyType) Host.child(group);
		// Body types load in a task, and tapping before it finishes would find an empty list.
		Host.waitFor(() -> body.task.getStatus() == AsyncTask.Status.FINISHED);
		tap((ListView) body.findViewById(android.R.id.list), "SUV");
		Maker maker = Host.makers(group);
		// Only makers with an SUV are listed, in alphabetical order.
		assertEquals("[HONDA, MITSUBISHI, NISSAN, SUBARU, TOYOTA]", texts(maker.makerlist));
		ResultDetails results = Host.stock(group, "NISSAN", "X-TRAIL");
		assertEquals(1, results.resultdetails.size());
		assertEquals("SUV", results.resultdetails.get(0).get("BodyType"));
	}

	@Test
	public void byPriceListsTheStockInTheRange() throws Exception {
		Host.child(group).findViewById(R.id.i3).performClick();
		ByPrice price = (ByPrice) Host.child(group);
		ListView list = (ListView) price.findViewById(android.R.id.list);
		// Waits for the progress dialog to close and for the ranges to be in the adapter before
		// tapping one.
		Host.waitFor(() -> !price.prDialog.isShowing() && list.getAdapter().getCount() > 0);
		tap(list, "500001~1000000");
		ResultDetails results = results(Host.next(price));
		assertEquals(8, results.resultdetails.size());
		for (HashMap<String, String> row : results.resultdetails) {
			// YenPrice is split on spaces and its third part parsed, so a value such as JPY ¥
			// 850000 gives 850000.
			long yen = Long.parseLong(row.get("YenPrice").split(" ")[2]);
			// The range leaves out 500000 and takes in 1000000.
			assertTrue(yen > 500000 && yen <= 1000000);
		}
	}

	@Test
	public void advancedSearchUsesTheChosenFiltersAndTheLocalCatalogue() throws Exception {
		Host.child(group).findViewById(R.id.i4).performClick();
		AdvanceSearch adv = (AdvanceSearch) Host.child(group);
		Host.waitFor(() -> adv.advanTask.getStatus() == AsyncTask.Status.FINISHED);
		adv.findViewById(R.id.makerclick).performClick();
		// headSet counts the sorted makers before TOYOTA, which is TOYOTA's index on the wheel.
		adv.wheel.setCurrentItem(Common.advmakerlist.headSet("TOYOTA").size());
		// Confirming the maker starts a task that loads its models, so the test waits again before
		// opening the model wheel.
		adv.popupWindow.getContentView().findViewById(R.id.popup_element).performClick();
		Host.waitFor(() -> adv.advanTask.getStatus() == AsyncTask.Status.FINISHED);
		adv.findViewById(R.id.modelclick).performClick();
		// Index 1 on the model wheel is COROLLA, as the next assertion checks.
		tapWheel(adv.wheel, 1);
		assertEquals("COROLLA", text(adv, R.id.val_model));
		adv.findViewById(R.id.search).performClick();
		ResultDetails results = results(Host.next(adv));
		assertEquals(3, results.resultdetails.size());
		for (HashMap<String, String> row : results.resultdetails)
			assertEquals("TOYOTA-COROLLA", row.get("Maker"));
	}

	@Test
	public void eachSortOrderRequeriesAndTheNextPageLoads() throws Exception {
		Host.child(group).findViewById(R.id.i3).performClick();
		ByPrice price = (ByPrice) Host.child(group);
		type(price, R.id.pricefrom, "0");
		type(price, R.id.priceto, "10000000");
		price.findViewById(R.id.pricesearch).performClick();
		ResultDetails results = results(Host.next(price));
		// The range 0 to 10000000 covers all 27 cars; the first page holds 20, and the count text
		// starts with the total.
		assertEquals(20, results.resultdetails.size());
		assertTrue(text(results, R.id.count).startsWith("27"));
		// A tall layout shows the list's end, which loads the next page until all 27 rows are
		// joined.
		laidOut(results.makerlist, 40000);
		Host.waitFor(() -> results.resultdetails.size() == 27);

		// first[order] is the chassis number expected at the top for each of the ten sort orders;
		// some values repeat.
		String[] first = { "SH5-5003", "NZE121-3001", "L375S-3020", "GRJ200-4002", "GK3-3010", "RB1-3011",
				"GK3-3010", "KDH200-4003", "L375S-3020", "NCP100-3009" };
		for (int order = 0; order < first.length; order++) {
			answer(results, sorting(results, order));
			String chassis = first[order];
			// Each sort reloads from page one, so the list is back to 20 rows with that order's
			// first chassis on top.
			Host.waitFor(() -> results.resultdetails.size() == 20 && chassis.equals(results.resultdetails.get(0).get("chassisno")));
		}

		// a sort picked while the last order's next page is loading lists the new order's page alone
		SortingResult sorting = sorting(results, 0);
		laidOut(results.makerlist, 40000);
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits at most 100 times 50 ms, 5 seconds, for pageno to reach 3 and the task pool to go
		// idle.
		for (int i = 0; i < 100 && (results.pageno < 3 || tasks.getActiveCount() > 0); i++)
			Thread.sleep(50); // the page is in, its rows not yet joined
		answer(results, sorting);
		// Only order 0's first page remains: 20 rows headed by its chassis, with none of the late
		// page mixed in.
		Host.waitFor(() -> results.resultdetails.size() == 20 && first[0].equals(results.resultdetails.get(0).get("chassisno")));
	}

	/** The sort screen the list's sort button opens, with the order picked. */
	private static SortingResult sorting(ResultDetails results, int order) throws InterruptedException {
		results.findViewById(R.id.sortbtn).performClick();
		SortingResult sorting = Robolectric.buildActivity(SortingResult.class, Host.next(results)).setup().get();
		ListView list = (ListView) sorting.findViewById(R.id.sortlist);
		// The sort list is laid out so its rows exist before one is clicked.
		laidOut(list, 2000);
		// Clicking the row at the order's position picks that order, and the sort screen sets its
		// result.
		list.performItemClick(list.getChildAt(order), order, order);
		return sorting;
	}

	/** The list gets the sort screen's answer. */
	private static void answer(ResultDetails results, SortingResult sorting) {
		// The intent results started for the sort screen is reused as the request, with the sort
		// screen's code and data.
		shadowOf(results).receiveResult(shadowOf(results).getNextStartedActivityForResult().intent,
				shadowOf(sorting).getResultCode(), shadowOf(sorting).getResultIntent());
	}

	@Test
	public void demandIsPostedAndAnIndividualStopsAtThree() throws Exception {
		group = (ActivityGroup) Host.tab(Host.tabbar("akira", "akira123"), "Search");
		// An individual dealer is logged in, and demandCount starts at 2 so that this demand is
		// the third.
		Common.demandCount = 2;
		Search search = (Search) Host.child(group);
		search.findViewById(R.id.i5).performClick();
		DemandRequest demand = (DemandRequest) Host.child(group);
		type(demand, R.id.demandmaker, "HONDA");
		type(demand, R.id.demandmodel, "FIT");
		type(demand, R.id.demandmessage, "Blue, under 50000 km");
		demand.findViewById(R.id.demandsend).performClick();
		// The demand screen finishes once the post succeeds, which happens asynchronously.
		Host.waitFor(() -> demand.isFinishing());
		assertEquals("Your Demand has been posted", ShadowToast.getTextOfLatestToast());
		// The stored demand is found by this dealer's id.
		Map<String, String> kept = Host.service.store.first("demands", r -> r.get("DealerId").equals("1002"));
		assertEquals("HONDA FIT Blue, under 50000 km", kept.get("Maker") + " " + kept.get("Model") + " " + kept.get("Message"));

		// After the third demand, the same button shows the limit alert instead of opening the
		// form.
		search.findViewById(R.id.i5).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("You can post only 3 demands as an individual dealer."));
	}

	@Test
	public void statusGatesGuardTheSearches() throws Exception {
		Search search = search("freshdealer", "fresh123");
		// A dealer who has not completed registration gets a dialog offering to complete it.
		search.findViewById(R.id.i3).performClick();
		AlertDialog complete = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Complete Your Registration to Access DEALERS information. Do you want to Complete your registration?",
				shadowOf(complete).getMessage().toString());
		complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent registration = Host.next(search);
		assertEquals(CustomerRegistration_Complete.class.getName(), registration.getComponent().getClassName());
		// The completion screen is started with isPartial true.
		assertTrue(registration.getBooleanExtra("isPartial", false));

		search("blockeddealer", "block123").findViewById(R.id.i4).performClick();
		// A blocked dealer gets only a toast.
		assertEquals("Please Contact Car Market to get access", ShadowToast.getTextOfLatestToast());

		search = search("newmail", "newmail123");
		search.findViewById(R.id.i3).performClick();
		// A dealer with an unconfirmed e-mail can have the confirmation mail sent again, and the
		// service records one mail to the stored address.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Please check your mail(grace@nairobiwheels.example)"));
		assertEquals(1, Host.service.store.where("mails", r -> r.get("to").equals("grace@nairobiwheels.example")).size());

		// An e-mail the service does not know makes the resend fail.
		Common.MYDEALER_EMAIL = "other@mail.example";
		search.findViewById(R.id.i4).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> "Resend email failed due to some problem".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void makerButtonsFilterByRegionAndLetters() throws Exception {
		Host.child(group).findViewById(R.id.i1).performClick();
		Maker maker = Host.makers(group);
		assertEquals("[DAIHATSU, HONDA, MAZDA, MITSUBISHI, NISSAN, SUBARU, SUZUKI, TOYOTA]", texts(maker.makerlist));
		for (String[] filter : new String[][] { { "smsz", "[SUBARU, SUZUKI, TOYOTA]" }, { "smafrica", "[SUBARU, TOYOTA]" },
				{ "smmiddleeast", "[MITSUBISHI, NISSAN, TOYOTA]" } }) {
			// Each region button reloads the maker list in a task, which then shows only that
			// region's makers; the id is looked up by name so the table can hold it as a string.
			maker.findViewById(maker.getResources().getIdentifier(filter[0], "id", maker.getPackageName())).performClick();
			Host.waitFor(() -> maker.task.getStatus() == AsyncTask.Status.FINISHED);
			assertEquals(filter[1], texts(maker.makerlist));
		}
		// a filter tapped while the one before still loads shows its own makers only
		maker.findViewById(R.id.smsz).performClick();
		// The second tap comes before the first task ends, and the list must show only the second
		// filter's makers.
		maker.findViewById(R.id.smmiddleeast).performClick();
		Host.waitFor(() -> maker.task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("[MITSUBISHI, NISSAN, TOYOTA]", texts(maker.makerlist));
		tap(maker.makerlist, "TOYOTA");
		Model model = (Model) Host.child(group);
		Host.waitFor(() -> model.task.getStatus() == AsyncTask.Status.FINISHED);
		// Tapping a maker from the filtered list opens its models, which here lists one.
		assertEquals("[LAND CRUISER]", texts(model.getListView()));

		maker.findViewById(R.id.smindia).performClick();
		Host.waitFor(() -> maker.task.getStatus() == AsyncTask.Status.FINISHED);
		// A region with no makers ends in a toast.
		assertEquals("Sorry, No Maker found on your search", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modelLettersHeadTheFirstModelOfEachLetterAfterScrolling() throws Exception {
		Host.child(group).findViewById(R.id.i1).performClick();
		tap(Host.makers(group).makerlist, "TOYOTA");
		Model model = (Model) Host.child(group);
		Host.waitFor(() -> model.task.getStatus() == AsyncTask.Status.FINISHED);
		ListView list = model.getListView();
		// A 300 pixel list shows only a few rows; twenty scrolls down and twenty up return it to
		// the top, so the rows on show are recycled views.
		laidOut(list, 300);
		for (int step = 0; step < 40; step++) // down to the end and back to the top
			list.scrollListBy(step < 20 ? 100 : -100);
		List<String> headed = new ArrayList<String>();
		// Letter headers show only on the first model of each letter: AXIO heads A and CAMRY heads
		// C, while COROLLA, the second C, has none, even in a recycled row.
		for (int i = 0; i < 3; i++) // AXIO, CAMRY, COROLLA
			if (list.getChildAt(i).findViewById(R.id.title).getVisibility() == View.VISIBLE)
				headed.add(((TextView) list.getChildAt(i).findViewById(R.id.maker)).getText().toString());
		assertEquals("[AXIO, CAMRY]", headed.toString());
	}

	@Test
	public void priceRangeIsCheckedAndAnEmptyResultCloses() throws Exception {
		Host.child(group).findViewById(R.id.i3).performClick();
		ByPrice price = (ByPrice) Host.child(group);
		EditText from = (EditText) price.findViewById(R.id.pricefrom);
		EditText to = (EditText) price.findViewById(R.id.priceto);
		// An empty from and then an empty to each set a field error.
		price.findViewById(R.id.pricesearch).performClick();
		assertEquals("Enter Your Price", from.getError().toString());
		from.setText("900000");
		price.findViewById(R.id.pricesearch).performClick();
		assertEquals("Enter Your Price", to.getError().toString());
		to.setText("800000");
		price.findViewById(R.id.pricesearch).performClick();
		// A to below the from gives a toast instead.
		assertEquals("PriceTo should be greater than PriceFrom", ShadowToast.getTextOfLatestToast());

		from.setText("1");
		to.setText("10000000000");
		price.findViewById(R.id.pricesearch).performClick();
		// Ten digits pass the check and go into ToValue as typed, though the value is beyond int
		// range.
		assertEquals("10000000000", Host.next(price).getStringExtra("ToValue"));
		to.setText("2");
		price.findViewById(R.id.pricesearch).performClick();
		ResultDetails results = Robolectric.buildActivity(ResultDetails.class, Host.next(price)).setup().get();
		Host.waitFor(() -> results.isFinishing());
		// A range of 1 to 2 matches no stock, so the result screen closes itself with a toast.
		assertEquals("No Stocks Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advancedSearchListsLoadAgainAfterAFailedFirstLoad() throws Exception {
		Search search = (Search) Host.child(group);
		System.setProperty("http.proxyPort", "1"); // the service is out of reach
		search.findViewById(R.id.i4).performClick();
		AdvanceSearch failed = (AdvanceSearch) Host.child(group);
		// The failed screen's task still finishes, so the test can go on.
		Host.waitFor(() -> failed.advanTask.getStatus() == AsyncTask.Status.FINISHED);
		// With the proxy port restored, a second visit must load the lists again instead of
		// reusing the failed first load.
		System.setProperty("http.proxyPort", String.valueOf(Host.service.port()));
		search.findViewById(R.id.i4).performClick();
		AdvanceSearch adv = (AdvanceSearch) Host.child(group);
		// advanTask may still be null until the new screen starts it, hence the null check.
		Host.waitFor(() -> adv.advanTask != null && adv.advanTask.getStatus() == AsyncTask.Status.FINISHED);
		adv.findViewById(R.id.colorclick).performClick();
		tapWheel(adv.wheel, 1);
		// Index 1 on the colour wheel is Black.
		assertEquals("Black", text(adv, R.id.val_color));
	}

	@Test
	public void advancedSearchChecksItsFilters() throws Exception {
		Host.child(group).findViewById(R.id.i4).performClick();
		AdvanceSearch adv = (AdvanceSearch) Host.child(group);
		adv.findViewById(R.id.modelclick).performClick();
		// The model wheel needs a maker first.
		assertEquals("Please choose Maker", ShadowToast.getTextOfLatestToast());
		type(adv, R.id.val_price_from, "900000");
		type(adv, R.id.val_price_to, "800000");
		adv.findViewById(R.id.search).performClick();
		assertEquals("Price to should be greater than Price from ", ShadowToast.getTextOfLatestToast());
		// The price check runs before the kilometre check, so price to is cleared to let only the
		// kilometre rule fail next.
		type(adv, R.id.val_price_to, "");
		type(adv, R.id.val_kilometer_from, "50000");
		type(adv, R.id.val_kilometer_to, "40000");
		adv.findViewById(R.id.search).performClick();
		assertEquals("Kilometer to should be greater than kilometer from ", ShadowToast.getTextOfLatestToast());
	}

	/** Logs the dealer in; the Search tab's first screen. */
	private static Search search(String user, String password) throws InterruptedException {
		// Each call logs in afresh and returns the Search tab's first screen.
		return (Search) Host.child((ActivityGroup) Host.tab(Host.tabbar(user, password), "Search"));
	}
}
