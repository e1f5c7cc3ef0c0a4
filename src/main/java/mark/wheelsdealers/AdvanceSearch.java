/*
 * Drives a car-search form with two modes: a field mode with pickers for body type, maker, model,
 * year range, colour and transmission plus price and kilometre ranges, and a chassis/stock mode
 * shown when the header is tapped. Each picker row opens a full-screen popup holding wheel pickers
 * whose selection is written back into the row's value label by updatestatus. Search turns the
 * labels into intent extras, with "ANY" sent as an empty string, checks the ranges and starts
 * ResultDetails. AdvanTask fills the shared picker lists in Common on first open and reloads the
 * model list when the maker changes.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The activity is its own click listener for the picker rows and its own checked-change listener
 * for the driven switch.
 */
public class AdvanceSearch extends Activity implements OnClickListener , OnCheckedChangeListener
{
	/**
	 * Tappable rows; each one opens a picker popup through onClick.
	 */
	RelativeLayout bodytype , maker , model , year , mileage , color , transmission;
	/**
	 * Labels holding the current picker choices. The Search handlers and the wheel initialisers
	 * both read them, and "ANY" means no filter.
	 */
	TextView val_bodytype , val_maker  , val_model , val_yearfrom , val_yearto  , val_color  , val_transmission ;
	/**
	 * Id of the row whose popup is open. updatestatus and the wheel listeners use it to tell which
	 * field the shared single wheel belongs to.
	 */
	private int wheelid ;
	Intent i;
	
	/**
	 * Set by updatestatus when a maker is picked, so the next AdvanTask loads that maker's models
	 * instead of the full lists. _getdataModel resets it.
	 */
	boolean isModel = false;
	AlphaAnimation alphaUp;
	/**
	 * Driving side sent with a field search, either "rhd" or "lhd", kept in step with the switch
	 * by onCheckedChanged.
	 */
	String driven = "rhd";
	String DealerID = "";
	/**
	 * Current calendar year as text. It is the top entry of both year lists and the value the "to"
	 * year snaps back to.
	 */
	String curyear;
	Button Search ,Search2;
    EditText milgfrom, milgto, pricefrom, priceto, chassis, stock;
    LinearLayout pencontentlay;
    /**
     * Panel that is currently expanded. ScaleAnimToShow sets it and ScaleAnimToHide clears it, and
     * hideThemAll reads it to decide whether to collapse.
     */
    View openLayout;
    ProgressDialog prDialog;
	
	 
    /**
     * True while a wheel is being dragged, so changedListener skips updates until
     * onScrollingFinished applies the final item.
     */
    private boolean wheelScrolled = false;

 	View chassisblur,makeblurrlayout;
 	AdvanTask advanTask;
 	 
 	/**
 	 * Set whenever any wheel finishes scrolling. The maker popup's close handler reads it to
 	 * cancel a running load before starting a new one.
 	 */
 	boolean makerchanged=false;
 	WheelView wheel = null;
 	WheelView wheel2 = null;
	/**
	 * Models of the chosen maker. Only AdvanTask.onPostExecute replaces it, and initmodel and
	 * updatestatus index into it.
	 */
	private ArrayList<String> modelList =new ArrayList<String>();

	private DisplayMetrics metrics;

