/*
 * Acts as the launch splash screen. It resets the shared state in Common, then reads the saved
 * login preferences. For a remembered user whose always-login flag is "yes", it starts MsgTask,
 * which fetches four XML feeds for the dealer into Common and may then start an image upload.
 * After a fixed delay, a Handler runnable opens either Tabbar or LoginActivity and finishes the
 * splash. The delayed navigation is not tied to the task, so the next screen can open while the
 * fetch is still running.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WheelsDealersActivity extends Activity {

	private MsgTask msgboardtask;
	private Handler handler;
	SharedPreferences pref;
	/**
	 * Milliseconds the splash stays up before the runnable posted in onCreate chooses the next
	 * screen.
	 */
	private int DELAY = 2000; // 2 seconds
	/**
	 * All the keys below are read from this one private preferences file as strings, and a missing
	 * key reads as "".
	 */
	public final String PREFS_NAME = "MyPrefsFile";
	private final String PREF_USERNAME = "username";
	private final String PREF_ALWAYSLOGIN = "isalwayslogin";
	private final String PREF_DEALERNAME = "DealerName";
	private final String PREF_DEALER_EMAIL = "DealerEmailId";
	private final String PREF_PHONE = "phone";
	private final String PREF_CURRENCY = "currency";
	private final String PREF_DEALER_ID = "DealerId";

	/**
	 * Filled in onCreate and then read by both MsgTask and the delayed runnable; businesstype is
	 * written only by MsgTask.
	 */
	String Sharedusername = null, myDealerID = null,AlwaysLogin = null,businesstype = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.wheelsdealers_screen);

		// This must run before MsgTask starts, so the task appends to fresh lists and not to lists
		// left from an earlier launch.
		alloc();

		Common.isTablet = getResources().getBoolean(R.bool.isTablet);

		try{
			pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			Sharedusername = pref.getString(PREF_USERNAME, "");
			AlwaysLogin = pref.getString(PREF_ALWAYSLOGIN, "");
			myDealerID = pref.getString(PREF_DEALER_ID, "");
			// Common.username gets the raw stored name, including "Guest", because the Guest reset
			// below happens afterwards.
			Common.username = Sharedusername;
		}
		catch(Exception e){
			System.out.print(e);
		}
		// A stored "Guest" counts as no saved user, so it never triggers the fetch and always
		// leads to LoginActivity.
		if (Sharedusername.equals("Guest"))
		{
			Sharedusername = "";
		}

		if(AlwaysLogin.equals("")){

			AlwaysLogin = "no";

		}

		// The fetch runs only for a non-empty user whose flag is exactly "yes". Any other stored
		// value except "no" skips the fetch here but still opens Tabbar below.
		if(!Sharedusername.equals("")){

			if(AlwaysLogin.equals("yes")){

				msgboardtask = new MsgTask();
				msgboardtask.execute();    

			}

		}

		// The handler is created on the UI thread, so the runnable runs there. It is kept in a
		// field so onDestroy can cancel it.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run()
			{

				// Examples: user "dealer1" with flag "yes" opens Tabbar; with flag "no" opens
				// LoginActivity; an empty or Guest user opens LoginActivity whatever the flag.
				if(!Sharedusername.equals("")){

					if(!AlwaysLogin.equals("no")){

						// Dealer details are copied from preferences into Common before Tabbar
						// starts. Counts in Common may still hold alloc's "0" if MsgTask has not
						// finished.
						Common.MYDEALER_ID = myDealerID;
						Common.MYDEALER_NAME = pref.getString(PREF_DEALERNAME, "");
						Common.MYDEALER_EMAIL = pref.getString(PREF_DEALER_EMAIL, "");
						Common.MYDEALER_PHONE = pref.getString(PREF_PHONE, "");
						Common.MYDEALER_CURRENCY = pref.getString(PREF_CURRENCY, "");


						Intent c = new Intent(WheelsDealersActivity.this.getApplicationContext(), Tabbar.class);
						startActivity(c);
						// Each branch finishes the splash, so Back from the next screen does not
						// return to it.
						finish();

					}
					else{
						Intent c = new Intent(WheelsDealersActivity.this.getApplicationContext(), LoginActivity.class);
						startActivity(c);
						finish();

					}
				} 
				else { 
					Intent c = new Intent(WheelsDealersActivity.this.getApplicationContext(), LoginActivity.class);
					startActivity(c);
					finish();
				}

			}
		}, DELAY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a splash left before its delay opens no next screen
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * An inner class, so it reads the activity's myDealerID. needupload is set on the background
	 * thread and read in onPostExecute on the UI thread.
	 */
	class MsgTask extends AsyncTask<Void, Void, Void>
	{

		boolean needupload;
		@Override
		protected Void doInBackground(Void... params) {
			_getdata();
			// pending local images are uploaded once the network is reachable
			File f=new File(Environment.getExternalStorageDirectory() + "/.iwheelsDealers/");
			if(f.exists()){
				// Uploading needs more than one entry in the folder; with exactly one entry,
				// needupload stays false.
				if(f.listFiles().length>1){
					if(Common.isReachable(getApplicationContext())) needupload = true;
				}			
			}
			return null;
		}

		/**
		 * Sends four requests one after another. Each iteration catches its own exceptions, so a
		 * failed feed does not stop the later ones.
		 */
		protected void _getdata()
		{

			XMLParser parser = new XMLParser();
			// The same table is reused, and putting DealerId overwrites the same key each time, so
			// every request carries just that one entry.
			Hashtable<String, String> ht = new Hashtable<String, String>();
			HashMap<String, String> modles = null;
			String url = null;

			// message counts, then enquiries, appointments and offers
			for (int loop = 0; loop <= 3; loop++) {
				if (loop == 0)
					url = "http://carportal.example/api/service1.asmx/MessageCount";
				else if (loop == 1)
					url = "http://carportal.example/api/service1.asmx/EnquiryView";
				else if (loop == 2)
					url = "http://carportal.example/api/service1.asmx/AppointmentView";
				else if (loop == 3)
					url = "http://carportal.example/api/service1.asmx/OfferView";

				ht.put("DealerId", myDealerID);

				try {
					String xml = parser.getXmlFromUrl(url, ht);

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Coalescing turns CDATA sections into text joined with the text next to them,
					// so getValue reads each field as one string.
					dbf.setCoalescing(true);

					DocumentBuilder db = dbf.newDocumentBuilder();

					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(xml));

					Document doc = db.parse(is);
					// Each "Table" element is one record; a feed with none adds nothing.
					NodeList nl = doc.getElementsByTagName("Table");

					if (nl.getLength() > 0) {

						for (int i = 0; i < nl.getLength(); i++) {

							// A new map for each row keeps every list entry separate.
							modles = new HashMap<String, String>();

							Element e = (Element) nl.item(i);

							if (loop == 0) {
								// Loop 0 writes directly to Common for every row, so if the feed
								// has several rows, the last row's values remain.
								Common.isNet=true;

								businesstype=parser.getValue(e, "Businesstype");
								// For example, "Company Ltd" or "~" sets isCompany to true; any
								// other text sets it false.
								if (businesstype.contains("Company") || businesstype.equals("~"))
									Common.isCompany = true;
								else
									Common.isCompany = false;

								Common.sessionCode = parser.getValue(e, "SessionCode");
								Common.MYAPPINTMENT_COUNT = parser.getValue(e, "appointment");
								Common.MYENQUIRY_COUNT = parser.getValue(e, "enquires");
								Common.MYOFFER_COUNT = parser.getValue(e, "offer");
								Common.register_status = parser.getValue(e, "status");

								// A value that is not numeric makes parseInt throw. The generic
								// catch then ends this feed, and fields assigned before it keep
								// their new values.
								Common.demandCount = Integer.parseInt(parser.getValue(e, "DemandCount"));
								Common.addStockCount = Integer.parseInt(parser.getValue(e, "StockCount"));

							} else if (loop == 1) {

								//Enquiry Details
								modles.put("ID", parser.getValue(e, "enquiryid"));
								modles.put("CompanyName", parser.getValue(e, "CompanyName"));
								modles.put("emailid", parser.getValue(e, "emailid"));
								modles.put("stockno", parser.getValue(e, "stockno"));
								modles.put("Maker", parser.getValue(e, "maker"));
								modles.put("model", parser.getValue(e, "model"));
								modles.put("category", parser.getValue(e, "category"));
								modles.put("DealerId", parser.getValue(e, "dealerid"));
								modles.put("phone", parser.getValue(e, "phone"));
								modles.put("chassisno", parser.getValue(e, "chassisno"));
								modles.put("message", parser.getValue(e, "message"));

								// Currency and price are joined with a space, so "JPY" and
								// "1500000" give "JPY 1500000". The bare currency is also stored
								// under its own key below.
								modles.put("YenPrice", parser.getValue(e, "currency") + " "
										+ parser.getValue(e, "YenPrice"));
								modles.put("UsdPrice", parser.getValue(e, "UsdPrice"));

								String datetime = parser.getValue(e, "enquiryddt");

								// Part 0 becomes the date and part 1 the time; any later parts are
								// dropped. A value with no space throws, and the catch-all then
								// skips this and all remaining rows of the feed.
								String[] arrDate = datetime.split(" ");

								modles.put("date", arrDate[0]);
								modles.put("time", arrDate[1]);

								modles.put("replystatus", parser.getValue(e, "replystatus"));
								modles.put("currency", parser.getValue(e, "currency"));

								modles.put("SupplierName", parser
										.getValue(e, "SupplierName"));

								modles.put("imagepath", parser.getValue(e, "imagepath"));

								// Lists grow only here. They were emptied in alloc, so they hold
								// only this launch's rows.
								Common._msgdDetailsEnq.add(modles);

							} else if (loop == 2) {

								//Appointment Details

								modles.put("ID", parser.getValue(e, "appID"));
								modles.put("appDate", parser.getValue(e, "appDate"));
								modles.put("appTime", parser.getValue(e, "appTime"));

								String datetime = parser.getValue(e, "CreatedDate");

								String[] arrDate = datetime.split(" ");

								modles.put("date", arrDate[0]);
								modles.put("time", arrDate[1]);

								modles.put("CompanyName", parser.getValue(e, "CompanyName"));
								// This feed's element is emailID rather than emailid, but the map
								// key stays "emailid", so the three lists share key names.
								modles.put("emailid", parser.getValue(e, "emailID"));
								modles.put("stockno", parser.getValue(e, "stockno"));
								modles.put("Maker", parser.getValue(e, "maker"));
								modles.put("model", parser.getValue(e, "model"));
								modles.put("category", parser.getValue(e, "category"));
								modles.put("DealerId", parser.getValue(e, "dealerid"));
								modles.put("phone", parser.getValue(e, "phone"));

								modles.put("chassisno", parser.getValue(e, "chassisno"));
								modles.put("message", parser.getValue(e, "message"));

								modles.put("YenPrice", parser.getValue(e, "currency")
										+ " " + parser.getValue(e, "YenPrice"));
								modles.put("UsdPrice", parser.getValue(e, "UsdPrice"));

								modles.put("replystatus", parser.getValue(e, "replystatus"));
								modles.put("currency", parser.getValue(e, "currency"));

								modles.put("SupplierName", parser
										.getValue(e, "SupplierName"));

								modles.put("imagepath", parser.getValue(e, "imagepath"));

								Common._msgdDtailsAppoint.add(modles);

							} else if (loop == 3) {

								//Offer Details

								modles.put("ID", parser.getValue(e, "offerID"));

								String datetime = parser.getValue(e, "offerDate");

								String[] arrDate = datetime.split(" ");

								modles.put("date", arrDate[0]);
								modles.put("time", arrDate[1]);

								modles.put("CompanyName", parser.getValue(e, "CompanyName"));
								modles.put("emailid", parser.getValue(e, "emailID"));
								modles.put("stockno", parser.getValue(e, "stockno"));
								modles.put("Maker", parser.getValue(e, "maker"));
								modles.put("model", parser.getValue(e, "model"));
								modles.put("category", parser.getValue(e, "category"));
								modles.put("DealerId", parser.getValue(e, "dealerid"));
								modles.put("phone", parser.getValue(e, "phone"));
								modles.put("chassisno", parser.getValue(e, "chassisno"));
								modles.put("message", parser.getValue(e, "message"));

								modles.put("YenPrice", parser.getValue(e, "currency")
										+ " " + parser.getValue(e, "YenPrice"));
								modles.put("UsdPrice", parser.getValue(e, "UsdPrice"));

								// The offer price, offer USD and Validto keys appear only in offer
								// entries.
								modles.put("OfferYenPrice", parser
										.getValue(e, "OfferYenPrice"));
								modles.put("OfferUsd", parser.getValue(e, "OfferUsd"));

								modles.put("replystatus", parser.getValue(e, "replystatus"));
								modles.put("Validto", parser.getValue(e, "Validto"));
								modles.put("currency", parser.getValue(e, "currency"));

								modles.put("SupplierName", parser.getValue(e, "SupplierName"));

								modles.put("imagepath", parser.getValue(e, "imagepath"));

								Common._msgDetailsOffer.add(modles);

							}

						}

					}

				} catch (ParserConfigurationException e) {
					// Every catch only logs. The for loop then moves on to the next feed URL.
					System.out.println("XML parse error: " + e.getMessage());
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, and starts an upload only when it set
			// needupload.
			if (needupload) {
				SnapWheels snapWheels = new SnapWheels();
				// ImageuploadTask is an inner class of SnapWheels, so it needs an enclosing
				// SnapWheels instance to be created.
				SnapWheels.ImageuploadTask uploadTask=snapWheels.new ImageuploadTask();
		    	Common.startMyTask(uploadTask);
			}
		}
	}

	/**
	 * Replaces every shared lookup map and message list in Common with an empty one, and resets
	 * counts and coordinates to zero.
	 */
	private void alloc() {
		Common.makerlist = new HashMap<String, String>();
		Common.categorylist = new HashMap<String, String>();
		Common.modelList = new HashMap<String, String>();
		Common.transmissionList = new HashMap<String, String>();
		Common.wheelsdriveList = new HashMap<String, String>();
		Common.fuelList = new HashMap<String, String>();
		Common.colorList = new HashMap<String, String>();
		Common.gradeList = new HashMap<String, String>();
		Common.doorList = new HashMap<String, String>();
		Common.seatList = new HashMap<String, String>();
		Common.countryList = new HashMap<String, String>();

		Common._msgdDetailsEnq = new ArrayList<HashMap<String, String>>();
		Common._msgdDtailsAppoint = new ArrayList<HashMap<String, String>>();
		Common._msgDetailsOffer = new ArrayList<HashMap<String, String>>();
		Common._msgDetailsBuy = new ArrayList<HashMap<String, String>>();
		Common.msgval = 0;
		// Counts are stored as strings, matching the string values that loop 0 of MsgTask writes
		// over them.
		Common.MYAPPINTMENT_COUNT = "0";
		Common.MYENQUIRY_COUNT = "0";
		Common.MYOFFER_COUNT = "0";

		Common.listGEOLOCATION = new HashMap<String, String>();
		Common.LATITUDE = 0.0;
		Common.LONGITUDE = 0.0;

	}

}
