/*
 * Builds the home screen's four menu rows (find dealer, own inventory, add stock, snap), sizes
 * them from the screen height, and gates each row on registration and connectivity state held in
 * Common. Each click handler checks register_status, isCompany, addStockCount and isNet in a fixed
 * order. The first match wins and shows a toast or one of three confirmation dialogs; otherwise it
 * opens the next screen, mostly inside the parent TabGroupActivity. The email-not-verified path
 * can resend the verification mail: it shows a progress dialog, runs a blocking HTTP request and
 * SAX parse on a worker thread, and reports back through three main-thread Handlers that each
 * dismiss that dialog.
 */
package mark.wheelsdealers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Home extends Activity {
	/**
	 * Created by _Loading and dismissed by whichever resend Handler fires, so _Loading must run
	 * before any of those Handlers gets a message.
	 */
	ProgressDialog prDialog = null;
	/**
	 * Shared by the click handlers for the intent they are about to launch.
	 */
	Intent i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this call stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		TextView bydealer = (TextView) findViewById(R.id.i7);
		TextView bydealerinventory = (TextView) findViewById(R.id.i8);
		TextView addstock = (TextView) findViewById(R.id.i9);
		TextView wheelsnap = (TextView) findViewById(R.id.i10);

		// Each label is a bold blue title over a small grey subtitle, rendered through
		// Html.fromHtml.
		bydealer.setText(Html
				.fromHtml("<b> <span style=padding-left:10px><font align=left color=#17348B size=40>"
						+ "Find A Dealer"
						+ "</font></span></b><br/><small> <font color=#606164 size=15>"
						+ "Find a dealer by Country,Zip Code,Nearby"
						+ "</font> </small>"));
		bydealerinventory
				.setText(Html
						.fromHtml("<b> <span style=padding-left:10px><font color=#17348B size=40>"
								+ "My Inventory"
								+ "</font></span></b><br/><small> <font color=#606164 size=15>"
								+ "My Inventory" + "</font> </small>"));

		addstock.setText(Html
				.fromHtml("<b> <span style=padding-left:10px><font color=#17348B size=40>"
						+ "Add Stock"
						+ "</font></span></b><br/><small> <font color=#606164 size=15>"
						+ "Add new Vehicle to your Inventory"
						+ "</font> </small>"));

		wheelsnap
				.setText(Html
						.fromHtml("<b> <span style=padding-left:10px><font color=#17348B size=40>"
								+ "Wheels Snap"
								+ "</font></span></b><br/><small> <font color=#606164 size=15>"
								+ "Entering Vin or Chasis # take SNAP"
								+ "</font> </small>"));

		// Worked example for a 1920 px display: 1920/3 = 640, margin 64, so 576 is left for the
		// wheel image. The row height is then 576*2/6 = 192, plus a tenth (19), giving 211.
		Display display = getWindowManager().getDefaultDisplay();
		int totalscreenheight = display.getHeight();
		totalscreenheight = totalscreenheight / 3;
		int marginheight = totalscreenheight / 10;
		// a third of the screen minus a tenth of it as margin
		totalscreenheight = totalscreenheight - marginheight;
		int screenheightforview = (totalscreenheight * 2) / 6;
		marginheight = screenheightforview / 10;
		screenheightforview = screenheightforview + marginheight;

		ImageButton i1 = (ImageButton) findViewById(R.id.i1);
		ImageButton i2 = (ImageButton) findViewById(R.id.i2);
		ImageButton i3 = (ImageButton) findViewById(R.id.i3);
		ImageButton i4 = (ImageButton) findViewById(R.id.i4);
		ImageView wheelimage = (ImageView) findViewById(R.id.imageView1);

		RelativeLayout findlay = (RelativeLayout) findViewById(R.id.findlayout);
		RelativeLayout inventorylay = (RelativeLayout) findViewById(R.id.inventorylayout);
		RelativeLayout addstocklay = (RelativeLayout) findViewById(R.id.addstocklayout);
		RelativeLayout snaplay = (RelativeLayout) findViewById(R.id.snaplayout);
		// All four rows get the same height computed above, with full parent width.
		findlay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenheightforview));
		inventorylay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenheightforview));
		addstocklay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenheightforview));
		snaplay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenheightforview));

		// Halving the row height (211 becomes 105 in the example) gives a square button that fits
		// inside its row; one params object is shared by all four buttons.
		screenheightforview = screenheightforview / 2;
		RelativeLayout.LayoutParams imageviewparams = new RelativeLayout.LayoutParams(
				(ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(screenheightforview,
						screenheightforview));
		imageviewparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		imageviewparams.setMargins(10, 0, 0, 10);
		i1.setLayoutParams(imageviewparams);
		i2.setLayoutParams(imageviewparams);
		i3.setLayoutParams(imageviewparams);
		i4.setLayoutParams(imageviewparams);

		// The wheel image gets the reduced third of the screen (576 in the example), with vertical
		// margins chosen below.
		LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				totalscreenheight);
		// Tablets get larger label text, a taller fixed-height header and wider margins around the
		// wheel image; phones only get 10 px margins.
		if (Common.isTablet) {
			bydealer.setTextSize(25);
			bydealerinventory.setTextSize(25);
			addstock.setTextSize(25);
			wheelsnap.setTextSize(25);

			imageparams.setMargins(0, 80, 0, 80);
			TextView header=(TextView)findViewById(R.id.header);
			header.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,70));
			header.setTextSize(40);
		}

		else {
			imageparams.setMargins(0, 10, 0, 10);
		}
		wheelimage.setLayoutParams(imageparams);

	}

	public void _findDealer(View v) {
		// IDs starting with "091" are turned away before any status check; substring(0, 3) needs
		// an ID of at least three characters, or it throws.
		if (Common.MYDEALER_ID.substring(0, 3).equals("091")) {
			Common.myToast("Sorry! No dealer found in your criteria", getApplicationContext(),Toast.LENGTH_SHORT);
		} else if (Common.register_status.equals("incompleted"))
			_popupCompleteReg("Complete Your Registration to Access DEALERS information. Do you want to Complete your registration?");
		else if (Common.register_status.equals("Adminblocked"))
			Common.myToast("Please Contact Wheels Dealer to get access", getApplicationContext(),Toast.LENGTH_SHORT);
		else if (Common.register_status.equals("emailNotVerified"))
			_resend();
		else {

			// The two Common flags are always set opposite to each other before a child screen is
			// opened; the inventory path sets them the other way round.
			Common.isDealerStock = true;
			Common.isInventory = false;
			i = new Intent(getParent(), FindDealer.class);
			// This activity must be hosted by a TabGroupActivity here, or the cast throws
			// ClassCastException.
			TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			parentActivity.startChildActivity("HomeIndex", i);
		}
	}

	public void _snapWheel(View v) {
		// Checks run in this order, so an incomplete registration always shows the completion
		// dialog before any block or verification message.
		if (Common.register_status.equals("incompleted"))
			_popupCompleteReg("Complete Your Registration to Add your Stock Images. Do you want to Complete your registration process?");
		else if ((Common.isCompany && Common.register_status
				.equals("Adminblocked"))
				|| !Common.isCompany
				&& Common.register_status.equals("Adminblocked")
				&& Common.addStockCount >= 3)
			Common.myToast("Please Contact Wheels Dealer to get access", getApplicationContext(),Toast.LENGTH_SHORT);
		else if (Common.register_status.equals("emailNotVerified"))
			_resend();
		else
			startActivity(new Intent(Home.this, SnapWheels.class));
	}

	public void _dealerInvertory(View v) {
		// Without a connection, nothing else is checked.
		if (!Common.isNet)
			Common.myToast("Please Check Your Data Connection and Restart Your Application",
					getApplicationContext(),Toast.LENGTH_SHORT);
		else if (Common.register_status.equals("incompleted"))
			_popupCompleteReg("Complete Your Registration to Access Inventory. Do you want to Complete your registration?");
		else if (Common.isCompany
				&& Common.register_status.equals("Adminblocked"))
			Common.myToast("Please Contact Wheels Dealer to get access", getApplicationContext(),Toast.LENGTH_SHORT);
		else if (Common.register_status.equals("emailNotVerified"))
			_resend();
		else {
			// Opens Maker for the user's own dealer ID, with empty Country, BodyType and Maker
			// values.
			i = new Intent(getParent(), Maker.class);
			i.putExtra("DealerId", Common.MYDEALER_ID);
			i.putExtra("Country", "");
			i.putExtra("BodyType", "");
			i.putExtra("Maker", "");
			Common.isInventory = true;
			Common.isDealerStock = false;

			TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			parentActivity.startChildActivity("HomeIndex", i);

		}
	}

	/**
	 * Same gating as _snapWheel, plus a connectivity check first and a final individual-dealer
	 * limit.
	 */
	public void _addStock(View v) {
		if (!Common.isNet)
			Common.myToast("Please Check Your Data Connection and Restart Your Application",
					getApplicationContext(),Toast.LENGTH_SHORT);
		else if (Common.register_status.equals("incompleted"))
			_popupCompleteReg("Complete Your Registration to Add your Stocks. Do you want to Complete your registration process?");
		else if ((Common.isCompany && Common.register_status
				.equals("Adminblocked"))
				|| !Common.isCompany
				&& Common.register_status.equals("Adminblocked")
				&& Common.addStockCount >= 3)
			Common.myToast("Please Contact Wheels Dealer to get access", getApplicationContext(),Toast.LENGTH_SHORT);
		else if (Common.register_status.equals("emailNotVerified"))
			_resend();

		else if (!Common.isCompany && Common.addStockCount >= 3) {
			// Reached by an individual dealer who is not blocked but already has 3 or more stocks;
			// a blocked one was stopped by the branch above.
			_popupIndividualDealer();
		} else {

			i = new Intent(getParent(), AddStocks.class);
			i.putExtra("isEditStock", false);
			TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			parentActivity.startChildActivity("HomeIndex", i);

		}
	}

	/**
	 * Builds the dialog on the parent activity's context so it shows in the hosting tab window.
	 */
	private void _popupCompleteReg(String message) {
		AlertDialog.Builder alt = new AlertDialog.Builder(getParent());
		String title = "Complete Registration";
		float size = 1;
		if (Common.isTablet) {
			size = 1.7f;
			// On tablets the title is scaled by 2.5 and the message and buttons by 1.7; phones
			// keep size 1 for the buttons and plain text for the rest.
			alt.setTitle(Common.mydialog(title, 2.5f));
			alt.setMessage(Common.mydialog(message, size));

		} else {
			alt.setTitle(title);
			alt.setMessage(message);
		}
		alt.setIcon(R.drawable.ic_launcher);
		alt.setPositiveButton(Common.mydialog("YES", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// isPartial true marks this as completing an unfinished registration,
						// unlike the individual-dealer dialog below, which passes false.
						startActivity(new Intent(Home.this,
								CustomerRegistration_Complete.class)
								.putExtra("isPartial", true));

					}
				});
		alt.setNegativeButton(Common.mydialog("Not Now", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alt.show();
	}

	private void _resend() {
		AlertDialog.Builder alt = new AlertDialog.Builder(getParent());
		String title = "Not Verified";
		// The message shows the stored email address so the user can tell where the link was sent.
		String message = "Please check your email(" + Common.MYDEALER_EMAIL
				+ ") and click verification link. Do you want to resend it? ";
		float size = 1;
		if (Common.isTablet) {
			size = 1.7f;
			alt.setTitle(Common.mydialog(title, 2.5f));
			alt.setMessage(Common.mydialog(message, size));

		} else {
			alt.setTitle(title);
			alt.setMessage(message);
		}
		alt.setIcon(R.drawable.ic_launcher);
		alt.setPositiveButton(Common.mydialog("Yes, Re-send it", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Starts the network resend; the progress dialog it opens is dismissed
						// later by one of the Handlers.
						_resendservice();
						dialog.cancel();
					}
				});
		alt.setNegativeButton(Common.mydialog("No,let me check.", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Common.myToast("Click a link and restart your application", getApplicationContext(),Toast.LENGTH_LONG);
					}
				});

		alt.show();
	}

	private void _resendservice() {
		_Loading();
		// The request runs off the main thread because openStream and parse block until the server
		// answers.
		Thread resendthread = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// never resolve external entities from the server response
					xr.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);
					// Both query values are URL-encoded, so characters such as '@' or '&' in the
					// email or ID cannot split or corrupt the parameters.
					String strURL = "http://dealers-service.example/api/service1.asmx/ResendEmailToCustomers?"
							+ "Emailid=" + URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8")
							+ "&Dealerid="
							+ URLEncoder.encode(Common.MYDEALER_ID, "UTF-8");

					// Cleared before parsing, so a success value left by an earlier call cannot be
					// taken as this call's result.
					Common.insertsuccessfull = "";
					URL url = new URL(strURL);
					// Any failure here, whether network, bad URL or malformed XML, lands in the
					// catch and is reported as a connection problem.
					xr.parse(new InputSource(url.openStream()));
					// Only this exact text counts as success; any other value, including an empty
					// one, goes to emailfail.
					if (Common.insertsuccessfull.equals("Email Sent Successfully"))
						emailsuccessfull.sendEmptyMessage(0);
					else
						emailfail.sendEmptyMessage(0);

				} catch (Exception e) {
					noInternet.sendEmptyMessage(0);

				}
			}
		});
		resendthread.start();
	}

	/**
	 * These Handlers are created when the activity is constructed on the main thread, so
	 * handleMessage runs there and can dismiss the dialog and show toasts.
	 */
	@SuppressLint("HandlerLeak")
	Handler emailsuccessfull = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			prDialog.dismiss();
			Common.myToast("Please check your mail("+Common.MYDEALER_EMAIL+") and click your verification link to get further access then resart your application.", getApplicationContext(),Toast.LENGTH_LONG);

		}
	};

	Handler emailfail = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			prDialog.dismiss();
			Common.myToast("Mail re-send failed due to some problem", getApplicationContext(),Toast.LENGTH_LONG);

		}
	};
	/**
	 * Handles every exception from the resend thread, not only connectivity failures.
	 */
	private Handler noInternet = new Handler() {

		public void handleMessage(Message msg) {

			prDialog.dismiss();
			Common.myToast("check internet connection", getApplicationContext(),Toast.LENGTH_LONG);

		}
	};

	/**
	 * Uses the hosting tab activity when there is one, so the progress dialog attaches to the
	 * visible window; otherwise it falls back to this activity.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = Home.this;
		return context;
	}

	protected void _Loading() {

		prDialog = ProgressDialog.show(getDialogContext(), "Loading...",
				"Please Wait....", true);
	}
	/**
	 * Shown only to individual dealers who have reached the 3-stock limit; it offers registration
	 * as a company dealer.
	 */
	private void _popupIndividualDealer() {
		AlertDialog.Builder alt = new AlertDialog.Builder(getParent());
		String title = "Complete Registration";
		String message="You can add only 3 stocks as an individual dealer. If you want to add more stocks, You should registerd as a Company Dealer. Do you want to register?";
		float size = 1;
		if (Common.isTablet) {
			size = 1.7f;
			alt.setTitle(Common.mydialog(title, 2.5f));
			alt.setMessage(Common.mydialog(message, size));

		} else {
			alt.setTitle(title);
			alt.setMessage(message);
		}
		alt.setIcon(R.drawable.ic_launcher);
		alt.setPositiveButton(Common.mydialog("YES", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// isPartial false distinguishes this upgrade path from finishing an
						// incomplete registration.
						startActivity(new Intent(Home.this,
								CustomerRegistration_Complete.class)
								.putExtra("isPartial", false));

					}
				});
		alt.setNegativeButton(Common.mydialog("No", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alt.show();
	}
}
