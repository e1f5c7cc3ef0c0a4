/*
 * Shows the full details of one stock vehicle and lets a logged-in dealer send the seller an
 * enquiry about it. onCreate binds the views, sizes them up for tablets, and starts DetailTask;
 * its background step, _details, fills the shared modles map from a web service, and onPostExecute
 * copies that map into the views and sets up the image pager. The contact button either submits
 * the enquiry straight away or first confirms the dealer's email. Confirming leads to
 * _changeEmailaddress, then _updateemail, then the updatesuccessfull handler, then _updated, which
 * submits the enquiry. Network work always runs off the UI thread and reports back through
 * Handlers that show results on the main thread.
 */
package mark.wheelsdealers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultDetailsMore extends Activity{
	/**
	 * Value views filled from modles in onPostExecute. On tablets onCreate also sets each one to
	 * text size 25.
	 */
	TextView val_mileage, val_cc, val_door, val_seat, val_dimension, val_bodystyle,
	val_driven, val_transmission, val_fuel, val_color, val_modelcode, val_chasis,
	val_option, val_comments, val_dealer, val_address, val_contactperson, val_operating_hrs, val_lang,val_country;
	/**
	 * Key-to-text map of the loaded vehicle. _details fills it on the background thread, and
	 * onPostExecute, the buy button and _enquirySubmit read it afterwards. It is empty until the
	 * load succeeds.
	 */
	public HashMap<String, String> modles = new HashMap<String, String>();
	Intent i;
	/**
	 * Copied from the launching intent's extras in onCreate and passed on to Transaction when the
	 * buy button is pressed.
	 */
	String stockno, Chassis, dealerid, Suppliername, email, imgurl;
	ImageButton vehicle_buy,btncontact;
	EditText txtcomment;
	private RatingBar ratingBar;
	/**
	 * Created in onCreate but only attached to viewPager once images are known to exist. Both
	 * become null when Common.Imageurls is empty.
	 */
	ImageAdapter myImageadapter = null;
	ViewPager viewPager=null;
	/**
	 * A single dialog shared by the success and failure handlers and by _updated. Each use resets
	 * its title, message and button before showing it.
	 */
	AlertDialog alt;
	String offervalid;
	/**
	 * Passed to AQuery in ImageAdapter so that downloaded images are kept in memory and on disk.
	 */
	boolean memCache = true, fileCache = true;
	/**
	 * jpy doubles as the loaded flag: it stays empty until onPostExecute writes the price, and the
	 * buy button checks its length.
	 */
	TextView makermodel, chaSisno, date, jpy, usd,reg_val;
	SpannableStringBuilder ssbuilder = null;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
/**
 * Name of the private SharedPreferences file from which _updateemail reads the stored password.
 */
private final String PREFS_NAME = "MyPrefsFile";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, so this call comes
		// before the layout is set at the line further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		i = getIntent();
		// Starts the shared progress dialog. onPostExecute dismisses it, or noInternet does when
		// the load returns nothing.
		Common._Loading(getDialogContext());
		// Created once here and reused by every result dialog in this activity.
		alt = new AlertDialog.Builder(this).create();		
		Chassis = i.getStringExtra("chassisno");
		offervalid = i.getStringExtra("Validto");
		email = i.getStringExtra("emailid");
		stockno = i.getStringExtra("stockno");
		dealerid = i.getStringExtra("DealerId");
		Suppliername = i.getStringExtra("SupplierName");
		imgurl = i.getStringExtra("imagepath");
		
		setContentView(R.layout.result_details);
		
		 txtcomment = (EditText) findViewById(R.id.txtcomment);
		 makermodel = (TextView)findViewById(R.id.makermodel);
		 chaSisno = (TextView)findViewById(R.id.chasisno);
		 date = (TextView)findViewById(R.id.date);
		 jpy = (TextView)findViewById(R.id.jpy);
		 usd = (TextView)findViewById(R.id.usd);
		 reg_val = (TextView)findViewById(R.id.reg_val);
		 val_mileage = (TextView) findViewById(R.id.val_mileage);
		 val_cc = (TextView) findViewById(R.id.val_cc);
		 val_driven= (TextView) findViewById(R.id.val_driven);
		 val_transmission= (TextView) findViewById(R.id.val_transmission);
		 val_fuel= (TextView) findViewById(R.id.val_fuel);
		 val_modelcode= (TextView) findViewById(R.id.val_modelcode);
		 val_chasis= (TextView) findViewById(R.id.val_chasis);
		 val_dimension= (TextView) findViewById(R.id.val_dimension);
		 val_color= (TextView) findViewById(R.id.val_color);
		 val_option= (TextView) findViewById(R.id.val_option);
		 // Lets a long options list scroll inside its own TextView.
		 val_option.setMovementMethod(new ScrollingMovementMethod());		 
		 val_comments= (TextView) findViewById(R.id.val_comments);
		 val_dealer= (TextView) findViewById(R.id.val_dealer);
		 val_country= (TextView) findViewById(R.id.val_country);
		 val_address= (TextView) findViewById(R.id.val_address);
		 val_contactperson= (TextView) findViewById(R.id.val_contactperson);
		 val_operating_hrs= (TextView) findViewById(R.id.val_operating_hrs);
		 val_lang= (TextView) findViewById(R.id.val_lang);
		 val_door= (TextView) findViewById(R.id.val_door);
		 val_seat= (TextView) findViewById(R.id.val_seat);
		 val_bodystyle= (TextView) findViewById(R.id.val_bodystyle);
		 TextView showmoreimages = (TextView) findViewById(R.id.showmoreimage);
		 vehicle_buy = (ImageButton) findViewById(R.id.vehicle_buy);
		 btncontact = (ImageButton) findViewById(R.id.btncontact);
		
			showmoreimages.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The image list is shared state in Common. When it is empty there is nothing
					// to open, so a toast is shown instead of starting ShowMoreImage.
					if(Common.Imageurls.size() == 0)
					Common.myToast("Sorry no more images", getApplicationContext(), Toast.LENGTH_LONG);	
					else{						
						ResultDetailsMore.this.startActivity(new Intent(ResultDetailsMore.this, ShowMoreImage.class)
						.putExtra("isresult", "yes"));
					}
					}
					});
				vehicle_buy.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						// An empty jpy means the details are not loaded yet, so prices and model
						// data are not available to pass on.
						if(jpy.getText().length()!= 0){						
						// Assumes jpy holds "<symbol word> <symbol word> <price>", as written by
						// onPostExecute. For example, the text "A B 1500000" splits into
						// ["A","B","1500000"], giving yen "1500000" and symbol "A B". A symbol
						// with more or fewer words shifts the indexes.
						String[] parts1 = jpy.getText().toString().split(" ");
						String jpyy = parts1[2].trim();
						String Symbol = parts1[0].trim() +" "+parts1[1].trim();
						Intent i = new Intent(ResultDetailsMore.this, Transaction.class);
						i.putExtra("click", v.getId());
						i.putExtra("usd", "$ "+modles.get("UsdPrice"));
						i.putExtra("yen", jpyy);
						i.putExtra("symbol", Symbol);
						i.putExtra("chassisno", modles.get("chassisno"));
						i.putExtra("Validto", offervalid);
						i.putExtra("emailid", email);
						i.putExtra("stockno", stockno);
						i.putExtra("Maker", modles.get("Maker"));
						i.putExtra("Type", modles.get("Type"));
						i.putExtra("DealerId", dealerid);
						i.putExtra("BodyType", modles.get("BodyType"));
						i.putExtra("SupplierName", Suppliername);	
						i.putExtra("imagepath", imgurl);
						ResultDetailsMore.this.startActivity(i);
						}else{
							Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				btncontact.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						String Comment = txtcomment.getText().toString();						
						// An empty enquiry is rejected before any registration check or network
						// call.
						if(Comment.length() == 0){
							Common.myToast("Please Enter your Enquiry and Send", getApplicationContext(), Toast.LENGTH_SHORT);
							
						}
						else 
						{
							// Dealers whose registration is "incompleted" must confirm or change
							// their email before sending. "Adminblocked" dealers are stopped, and
							// every other status submits directly.
							if(Common.register_status.equals("incompleted")){
								_ConfirmUpdateDialogue();
							}
							else if(Common.register_status.equals("Adminblocked")){
								Common.myToast("Please Contact Auto Trade to get access", getApplicationContext(), Toast.LENGTH_SHORT);
							}else{
								_enquirySubmit();
							}			
						}						
					}
				});
						   
				ratingBar = (RatingBar) findViewById(R.id.val_review);
				ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
				    public void onRatingChanged(RatingBar ratingBar, float rating,
				            boolean fromUser) {
				       // Only echoes the chosen rating as a toast; nothing is stored or sent.
				       Toast.makeText(getApplicationContext(), String.valueOf(rating), Toast.LENGTH_SHORT).show();
				    }
				});
				
				viewPager = (ViewPager)findViewById(R.id.view_pager);
				// Built with this activity as the context that ImageAdapter uses to create
				// ImageViews.
				myImageadapter = new ImageAdapter(this);
				
				// In inventory mode the buy, seller and enquiry controls are hidden, leaving a
				// read-only view.
				if(Common.isInventory){
					vehicle_buy.setVisibility(View.GONE);
					TextView viewselr = (TextView)findViewById(R.id.viewseller);
					viewselr.setVisibility(View.GONE);
					TextView enqview = (TextView)findViewById(R.id.enqview);
					enqview.setVisibility(View.GONE);
					TextView viewsellercontact = (TextView)findViewById(R.id.viewcontactseller);
					viewsellercontact.setVisibility(View.GONE);
					txtcomment.setVisibility(View.GONE);
					btncontact.setVisibility(View.GONE);
				}	
					
				if(Common.isTablet){
					// Tablet layout: label cells get a fixed width of 210 px and text size 25,
					// section titles span the full width at size 30, and the header is 70 px tall
					// at size 40.
					LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(210, LayoutParams.MATCH_PARENT);
					LinearLayout.LayoutParams viewparamtitle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					viewparams.gravity = Gravity.CENTER_VERTICAL;					
					
					TextView header = (TextView)findViewById(R.id.title);
				
					TextView viewreg = (TextView)findViewById(R.id.viewreg);
					viewreg.setLayoutParams(viewparams);
					viewreg.setTextSize(25);
					TextView viewmilg = (TextView)findViewById(R.id.viewmilg);
					viewmilg.setLayoutParams(viewparams);
					viewmilg.setTextSize(25);
					TextView viewcc = (TextView)findViewById(R.id.viewcc);
					viewcc.setLayoutParams(viewparams);
					viewcc.setTextSize(25);
					TextView viewdriven = (TextView)findViewById(R.id.viewdriven);
					viewdriven.setLayoutParams(viewparams);
					viewdriven.setTextSize(25);
					TextView viewtrans = (TextView)findViewById(R.id.viewtrans);
					viewtrans.setLayoutParams(viewparams);
					viewtrans.setTextSize(25);
					TextView viewfuel = (TextView)findViewById(R.id.viewfuel);
					viewfuel.setLayoutParams(viewparams);
					viewfuel.setTextSize(25);
					TextView viewmodelcode = (TextView)findViewById(R.id.viewmodelcode);
					viewmodelcode.setLayoutParams(viewparams);
					viewmodelcode.setTextSize(25);
					
					TextView viewspecific = (TextView)findViewById(R.id.viewspecific);
					viewspecific.setLayoutParams(viewparamtitle);
					viewspecific.setTextSize(30);
					
					TextView viewchassis = (TextView)findViewById(R.id.viewchassis);
					viewchassis.setLayoutParams(viewparams);
					viewchassis.setTextSize(25);
					TextView viewbody = (TextView)findViewById(R.id.viewbody);
					viewbody.setLayoutParams(viewparams);
					viewbody.setTextSize(25);
					TextView viewdoor = (TextView)findViewById(R.id.viewdoor);
					viewdoor.setLayoutParams(viewparams);
					viewdoor.setTextSize(25);
					TextView viewseat = (TextView)findViewById(R.id.viewseat);
					viewseat.setLayoutParams(viewparams);
					viewseat.setTextSize(25);
					TextView viewdimension = (TextView)findViewById(R.id.viewdimension);
					viewdimension.setLayoutParams(viewparams);
					viewdimension.setTextSize(25);
					TextView viewcolor = (TextView)findViewById(R.id.viewcolor);
					viewcolor.setLayoutParams(viewparams);
					viewcolor.setTextSize(25);
					TextView viewoption = (TextView)findViewById(R.id.viewoption);
					viewoption.setLayoutParams(viewparams);
					viewoption.setTextSize(25);
					TextView viewcomment = (TextView)findViewById(R.id.viewcomment);
					viewcomment.setLayoutParams(viewparams);
					viewcomment.setTextSize(25);
					
					TextView viewseller = (TextView)findViewById(R.id.viewseller);
					viewseller.setLayoutParams(viewparamtitle);
					viewseller.setTextSize(30);
					
					TextView viewdealer = (TextView)findViewById(R.id.viewdealer);
					viewdealer.setLayoutParams(viewparams);
					viewdealer.setTextSize(25);
					TextView viewcountry = (TextView)findViewById(R.id.viewcountry);
					viewcountry.setLayoutParams(viewparams);
					viewcountry.setTextSize(25);
					TextView viewaddress = (TextView)findViewById(R.id.viewaddress);
					viewaddress.setLayoutParams(viewparams);
					viewaddress.setTextSize(25);
					TextView viewcontactpersion = (TextView)findViewById(R.id.viewcontactpersion);
					viewcontactpersion.setLayoutParams(viewparams);
					viewcontactpersion.setTextSize(25);
					TextView viewroperainghrs = (TextView)findViewById(R.id.viewroperainghrs);
					viewroperainghrs.setLayoutParams(viewparams);
					viewroperainghrs.setTextSize(25);
					TextView viewlanguage = (TextView)findViewById(R.id.viewlanguage);
					viewlanguage.setLayoutParams(viewparams);
					viewlanguage.setTextSize(25);
					TextView viewreview = (TextView)findViewById(R.id.viewreview);
					viewreview.setLayoutParams(viewparams);
					viewreview.setTextSize(25);
					TextView viewsellercontact = (TextView)findViewById(R.id.viewcontactseller);
					viewsellercontact.setLayoutParams(viewparamtitle);
					viewsellercontact.setTextSize(30);
					
					TextView enqview = (TextView)findViewById(R.id.enqview);
					enqview.setTextSize(25);
					
					
					
					// Places the buy button below line2 at 85 px tall, replacing its layout params
					// from the XML.
					RelativeLayout.LayoutParams Vehiclebtnparms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 85);
					Vehiclebtnparms.addRule(RelativeLayout.BELOW, R.id.line2);
					Vehiclebtnparms.setMargins(10, 10, 10, 0);
					vehicle_buy.setLayoutParams(Vehiclebtnparms);
					
					
					RelativeLayout.LayoutParams Headerparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 70);
					header.setLayoutParams(Headerparams);
					header.setTextSize(40);
					
					
					makermodel.setTextSize(25);
					chaSisno.setTextSize(25);
					date.setTextSize(25);
					jpy.setTextSize(25);
					usd.setTextSize(25);
					reg_val.setTextSize(25);
					val_cc.setTextSize(25);
					val_modelcode.setTextSize(25);
					val_mileage.setTextSize(25);
					val_driven.setTextSize(25);
					val_transmission.setTextSize(25);
					val_fuel.setTextSize(25);
					val_chasis.setTextSize(25);
					val_dimension.setTextSize(25);
					val_option.setTextSize(25);
					val_comments.setTextSize(25);
					val_dealer.setTextSize(25);
					val_country.setTextSize(25);
					val_address.setTextSize(25);
					val_contactperson.setTextSize(25);
					val_operating_hrs.setTextSize(25);
					val_lang.setTextSize(25);
					val_door.setTextSize(25);
					val_seat.setTextSize(25);
					val_bodystyle.setTextSize(25);
					val_color.setTextSize(25);
					
					
					// Makes the image pager 410 px tall below the divider line.
					RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 410);
					imageparams.addRule(RelativeLayout.BELOW, R.id.line);
					imageparams.setMargins(10, 10, 10, 0);
					viewPager.setLayoutParams(imageparams);
					
					
					
					showmoreimages.setTextSize(25);
					
					btncontact.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 85));
			
				}
				
		// Started last, after every view is bound, because onPostExecute writes into those views
		// and into viewPager.
		task = new DetailTask();
		task.execute();		
		Common.StackActivity.add("STOCK DETAILS");		
	}
	/**
	 * Kept as a field so onBackPressed can cancel a load that is still pending or running.
	 */
	private DetailTask task;

	/**
	 * Runs _details off the UI thread, then fills the views on the UI thread in onPostExecute.
	 */
	private class DetailTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			_details(Chassis);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			if (modles.isEmpty()) {	// the request failed, or the service has no such stock
				noInternet.sendEmptyMessage(0);
				return;
			}
			// Attaches the adapter only when there are images. Otherwise both references are
			// dropped and the pager is left without an adapter.
			if (Common.Imageurls.size() != 0) {				
				viewPager.setAdapter(myImageadapter);
			} else {viewPager = null;myImageadapter = null;}	
				
			// The registration date is blanked when it holds "~". The separate reg_val field shows
			// "~" whenever the value contains "N/A".
			if (modles.get("FRegistrationYYMM").contains("~")) {
				date.setText("");
			} else {
				date.setText(modles.get("FRegistrationYYMM"));
			}
			if(modles.get("FRegistrationYYMM").contains("N/A")){
				reg_val.setText("~");
			}else{
				reg_val.setText(modles.get("FRegistrationYYMM"));
			}
			// Each of these fields shows "~" when the service's value contains "N/A", so a missing
			// value reads the same in every row.
			if(modles.get("Driven").contains("N/A")){
				val_driven.setText("~");
			}else{
				val_driven.setText(modles.get("Driven"));
			}
			if(modles.get("Transmission").contains("N/A")){
				val_transmission.setText("~");
			}else{
				val_transmission.setText(modles.get("Transmission"));
			}
			if(modles.get("Fuel").contains("N/A")){
				val_fuel.setText("~");
			}else{
				val_fuel.setText(modles.get("Fuel"));
			}
			if(modles.get("Color").contains("N/A")){
				val_color.setText("~");
			}else{
				val_color.setText(modles.get("Color"));
			}
			if(modles.get("Country").contains("N/A")){
				val_country.setText("~");
			}else{
				val_country.setText(modles.get("Country"));
			}
			if(modles.get("seat").contains("N/A")){
				val_seat.setText("~");
			}else{
				val_seat.setText(modles.get("seat"));
			}
			if(modles.get("door").contains("N/A")){
				val_door.setText("~");
			}else{
				val_door.setText(modles.get("door"));
			}
			if(modles.get("Comments").contains("N/A")){
				val_comments.setText("~");
			}else{
				val_comments.setText(modles.get("Comments"));
			}
			chaSisno.setText(modles.get("chassisno"));
			makermodel.setText(modles.get("Maker")+" "+modles.get("Type"));
			// The currency symbol comes from the launching intent, not from the service. The
			// resulting "symbol price" text is what the buy button and _enquirySubmit split apart
			// later.
			jpy.setText(i.getStringExtra("symbol")+" "+modles.get("YenPrice"));
			usd.setText("USD $ "+modles.get("UsdPrice"));
			
			val_mileage.setText(modles.get("Mileage"));
			val_cc.setText(modles.get("EngineCC"));
			val_modelcode.setText(modles.get("ModelCode"));			
			val_chasis.setText(modles.get("chassisno"));
			val_dimension.setText(modles.get("dimension"));
			String option = modles.get("options");
			// Turns encoded spaces back into spaces, so "Air%20Bag" becomes "Air Bag".
			option = option.replace("%20", " ");			
			val_option.setText(option);			
			val_dealer.setText(modles.get("DealerName"));
			val_address.setText(modles.get("address"));
			val_contactperson.setText(modles.get("contactperson"));
			val_operating_hrs.setText(modles.get("operatinghours"));
			val_lang.setText(modles.get("language"));
			val_bodystyle.setText(modles.get("BodyType"));
			
			// Closes the loading dialog that onCreate opened, but only once the views are filled.
			if (Common.prDialog.isShowing()) {
				Common.prDialog.dismiss();
			}
		}
	}

	/**
	 * Posts the chassis number to the details service, parses the XML reply with DOM, and copies
	 * each field of every "Table" element into modles. Several keys are renamed on the way in, for
	 * example BodyStyle to BodyType, usdprice to UsdPrice and country to Country. Any failure is
	 * printed and the map is returned as far as it got, which may be empty.
	 */
	public HashMap<String, String> _details(String chasisno) {
		XMLParser parser = new XMLParser();
		String url = "http://autotrade.example/iautotrade/service1.asmx/FetchCarDetailsByChassisno";
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("Chassisno", chasisno);
		try {
			String xml = parser.getXmlFromUrl(url, ht);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Coalescing merges CDATA sections into their neighbouring text, so getValue sees each
			// field as one text node.
			dbf.setCoalescing(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			Document doc = db.parse(is);
			NodeList nl;
			nl = doc.getElementsByTagName("Table");
			if (nl.getLength() > 0) {
				// Every row writes the same keys, so when several Table elements come back, the
				// last one's values are the ones kept.
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					modles.put("chassisno", parser.getValue(e, "chassisno"));
					modles.put("BodyType", parser.getValue(e, "BodyStyle"));
					modles.put("Maker", parser.getValue(e, "Maker"));
					modles.put("Type", parser.getValue(e, "ModelType"));
					modles.put("ReferenceNo", parser.getValue(e, "ReferenceNo"));
					modles.put("TotalCost", parser.getValue(e, "TotalCost"));
					modles.put("Color", parser.getValue(e, "Color"));
					modles.put("Driven", parser.getValue(e, "Driven"));
					modles.put("Transmission", parser.getValue(e, "Transmission"));
					modles.put("Mileage", parser.getValue(e, "Mileage"));
					modles.put("YenPrice", parser.getValue(e, "YenPrice"));
					modles.put("UsdPrice", parser.getValue(e, "usdprice"));
					modles.put("FRegistrationYYMM",
							parser.getValue(e, "FRegistrationYYMM"));
					modles.put("EngineCC", parser.getValue(e, "EngineCC"));
					modles.put("Fuel", parser.getValue(e, "Fuel"));
					modles.put("ModelCode", parser.getValue(e, "ModelCode"));
					modles.put("door", parser.getValue(e, "door"));
					modles.put("seat", parser.getValue(e, "seat"));
					modles.put("dimension", parser.getValue(e, "dimension"));
					modles.put("Country", parser.getValue(e, "country"));
					modles.put("DealerName", parser.getValue(e, "DealerName"));
					modles.put("address", parser.getValue(e, "address"));
					modles.put("contactperson",	parser.getValue(e, "contactperson"));
					modles.put("Comments", parser.getValue(e, "Comments"));
					modles.put("options", parser.getValue(e, "options"));
					modles.put("operatinghours",	parser.getValue(e, "operatinghours"));
					modles.put("language", parser.getValue(e, "language"));
					modles.put("userreview", parser.getValue(e, "userreview"));
					modles.put("vehiclegrade", parser.getValue(e, "vehiclegrade"));
					modles.put("wheelsDrive", parser.getValue(e, "wheelsDrive"));
					modles.put("validfrom",	parser.getValue(e, "validfrom"));
					modles.put("gradeExt", parser.getValue(e, "gradeExt"));
					modles.put("validto",	parser.getValue(e, "validto"));
				}
			}

		} catch (ParserConfigurationException e) {
			System.out.println("XML parse error: " + e.getMessage());
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch (Exception e1) {
			e1.printStackTrace();
		}
		// Returns the field itself. The caller ignores the return value and reads modles directly
		// in onPostExecute.
		return modles;
	}
	/**
	 * Clears AQuery's bitmap memory cache and starts its asynchronous file-cache cleanup before
	 * leaving.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		BitmapAjaxCallback.clearCache();
		AQUtility.cleanCacheAsync(ResultDetailsMore.this, 0, 0);
		// Cancels the details load if it has not finished, so that onPostExecute does not run
		// against a finishing activity.
		if(task.getStatus() ==  AsyncTask.Status.RUNNING || 
        		task.getStatus() ==  AsyncTask.Status.PENDING ){
			task.cancel(true);
        }
		ResultDetailsMore.this.finish();
	}

	/**
	 * Created as a field on the main thread, so it is bound to the main Looper. The worker thread
	 * in _enquirySubmit can signal it, and the dialog is then built on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler insertsuccessfull = new Handler() {							
		public void handleMessage(Message msg) {
			Common.prDialog.dismiss();
			String title = "Successful", message = "Your enquiry posted successfully";			
			float size = 1.0f;
			// Tablets get a 2.5x title and 1.7x message and button text through Common.mydialog.
			// Phones use plain strings, while the button always goes through mydialog, at 1.0 on
			// phones.
			if(Common.isTablet){size =1.7f;alt.setTitle(Common.mydialog(title, 2.5f));alt.setMessage(Common.mydialog(message, size));}						
			else{
				alt.setTitle(title);
				alt.setMessage(message);
			}
			alt.setButton(Common.mydialog("OK", size), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// After a successful send the enquiry box is emptied so the same text is not
					// sent again.
					txtcomment.getText().clear();
					dialog.cancel();
				}
			});
			alt.show();
		}
	};

	/**
	 * Failure counterpart of insertsuccessfull. It also runs on the main thread, and its only
	 * button just closes the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler insertfail = new Handler() {
		public void handleMessage(Message msg) {
			Common.prDialog.dismiss();
			String title = "Failed", message = "Enquiry Failed";			
			float size = 1.0f;
			if(Common.isTablet){size =1.7f;alt.setTitle(Common.mydialog(title, 2.5f));alt.setMessage(Common.mydialog(message, size));}					
			else{
				alt.setTitle(title);
				alt.setMessage(message);
			}
			alt.setButton(Common.mydialog("Try Again", size), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alt.show();
		}
	};
	
	/**
	 * Sends the enquiry on a new thread as one GET request whose XML reply is parsed by
	 * MyXMLHandler. The outcome is then reported to insertsuccessfull or insertfail. It expects
	 * the details to be loaded, because it reads modles and the price text in jpy.
	 */
	private void _enquirySubmit() {
		Common._Loading(getDialogContext());
		Thread Insertvalues = new Thread(new Runnable() {								
			public void run() {				
				// Gives the worker thread its own Looper. The result handlers stay bound to the
				// main thread because they were created there.
				Looper.prepare();
				// Reset before the request so that a success value left over from an earlier call
				// cannot be mistaken for this call's result.
				Common.insertsuccessfull = "";
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try {
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);
					
					// Uses the same "symbol symbol price" split as the buy button. Index 2 is the
					// yen amount and index 0 goes out as Currency. For example, "12500.00" becomes
					// "12500", while "12500.50" does not match and stays as it is.
					String[] parts1 = jpy.getText().toString().split(" ");
					String jpyy = parts1[2].trim();
					// strip a trailing ".0..." from the price
					String usd = modles.get("UsdPrice").replaceAll("\\.0*$", "");
					
					// the enquiry text is free user input, so it is encoded as a query value
					String strURL = "http://autotrade.example/iautotrade/service1.asmx/"+
							"InsertEnquiry?LoginDealerId="+ Common.MYDEALER_ID+
							"&DealerId="+ getIntent().getStringExtra("DealerId") + 
							"&Dealername="+ URLEncoder.encode(Common.MYDEALER_NAME, "UTF-8") +
							"&DealerEmailId="	+ URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8")
							+ "&SuppEmailId=" 	+ URLEncoder.encode(getIntent().getStringExtra("emailid"), "UTF-8")
							+ "&Stockno="		+ getIntent().getStringExtra("stockno")
							+ "&Chassisno="		+ getIntent().getStringExtra("chassisno")
							+ "&Message="		+ URLEncoder.encode(txtcomment.getText().toString(), "UTF-8")
							+ "&ReplyStatus=0" 	+ "&Maker="+ modles.get("Maker")
							+ "&Model="			+ modles.get("Type")
							+ "&IsReply=0"		+ "&yenprice="+ jpyy
							+ "&usdprice="		+ usd
							+ "&category="		+ modles.get("BodyType")
							+ "&phone="			+ URLEncoder.encode(Common.MYDEALER_PHONE, "UTF-8")
							+ "&suppliername="	+ URLEncoder.encode(Suppliername, "UTF-8")
							+ "&Currency="		+ parts1[0]
							;
					// Values added without URLEncoder, such as a model name like "Two Words",
					// still contain raw spaces. These become "%20", so the example gives
					// "Two%20Words". Raw newlines become "%20" as well.
					strURL = strURL.replace(" ", "%20");
					strURL = strURL.replace("\n", "%20");
					URL url = new URL(strURL);
					xr.parse(new InputSource(url.openStream()));

				} catch (Exception e) {
					System.out.print(e);
				}
				// Any exception above leaves the value as "", so every error ends up at
				// insertfail.
				if (Common.insertsuccessfull.equals("Insert Succesful")) {
					insertsuccessfull.sendEmptyMessage(0);

				} else {
					insertfail.sendEmptyMessage(0);

				}
			}
		});
		Insertvalues.start();		
	}
	/**
	 * Dialogs are built on the parent activity when this one is embedded in another, and on this
	 * activity otherwise.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = this;
		return context;
	}
	private void _finish(){
		BitmapAjaxCallback.clearCache();
		AQUtility.cleanCacheAsync(ResultDetailsMore.this, 0, 0);
		BitmapAjaxCallback.clearCache();
			finish();			
		}
	
	
	/**
	 * Asks whether replies should go to the email on record. Yes submits at once; No closes this
	 * dialog and opens the email-change popup.
	 */
	private void _ConfirmUpdateDialogue(){		
		AlertDialog.Builder alt = new AlertDialog.Builder(this);		
		alt.setTitle("UPDATE");
		alt.setMessage("Do you want to proceed with this email address("+Common.MYDEALER_EMAIL+") to get reply from dealer?");
		alt.setIcon(R.drawable.ic_launcher);
		alt.setPositiveButton("Yes", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_enquirySubmit();
			}
		});
		alt.setNegativeButton("No", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				_changeEmailaddress();				
			}
		});
		alt.show();		
	}
	
	/**
	 * Shows a title-less popup with an email field. Pressing send either marks the field with a
	 * red error or, when the input passes checkEmail, starts _updateemail and closes the popup.
	 */
	private void _changeEmailaddress(){
		final Dialog popup_Dialog = new Dialog(getDialogContext());
		popup_Dialog.getWindow();
		popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup_Dialog.setContentView(R.layout.change_email);
		final EditText email = (EditText) popup_Dialog.findViewById(R.id.newemail);		
		Button send = (Button)popup_Dialog.findViewById(R.id.emailbtn);

		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both conditions are re-tested inside so the message matches the cause: empty
				// input gets the "Enter your email address" error, and non-matching input gets the
				// "valid" error.
				if(email.getText().length() == 0 |
						!checkEmail(email.getText().toString())){
					String mail = email.getText().toString();
					email.requestFocus();
					if(email.getText().length() == 0){
						ssbuilder = _errorMessage("Enter your email address", ssbuilder);
						email.setError(ssbuilder);
					}else if(!checkEmail(mail)){ 
						ssbuilder = _errorMessage("Enter valid email address", ssbuilder);
						email.setError(ssbuilder);
					}
				}else{
					_updateemail(email.getText().toString());
					popup_Dialog.dismiss();
				}
			}
		});
		popup_Dialog.show();
	}
	
	/**
	 * Builds a new red-coloured span over the whole message for EditText.setError, and the caller
	 * stores the result in ssbuilder.
	 */
	private SpannableStringBuilder _errorMessage(String s, SpannableStringBuilder ssbuilder){
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder ssbuilder1 = new SpannableStringBuilder(s);
		ssbuilder1.setSpan(fgcspan, 0, s.length(), 0);
		return ssbuilder1;		
	}
	
	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();		
	}
	
	
	/**
	 * Sends the new email, together with the stored name, phone and saved password, to the
	 * registration update service on a worker thread. Only on the exact success reply does it
	 * update Common.MYDEALER_EMAIL and signal updatesuccessfull.
	 */
	private void _updateemail(final String update){		
		Common._Loading(getDialogContext());
		Thread updateemail = new Thread(new Runnable() {
									
			public void run() {
			Looper.prepare();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MyXMLHandler mxh = new MyXMLHandler();
			xr.setContentHandler(mxh);
			
			// The password is read from the private preferences. If none is stored the default ""
			// is sent.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String passwor = settings.getString("password", "");

			String strURL = "http://autotrade.example/iautotrade/service1.asmx/UpdateRegistration?DealerID="+ Common.MYDEALER_ID+"&Email="+ URLEncoder.encode(update, "UTF-8")
									+"&FirstName="+ URLEncoder.encode(Common.MYDEALER_NAME, "UTF-8")
									+"&LastName=%20"
									+"&CompanyName=%20"
									+"&Address1=%20"
									+"&Address2=%20"
									+"&City=%20"
									+"&ZipCode=%20"
									+"&Password="+URLEncoder.encode(passwor, "UTF-8")
									+"&phone=%20"
									+"&mobile="+ URLEncoder.encode(Common.MYDEALER_PHONE, "UTF-8") 
									+"&businesspermonth=%20";
									// Every field is already encoded or given as "%20", so this
									// only affects any raw spaces that remain.
									strURL = strURL.replace(" ", "%20");									
									URL url = new URL(strURL);
									xr.parse(new InputSource(url.openStream()));
									
							// Updates the in-memory email before signalling, so the enquiry that
							// _updated submits uses the new address.
							if (Common.insertsuccessfull.equals("Register Updation Successful")) {
								Common.MYDEALER_EMAIL = update;
								updatesuccessfull.sendEmptyMessage(0);

							} else {
								updatesfail.sendEmptyMessage(0);								
							}
			
		} catch (Exception e) {
			// Any exception, whether from parsing, the network or encoding, is reported as a
			// connection problem.
			noInternet.sendEmptyMessage(0);
		}
		}
	});
		updateemail.start();
		}
	/**
	 * Main-thread target for a successful email update. It closes the loading dialog and moves on
	 * to _updated.
	 */
	@SuppressLint("HandlerLeak")
	Handler updatesuccessfull = new Handler(){	
	 public void handleMessage(Message msg) {
			Common.prDialog.dismiss();
			_updated();
	 }
	};			
	/**
	 * Confirms the update. Its OK button clears the first-login flag and then submits the enquiry
	 * that was waiting, so the user does not have to press send again.
	 */
	private void _updated(){
String title = "Successfully updated", message = "Click ok to send your enquiry";
		
		float size = 1.0f;
		if(Common.isTablet){size =1.7f;alt.setTitle(Common.mydialog(title, 2.5f));alt.setMessage(Common.mydialog(message, size));}
					
		else{
			alt.setTitle(title);
			alt.setMessage(message);
		}
		alt.setButton(Common.mydialog("OK", size), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Common.isfirstTimeloggedin = false;
				_enquirySubmit();
			}
		});
		alt.show();
	}
	
	/**
	 * Shared by a failed details load and a failed email update. It only closes the loading dialog
	 * and shows a toast.
	 */
	private Handler noInternet = new Handler() {
		public void handleMessage(Message msg) {
			Common.prDialog.dismiss();
			Common.myToast("check internet connection", getApplicationContext(), Toast.LENGTH_LONG);
		}
	};

	/**
	 * Email-update failure dialog. It uses the same tablet sizing as the other result dialogs.
	 */
	Handler updatesfail = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Common.prDialog.dismiss();
			String title = "Failed", message = "Sorry email updation failed";
			
			float size = 1.0f;
			if(Common.isTablet){size =1.7f;alt.setTitle(Common.mydialog(title, 2.5f));alt.setMessage(Common.mydialog(message, size));}					
			else{
				alt.setTitle(title);
				alt.setMessage(message);
			}
			alt.setButton(Common.mydialog("OK", size), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alt.show();
		}
	};
