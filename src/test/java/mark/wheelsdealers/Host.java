/*
 * Shared helpers for the Robolectric tests. setUp resets the app's global state and starts a new
 * WheelsService, which the app reaches through the JVM's HTTP proxy settings. waitFor polls the
 * main looper until a value or condition shows, and most other helpers are built on it. The others
 * log in through the splash and login screens, open tab and group children the way the TabHost
 * would, and read or tap lists, dialogs and wheels. setUp must run before any activity is built,
 * because the proxy, parser and flag settings are read once the app starts making requests.
 */
package mark.wheelsdealers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import service.WheelsService;

/** What the tests do where Robolectric hosts the app differently from a device (android-host.md). */
public class Host {

	/**
	 * Replaced on every setUp; tests reach its store directly to seed rows before a step and to
	 * check them afterwards.
	 */
	static WheelsService service;

	/** Before any activity: the host's settings, and the stand-in service with its seed data. */
	static void setUp() throws Exception {
		// Swaps the sandbox FEATURE_FLAGS for a fake that has the SDK-based activity context flag
		// turned off, so framework code that reads this flag sees it off.
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		// JAXP's SAXParserFactory.newInstance reads this system property first, so every parser
		// the app asks for comes from NamespaceAwareSax.
		System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSax.class.getName());
		// Common's statics outlive a test: those the tests touch start from their declared values
		Common._msgdDetailsEnq = Common._msgdDtailsAppoint = Common._msgDetailsOffer = Common._msgDetailsBuy = null;
		Common.BusinessType = null;
		Common.Imageurls = null;
		Common.StackActivity = new ArrayList<String>();
		Common.detailsmap = null;
		Common.MYDEALER_ID = Common.MYDEALER_NAME = Common.MYDEALER_EMAIL = Common.MYDEALER_PHONE = Common.MYDEALER_CURRENCY = "";
		Common.MYAPPINTMENT_COUNT = Common.MYOFFER_COUNT = Common.MYENQUIRY_COUNT = "0";
		Common.isCompany = Common.isInventory = Common.isDealerStock = Common.isNet = false;
		Common.insertsuccessfull = Common.register_status = Common.sessionCode = "";
		Common.LATITUDE = Common.LONGITUDE = 0.0;
		Common.listGEOLOCATION = null;
		Common.advmakerlist = null;
		Common.demandCount = Common.addStockCount = 0;
		// The previous test's service is stopped before the new one starts, so only one serves at
		// a time.
		if (service != null)
			service.stop();
		// The port is not fixed: it is read back from service.port() for the proxy settings below.
		service = new WheelsService(0, Paths.get("stubs/server/data"));
		// HTTP connections honour these JVM properties, so the app's requests go to the local
		// service whatever host their URLs name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.port()));
	}

	/** Runs the main looper until the value shows, for a few seconds at most. */
	static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		// Up to 100 rounds of idle, check and 50 ms sleep, about five seconds. Each round idles
		// the main looper first so posted work, such as an AsyncTask's onPostExecute, runs before
		// the check.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			// Any value other than null or Boolean.FALSE counts as shown, so suppliers can return
			// either a condition or the object they are waiting for.
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			Thread.sleep(50);
		}
		throw new AssertionError("nothing showed in time");
	}

	static void idleFor(long seconds) {
		// Advances the looper's clock, which also runs messages posted with a delay that falls
		// within those seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static Intent next(Activity activity) throws InterruptedException {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// started activities in order.
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** Waits for the tasks started with execute(), which run one at a time, such as the models' load. */
	static void settle() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this marker runs
		// only after every task queued before it has finished in the background.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
	}

	/** The splash as the app starts with Tokyo Motors' login stored, once it has loaded the dealer's messages. */
	static WheelsDealersActivity splash() throws InterruptedException {
		// commit writes the preferences synchronously, so the splash built next already reads the
		// stored login.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("username", "tokyomotors").putString("DealerId", "1001").putString("isalwayslogin", "yes").commit();
		WheelsDealersActivity splash = Robolectric.buildActivity(WheelsDealersActivity.class).setup().get();
		settle();
		return splash;
	}

	/** The login screen the splash opens with no stored login, with user name and password typed and Login pressed. */
	static LoginActivity login(String user, String password) {
		WheelsDealersActivity splash = Robolectric.buildActivity(WheelsDealersActivity.class).setup().get();
		// Everything started during setup is dropped, so the first intent queued after the idle
		// below is the one that opens the login screen.
		shadowOf(splash).clearNextStartedActivities(); // the app's screens started before
		// Two seconds of looper time let a start that the splash posts with a delay run.
		idleFor(2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		type(login, R.id.logindelearin, user);
		type(login, R.id.loginpassword, password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Logs the dealer in; the tab bar that opens. */
	static Tabbar tabbar(String user, String password) throws InterruptedException {
		// The login's reply from the service starts the tab bar, and next waits for that intent.
		return Robolectric.buildActivity(Tabbar.class, next(login(user, password))).setup().get();
	}

	/** Logs the dealer in; the Home tab's screen. */
	static Home home(String user, String password) throws InterruptedException {
		return home(tabbar(user, password));
	}

	/** The tab bar's Home tab screen. */
	static Home home(TabActivity tabbar) {
		// The Home tab's activity is a TabGroupActivity, and the Home screen is its current child.
		return (Home) child((TabGroupActivity) tab(tabbar, "Home"));
	}

	static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	static String text(Activity activity, int field) {
		return ((TextView) activity.findViewById(field)).getText().toString();
	}

	static String error(Activity activity, int field) {
		// String.valueOf turns a missing error into "null", so assertions can compare it without a
		// null check.
		return String.valueOf(((EditText) activity.findViewById(field)).getError());
	}

	/** Waits for the showing alert dialog with that title (null: any but a progress dialog). */
	static AlertDialog alert(String title) throws InterruptedException {
		return waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog, so a loading spinner could be the latest dialog
			// and is skipped; the title goes through String.valueOf because getTitle returns a
			// CharSequence.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog)
					&& (title == null || title.equals(String.valueOf(shadowOf(d).getTitle()))) ? d : null;
		});
	}

	/** Presses the dialog's button and lets its click run. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// One second of looper time lets work that the click handler posts, including delayed
		// posts, run.
		idleFor(1);
	}

	/** Clicks the click-to-pick country field and picks the country in the list it opens. */
	static void pickCountry(Activity activity, int field, String country) {
		activity.findViewById(field).performClick();
		Dialog countries = ShadowDialog.getLatestDialog();
		// The country picker's list has the id R.id.alphabets; every row equal to the country is
		// clicked, and a country that is not listed clicks nothing.
		ListView list = (ListView) countries.findViewById(R.id.alphabets);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).equals(country))
				shadowOf(list).performItemClick(i);
	}

	/** The items of the list in a list dialog. */
	static List<String> items(Dialog dialog) {
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		List<String> items = new ArrayList<String>();
		// Items come through String.valueOf, so the match is on the adapter item's toString.
		for (int i = 0; i < list.getCount(); i++)
			items.add(String.valueOf(list.getItemAtPosition(i)));
		return items;
	}

	/** Picks the item in a list dialog. */
	static void pick(Dialog dialog, String item) {
		// The item must be listed: its position is its index in items().
		shadowOf((ListView) dialog.findViewById(android.R.id.list)).performItemClick(items(dialog).indexOf(item));
	}

	/** Opens a tab of the tab bar as the TabHost would, with the tab bar as its parent. */
	static Activity tab(TabActivity tabbar, String tag) {
		ShadowTabHost host = shadowOf(tabbar.getTabHost());
		// The tab's content is the intent its spec holds; the class is loaded by the name in that
		// intent's component and built through the full lifecycle.
		Intent intent = shadowOf(host.getSpecByTag(tag)).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
				Host.class.getClassLoader(), intent.getComponent().getClassName());
		Activity tab = Robolectric.buildActivity(type, intent).setup().get();
		// The parent is set only after setup, so calls made while the tab is created do not see it
		// through this shadow.
		shadowOf(tab).setParent(tabbar);
		return tab;
	}

	/** The group's current child, told who its parent is. */
	static Activity child(ActivityGroup group) {
		// The group's LocalActivityManager holds the child it started; setParent makes getParent
		// return the group, both for the tests and for the child.
		Activity child = group.getLocalActivityManager().getCurrentActivity();
		shadowOf(child).setParent(group);
		return child;
	}

	/** The group's current child, a maker list, once loaded. */
	static Maker makers(ActivityGroup group) throws InterruptedException {
		Maker makers = (Maker) child(group);
		// AsyncTask reports FINISHED only after onPostExecute has returned, so the list is filled
		// when this wait ends.
		waitFor(() -> makers.task.getStatus() == AsyncTask.Status.FINISHED);
		return makers;
	}

	/** From the group's maker list: taps the maker, then the model; the result list it opens. */
	static ResultDetails stock(ActivityGroup group, String maker, String model) throws Exception {
		// Tapping a maker replaces the group's child with a Model list, and tapping a model starts
		// ResultDetails as a separate activity whose intent next returns.
		tap(makers(group).makerlist, maker);
		Model models = (Model) child(group);
		waitFor(() -> models.task.getStatus() == AsyncTask.Status.FINISHED);
		tap(models.getListView(), model);
		return results(next(models));
	}

	/** Taps the list's row that shows the text. */
	static void tap(ListView list, String text) {
		// The row index is also a child index because rows() lays the list out from the top, tall
		// enough to hold every row; the same index is passed as both position and id.
		int row = rows(list).indexOf(text);
		if (row < 0)
			throw new AssertionError(text + " not listed in " + rows(list));
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** The texts the list's rows show. */
	static String texts(ListView list) {
		return rows(list).toString();
	}

	/** The texts the list's rows show, laid out as on a screen. */
	static List<String> rows(ListView list) {
		// Every row must have an R.id.maker TextView, which is read for the shown text.
		laidOut(list, 4000);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.maker)).getText().toString());
		return shown;
	}

	/** Lays the list out that high, so its rows are made as on a screen of that size. */
	static void laidOut(AbsListView list, int height) {
		// A width of 480 and the given height, both exact, make the adapter create child views to
		// fill that height; at 4000 pixels every row of these lists is a child.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, height);
	}

	/** The result list the intent opens, once its first page is in. */
	static ResultDetails results(Intent intent) throws Exception {
		ResultDetails results = Robolectric.buildActivity(ResultDetails.class, intent).setup().get();
		// The count text stays empty until the reply with the first page sets it.
		waitFor(() -> ((TextView) results.findViewById(R.id.count)).getText().length() > 0);
		return results;
	}

	/** A tap on the wheel's item that many places below the centred one. */
	static void tapWheel(WheelView wheel, int below) {
		// Laid out 600 pixels high, the centred item sits at y = 300, and each item is treated as
		// 100 pixels tall: below = 2 taps y = 500, and below = -1 taps y = 200.
		wheel.layout(0, 0, 300, 600);
		float y = 300 + below * 100;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap rather than a scroll.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
	}

	/**
	 * On a device a group's child knows its parent from the start (in onCreate too); Robolectric's
	 * ShadowActivity only knows a parent given by setParent, so this falls back to the one the
	 * framework attached. It is every test's activity shadow (robolectric.properties): an activity
	 * class keeps the shadow type it was first made with in a test run, so tests with other activity
	 * shadows would pass or fail by their order.
	 */
	@Implements(Activity.class)
	public static class ChildShadow extends ShadowActivity {
		@Override
		@Implementation
		protected Activity getParent() {
			Activity parent = super.getParent();
			// realActivity's mParent field is the parent that the framework attached when it
			// created the activity.
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** A device's SAX parser is namespace-aware by default; the JVM's is not. */
	public static class NamespaceAwareSax extends SAXParserFactory {
		/**
		 * newDefaultInstance skips the system-property lookup that setUp points at this class, so
		 * building the delegate does not construct another NamespaceAwareSax.
		 */
		private final SAXParserFactory f = SAXParserFactory.newDefaultInstance();

		public NamespaceAwareSax() {
			f.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			// Parsers come from the namespace-aware delegate; feature calls below are passed to
			// the delegate as well.
			return f.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value)
				throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			f.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name)
				throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return f.getFeature(name);
		}
	}
}
