/*
 * Shows the search menu inside a tab group, sizes its five rows and wheel image from the screen
 * height, and routes each row tap to a child screen or to a registration prompt. Every gated
 * action checks the shared registration status in Common first: incomplete registrations get a
 * completion dialog, blocked accounts get a toast, and unverified emails get a resend offer.
 * Accepting the resend shows a progress dialog, calls the web service on a worker thread and
 * parses its XML reply. The worker then posts to one of three handlers, which dismiss that dialog
 * and toast the outcome.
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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Search extends Activity {
	Intent i;
	String inten = "inten";

	AlertDialog.Builder alt = null;
	/**
	 * Created by _Loading and dismissed by the three handlers below, so _Loading must run before
	 * any of them receives a message; it stays null until the first resend.
	 */
	ProgressDialog prDialog = null;
	

	/**
	 * Built as a field while the activity is constructed on the UI thread, so it handles messages
	 * there even when the resend worker sends them; that is what allows dismissing the dialog and
	 * showing a toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler emailsuccessfull = new Handler() {
		public void handleMessage(final Message msg) {

			prDialog.dismiss();
			Common.myToast("Please check your mail("
					+ Common.MYDEALER_EMAIL
					+ ") and click your verification link to get further "
					+ "access then restart your application.",
					getApplicationContext(), Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Reached when the service answered and parsed, but the stored reply text did not exactly
	 * equal the success string.
	 */
	Handler emailfail = new Handler() {
		public void handleMessage(final Message msg) {

			prDialog.dismiss();
			Common.myToast("Resend email failed due to some problem",
					getApplicationContext(), Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * Any exception in the worker ends here, including a malformed reply or a bad encoding, not
	 * only a lost connection.
	 */
	private Handler noInternet = new Handler() {
		public void handleMessage(final Message msg) {
			prDialog.dismiss();
			Common.myToast("check internet connection",
					getApplicationContext(), Toast.LENGTH_LONG);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added; calling this after
		// setContentView throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		TextView bymaker = (TextView) findViewById(R.id.i7);
		TextView bybody = (TextView) findViewById(R.id.i8);
		TextView byprice = (TextView) findViewById(R.id.i9);
		TextView advsearch = (TextView) findViewById(R.id.i10);
		TextView demandreq = (TextView) findViewById(R.id.i11);
		bymaker.setText(Html
				.fromHtml("<b> <span style=padding-left:10px><font align=left color=#17348B size=40>Search By Maker</font></span></b><br/>"
						+ "<small> <font color=#606164 size=15>Search By Maker</font> </small>"));
		bybody.setText(Html
				.fromHtml("<b> <span style=padding-left:10px><font color=#17348B size=40>Search By Body</font></span></b><br/>"
						+ "<small> <font color=#606164 size=15>Search By Body</font> </small>"));
		byprice.setText(Html
				.fromHtml("<b> <span style=padding-left:10px><font color=#17348B size=40>Search By Price</font></span></b><br/>"
						+ "<small> <font color=#606164 size=15>Search By Price</font> </small>"));
		advsearch
				.setText(Html
						.fromHtml("<b> <span style=padding-left:10px><font color=#17348B size=40>Advanced Search</font></span></b><br/>"
								+ "<small> <font color=#606164 size=15>Advanced Search</font> </small>"));
		demandreq
				.setText(Html
						.fromHtml("<b> <span style=padding-left:10px><font align=left color=#17348B size=40>Demand Request</font></span></b><br/>"
								+ "<small> <font color=#606164 size=15>Demand Request</font> </small>"));

		// These shared flags are cleared every time this screen is created, before any search
		// screen is opened from it.
		Common.isInventory = false;
		Common.isDealerStock = false;

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// Integer arithmetic throughout, e.g. a 1200-pixel display: 1200/3 = 400, minus 400/5 =
		// 80, gives 320 for the wheel image.
		int totalscreenheight = display.getHeight() / 3;
		totalscreenheight = totalscreenheight - (totalscreenheight / 5);

		// From the 320 above: 320*2/6 = 106, plus 106/10 = 10 gives 116 pixels per row.
		int screenheightforview = totalscreenheight * 2 / 6;

		screenheightforview = screenheightforview
				+ (screenheightforview / 10);

		ImageButton i1 = (ImageButton) findViewById(R.id.i1);
		ImageButton i2 = (ImageButton) findViewById(R.id.i2);
		ImageButton i3 = (ImageButton) findViewById(R.id.i3);
		ImageButton i4 = (ImageButton) findViewById(R.id.i4);
		ImageButton i5 = (ImageButton) findViewById(R.id.i5);
		ImageView wheelimage = (ImageView) findViewById(R.id.imageView1);

		RelativeLayout makerlay = (RelativeLayout) findViewById(R.id.makerlayout);
		RelativeLayout bodylay = (RelativeLayout) findViewById(R.id.bodylayout);
		RelativeLayout pricelay = (RelativeLayout) findViewById(R.id.pricelayout);
		RelativeLayout advnlay = (RelativeLayout) findViewById(R.id.advancelayout);
		RelativeLayout demandlay = (RelativeLayout) findViewById(R.id.demandlayout);

		makerlay.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, screenheightforview));
		bodylay.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, screenheightforview));
		pricelay.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, screenheightforview));
		advnlay.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, screenheightforview));
		demandlay
				.setLayoutParams(new LinearLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						screenheightforview));
		// Halving gives square buttons half a row high, e.g. 116 becomes 58 pixels.
		screenheightforview = screenheightforview / 2;
		// One params object is shared by all five buttons, so any later change to it resizes every
		// one of them.
		RelativeLayout.LayoutParams imageviewparams = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams(screenheightforview,
						screenheightforview));
		imageviewparams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		imageviewparams.setMargins(10, 0, 0, 10);
		i1.setLayoutParams(imageviewparams);
		i2.setLayoutParams(imageviewparams);
		i3.setLayoutParams(imageviewparams);
		i4.setLayoutParams(imageviewparams);
		i5.setLayoutParams(imageviewparams);
		
		LinearLayout.LayoutParams imageparams;
		// Tablets get 25sp row text, a fixed 70-pixel header at 40sp and 75-pixel vertical margins
		// around the wheel image; phones keep layout text sizes and use 10-pixel margins.
		if (Common.isTablet) {
			bymaker.setTextSize(25);
			bybody.setTextSize(25);
			byprice.setTextSize(25);
			advsearch.setTextSize(25);
			demandreq.setTextSize(25);

			// Recomputed from the display, giving the same value as the phone path because
			// totalscreenheight was not changed after the first calculation.
			totalscreenheight = display.getHeight() / 3;
			totalscreenheight = totalscreenheight - (totalscreenheight / 5);

			imageparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, totalscreenheight);
			imageparams.setMargins(0, 75, 0, 75);

			TextView header = (TextView) findViewById(R.id.header);
			header.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 70));
			header.setTextSize(40);
		} else {
			imageparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, totalscreenheight);

			imageparams.setMargins(0, 10, 0, 10);

		}
		wheelimage.setLayoutParams(imageparams);

	}

	public void _byMaker(View v) {

		// No registration check here; the filter extras are sent as empty strings, so the receiver
		// reads empty values rather than null.
		i = new Intent(getParent(), Maker.class);
		i.putExtra("DealerId", Common.MYDEALER_ID);
		i.putExtra("Country", "");
		i.putExtra("BodyType", "");
		i.putExtra("Maker", "");

		// Casts the hosting activity, so this screen has to run inside a TabGroupActivity; the
		// child is started under the SearchIndex id instead of with startActivity.
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		parentActivity.startChildActivity("SearchIndex", i);
	}

	public void _byBody(View v) {

		i = new Intent(getParent(), BodyType.class);
		i.putExtra("DealerId", Common.MYDEALER_ID);

		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		parentActivity.startChildActivity("SearchIndex", i);
	}

	public void _byPrice(View v) {
		
		// The checks run in a fixed order, so an incomplete registration wins over a blocked one;
		// only a status matching none of the three strings opens ByPrice.
		if (Common.register_status.equals("incompleted")) {
			_popupCompleteReg("Complete Your Registration to Access DEALERS information. Do you want to Complete your registration?");
		}  else if (Common.register_status.equals("Adminblocked")) {
			
			Common.myToast(
					"Please Contact Car Market to get access",
					getApplicationContext(), Toast.LENGTH_SHORT);
		}  else if (Common.register_status.equals("emailNotVerified") ) {
			
			_resend();
		} else
		{
		i = new Intent(getParent(), ByPrice.class);
		i.putExtra("DealerId", Common.MYDEALER_ID);
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		parentActivity.startChildActivity("SearchIndex", i);
		}
	}

	public void _byDemand(View v) {
		
		// Connectivity is checked before the registration status, so an offline user sees only the
		// data-connection toast.
		if(!Common.isNet)
		{
			Common.myToast("Please Check Your Data Connection and Restart Your Application",
					getApplicationContext(), Toast.LENGTH_SHORT);
		} else if (Common.register_status.equals("incompleted")) {
			_popupCompleteReg("Complete Your Registration to post your Demand. Do you want to Complete your registration process?");
		} else if ((Common.isCompany && Common.register_status
				.equals("Adminblocked"))
				|| (!Common.isCompany
						&& Common.register_status.equals("Adminblocked") && Common.demandCount >= 3)) {
			Common.myToast(
					"Please Contact Car Market to get access",
					getApplicationContext(), Toast.LENGTH_SHORT);

		} else if (Common.register_status.equals("emailNotVerified")) {

			_resend();
		} else if (!Common.isCompany && Common.demandCount >= 3) {
			_popupIndividualDealer();
		} else {

			i = new Intent(getParent(), DemandRequest.class);
			TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			parentActivity.startChildActivity("SearchIndex", i);
		}
	}

	public void _CallAdvancedSearch(View v) {
		
		if (Common.register_status.equals("incompleted")) {
			_popupCompleteReg("Complete Your Registration to Access DEALERS information. Do you want to Complete your registration?");
		} else if (Common.register_status.equals("Adminblocked")) {

			Common.myToast(
					"Please Contact Car Market to get access",
					getApplicationContext(), Toast.LENGTH_SHORT);
		} else if (Common.register_status.equals("emailNotVerified")) {

			_resend();
		}
		else {

			i = new Intent(getParent(), AdvanceSearch.class);
			i.putExtra("DealerId", Common.MYDEALER_ID);
			i.putExtra("Country", "");
			i.putExtra("BodyType", "");
			i.putExtra("Maker", "");
			TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			parentActivity.startChildActivity("SearchIndex", i);
		}
	}

	/**
	 * Dialog text is scaled through Common.mydialog only on tablets (title 2.5, body and buttons
	 * 1.7); on phones the buttons still go through mydialog at size 1.0.
	 */
	private void _popupCompleteReg(String message) {
		alt = new AlertDialog.Builder(getParent());
		String title = "Complete Registration";
		float size = 1.0f;
		if (Common.isTablet) {
			size = 1.7f;
			alt.setTitle(Common.mydialog(title, 2.5f));
			alt.setMessage(Common.mydialog(message, size));
		} else {
			alt.setTitle(title);
			alt.setMessage(message);
		}
		alt.setIcon(R.drawable.ic_launcher);
		alt.setPositiveButton(
				Common.mydialog("YES", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Started from this activity rather than through the tab group, with
						// isPartial true to mark the incomplete-registration path.
						startActivity(new Intent(Search.this,
								CustomerRegistration_Complete.class)
								.putExtra("isPartial", true));
					}

				});

		alt.setNegativeButton(
				Common.mydialog("Not Now", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						dialog.cancel();
					}
				});
		alt.show();
	}
	
	/**
	 * Builds its own local builder, which shadows the alt field, so the field keeps the last
	 * completion dialog.
	 */
	private void _resend() {
		AlertDialog.Builder alt = new AlertDialog.Builder(getParent());
		String title = "Not Verified";
		String message = "Please check your email("
				+ Common.MYDEALER_EMAIL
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
		alt.setPositiveButton(
				Common.mydialog("Yes, Re-send it", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// _resendservice shows the progress dialog and starts the worker before
						// this dialog is cancelled.
						_resendservice();
						dialog.cancel();
					}

				});

		alt.setNegativeButton(
				Common.mydialog("No,let me check.", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						Common.myToast(
								"Click a link and restart your application",
								getApplicationContext(), Toast.LENGTH_LONG);
						dialog.cancel();
					}
				});
		alt.show();
	}

	/**
	 * _Loading has to run first because every handler dismisses prDialog without checking it.
	 */
	private void _resendservice() {
		_Loading();
		Thread resendthread = new Thread(new Runnable() {
			public void run() {
				// Prepares a looper for the worker thread; the result handlers still run on the UI
				// thread because they were created there.
				Looper.prepare();
				try {

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					/* Create a new ContentHandler and apply it to the XML-Reader */

					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);

					/* Parse the xml-data from our URL. */
					String strURL = "http://carmarket.example/service/service1.asmx/"
							+ "ResendEmailToCustomers?Emailid="
							+ URLEncoder.encode(String.valueOf(Common.MYDEALER_EMAIL), "UTF-8")
							+ "&Dealerid="
							+ Common.MYDEALER_ID;
					URL url = new URL(strURL);
				
					xr.parse(new InputSource(url.openStream()));
					// After the parse completes, the outcome is read from the shared
					// Common.insertsuccessfull string and must match the success text exactly.
					if (Common.insertsuccessfull.equals("Email Sent Successfully")) {
						
						Search.this.emailsuccessfull.sendEmptyMessage(0);
					} else {
						Search.this.emailfail.sendEmptyMessage(0);

					}

				} catch (Exception e) {

					Search.this.noInternet.sendEmptyMessage(0);
				}
			}
		});

		resendthread.start();
	}

	/**
	 * Uses the tab-group parent when one exists, so the progress dialog also works when this
	 * activity has no parent.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = this;
		return context;
	}

	protected void _Loading() {

		prDialog = ProgressDialog.show(getDialogContext(), "Loading...",
				"Please Wait....", true);

	}

	/**
	 * Offers the company registration path; YES opens CustomerRegistration_Complete with isPartial
	 * false, unlike the true sent by _popupCompleteReg.
	 */
	private void _popupIndividualDealer() {
		AlertDialog.Builder alt = new AlertDialog.Builder(getParent());
		String title = "Complete Registration";
		String message = "You can post only 3 demands as an individual dealer. If you want to add more stocks, You should registerd as a Company Dealer. Do you want to register?";

		float size = 1.0f;
		
		alt.setTitle(title);
		alt.setMessage(message);
		alt.setIcon(R.drawable.ic_launcher);
		if (Common.isTablet) {
			size = 1.7f;
			alt.setTitle(Common.mydialog(title, 2.5f));
			alt.setMessage(Common.mydialog(message, size));
		}
		else
		{
			alt.setTitle(title);
			alt.setMessage(message);
		}
		alt.setPositiveButton(
				Common.mydialog("YES", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Search.this,
								CustomerRegistration_Complete.class)
								.putExtra("isPartial", false));
					}

				});

		alt.setNegativeButton(
				Common.mydialog("NO", size),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						dialog.cancel();
					}
				});
		alt.show();
	}

}
