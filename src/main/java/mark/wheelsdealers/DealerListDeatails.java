/*
 * Shows one dealer, using the Intent extras passed from the list screen: name, main photo, and
 * controls for more photos, stock, map, call and email. Tapping more photos runs ImageTask. It
 * asks the CompanyPhotoCount service how many photos exist, builds that many thumbnail URLs into
 * Common.Imageurls, and opens ShowMoreImage if there is at least one. _call, _map and _mail take a
 * View argument, the form used by onClick handlers named in a layout. Each action adds a label to
 * Common.StackActivity before starting its screen.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DealerListDeatails extends Activity {

	Intent i;
	/**
	 * Filled in _map just before being forwarded to GMap.
	 */
	String LAT = null, LONG = null;
	/**
	 * Built on the parent activity's context and reused by every _popupCallDialog call, which sets
	 * its title, message and buttons again each time.
	 */
	AlertDialog.Builder alt;
	ImageTask task;
	// set once a dealer turned out to have no extra photos, so the lookup is not repeated
	boolean ischecked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_main);
		i = getIntent();
		alt = new AlertDialog.Builder(this.getParent());
		TextView companyname = (TextView) findViewById(R.id.companyname);
		companyname.setText(i.getStringExtra("CompanyName"));
		ImageView dealerimg = (ImageView) findViewById(R.id.dealerlogoview);
		RelativeLayout morephoto = (RelativeLayout) findViewById(R.id.showmorephoto);
		morephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ischecked also becomes true after a failed lookup, because Common.Imageurls is
				// then empty.
				if (!ischecked) {
					task = new ImageTask();
					task.execute();
				}
			}
		});
		RelativeLayout dealerstock = (RelativeLayout) findViewById(R.id.dealerstock);
		dealerstock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(
						getApplicationContext(),
						"Please Contact '" + i.getStringExtra("CompanyName")
								+ "' to acceses their stocks",
						Toast.LENGTH_LONG).show();
			}
		});

		if (Common.isTablet) {
			TextView header = (TextView) findViewById(R.id.header);
			header.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 70));
			header.setTextSize(40);
			((TextView) findViewById(R.id.showmorephotoview)).setTextSize(30);
			((TextView) findViewById(R.id.dealerstockview)).setTextSize(30);
			companyname.setTextSize(35);
			RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 100);
			imageparams.addRule(RelativeLayout.BELOW, R.id.dealerlogo);
			morephoto.setLayoutParams(imageparams);
			dealerimg.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 700));
		}
		AQuery aq = new AQuery(this);
		// The main photo is the same "-1.jpg" image as the list thumbnail, loaded with both caches
		// off.
		String imgurl = "http://www.service.example/Images/ComThumbnaill/"+ i.getStringExtra("DealerId") + "-1.jpg";
		aq.id(dealerimg).progress(R.id.progress)
				.image(imgurl, false, false, 0, R.drawable.no_image);

		Display display = getWindowManager().getDefaultDisplay();
		// Each button is a third of the display width and half that high; a 720 px display gives
		// 240 × 120 px.
		int buttonWidth = display.getWidth() / 3;
		((ImageButton) findViewById(R.id.map)).setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonWidth / 2));
		((ImageButton) findViewById(R.id.call)).setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonWidth / 2));
		((ImageButton) findViewById(R.id.email)).setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonWidth / 2));
		Common.StackActivity.add("DEALER DETAILS");
	}

	class ImageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// A new list is created for each lookup, so onPostExecute never sees URLs from an
				// earlier dealer.
				Common.Imageurls = null;
				Common.Imageurls = new ArrayList<String>();
				_imageCount(i.getStringExtra("DealerId"));

			} catch (Exception f) {
				System.out.print(f);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (Common.Imageurls.size() > 0) {
				Common.StackActivity.add("COMPANY PHOTOS "+i.getStringExtra("CompanyName"));
				// ShowMoreImage gets the DealerId under "URL". It is started directly, not through
				// TabGroupActivity.
				startActivity(new Intent(DealerListDeatails.this,
						ShowMoreImage.class)
						.putExtra("URL", i.getStringExtra("DealerId"))
						.putExtra("isresult", "no"));
			} else {
				Toast.makeText(getApplicationContext(),
						"Sorry! No more images available", Toast.LENGTH_LONG)
						.show();
				ischecked = true;
			}

		}

		private void _imageCount(String dealerID) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				MyXMLHandler mxh = new MyXMLHandler();
				xr.setContentHandler(mxh);

				Common.Imageurls.clear();
				String strURL = "http://service.example/api/service1.asmx/CompanyPhotoCount?DealerId=" + dealerID;

				Common.insertsuccessfull = "";
				URL url = new URL(strURL);
				xr.parse(new InputSource(url.openStream()));
				// The count is read from Common.insertsuccessfull after parsing; a non-numeric
				// value throws NumberFormatException and lands in the catch.
				int count = Integer.parseInt(Common.insertsuccessfull);
				if (count > 0) {
					String dealerid = i.getStringExtra("DealerId");
					// j runs from 1 to count inclusive, so a count of 3 gives -1.jpg, -2.jpg and
					// -3.jpg; the first is the main photo again.
					for (int j = 1; j <= count; j++) {
						String urls = "http://www.service.example/Images/ComThumbnaill/" + dealerid + "-" + j
								+ ".jpg";
						Common.Imageurls.add(urls);
					}
				}
				System.out.print(Common.insertsuccessfull);
			} catch (Exception e) {
				// a toast made on this worker thread throws, so it is shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"check internet connection", Toast.LENGTH_SHORT).show();
					}
				});
				System.out.print(e);
			}
		}
	}

	public void _call(View v) {
		// Any phone extra containing "N/A" shows the toast instead of the call dialog.
		if (i.getStringExtra("phone").contains("N/A")) {
			Toast.makeText(getApplicationContext(),
					"Sorry! PhoneNumber Not Available", Toast.LENGTH_SHORT)
					.show();
		} else {
			_popupCallDialog();
		}
	}

	public void _map(View v) {
		Common.StackActivity.add("MAP "+i.getStringExtra("CompanyName"));
		LAT = i.getStringExtra("latitude");
		LONG = i.getStringExtra("longitude");
		Intent res = new Intent(this, GMap.class);
		res.putExtra("LAT", LAT);
		res.putExtra("LONG", LONG);
		res.putExtra("CompanyName", i.getStringExtra("CompanyName"));
		startActivity(res);

	}

	public void _mail(View v) {
		Common.StackActivity.add("MAIL "+i.getStringExtra("emailid"));
		// EXTRA_EMAIL takes an array of addresses, and createChooser lets the user pick the mail
		// app.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String[] aEmailList = { i.getStringExtra("emailid") };
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		startActivity(Intent.createChooser(emailIntent, "Email:"));
	}

	private void _popupCallDialog() {
		alt.setTitle("Calling..");
		alt.setMessage("Are you sure you want to call "
				+ i.getStringExtra("CompanyName"));
		alt.setIcon(R.drawable.callme);
		alt.setPositiveButton("Call", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.StackActivity.add("CALL "+i.getStringExtra("CompanyName"));
				// ACTION_CALL dials at once without the dialer's confirmation and needs the
				// CALL_PHONE permission, so this dialog is the only confirmation step.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ i.getStringExtra("phone"))));
			}

		});

		alt.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alt.show();
	}

}