/**
 * Pager adapter over Common.Imageurls. Each page is a fresh ImageView that AQuery loads
 * asynchronously, with a placeholder drawable while loading or on error.
 */
private class ImageAdapter extends PagerAdapter { Context context;
	    ImageAdapter(Context context){
	        this.context=context;
	    }
	    @Override
	    public int getCount() {
	        return Common.Imageurls.size();
	    }
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Each page object is the ImageView itself, so the two are compared by identity.
	        return view == ((ImageView) object);
	    }
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        ImageView imageView = new ImageView(context);
	        // Padding comes from the padding_large dimension, so it scales with screen density.
	        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
	        imageView.setPadding(padding, padding, padding, padding);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	        
	        AQuery aq = new AQuery(context);
    		// Absolute URLs are used as they are. Relative paths are rewritten to a full-size
    		// image path and numbered from 1.
    		String ImagePath = Common.Imageurls.get(position);
    		String URL;
    		if(ImagePath.contains("http"))
				URL = ImagePath;
			else{// thumbnail path turned into the full-size stock image path
				ImagePath = (ImagePath.toLowerCase().replace("thumbnaill", "stockimages"));
				// For example, position 0 with the path "thumbnaill/abc_" gives
				// ".../stockimages/abc_1.jpg". The path is lowercased first, so the replace also
				// matches mixed-case input.
				URL = "http://autotrade.example/"+ ImagePath + (position+1) +".jpg";
			}
           // Uses memCache and fileCache from the activity. The 0 is the target width passed to
           // AQuery, and no_image is its fallback image.
           aq.id(imageView).image(URL, memCache, fileCache, 0, R.drawable.no_image);	        
	        ((ViewPager) container).addView(imageView, 0);
	        return imageView;
	    }
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager) container).removeView((ImageView) object);
	    }
	} 
}
