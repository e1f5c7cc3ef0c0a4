/*
 * Drives the Find A Dealer screens on the Home tab through Robolectric. setUp logs in with
 * Host.tabbar and keeps the Home tab's TabGroupActivity, whose current child is read after each
 * click. The helpers chain: open taps the Home button, choose opens the search field's chooser and
 * returns the value list that follows it, and find picks a value and returns the dealer list's
 * rows. Tests change dealer rows in Host.service.store before acting, and PlacedGeocoder answers
 * every reverse geocode from a static list. Host.waitFor polls because the lists and some toasts
 * appear only after a wait.
 */
package mark.wheelsdealers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindDealerTest.PlacedGeocoder.class)
public class FindDealerTest {

	/**
	 * Every screen a test opens is reached as this group's current child.
	 */
	private TabGroupActivity group;

	@Before
	public void setUp() throws Exception {
		// Common.listGEOLOCATION and the geocoder's static list are replaced every time, so no
		// state carries over between tests.
		Host.setUp();
		Common.listGEOLOCATION = new HashMap<String, String>();
		PlacedGeocoder.addresses = new ArrayList<Address>();
		group = (TabGroupActivity) Host.tab(Host.tabbar("tokyomotors", "tokyo123"), "Home");
	}

	@Test
	public void findByCityListsTheCitysDealers() throws Exception {
		Dialog cities = choose(open(), "City");
		assertEquals(Arrays.asList("Osaka", "Tokyo"), Host.items(cities));
		ListView rows = find(cities, "Osaka");
		// One Osaka dealer is expected, Akira Tanaka.
		assertEquals(1, rows.getCount());
		assertEquals("Akira Tanaka", text(rows, 0, R.id.dealername));
	}

	@Test
	public void findByCurrentLocationListsTheNearestFirst() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(34.70);
		here.setLongitude(135.50);
		shadowOf((LocationManager) group.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Address place = new Address(Locale.JAPAN);
		place.setAddressLine(0, "3-4 Kita");
		place.setAddressLine(1, "Osaka");
		place.setAddressLine(2, "Japan");
		// The geocoder returns this address for any position; the screen is expected to show its
		// second and third lines as city and country.
		PlacedGeocoder.addresses.add(place);

		FindDealer find = open();
		assertEquals("Osaka", Host.text(find, R.id.city));
		assertEquals("Japan", Host.text(find, R.id.country));
		find.findViewById(R.id.findbtn).performClick();

		// After Find, the group's current child is the dealer list.
		DealerList list = (DealerList) Host.child(group);
		ListView rows = Host.waitFor(() -> list.dealerlist.getCount() > 0 ? list.dealerlist : null);
		assertEquals("Akira Tanaka", text(rows, 0, R.id.dealername));
		assertEquals("0.7 km", text(rows, 0, R.id.kelometer));
		// Sorted by distance, the farther dealer comes second.
		assertEquals("Tokyo Motors", text(rows, 1, R.id.dealername));
	}