	/**
	 * Wires every view, registers the search handlers, reads DealerId from the launching intent,
	 * and starts the list load if the shared lists are not built yet. On tablets it resizes the
	 * rows and text.
	 */
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advance_search);
		
		pencontentlay= (LinearLayout) findViewById(R.id.pencontentlay);

		 final RelativeLayout openviewchassis = (RelativeLayout) findViewById(R.id.title);
		// Touching the header toggles the chassis/stock panel. Returning false leaves the touch
		// event unconsumed.
		openviewchassis.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				   hideOthers(v);
				   return false;
			}});
		 
		makeblurrlayout = findViewById(R.id.makeblurrlayout);
		 
		 chassisblur= findViewById(R.id.chassisblurr);
		 // The dim overlay shown over the field rows while the panel is open. Tapping it runs the
		 // same toggle as the header, which collapses the panel.
		 chassisblur.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				hideOthers(openviewchassis);
				
			}});
		 
		bodytype = (RelativeLayout) findViewById(R.id.bodyclick);
		bodytype.setOnClickListener(this);
		
		maker =(RelativeLayout) findViewById(R.id.makerclick);
		maker.setOnClickListener(this);
		
		model=(RelativeLayout) findViewById(R.id.modelclick);
		model.setOnClickListener(this);
		
		year=(RelativeLayout) findViewById(R.id.yearclick);
		year.setOnClickListener(this);
		
		mileage =(RelativeLayout) findViewById(R.id.mileageclick);
		mileage.setOnClickListener(this);
		
		pricefrom =(EditText) findViewById(R.id.val_price_from);
		priceto =(EditText) findViewById(R.id.val_price_to);
		
		color =(RelativeLayout) findViewById(R.id.colorclick);
		color.setOnClickListener(this);
		
		
		transmission=(RelativeLayout) findViewById(R.id.transmissionclick);
		transmission.setOnClickListener(this);
		
		val_bodytype =(TextView) findViewById(R.id.val_bodytype);
		val_maker=(TextView) findViewById(R.id.val_maker);
		val_model=(TextView) findViewById(R.id.val_model);
		val_yearfrom=(TextView) findViewById(R.id.val_yearfrom);
		val_yearto=(TextView) findViewById(R.id.val_yearto);
		milgfrom=(EditText) findViewById(R.id.val_kilometer_from);
		milgto=(EditText) findViewById(R.id.val_kilometer_to);
		
		chassis=(EditText) findViewById(R.id.val_chassis);
		stock =(EditText) findViewById(R.id.val_stockno);
		val_color=(TextView) findViewById(R.id.val_color);
		val_transmission=(TextView) findViewById(R.id.val_transmission);

		// curyear must be set before AdvanTask runs, because _getdata builds the year lists down
		// from it.
		Calendar calendar = Calendar.getInstance();  
		curyear = Integer.toString(calendar.get(Calendar.YEAR));  
		
		// The switch's checked state maps to the driven value through onCheckedChanged.
		MySwitch drivenSwitch = (MySwitch) findViewById(R.id.switch2);
		drivenSwitch.setOnCheckedChangeListener(this);
		
		
		Search = (Button) findViewById(R.id.search);
		// A fresh intent is built on each tap, so extras from an earlier search do not carry over.
		Search.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				i = new Intent(AdvanceSearch.this, ResultDetails.class);
				
				// An open chassis/stock panel means a lookup by those numbers only. Every other
				// filter is sent empty, and at least one of the two numbers is required.
				if (pencontentlay.getVisibility()==View.VISIBLE) {
					  
					 if(chassis.getText().length()==0&&stock.getText().length()==0)
						 {
						 
						 myToast("Please type Chassis number or Stock number"); 
						 
						 }else {
					 
				      
				      // Every key the results screen reads is set, even when empty, so both modes
				      // send the same set of extras.
				      i.putExtra("chassisno", chassis.getText().toString());
					  i.putExtra("stockno", stock.getText().toString());
				        i.putExtra("bodytype", "");
					  	i.putExtra("model", "");
				      	i.putExtra("maker", "");
					   	i.putExtra("yearfrom", "");
					    i.putExtra("yearto", "");
				    	i.putExtra("color", "");
	  				    i.putExtra("transmission", "");
				        i.putExtra("driven", "");
				        i.putExtra("inten", "advancesaerch");
                        i.putExtra("DealerId", DealerID);
                        
                        i.putExtra("pricefrom", "");
 					    i.putExtra("priceto", "");
 					    i.putExtra("mileagefrom", "");
 					    i.putExtra("mileageto", "");
					  startActivity(i);
					 
					 }
					 
				

				}else {
				
	
				// Each label's "ANY" becomes an empty string, while a real choice is passed as the
				// label text.
				if (val_bodytype.getText().toString().equals("ANY"))
				{
				i.putExtra("bodytype", "");
				}
				else
				{
				i.putExtra("bodytype", val_bodytype.getText());
				}
				if (val_maker.getText().toString().equals("ANY"))
				{
				i.putExtra("maker", "");
				}
				else
				{
				i.putExtra("maker", val_maker.getText());
				}

				if (val_model.getText().toString().equals("ANY"))
				{
				i.putExtra("model", "");
				}
				else
				{
				i.putExtra("model", val_model.getText());
				}

				if (val_yearfrom.getText().toString().equals("ANY"))
				{
				i.putExtra("yearfrom", "");
				}
				else
				{
				i.putExtra("yearfrom", val_yearfrom.getText().toString());
				}

				if (val_yearto.getText().toString().equals("ANY"))
				{
				i.putExtra("yearto", "");
				}
				else
				{
				i.putExtra("yearto", val_yearto.getText().toString());
				}

				if (val_color.getText().toString().equals("ANY"))
				{
				i.putExtra("color", "");
				}
				else
				{
				i.putExtra("color", val_color.getText());
				}

				if (val_transmission.getText().toString().equals("ANY"))
				{
				i.putExtra("transmission", "");
				}
				else
				{
				i.putExtra("transmission", val_transmission.getText());
				}
				// Driven is sent only in field mode; chassis mode sends it empty.
				i.putExtra("driven", driven);
				i.putExtra("inten", "advancesaerch");
				i.putExtra("DealerId", DealerID);
				
				i.putExtra("chassisno", "");
				
				i.putExtra("stockno","");
				
				  // The range check runs only when both bounds are filled, so a single bound
				  // passes unchecked. Equal bounds are accepted. Each bound must parse as a whole
				  // number (the fields take digits only), of any length.
				  if(pricefrom.getText().toString().length()>0&&priceto.getText().toString().length()>0)
				     {
				       // BigInteger compares digit strings of any length. For example, from "500"
				       // and to "300" compare as greater than zero, so a toast is shown and no
				       // search starts. A bad price range stops the search before the kilometre
				       // range is looked at.
				       if(new BigInteger(pricefrom.getText().toString()).compareTo(new BigInteger(priceto.getText().toString()))>0)
					   {
				       
				    	   myToast("Price to should be greater than Price from ");   
				    	
					   }else
					   {
						   // With a valid price range, a kilometre range is checked only when both
						   // of its bounds are filled, just as for price.
						   if(milgfrom.getText().length()>0&&milgto.getText().length()>0)
					        {
					    	 if(new BigInteger(milgfrom.getText().toString()).compareTo(new BigInteger(milgto.getText().toString()))>0)
					    	   {
					    	    
					    		 myToast("Kilometer to should be greater than kilometer from ");
					    	  
					    	   }else
					    	   {
					    		    i.putExtra("pricefrom", pricefrom.getText().toString());
									i.putExtra("priceto", priceto.getText().toString());
									i.putExtra("mileagefrom", milgfrom.getText().toString());
									i.putExtra("mileageto", milgto.getText().toString());
									startActivity(i);
					    	   }
					        
					        }else{
					        	   
					        	i.putExtra("pricefrom", pricefrom.getText().toString());
								i.putExtra("priceto", priceto.getText().toString());
								i.putExtra("mileagefrom", milgfrom.getText().toString());
								i.putExtra("mileageto", milgto.getText().toString());
								startActivity(i);
					        }
					   }
				     }else{
				    	 
				    	 // No complete price range, so only the kilometre pair is checked. The
				    	 // price fields are still sent as typed, which may be one bound or empty.
				    	 if(milgfrom.getText().length()>0&&milgto.getText().length()>0)
				          {
				    	   if(new BigInteger(milgfrom.getText().toString()).compareTo(new BigInteger(milgto.getText().toString()))>0)
				    	    {

				    		 myToast("Kilometer to should be greater than kilometer from ");
				    		 
				    	    }else{
				    
				    					    i.putExtra("pricefrom", pricefrom.getText().toString());
											i.putExtra("priceto", priceto.getText().toString());
											i.putExtra("mileagefrom", milgfrom.getText().toString());
											i.putExtra("mileageto", milgto.getText().toString());
											startActivity(i);
				    	      
				    		    }  
				          
				         }else
				         {
				        	
								i.putExtra("pricefrom", pricefrom.getText().toString());
								i.putExtra("priceto", priceto.getText().toString());
								i.putExtra("mileagefrom", milgfrom.getText().toString());
								i.putExtra("mileageto", milgto.getText().toString());
								startActivity(i);
				     	
				    	}
				    	}
				  

				}
			}
		});
		
		Search2 = (Button) findViewById(R.id.search2);
		// Second search button with the same handling as Search, step for step, including the
		// chassis-mode check and the range checks.
		Search2.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				i = new Intent(AdvanceSearch.this, ResultDetails.class);
				
				if (pencontentlay.getVisibility()==View.VISIBLE) {
					  
					 if(chassis.getText().length()==0&&stock.getText().length()==0)
						 {
						 myToast("Please type Chassis number or Stock number"); 
						 
						 }else {
					 
				      
						
				      i.putExtra("chassisno", chassis.getText().toString());
					  i.putExtra("stockno", stock.getText().toString());
				        i.putExtra("bodytype", "");
					  	i.putExtra("model", "");
				      	i.putExtra("maker", "");
					   	i.putExtra("yearfrom", "");
					    i.putExtra("yearto", "");
				    	i.putExtra("color", "");
	  				    i.putExtra("transmission", "");
				        i.putExtra("driven", "");
				        i.putExtra("inten", "advancesaerch");
                        i.putExtra("DealerId", DealerID);
                        
                        i.putExtra("pricefrom", "");
 					    i.putExtra("priceto", "");
 					    i.putExtra("mileagefrom", "");
 					    i.putExtra("mileageto", "");
					  startActivity(i);
					 
					 }
					 
				

				}else {
				
	
				if (val_bodytype.getText().toString().equals("ANY"))
				{
				i.putExtra("bodytype", "");
				}
				else
				{
				i.putExtra("bodytype", val_bodytype.getText());
				}
				if (val_maker.getText().toString().equals("ANY"))
				{
				i.putExtra("maker", "");
				}
				else
				{
				i.putExtra("maker", val_maker.getText());
				}

				if (val_model.getText().toString().equals("ANY"))
				{
				i.putExtra("model", "");
				}
				else
				{
				i.putExtra("model", val_model.getText());
				}

				if (val_yearfrom.getText().toString().equals("ANY"))
				{
				i.putExtra("yearfrom", "");
				}
				else
				{
				i.putExtra("yearfrom", val_yearfrom.getText().toString());
				}

				if (val_yearto.getText().toString().equals("ANY"))
				{
				i.putExtra("yearto", "");
				}
				else
				{
				i.putExtra("yearto", val_yearto.getText().toString());
				}

				if (val_color.getText().toString().equals("ANY"))
				{
				i.putExtra("color", "");
				}
				else
				{
				i.putExtra("color", val_color.getText());
				}

				if (val_transmission.getText().toString().equals("ANY"))
				{
				i.putExtra("transmission", "");
				}
				else
				{
				i.putExtra("transmission", val_transmission.getText());
				}
				i.putExtra("driven", driven);
				i.putExtra("inten", "advancesaerch");
				i.putExtra("DealerId", DealerID);
				
				i.putExtra("chassisno", "");
				
				i.putExtra("stockno","");
				
				  if(pricefrom.getText().toString().length()>0&&priceto.getText().toString().length()>0)
				     {
				       if(new BigInteger(pricefrom.getText().toString()).compareTo(new BigInteger(priceto.getText().toString()))>0)
					   {
				       
				    	   myToast("Price to should be greater than Price from ");   
				    	
					   }else
					   {
						   if(milgfrom.getText().length()>0&&milgto.getText().length()>0)
					        {
					    	 if(new BigInteger(milgfrom.getText().toString()).compareTo(new BigInteger(milgto.getText().toString()))>0)
					    	   {
					    	    
					    		 myToast("Kilometer to should be greater than kilometer from ");
					    	  
					    	   }else
					    	   {
					    		    i.putExtra("pricefrom", pricefrom.getText().toString());
									i.putExtra("priceto", priceto.getText().toString());
									i.putExtra("mileagefrom", milgfrom.getText().toString());
									i.putExtra("mileageto", milgto.getText().toString());
									startActivity(i);
					    	   }
					        
					        }else{
					        	   
					        	i.putExtra("pricefrom", pricefrom.getText().toString());
								i.putExtra("priceto", priceto.getText().toString());
								i.putExtra("mileagefrom", milgfrom.getText().toString());
								i.putExtra("mileageto", milgto.getText().toString());
								startActivity(i);
					        }
					   }
				     }else{
				    	 if(milgfrom.getText().length()>0&&milgto.getText().length()>0)
				          {
				    	   if(new BigInteger(milgfrom.getText().toString()).compareTo(new BigInteger(milgto.getText().toString()))>0)
				    	    {

				    		 myToast("Kilometer to should be greater than kilometer from ");
				    		 
				    	    }else{

								i.putExtra("pricefrom", pricefrom.getText().toString());
								i.putExtra("priceto", priceto.getText().toString());
								i.putExtra("mileagefrom", milgfrom.getText().toString());
								i.putExtra("mileageto", milgto.getText().toString());
								startActivity(i);
				    	      
				    		    }  
				          
				         }else
				         {

								i.putExtra("pricefrom", pricefrom.getText().toString());
								i.putExtra("priceto", priceto.getText().toString());
								i.putExtra("mileagefrom", milgfrom.getText().toString());
								i.putExtra("mileageto", milgto.getText().toString());
								startActivity(i);
				     	
				    	}
				    	}
				  

				}
			}
		});
		
		// Screen metrics are kept for MainAdapter, whose slide-in animation starts one screen
		// height down.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
	
		 // The intent field is reused here for the launching intent, and DealerId is read from it
		 // before AdvanTask sends it to the service.
		 i = getIntent();
		 DealerID = i.getStringExtra("DealerId");
		
		// The picker lists live statically in Common and are built only the first time this screen
		// opens, or again after a load that failed (it leaves the maker set empty). Later opens
		// reuse them without a network round trip. The loading dialog is shown before the task
		// starts and is closed in onPostExecute.
		if(Common.advmakerlist==null||Common.advmakerlist.isEmpty()){
				 // The progress dialog is shown before the lists are reset and the task started.
				 // onPostExecute dismisses it.
				 _Loading();
		            Common.advmakerlist = new TreeSet<String>();
					Common.advbodyTypelist= new ArrayList<String>();
					Common.advcolorList= new ArrayList<String>();
					
					Common.advtransmissionList= new ArrayList<String>();
					
					Common.advyear_fromList= new ArrayList<String>();
					Common.advyear_toList= new ArrayList<String>();
						
					 advanTask = new AdvanTask();
					 advanTask.execute();
			}
		
		
		
		// The switch starts checked, which matches the "rhd" default of driven.
		drivenSwitch.setChecked(true);
	
		// On tablets the integer sizes here are pixels: the header is 60 high and each row is 120.
		// setTextSize takes scaled-pixel units.
		if(Common.isTablet)
    	{
    	    RelativeLayout drivenclick =(RelativeLayout) findViewById(R.id.drivenclick);
    	    RelativeLayout price =(RelativeLayout) findViewById(R.id.priceclick);
    		RelativeLayout chasislay =(RelativeLayout) findViewById(R.id.chasislay);
    		RelativeLayout stocklay =(RelativeLayout) findViewById(R.id.stocklay);
  	  
    		
    		RelativeLayout.LayoutParams	paramsheader =  new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 60);
    		RelativeLayout.LayoutParams	paramsadvnbtn =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		LayoutParams	paramslay =  new LayoutParams(LayoutParams.FILL_PARENT, 120);
    		RelativeLayout.LayoutParams	paramswitch =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		RelativeLayout.LayoutParams	paramprice_from =  new RelativeLayout.LayoutParams(180, LayoutParams.WRAP_CONTENT);
    		RelativeLayout.LayoutParams	paramprice_to =  new RelativeLayout.LayoutParams(180, LayoutParams.WRAP_CONTENT);
    		
    		RelativeLayout.LayoutParams	parammilg_from =  new RelativeLayout.LayoutParams(180, LayoutParams.WRAP_CONTENT);
    		RelativeLayout.LayoutParams	parammilg_to =  new RelativeLayout.LayoutParams(180, LayoutParams.WRAP_CONTENT);
    		RelativeLayout.LayoutParams	parm_chassis_stock_txt =  new RelativeLayout.LayoutParams(350, LayoutParams.WRAP_CONTENT);
    		 
    
    		
    		paramsadvnbtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
    		paramsadvnbtn.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
    		paramswitch.addRule(RelativeLayout.RIGHT_OF, R.id.v8);
    		paramprice_from.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
    		parammilg_from.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
    		parm_chassis_stock_txt.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
    		paramprice_to.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
    		paramprice_to.addRule(RelativeLayout.RIGHT_OF, R.id.val_price_from);
    		parammilg_to.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
    		parammilg_to.addRule(RelativeLayout.RIGHT_OF, R.id.val_kilometer_from);
    		paramsadvnbtn.setMargins(0, 0, 10, 0);
    		paramswitch.setMargins(0, 40, 0, 0);
    		
    	
    		openviewchassis.setLayoutParams(paramsheader);
    		Search.setLayoutParams(paramsadvnbtn);
    		drivenSwitch.setLayoutParams(paramswitch);
    		pricefrom.setLayoutParams(paramprice_from);
    		priceto.setLayoutParams(paramprice_to);
    		milgfrom.setLayoutParams(parammilg_from);
    		milgto.setLayoutParams(parammilg_to);
    		chassis.setLayoutParams(parm_chassis_stock_txt);
    		stock.setLayoutParams(parm_chassis_stock_txt);
    		bodytype.setLayoutParams(paramslay);
    		maker.setLayoutParams(paramslay);
    		model.setLayoutParams(paramslay);
    		year.setLayoutParams(paramslay);
    		mileage.setLayoutParams(paramslay);
    		price.setLayoutParams(paramslay);
    		color.setLayoutParams(paramslay);
    		transmission.setLayoutParams(paramslay);
    		drivenclick.setLayoutParams(paramslay);
    		chasislay.setLayoutParams(paramslay);
    		stocklay.setLayoutParams(paramslay);

    	
    		((TextView) findViewById(R.id.titleview)).setTextSize(40);
    		Search.setTextSize(30);
    		((TextView) findViewById(R.id.view_bodytype)).setTextSize(35);
    		((TextView) findViewById(R.id.view_maker)).setTextSize(35);
    		((TextView) findViewById(R.id.view_model)).setTextSize(35);
    		((TextView) findViewById(R.id.view_year)).setTextSize(35);
    		((TextView) findViewById(R.id.view_kilometer)).setTextSize(35);
    		((TextView) findViewById(R.id.view_price)).setTextSize(35);
    		((TextView) findViewById(R.id.view_color)).setTextSize(35);
    		((TextView) findViewById(R.id.view_trans)).setTextSize(35);
    		((TextView) findViewById(R.id.view_driven)).setTextSize(35);
    		((TextView) findViewById(R.id.view_chassis)).setTextSize(35);
    		((TextView) findViewById(R.id.view_stockno)).setTextSize(35);
    		((TextView) findViewById(R.id.titlt)).setTextSize(35);
    	
      		val_bodytype.setTextSize(35);
      		val_maker.setTextSize(35);
      		val_model.setTextSize(35);
      		val_yearfrom.setTextSize(35);
      		val_yearto.setTextSize(35);
      		milgfrom.setTextSize(35);
      		milgto.setTextSize(35);
      		pricefrom.setTextSize(35);
      		priceto.setTextSize(35);
      		val_color.setTextSize(35);
      		val_transmission.setTextSize(35);
    	
      		chassis.setTextSize(35);
      		stock.setTextSize(35);
    	}

		// Records this screen's title on the shared activity stack each time the activity is
		// created.
		Common.StackActivity.add("ADVANCED SEARCH");
	}
	
	
	/**
	 * Any picker row opens its popup, except the model row, which needs a maker chosen first
	 * because the model list comes from the maker.
	 */
	public void onClick(View v)
	{
		
		if(v.getId()==R.id.modelclick&&val_maker.getText().equals("ANY"))
			myToast("Please choose Maker");
		else
		initiatePopupWindow(v.getId());
		
	}
	
	  PopupWindow popupWindow;
	    /**
	     * Inflates the popup layout and fills the needed wheels from the shared lists. The year
	     * row uses two wheels and hides the single picker; every other row hides the year pair.
	     * Any exception during setup is printed and the popup is not shown.
	     */
	    private void initiatePopupWindow(final int id) {
	        try {
	        	// Saved before any wheel exists, because the wheel listeners and updatestatus read
	        	// it to route the selection.
	        	wheelid = id;
	            LayoutInflater inflater = (LayoutInflater) AdvanceSearch.this
	                    .getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	            //Inflate the view from a predefined XML layout
	            View layout = inflater.inflate(R.layout.screen_popup,
	                    null);
	            
	            // Full-size and focusable, so the popup takes touches until it is dismissed.
	            popupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
	            
	            // The background behind the popup is dimmed, and every close path sets it back to
	            // transparent.
	            makeblurrlayout.setBackgroundColor(Color.parseColor("#D8000000"));
	            if (id==R.id.yearclick){
	            wheel = (WheelView) layout.findViewById(R.id.yearvalue_from);
	             wheel2 = (WheelView) layout.findViewById(R.id.yearvalue_to);
	            ((LinearLayout) layout.findViewById(R.id.picker)).setVisibility(View.GONE);
	        }else{
	        wheel = (WheelView) layout.findViewById(R.id.pickervalue);
		    ((LinearLayout) layout.findViewById(R.id.yearpicker)).setVisibility(View.GONE);
	        }
	       
	            // Each initialiser sets the wheel's items and starting position from the list that
	            // backs that row.
	            if(id==R.id.bodyclick)initbodytype(wheel);
	            else if(id==R.id.makerclick)initmaker(wheel);
    			else if(id==R.id.modelclick)initmodel(wheel);
    			else if(id==R.id.yearclick){inityearfrom(wheel);inityearto(wheel2);}
	            else if(id==R.id.colorclick)initcolor(wheel);
    			else if(id==R.id.transmissionclick)inittransmission(wheel);
   			
	            
	            // Tapping the popup's own element closes it without picking an item. For the maker
	            // row it still restarts the load, so the model list follows whatever maker the
	            // wheel left in val_maker.
	            RelativeLayout popupgo = (RelativeLayout) layout.findViewById(R.id.popup_element);
	            popupgo.setOnClickListener(new OnClickListener()
	            {
				
					public void onClick(View v) {
						
						if (id==R.id.makerclick){
							// A load that is still running is cancelled only after a scroll has
							// finished. A cancelled AsyncTask never reaches onPostExecute, so its
							// models are never copied into modelList.
							if(makerchanged) if(advanTask!=null)if(advanTask.getStatus() == AsyncTask.Status.RUNNING) advanTask.cancel(true);
							makerchanged=false;
							
							advanTask = new AdvanTask();
						    advanTask.execute();
						    // Any earlier model choice belonged to the old maker, so it is reset.
						    val_model.setText("ANY");
						    
						}
						
						makeblurrlayout.setBackgroundColor(Color.TRANSPARENT);
						
						popupWindow.dismiss();
						
					}
	            	
	            });
	            // Anchored under the body-type row with a small offset. Because the popup fills
	            // the parent, the anchor mostly sets its origin.
	            popupWindow.showAsDropDown(bodytype, 20, -5); 
	            

	          
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    
	    String[] valuesArr;
	    /**
	     * Makers come from a TreeSet, so the wheel shows them in natural String order, with "ANY"
	     * taking its sorted place rather than being forced first.
	     */
	    private void initmaker(WheelView picker) {
	 		valuesArr = new String[Common.advmakerlist.size()];
	 		
	 		 valuesArr = Common.advmakerlist.toArray(new String[0]);
	 		
	 		ArrayWheelAdapter<String> adapter =
	        new ArrayWheelAdapter<String>(this, valuesArr);
	        
	    	WheelView wheel = picker;
	    	
	        if(Common.isTablet) adapter.setItemResource(R.layout.wheel_text_item_for_tab);
	    	else adapter.setItemResource(R.layout.wheel_text_item);
	        
	        adapter.setItemTextResource(R.id.text);
	        wheel.setViewAdapter(adapter);
	        wheel.setVisibleItems(6);
	        // headSet(x).size() counts the entries that sort before x, which is x's index in the
	        // sorted array. For example, with {"ANY","K","T"} and label "T", headSet holds "ANY"
	        // and "K", so the wheel opens on index 2.
	        wheel.setCurrentItem(Common.advmakerlist.headSet(val_maker.getText().toString()).size());
	        wheel.setFocusable(true);
	       
	        wheel.addChangingListener(changedListener);
	        wheel.addScrollingListener(scrolledListener);
	        wheel.addClickingListener(clickedListener);
	        
		 }
	
	 /**
	  * Fills the wheel with body types and opens it on the current label's position in the list.
	  */
	 private void initbodytype(WheelView picker)
		 {
     		valuesArr = new String[Common.advbodyTypelist.size()];
     		
     		 valuesArr = Common.advbodyTypelist.toArray(new String[0]);
     		
     		ArrayWheelAdapter<String> adapter =
            new ArrayWheelAdapter<String>(this, valuesArr);
            
        	WheelView wheel = picker;
        	if(Common.isTablet) adapter.setItemResource(R.layout.wheel_text_item_for_tab);
        	else adapter.setItemResource(R.layout.wheel_text_item);
        	adapter.setItemTextResource(R.id.text);
            wheel.setViewAdapter(adapter);
            wheel.setVisibleItems(6);
            // indexOf gives the label's position in the same list the adapter shows, so the wheel
            // opens on the current choice.
            wheel.setCurrentItem(Common.advbodyTypelist.indexOf(val_bodytype.getText().toString()));
            
            wheel.addChangingListener(changedListener);
	        wheel.addScrollingListener(scrolledListener);
	        wheel.addClickingListener(clickedListener);
	     
		 }

	 /**
	  * Reads modelList, which holds the models of the maker last loaded by AdvanTask.
	  */
	 private void initmodel(WheelView picker)
	 {
	      valuesArr = new String[modelList.size()];
	 		 valuesArr =modelList.toArray(new String[0]);
	 		 ArrayWheelAdapter<String> adapter =
	     new ArrayWheelAdapter<String>(this, valuesArr);
	     
	 	    WheelView wheel = picker;
	 	    if(Common.isTablet) adapter.setItemResource(R.layout.wheel_text_item_for_tab);
     	        else adapter.setItemResource(R.layout.wheel_text_item);
	 	    adapter.setItemTextResource(R.id.text);
	     wheel.setViewAdapter(adapter);
	     wheel.setVisibleItems(6);
	     // If the label text is not in modelList, indexOf returns -1.
	     wheel.setCurrentItem(modelList.indexOf(val_model.getText().toString()));
	     
	     wheel.addChangingListener(changedListener);
	     wheel.addScrollingListener(scrolledListener);
	     wheel.addClickingListener(clickedListener);
	 }
	 
	 /**
	  * The year wheels show ten rows rather than six because each year list holds "ANY" plus every
	  * year from curyear down to 1980.
	  */
	 private void inityearfrom(WheelView picker)
	 {
	      valuesArr = new String[Common.advyear_fromList.size()];
	 		
	 		 valuesArr =Common.advyear_fromList.toArray(new String[0]);
	 		
	 		ArrayWheelAdapter<String> adapter =
	     new ArrayWheelAdapter<String>(this, valuesArr);
	     
	  	     WheelView wheel = picker;
	  	    if(Common.isTablet) adapter.setItemResource(R.layout.wheel_text_item_for_tab);
	  	    else adapter.setItemResource(R.layout.wheel_text_item);
	  	    adapter.setItemTextResource(R.id.text);
	     wheel.setViewAdapter(adapter);
	     // Ten rows fit more of the long year range on screen.
	     wheel.setVisibleItems(10);
	     wheel.setCurrentItem(Common.advyear_fromList.indexOf(val_yearfrom.getText().toString()));
	     
	     wheel.addChangingListener(changedListener);
	     wheel.addScrollingListener(scrolledListener);
	     wheel.addClickingListener(clickedListener);
	
	 }
	 
	 /**
	  * Same as inityearfrom but for the upper bound. Both year lists have the same entries, so one
	  * index means the same year on either wheel.
	  */
	 private void inityearto(WheelView picker)
	 {
	      valuesArr = new String[Common.advyear_toList.size()];
	 		 valuesArr =Common.advyear_toList.toArray(new String[0]);
	 		
	 		ArrayWheelAdapter<String> adapter =
	     new ArrayWheelAdapter<String>(this, valuesArr);
	     
	  	    WheelView wheel = picker;
	  	    if(Common.isTablet) adapter.setItemResource(R.layout.wheel_text_item_for_tab);
	        else adapter.setItemResource(R.layout.wheel_text_item);
	  	    adapter.setItemTextResource(R.id.text);
	     wheel.setViewAdapter(adapter);
	     wheel.setVisibleItems(10);
	     wheel.setCurrentItem(Common.advyear_toList.indexOf(val_yearto.getText().toString()));
	     
	     wheel.addChangingListener(changedListener);
	     wheel.addScrollingListener(scrolledListener);
	     wheel.addClickingListener(clickedListener);
	 
	 }
	 /**
	  * Colours come from the service's Table1 rows, with "ANY" first.
	  */
	 private void initcolor(WheelView picker)
	 {
      valuesArr = new String[Common.advcolorList.size()];
 		 valuesArr =Common.advcolorList.toArray(new String[0]);
 		
 		ArrayWheelAdapter<String> adapter =
     new ArrayWheelAdapter<String>(this, valuesArr);
     
 	    WheelView wheel = picker;
 	    if(Common.isTablet)adapter.setItemResource(R.layout.wheel_text_item_for_tab);
	    else adapter.setItemResource(R.layout.wheel_text_item);
 	    adapter.setItemTextResource(R.id.text);
     wheel.setViewAdapter(adapter);
     wheel.setVisibleItems(6);
     wheel.setCurrentItem(Common.advcolorList.indexOf(val_color.getText().toString()));
     
     wheel.addChangingListener(changedListener);
     wheel.addScrollingListener(scrolledListener);
     wheel.addClickingListener(clickedListener);
	 }
 
	 /**
	  * Transmissions come from the service's Table2 rows, with "ANY" first.
	  */
	 private void inittransmission(WheelView picker)
	 {
	      valuesArr = new String[Common.advtransmissionList.size()];
	 		 valuesArr =Common.advtransmissionList.toArray(new String[0]);
	 		
	 		ArrayWheelAdapter<String> adapter =
	     new ArrayWheelAdapter<String>(this, valuesArr);
	     
	  	    WheelView wheel = picker;
	  	    if(Common.isTablet)adapter.setItemResource(R.layout.wheel_text_item_for_tab);
	  	    else adapter.setItemResource(R.layout.wheel_text_item);
	  	    adapter.setItemTextResource(R.id.text);
	     wheel.setViewAdapter(adapter);
	     wheel.setVisibleItems(6);
	     wheel.setCurrentItem(Common.advtransmissionList.indexOf(val_transmission.getText().toString()));
	     
	     wheel.addChangingListener(changedListener);
	     wheel.addScrollingListener(scrolledListener);
	     wheel.addClickingListener(clickedListener);
	 }
	 

	/**
	 * Applies position changes at once only while no drag is in progress. Changes during a drag
	 * are left for onScrollingFinished.
	 */
	private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                updatestatus(wheel.getId(),wheel.getCurrentItem());
            }
        }
    };
    
    /**
     * Index at which the last scroll ended, shared by all wheels. It is compared with the next
     * scroll's end to spot a scroll that comes back to the same item.
     */
    int onCurrent_state;
    /**
     * Wheel scrolled listener
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }
        // Ends the drag, applies the final item and flags the maker as possibly changed.
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            makerchanged = true;
            updatestatus(wheel.getId(),wheel.getCurrentItem());
           
            // On the maker wheel, a scroll that ends on the same index as the previous scroll end
            // restarts the model load. For example, ends at 3 then at 3 reload, while ends at 0
            // then at 3 only record 3.
            if (onCurrent_state==wheel.getCurrentItem())
            	 if(wheelid==R.id.makerclick){
            		 if(advanTask!=null)if(advanTask.getStatus() == AsyncTask.Status.RUNNING) advanTask.cancel(true);
 					 advanTask = new AdvanTask();
 					 advanTask.execute();
            	 }
            onCurrent_state = wheel.getCurrentItem();
     
        }
    };
    
    /**
     * Wheel clicked listener
     */
    OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
		
		// Tapping an item picks it and closes the popup at once. updatestatus runs first, so for a
		// maker isModel is already set when the new task starts.
		public void onItemClicked(WheelView wheel, int itemIndex) {
			updatestatus( wheel.getId(),itemIndex);
			
			makeblurrlayout.setBackgroundColor(Color.TRANSPARENT);
			
			popupWindow.dismiss();
			if(wheelid==R.id.makerclick){
				if(advanTask!=null)if(advanTask.getStatus() == AsyncTask.Status.RUNNING) advanTask.cancel(true);
				 advanTask = new AdvanTask();
				 advanTask.execute();
				 val_model.setText("ANY");
			}
		}
	};
	
	/**
	 * Copies the item at index current from the wheel's backing list into the right label. The
	 * single picker id is shared by all one-wheel rows, so wheelid tells them apart, while the two
	 * year wheels have their own ids.
	 */
	private void updatestatus( int scrollid,int current){
		String[] values;
	switch(scrollid)
	{
		// toArray with an array of the right size fills that array, so values and values1 hold the
		// same items in the order the wheel shows.
		case R.id.pickervalue: if(wheelid == R.id.bodyclick ){
			values = new String[Common.advbodyTypelist.size()];
			String[] values1 = Common.advbodyTypelist.toArray(values);
			val_bodytype.setText(values1[current]);
			
			}else if(wheelid == R.id.makerclick ){
				// The maker set is turned into an array in the same sorted order initmaker used,
				// so index current matches the wheel.
				values = new String[Common.advmakerlist.size()];
				String[] values1 = Common.advmakerlist.toArray(values);
				isModel = true;
				val_maker.setText(values1[current]);
				// Choosing "ANY" as maker clears the model, which the model row needs a real maker
				// for.
				if(values1[current].equalsIgnoreCase("ANY")){val_model.setText("ANY");}
			}
			else if(wheelid == R.id.modelclick ){
				values = new String[modelList.size()];
				String[] values1 =modelList.toArray(values);
				val_model.setText(values1[current]);
			}
			else if(wheelid == R.id.yearclick ){
				// the year wheels are handled by their own ids
			}
			else if(wheelid == R.id.colorclick){
				values = new String[Common.advcolorList.size()];
				String[] values1 =Common.advcolorList.toArray(values);
				val_color.setText(values1[current]);
			}
			else if(wheelid == R.id.transmissionclick ){
				values = new String[Common.advtransmissionList.size()];
				String[] values1 =Common.advtransmissionList.toArray(values);
				val_transmission.setText(values1[current]);
			}
			break;
		// Index 0 of each year list is "ANY" and index 1 is curyear, so index n is curyear-(n-1).
		case R.id.yearvalue_from: values = new String[Common.advyear_fromList.size()];
	                          String[] year1 =Common.advyear_fromList.toArray(values);
	                          val_yearfrom.setText((year1[current]));
	                          // A "from" of ANY or of the current year forces "to" to the current
	                          // year, which sits at index 1 on the to-wheel.
	                          if ((((val_yearfrom.getText().toString().equals("ANY"))))||(val_yearfrom.getText().toString().equals(curyear))){
	                        	  /* set val_yearto to latest one*/
	                      		val_yearto.setText(curyear);
	                        	 wheel2.setCurrentItem(1);
	                        	  
	                          }else{
	                          if(!val_yearto.getText().toString().equals("ANY")&&(!val_yearfrom.getText().toString().equals("ANY")))
	                          {
	                          // Both bounds are real years here, so they parse as ints.
	                          int yr_frm = Integer.parseInt(year1[current]);
	                          int yr_to = Integer.parseInt(val_yearto.getText().toString());
	                          if(yr_frm>yr_to){
	                          // Index current-1 holds the year one above yr_frm. For example, from
	                          // at index 5 (curyear-4) moves the to-wheel to index 4 (curyear-3),
	                          // so "to" ends up above "from".
	                          wheel2.setCurrentItem(current-1);
	                          }}
	                          }
	                          break;
	// Sets the upper year and keeps it from falling below "from". A "to" of ANY is turned into the
	// current year.
	case R.id.yearvalue_to:values = new String[Common.advyear_toList.size()];
                            String[] year2 =Common.advyear_toList.toArray(values);
                            val_yearto.setText(year2[current]);
                            // The single & evaluates both tests, which gives the same result as &&
                            // here because neither test has side effects.
                            if ((!val_yearto.getText().toString().equals("ANY"))&(!val_yearfrom.getText().toString().equals("ANY"))){
                            int yr_frm = Integer.parseInt(val_yearfrom.getText().toString());
                            int yr_to = Integer.parseInt(year2[current]);
                            if(yr_frm>yr_to){
                            	wheel2.setCurrentItem(current-1);
                            }
                            }else{
                            	// "To" cannot stay "ANY": it is replaced with curyear at index 1,
                            	// the highest year in the list.
                            	if(val_yearto.getText().toString().equals("ANY")){
                            		val_yearto.setText(curyear);
                                	wheel2.setCurrentItem(1);
                            	}
                            }
                            break;
		
		
	}
	}
	
	
	/**
	 * Background loader with two jobs chosen by isModel: a maker's models, or the full picker
	 * lists when the maker set is still empty. Anything else ends the task without work.
	 */
	class AdvanTask extends AsyncTask<Void, Void, Void> {
		// A maker's models, joined to modelList on the UI thread, where the model picker reads it.
		ArrayList<String> models = new ArrayList<String>();
	    
		@Override
		protected Void doInBackground(Void... arg0) {
			// With isModel false and makers already loaded, doInBackground does nothing, and
			// onPostExecute only dismisses the dialog.
			if(isModel){ _getdataModel();}
			else{	 	if(Common.advmakerlist.isEmpty())     
					    _getdata();}
	
			return null;
	}

	/**
	 * Runs on the UI thread after doInBackground.
	 */
	@Override
	protected void onPostExecute(Void result) {
	// models is only filled by _getdataModel and always starts with "ANY" there, so a full-list
	// load leaves modelList as it was.
	if (!models.isEmpty()) { modelList.clear(); modelList.addAll(models); }
	try{
		// Any exception from dismiss, for example when _Loading never created a dialog, is
		// swallowed.
		prDialog.dismiss();}
	catch(Exception e){
	    }
	
	}
	
	
	
	/**
	 * Three passes share one loop. Pass 0 fetches colours and transmissions and builds the years,
	 * pass 1 reads makers locally, and pass 2 fetches body types. Pass 1 does no network call and
	 * does not count toward loaded.
	 */
	protected void _getdata() {
		
		XMLParser parser = new XMLParser();
		Hashtable<String, String> ht = new Hashtable<String, String>();
		int i = 0;
		Document doc = null;
		String xml = "";
		String url = null;
		int loaded = 0;
		// The pass index i shadows the activity's intent field inside this method.
		for(i=0;i<3;i++)
		{
			if(i==0)
			{
				url = "http://dealer-service.example/api/service1.asmx/FetchDetailsForAdvanceSearch";
			}
			else if(i==1)
			{
				url = "http://dealer-service.example/api/service1.asmx/GetMaker";
				DB myDB = null;
                Cursor c = null;
				try
				{
					// Makers come from getMaker on a DB opened with the dialog context. "ANY" is
					// added before them.
					myDB = new DB(getDialogContext());
					myDB.open();
				
					c = myDB.getMaker();
					// An empty local catalogue is filled from the service first (this task runs off the main thread).
					if (c.getCount() == 0) { c.close(); new Common()._insertvaluedb(getDialogContext()); c = myDB.getMaker(); }
					c.moveToFirst();

					// The TreeSet keeps one copy of each maker and holds them sorted, "ANY"
					// included.
					Common.advmakerlist.add("ANY");
					while (c.isAfterLast() == false) {

						Common.advmakerlist.add(c.getString(c.getColumnIndex("MAKER")));
						
						c.moveToNext();
					}
				}
				catch (Exception e) {

                } finally {
                	c.close();
                	myDB.close();
                	
                }
			}
			else if(i==2)
			{
				url = "http://dealer-service.example/api/service1.asmx/GetBodyType";
			}
			
			// Passes 0 and 2 each post DealerId to the service, parse the XML reply into a DOM and
			// fill their lists. Any exception skips that pass's list update and its loaded
			// increment.
			if(i!=1)
			{
				// The same table carries DealerId to both service calls. onCreate reads DealerID
				// before the task starts.
				ht.put("DealerId", DealerID);
				try {
					xml = parser.getXmlFromUrl(url,ht); // getting XML from URL
					
					 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				        // Coalescing merges CDATA sections into the surrounding text, so getValue
				        // sees each value as one text node. Entity references are not expanded.
				        dbf.setCoalescing(true);
				        dbf.setExpandEntityReferences(false);
				        DocumentBuilder db;    
						db = dbf.newDocumentBuilder();
						
			            InputSource is = new InputSource();
			            is.setCharacterStream(new StringReader(xml));
			            doc = db.parse(is);
					
						if(i==0)
	           		  {
							NodeList nl = doc.getElementsByTagName("Table");
							nl = doc.getElementsByTagName("Table1");
							
							// A list is cleared and refilled only when the reply has at least one
							// row. An empty reply leaves it as onCreate reset it.
							if(nl.getLength()>0)
							{
								Common.advcolorList.clear();
								Common.advcolorList.add("ANY");
								for(int j=0;j<nl.getLength();j++){
									Element e = (Element) nl.item(j);
									Common.advcolorList.add(parser.getValue(e, "Color"));
								}
							}
							
							nl = doc.getElementsByTagName("Table2");
							if(nl.getLength()>0)
							{
								Common.advtransmissionList.clear();
								Common.advtransmissionList.add("ANY");
								for(int j=0;j<nl.getLength();j++){
									Element e = (Element) nl.item(j);
									Common.advtransmissionList.add(parser.getValue(e, "Transmission"));
								}
							}
							
							nl = doc.getElementsByTagName("Table3");
							
							// The year lists are built locally, not from the reply. Each is "ANY",
							// then curyear, then every year down to 1980, so index 1 is always
							// curyear, which updatestatus relies on.
							int year = Integer.parseInt(curyear);
							Common.advyear_fromList.clear();
                    		Common.advyear_toList.clear();
                    		Common.advyear_fromList.add("ANY");
                    		Common.advyear_toList.add("ANY");
                    		
                            for(int y = year;y>=1980;y--)
                            {
                               
	                             Common.advyear_fromList.add(y+"");
	                             Common.advyear_toList.add(y+"");
                            }
						}
						else if(i==2)
						{
							// Body types come from the reply's Table rows, with "ANY" first.
							NodeList nl = doc.getElementsByTagName("Table");
							if(nl.getLength()>0)
							{
								Common.advbodyTypelist.clear();
								Common.advbodyTypelist.add("ANY");
								for(int j=0;j<nl.getLength();j++){
									Element e = (Element) nl.item(j);
									Common.advbodyTypelist.add(parser.getValue(e, "BodyType"));
								}
							}
						}
						// Reached only when a service pass finished without an exception, so a
						// full success leaves loaded at 2. For example, a failed body-type call
						// leaves it at 1.
						loaded++;
				} catch (ParserConfigurationException e) {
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
		// A service pass that failed leaves the maker set empty, so the lists are fetched again.
		if (loaded < 2) Common.advmakerlist.clear();
	
	}

	
	/**
	 * Resets isModel first, so later tasks return to the full-list branch. It then reads the
	 * models of the maker shown in val_maker into models, with "ANY" first.
	 */
	protected void _getdataModel() {
		isModel = false;
		DB myDB = new DB(getDialogContext());
	    myDB.open();
	    // The maker label's text is the key for getModel.
	    Cursor c = myDB.getModel(val_maker.getText().toString());
	    c.moveToFirst();
	   
	    models.add("ANY");
	    while (c.isAfterLast() == false) {

	    	models.add(c.getString(c.getColumnIndex("MODEL")));
            
            c.moveToNext();
      }
	    c.close();
	    myDB.close();
	}
}

/**
 * Shows a modal progress dialog on the dialog context. Errors while creating it are printed and
 * the load goes ahead without a dialog.
 */
private void _Loading()
{
    try
    {
        prDialog = new ProgressDialog(getDialogContext());
        prDialog.setTitle("Loading...");
        prDialog.setMessage("Please Wait...");
        prDialog.show();
    }
    catch(Exception e)
    {
        System.out.println(e);
    }
}

/**
 * Returns the parent activity when this one is embedded in another, otherwise the activity itself.
 * It serves the progress dialog and the DB calls.
 */
private Context getDialogContext() {
	Context context;
    if (getParent() != null) context = getParent();
    else context = this;
    return context;
}
	/**
	 * Array adapter that shows each string as a white line on a dark row and slides every row in
	 * from one screen height below.
	 */
	public class MainAdapter extends ArrayAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private ArrayList strings;
		private DisplayMetrics displayMetrics;

		/**
		 * The metrics set the starting offset of each row's slide-in animation.
		 */
		public MainAdapter(Context context, ArrayList strings, DisplayMetrics metrics) {

			super(context, 0, strings);
			this.context = context;
			mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.strings = strings;
			displayMetrics = metrics;

		}

		/**
		 * Reuses a recycled row and its Holder when one is given, inflating a new row only when
		 * convertView is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			String str = (String) strings.get(position);
			Holder holder;

			if (convertView == null) {

				convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);

				convertView.setBackgroundColor(Color.parseColor("#202020"));

				holder = new Holder();
				holder.textview = (TextView) convertView.findViewById(android.R.id.text1);
				holder.textview.setTextColor(Color.WHITE);

				convertView.setTag(holder);

			} else {

				holder = (Holder) convertView.getTag();

			}

			holder.textview.setText(str);

			// A new animation starts on every bind, so recycled rows slide in again as they scroll
			// into view.
			TranslateAnimation animation = new TranslateAnimation(0, 0, displayMetrics.heightPixels, 0);
		    animation.setDuration(750);
		    convertView.startAnimation(animation);
			 
			return convertView;

		}

		/**
		 * Caches the row's text view on the view's tag, so recycled rows skip findViewById.
		 */
		private class Holder {
			public TextView textview;
		}

	}
	
	
/**
* Sets the search fields clickable or not and shows or hides the overlay
* above them with the given background color.
* @param setClickable
*/
private void enable_disable_layout(boolean setClickable,int setBackground, int visibility)
{
   maker.setClickable(setClickable);
   bodytype.setClickable(setClickable);
   model.setClickable(setClickable);
   
   mileage.setClickable(setClickable);
 
	pricefrom.setEnabled(setClickable);
	priceto.setEnabled(setClickable);
	milgfrom.setEnabled(setClickable);
	milgto.setEnabled(setClickable);

   transmission.setClickable(setClickable);
   color.setClickable(setClickable);

   // The show animation calls this with false, a dark tint and VISIBLE, so the overlay blocks the
   // field rows; the hide animation calls it with true, transparent and GONE.
   chassisblur.setVisibility(visibility);
   chassisblur.setBackgroundColor(setBackground);
   year.setClickable(setClickable);

}
	

	
	//Scaling layout to hide
	public class ScaleAnimToHide extends ScaleAnimation
	{
	    
	        
	        /**
	         * Collapses the chassis/stock panel by scaling it and sliding its bottom margin
	         * negative, and can mark the view GONE at the end.
	         */
	        private View mView;

	        private LinearLayout.LayoutParams mLayoutParams;

	        private int mMarginBottomFromY, mMarginBottomToY;
	        private boolean mVanishAfter = false;
	        
	        
	        /**
	         * The margins are worked out from the height measured now. With height 200,
	         * bottomMargin 0, fromY 1 and toY 0, the start is 200+0-200 = 0 and the end is
	         * -(0+0)-200 = -200.
	         */
	        public ScaleAnimToHide(float fromX, float toX, float fromY, float toY, int duration, View view, boolean vanishAfter)
	        {
	            super(fromX, toX, fromY, toY);
	            setDuration(duration);
	            
	            // Clearing openLayout at once means the next header tap sees the panel as closed
	            // and expands it.
	            openLayout = null;
	            mView = view;
	            mVanishAfter = vanishAfter;
	            mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

	            int height = mView.getHeight();

	            mMarginBottomFromY = (int) (height * fromY) + mLayoutParams.bottomMargin - height;
	            mMarginBottomToY = (int) (0 - ((height * toY) + mLayoutParams.bottomMargin))  - height;
	            
	           Log.v("CZ", "height..."+height+" , mMarginBottomFromY...."+mMarginBottomFromY+" , mMarginBottomToY.." + mMarginBottomToY);
	            
	            enable_disable_layout(true, Color.TRANSPARENT, View.GONE);
	        }

	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t)
	        {
	            super.applyTransformation(interpolatedTime, t);
	            // Each frame before the end moves the margin a straight-line step between the two
	            // ends. At interpolatedTime 0.5 in the example above that gives -100.
	            if (interpolatedTime < 1.0f)
	            {
	                int newMarginBottom = mMarginBottomFromY + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);

	                mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);
	              
	                // The margin change applies only after the parent lays out again.
	                mView.getParent().requestLayout();
	                
	            }
	            else if (mVanishAfter)
	            {
	                // At the end, with vanishAfter set, the panel leaves the layout. hideOthers
	                // uses that visibility to tell that it is closed.
	                mView.setVisibility(View.GONE);
	               
	            }
	        }
	}

	
	//Scaling layout to show
	public class ScaleAnimToShow extends ScaleAnimation
	{
	    
	        private View mView;

	        private LinearLayout.LayoutParams mLayoutParams;

	        private int mMarginBottomFromY, mMarginBottomToY;
	        private boolean mVanishAfter = false;

	        /**
	         * The parameters are given in (to, from) order and passed on as (from, to). hideOthers
	         * passes 1,1,1,0, which scales Y from 0 to 1.
	         */
	        public ScaleAnimToShow(float toX, float fromX, float toY, float fromY, int duration, View view, boolean vanishAfter)
	        {
	            super(fromX, toX, fromY, toY);
	            
	            // Marking the panel as open here lets hideThemAll collapse it on the next tap.
	            openLayout = view;
	            setDuration(duration);
	            mView = view;
	            mVanishAfter = vanishAfter;
	            mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
	            mView.setVisibility(View.VISIBLE);

	            int height = mView.getHeight();

	            mMarginBottomFromY = 0;
	            mMarginBottomToY =  height;

	            Log.v("CZ", ".................height..." + mMarginBottomToY + " , mMarginBottomFromY...." + mMarginBottomFromY + " , mMarginBottomToY.." + mMarginBottomToY);
	            
	            enable_disable_layout(false, Color.parseColor("#D8000000"),View.VISIBLE);
	           
	        }

	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t)
	        {
	            super.applyTransformation(interpolatedTime, t);
	            
	            if (interpolatedTime < 1.0f)
	            {
	                // The bottom margin runs from -height up toward 0. For a height of 200 that is
	                // -200 at the start and -100 halfway.
	                int newMarginBottom = (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime) - mMarginBottomToY;

	                mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);

	              	mView.getParent().requestLayout();
	             
	            }
	            
	        }
	}
	
	
	/**
	 * Checked means right-hand drive ("rhd") and unchecked means left-hand ("lhd"). The value is
	 * only read when a field search is sent.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 if (isChecked) {   
	   		   driven = "rhd"; 
	   	  }else{
	   		driven = "lhd";  
	   	  }
	   
	}
	
	

	/**
	 * Adds nothing to the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Toggles the panel. A closed panel is made visible and animated open, while an open one is
	 * collapsed by hideThemAll. The visibility is read once at the start, so both checks see the
	 * state from before this call.
	 */
	private void hideOthers(View layoutView)
	 {
	  int v = pencontentlay.getVisibility();
	  if(v!= View.VISIBLE)
	  {
	   pencontentlay.setVisibility(View.VISIBLE);
	   Log.v("CZ", "height..."+pencontentlay.getHeight());
	  }

	  // Only does something when the panel is already open, so on an opening tap this is a no-op
	  // before the show animation starts.
	  hideThemAll();
	  
	  if(v!= View.VISIBLE)
		   pencontentlay.startAnimation(new ScaleAnimToShow(1f, 1f, 1f, 0f, 500, pencontentlay, true));
	 }


	 /**
	  * Collapses the panel only when openLayout marks it as the expanded one.
	  */
	 private void hideThemAll()
	 {

	  if(openLayout!=null && openLayout == pencontentlay)
	   pencontentlay.startAnimation(new ScaleAnimToHide(1f, 1f, 1f, 0f, 500, pencontentlay, true));

	 }
	 /**
	  * On tablets the default toast's first child is enlarged to 28 and shown briefly; on phones
	  * the toast stays at its normal size and shows for the long duration.
	  */
	 private void myToast(String str)
		{
			if(Common.isTablet)
			{
				Toast t = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
				// The toast's own view is assumed to be a LinearLayout whose first child is the
				// message text.
				LinearLayout toastLayout = (LinearLayout) t.getView();
				TextView msg = (TextView)toastLayout.getChildAt(0);
				msg.setTextSize(28);
				t.show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
			}
		}
}
