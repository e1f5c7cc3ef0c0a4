/*
 * Screen for finding dealers, run inside a tab-group parent, that searches either by the device's
 * current position or by a dealer name, city or zip code the user picks. On create it asks the
 * network provider for position updates. The first fix, or the last known one, goes into
 * Common.LATITUDE and Common.LONGITUDE and is reverse-geocoded into Common.listGEOLOCATION and
 * three text views. Two segment buttons slide between the location panel (linear) and the search
 * panel (dealerlay), and btnclk tells onAnimationEnd which panel to hide. Both find buttons start
 * DealerList in the parent tab group, with either coordinates or the search text.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FindDealer extends Activity implements View.OnClickListener,Animation.AnimationListener{
	LinearLayout linear,dealerlay;
	Button currentbtn, dealerbtn;
	Dialog popup_Dialog = null;
	EditText dealertxt = null;
	TextView address,city,country;
	/**
	 * Last chosen panel: 0 for current location, 1 for dealer search; onAnimationEnd reads it to
	 * hide the other panel.
	 */
	int btnclk;
	TranslateAnimation animation;
	/**
	 * Values fetched by getData for the picked category, or null when the fetch found no rows; the
	 * item click listener also compares it by reference to tell the values popup from the category
	 * popup.
	 */
	String[] choice = null;
	Intent i=null;
	protected Context context;
	LocationManager mlocManager;
	String provider;
	 protected LocationManager locationManager;
	 protected LocationListener locationListener;
	 protected boolean gps_enabled,network_enabled;
	 @Override
	   public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.find_dealer);
	    linear=(LinearLayout) findViewById(R.id.linealay);
	    dealerlay=(LinearLayout) findViewById(R.id.dealerlay);
	    country=(TextView) findViewById(R.id.country);
	    city=(TextView) findViewById(R.id.city);
	    address=(TextView) findViewById(R.id.address);
	    Button find=(Button) findViewById(R.id.findbtn);
	    Button find1=(Button) findViewById(R.id.findbtn1);
	    currentbtn=(Button) findViewById(R.id.currentloc);
	    dealerbtn=(Button) findViewById(R.id.dealercz);
	    dealertxt=(EditText) findViewById(R.id.dealertxt);
	    dealertxt.setOnClickListener(this);
	    currentbtn.setOnClickListener(this);
	    dealerbtn.setOnClickListener(this);
	    find.setOnClickListener(this);
	    find1.setOnClickListener(this);
	    
	    // The location service is taken from the parent activity, so this screen expects to be
	    // started with a parent.
	    mlocManager = (LocationManager) getParent().getSystemService(Context.LOCATION_SERVICE);
	    locationListener = new MyLocationListener();
	    // Network updates with a 10 ms minimum interval and no minimum distance;
	    // MyLocationListener stops them after the first fix.
	    mlocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 10, 0, locationListener);
	    // A cached network fix, if there is one, fills the coordinates and address at once,
	    // without waiting for the listener.
	    Location mobileLocation=mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    if(mobileLocation !=null){
	    	Common.LATITUDE=mobileLocation.getLatitude(); 
	    	Common.LONGITUDE=mobileLocation.getLongitude();
	    	geoLocation();
	    }	    
	    // On tablets the text is enlarged to 25 (header 40), and the location panel gets a
	    // 250-pixel height below the dealer button with margins 10, 20, 10, 0.
	    if(Common.isTablet){
	    	TextView header=(TextView) findViewById(R.id.header);
	    	header.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,70));
	    	header.setTextSize(40f);
	    	currentbtn.setTextSize(25f);
	    	dealerbtn.setTextSize(25f);
	    	address.setTextSize(25f);
	    	city.setTextSize(25f);
	    	country.setTextSize(25f);
	    	find.setTextSize(25f);
	    	find1.setTextSize(25f);
	    	dealertxt.setTextSize(25f);
	    	((TextView) findViewById(R.id.currentlocview)).setTextSize(25f);;
	    	((TextView) findViewById(R.id.dealerview)).setTextSize(25f);;
	    	
	    	RelativeLayout.LayoutParams linearlayparams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 250));
	    	linearlayparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    	linearlayparams.addRule(RelativeLayout.BELOW, R.id.dealercz);
	    	linearlayparams.setMargins(10, 20, 10, 0);
	    	linear.setLayoutParams(linearlayparams);
	    	linear.setGravity(Gravity.CENTER);
	    	linear.setBackgroundColor(Color.WHITE);
	    	linear.setOrientation(LinearLayout.VERTICAL);
	    }
	    // Both panels get a white rounded background, which replaces the plain white set above for
	    // tablets.
	    linear.setBackgroundDrawable(Sd(Color.WHITE));
	    dealerlay.setBackgroundDrawable(Sd(Color.WHITE));
	    // Records this screen's title on the shared activity stack.
	    Common.StackActivity.add("FIND DEALERS");
	   }
	 @Override
	 protected void onDestroy() {
		 // no position came (onLocationChanged clears mlocManager): the updates end with the screen
		 if(mlocManager!=null)
			 mlocManager.removeUpdates(locationListener);
		 super.onDestroy();
	 }
	/**
	 * Returns a filled rounded rectangle in the given color; the eight values are an x and a y
	 * radius of 12 for each of the four corners.
	 */
	public ShapeDrawable Sd(int color){
		ShapeDrawable mDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 12,12, 12, 12, 12,12, 12, 12 },null,null));
		mDrawable.getPaint().setColor(color);
		return mDrawable;
	}
	@Override
	public void onClick(View v) {
		// The display width is the slide distance when the panels switch.
		Display display=getWindowManager().getDefaultDisplay();
		switch (v.getId()) {
		case R.id.currentloc:
			// Acts only while the search panel is visible, so tapping the already selected button
			// does nothing. The location panel is made visible first, then both slide right: the
			// search panel from 0 to +width and the location panel from -width to 0.
			if(dealerlay.getVisibility() == View.VISIBLE){
				btnclk=0;
				currentbtn.setBackgroundResource(R.drawable.findbtn_left_red);
				dealerbtn.setBackgroundResource(R.drawable.findbtn_right_blue);
				linear.setVisibility(View.VISIBLE);
				dealerlay.startAnimation(_settransTime(0,display.getWidth(),0,0));
				linear.startAnimation(_settransTime(-display.getWidth(),0,0,0));
			}
			break;
		case R.id.dealercz:
			// Mirror of the case above: the location panel slides out to the left while the search
			// panel comes in from the right.
			if(linear.getVisibility() == View.VISIBLE){
				btnclk=1;
				currentbtn.setBackgroundResource(R.drawable.findbtn_left_blue);
				dealerbtn.setBackgroundResource(R.drawable.findbtn_right_red);
				dealerlay.setVisibility(View.VISIBLE);
				linear.startAnimation(_settransTime(0,-display.getWidth(),0,0));
				dealerlay.startAnimation(_settransTime(display.getWidth(),0,0,0));
			}
			break;
		case R.id.findbtn:
			// A latitude of exactly 0.0 is taken to mean no position yet, so the search is
			// refused.
			if(Common.LATITUDE==0.0){
				if(Common.isTablet){
					Toast toast=Toast.makeText(getApplicationContext(),"Sorry! unable retrive your current location", Toast.LENGTH_SHORT);
					// On tablets the toast's own view is cast to a LinearLayout, and its first
					// child's text is enlarged to 28.
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setTextSize(28);
					toast.show();
				}
				else
					Toast.makeText(getApplicationContext(),"Sorry! unable retrive your current location",Toast.LENGTH_LONG).show();
			}
			else{
			// A location search passes the coordinates as strings and an empty search term;
			// DealerList starts as a child of the parent tab group under the id "finddealer".
			i = new Intent(getParent(), DealerList.class);
			i.putExtra("DealerId",Common.MYDEALER_ID);
			i.putExtra("latitude", Double.toString(Common.LATITUDE));
			i.putExtra("longitude", Double.toString(Common.LONGITUDE));
			i.putExtra("DealernameCityZipcode","");
			TabGroupActivity parentActivity = (TabGroupActivity)getParent();
			parentActivity.startChildActivity("finddealer", i);
			}
			break;
		case R.id.dealertxt:
			// The first popup lists the three search categories; picking one starts a fetch of
			// that category's values.
			final String[] DealerChoice = {"Dealer Name","City","Zip Code"};
			initiatePopupWindow(DealerChoice);
			break;
		case R.id.findbtn1:
			// A text search passes empty coordinates and the field's text; an empty field shows a
			// hint instead.
			if(dealertxt.getText().length()!=0){
				i = new Intent(getParent(), DealerList.class);
				i.putExtra("DealerId",Common.MYDEALER_ID);
				i.putExtra("latitude","");
				i.putExtra("longitude","");
				i.putExtra("DealernameCityZipcode",dealertxt.getText().toString());
				TabGroupActivity parentActivity1 = (TabGroupActivity)getParent();
				parentActivity1.startChildActivity("finddealer", i);
			}
			else{
				if(Common.isTablet){
					Toast toast=Toast.makeText(getApplicationContext(), "Please Select your choice and find", Toast.LENGTH_SHORT);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setTextSize(28);
					toast.show();
				}
				else{
					Toast.makeText(getApplicationContext(), "Please Select your choice and find", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onAnimationEnd(Animation anim) {
		// Runs once for each of the two slide animations, so the same panel is hidden twice per
		// switch.
		if(btnclk==0){
		dealerlay.setVisibility(View.GONE);
		}else if(btnclk==1)
			linear.setVisibility(View.GONE);
	}
	@Override
	public void onAnimationRepeat(Animation anim) {

	}
	@Override
	public void onAnimationStart(Animation anim) {

	}
	private Animation _settransTime(int fromx,int tox,int fromy,int toy) {
		// Each call replaces the animation field. The 500 ms slide does not keep its end position,
		// so the visibility set in onAnimationEnd decides the final layout.
		animation = new TranslateAnimation(fromx,tox,fromy,toy);
			animation.setDuration(500);
			animation.setFillAfter(false);
			animation.setAnimationListener(this);
		return animation;
	}
	/**
	 * Built while the activity is constructed on the main thread, so messages sent from the fetch
	 * thread are handled on the main looper, where the popup can be shown.
	 */
	Handler handlervalues = new Handler() {
		public void handleMessage(Message msg) {
			initiatePopupWindow(choice);
		};
	};
	/**
	 * Sent when the fetch found no Table elements.
	 */
	Handler handlernull = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(),
					"Sorry, no data available", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Both popups come from here: a titleless dialog with a single-choice list over the given
	 * strings, using a larger row layout on tablets.
	 */
	private void initiatePopupWindow(final String[] DealerChoice) {
		try {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			final ArrayAdapter adapter;
			popup_Dialog = new Dialog(getDialogContext());
			popup_Dialog.getWindow();
			popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popup_Dialog.setContentView(R.layout.listviewmaker);
			ListView list = (ListView) popup_Dialog
					.findViewById(android.R.id.list);
			RelativeLayout header=(RelativeLayout) popup_Dialog
				.findViewById(R.id.header);
			header.setVisibility(View.GONE);
			if(Common.isTablet){
				adapter = new ArrayAdapter<Object>(FindDealer.this,
						R.layout.textview_for_tablet, DealerChoice);

			}else{
				adapter = new ArrayAdapter<Object>(FindDealer.this,
						android.R.layout.simple_spinner_item, DealerChoice);
			}
			list.setAdapter(adapter);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			popup_Dialog.show();
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the fetched values are shown from choice itself; any other list is the three choices
					if (DealerChoice != choice) {
						// A category was picked, so its values are fetched in the background.
						_getValues((String) adapter.getItem(position));
					} else {
						// A fetched value was picked, so it fills the search field.
						dealertxt.setText("" + adapter.getItem(position));
					}
					popup_Dialog.dismiss();
				}
			});
		} catch (Exception e) {
			// If building the dialog fails, the error is only printed and no popup appears.
			e.printStackTrace();
		}
	}
	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = this;
		return context;
	}
	/**
	 * Runs getData on a new thread, calling Looper.prepare first so that thread has a looper.
	 */
	protected void _getValues(final String params) {
		Thread mythread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				getData(params);
			}
		});
		mythread.start();
	}

	/**
	 * Posts the dealer id and the picked category to the service, parses the reply as DOM and
	 * keeps one value per Table element. Example: "City" with three Table rows gives a
	 * three-element choice array of city values, which handlervalues then shows as a popup.
	 */
	protected void getData(final String strChoice) {
		XMLParser parser=new XMLParser();
		Hashtable<String,String> ht=new Hashtable<String,String>();
		String url="http://autotrade.example/dealerservice/service1.asmx/FetchDealernameCityZipcode";
		ht.put("DealerId",Common.MYDEALER_ID);
		ht.put("DealernameCityZipcode",strChoice);
		// Cleared first so that a failed or empty fetch cannot show the previous values again.
		choice=null;
		try {
			String xml=parser.getXmlFromUrl(url, ht);
			// creating new instance of DocumentBuilderFactory
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // Coalescing joins CDATA sections into the neighboring text nodes.
	        dbf.setCoalescing(true); 
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        InputSource is = new InputSource();
	         is.setCharacterStream(new StringReader(xml));
	           
	         Document doc = db.parse(is); 
	         NodeList nl = doc.getElementsByTagName("Table");
	         if(nl.getLength()>0){
	        	 choice=new String[nl.getLength()];
	        	 for(int i=0;i<nl.getLength();i++){
	        		 Element e = (Element) nl.item(i);
	        		 // Any other category string leaves the entry null; the category popup only
	        		 // ever supplies these three labels.
	        		 if(strChoice.equals("Dealer Name"))
	        			 choice[i]=parser.getValue(e, "companyname");
	        		 else
	        		if(strChoice.equals("City"))
	        			choice[i]=parser.getValue(e, "city");
	        		 else
	        		if(strChoice.equals("Zip Code"))
	        			choice[i]=parser.getValue(e, "zipcode");
	        	 }
	        	 
	         }
	         // The result goes back through the handlers because this code runs off the UI thread.
	         if(choice!=null){
	        	 handlervalues.sendEmptyMessage(0);
	         } else
	        	 handlernull.sendEmptyMessage(0);
		} catch (ParserConfigurationException e) {
			System.out.println("XML parse error: " + e.getMessage());	
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps only the first position update it receives.
	 */
	public class MyLocationListener implements LocationListener{
	    @Override
	    public void onLocationChanged(Location loc){
	    	Common.LATITUDE=loc.getLatitude(); 
	    	Common.LONGITUDE=loc.getLongitude();
	    	geoLocation();
	    	// Stops updates after the first fix and sets the manager to null, which tells
	    	// onDestroy there is nothing left to remove.
	    	mlocManager.removeUpdates(this);
	    	mlocManager=null;
	    	
	    }
	    
	    @Override
	    public void onProviderDisabled(String provider){
	    	// Fires for the provider this listener was registered with, which is the network
	    	// provider.
	    	if(Common.isTablet){
				Toast toast=Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setTextSize(28);
				toast.show();
			}
	    	else
	    		Toast.makeText(getApplicationContext(),"Gps Disabled", Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onProviderEnabled(String provider){
	    	Toast.makeText(getApplicationContext(),"Gps Enabled", Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onStatusChanged(String provider,int status,Bundle extras){
	    }
	}
	/**
	 * Reverse-geocodes the shared coordinates to at most one address, stores its first three
	 * address lines as address, city and country in Common.listGEOLOCATION, and shows them.
	 */
	private void geoLocation(){
		Geocoder geocoder = new Geocoder(getParent(),Locale.getDefault()); 
        try { 
            List<Address> list = geocoder.getFromLocation( 
                    Common.LATITUDE,Common.LONGITUDE, 1); 
            // the geocoder may find no address for this position
            if (list != null && !list.isEmpty()) {
        	Common.listGEOLOCATION.put("address", list.get(0).getAddressLine(0));
            Common.listGEOLOCATION.put("city", list.get(0).getAddressLine(1));
            Common.listGEOLOCATION.put("country", list.get(0).getAddressLine(2));
            address.setText(Common.listGEOLOCATION.get("address"));
            country.setText(Common.listGEOLOCATION.get("country"));
            city.setText(Common.listGEOLOCATION.get("city"));
            }
        } catch (IOException e) { 
            // On an I/O failure the error is only printed, and the fields and map keep their
            // earlier values.
            e.printStackTrace();                     
        }         
    }
}