	@Test
	public void dealerDetailsShowPhotosCallMailAndMap() throws Exception {
		// the names' list starts with one that has "Dealer" in it
		Host.service.store.first("dealers", d -> d.get("DealerId").equals("1002")).put("CompanyName", "Akira Car Dealer");
		// The Dealer Name list is chosen, Tokyo Motors is found, and its first row opens the
		// details.
		shadowOf(find(choose(open(), "Dealer Name"), "Tokyo Motors")).performItemClick(0);
		DealerListDeatails details = (DealerListDeatails) Host.child(group);
		assertEquals("Tokyo Motors", Host.text(details, R.id.companyname));

		details.findViewById(R.id.showmorephoto).performClick();
		assertEquals(ShowMoreImage.class.getName(), Host.next(details).getComponent().getClassName());
		// The photo URLs are stored in Common.Imageurls; the third one is checked.
		assertEquals("http://www.service.example/Images/ComThumbnaill/1001-3.jpg", Common.Imageurls.get(2));

		details.findViewById(R.id.call).performClick();
		// The call asks for confirmation, and only the positive button starts ACTION_CALL.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = Host.next(details);
		assertEquals(Intent.ACTION_CALL + " tel:81312345678", call.getAction() + " " + call.getData());

		details.findViewById(R.id.email).performClick();
		// The mail goes through a chooser, so the started intent carries the mail intent in
		// EXTRA_INTENT.
		Intent mail = Host.next(details).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("kenji@tokyomotors.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		details.findViewById(R.id.map).performClick();
		// GMap is built from the intent the map button started; its one marker carries the company
		// name and position, and the camera is centred on it.
		GMap gmap = Robolectric.buildActivity(GMap.class, Host.next(details)).setup().get();
		GoogleMap map = ((SupportMapFragment) gmap.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Marker marker = map.getMarkers().get(0);
		assertEquals("Tokyo Motors " + new LatLng(35.6895, 139.6917), marker.getTitle() + " " + marker.getPosition());
		assertEquals(marker.getPosition().toString(), map.getCameraTarget().toString());
	}

	@Test
	public void findAndDetailsTellWhatIsMissing() throws Exception {
		FindDealer find = open();
		find.findViewById(R.id.findbtn).performClick();
		// No last known location was set in this test, so finding by location toasts.
		assertEquals("Sorry! unable retrive your current location", ShadowToast.getTextOfLatestToast());
		find.findViewById(R.id.findbtn1).performClick();
		// The second find button with nothing chosen yet.
		assertEquals("Please Select your choice and find", ShadowToast.getTextOfLatestToast());
		choose(find, "City");
		// With every zip code blank, the Zip Code choice has nothing to list and toasts.
		for (Map<String, String> d : Host.service.store.table("dealers"))
			d.put("ZipCode", "");
		find.findViewById(R.id.dealertxt).performClick();
		Host.pick(ShadowDialog.getLatestDialog(), "Zip Code");
		Host.waitFor(() -> "Sorry, no data available".equals(ShadowToast.getTextOfLatestToast()));

		// With this dealer's phone blanked, the detail screen opened next is expected to toast
		// instead of dialing.
		Host.service.store.first("dealers", d -> d.get("DealerId").equals("1002")).put("phone", "");
		shadowOf(find(choose(find, "Dealer Name"), "Akira Tanaka")).performItemClick(0);
		DealerListDeatails details = (DealerListDeatails) Host.child(group);
		details.findViewById(R.id.showmorephoto).performClick();
		Host.waitFor(() -> "Sorry! No more images available".equals(ShadowToast.getTextOfLatestToast()));
		details.findViewById(R.id.call).performClick();
		assertEquals("Sorry! PhoneNumber Not Available", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.dealerstock).performClick();
		assertEquals("Please Contact 'Akira Tanaka' to acceses their stocks", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeAPositionStopsTheLocationUpdates() throws Exception {
		LocationManager location = (LocationManager) group.getSystemService(Context.LOCATION_SERVICE);
		FindDealer find = open();
		// Opening FindDealer registers exactly one location listener.
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
		group.finishFromChild(find); // Back, as a device's finish of a group's child
		// Finishing the child before any fix arrives must remove that listener.
		assertEquals(0, shadowOf(location).getLocationUpdateListeners().size());
	}

	/** Find A Dealer on the Home tab. */
	private FindDealer open() {
		Host.child(group).findViewById(R.id.i1).performClick();
		return (FindDealer) Host.child(group);
	}

	/** Picks the choice in the search field's chooser and gives the list of its values that opens. */
	private static Dialog choose(FindDealer find, String choice) throws InterruptedException {
		// dealercz is tapped first, then the field dealertxt, whose tap opens the chooser.
		find.findViewById(R.id.dealercz).performClick();
		find.findViewById(R.id.dealertxt).performClick();
		Dialog choices = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Dealer Name", "City", "Zip Code"), Host.items(choices));
		Host.pick(choices, choice);
		// The wait ends once a dialog other than the chooser is showing: the value list.
		return Host.waitFor(() -> ShadowDialog.getLatestDialog() != choices ? ShadowDialog.getLatestDialog() : null);
	}

	/** Picks the value and finds its dealers: the rows of the dealer list that opens. */
	private ListView find(Dialog values, String value) throws InterruptedException {
		Host.pick(values, value);
		FindDealer find = (FindDealer) Host.child(group);
		find.findViewById(R.id.findbtn1).performClick();
		DealerList list = (DealerList) Host.child(group);
		return Host.waitFor(() -> list.dealerlist.getCount() > 0 ? list.dealerlist : null);
	}

	private static String text(ListView list, int row, int id) {
		// The row is built fresh through the adapter, so it can be read without the list laying
		// out children.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The host's geocoder, with the addresses a test gives it for any position. */
	@Implements(Geocoder.class)
	public static class PlacedGeocoder {
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// At most maxResults addresses, fewer when fewer were added, and an empty list when
			// none were.
			return addresses.subList(0, Math.min(maxResults, addresses.size()));
		}
	}
}
