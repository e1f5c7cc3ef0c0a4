/*
 * Keeps process-wide state for the app's screens in static fields, so a value written by one
 * screen is seen by all the others. These fields hold the web-service base and image URLs, the XML
 * tag names used to read service replies, cached lookup maps and lists, and the signed-in dealer's
 * profile and counters. The helper methods check connectivity with a live request, show a loading
 * dialog, start AsyncTasks in parallel where the platform allows, build size-scaled text and show
 * toasts that are enlarged on tablets. _insertvaluedb downloads the maker/type table into DB, and
 * freeMemory resets most cached fields to null so they must be reloaded before reuse.
 */
package mark.wheelsdealers;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Common {
     /**
      * Base URL of the web service; a method name is appended to it, as _insertvaluedb does with
      * "GetMakerTypeCategory".
      */
     protected static final String _WEBSERVICE = "http://cartrade.example/icartrade/service1.asmx/";
     /**
      * Tag names passed to XMLParser.getValue to read one child element's text from each reply
      * row; _MAKER and _TYPE are read this way in _insertvaluedb.
      */
     public static final String _DATE = "date";
     public static final  String _CURRENCY = "currency";
     public static final String _CATEGORY = "category";
     public static final String _MESSAGE = "message";
     public static final String _EMAIL_ID = "emailid";
     public static final String _MAKER = "Maker";
     public static final String _MODEL = "model";
     public static final String _PHONE = "phone";
     public static final String _TIME = "time";
     public static final String _IMAGEPATH = "imagepath";
     public static final String _STOCKNO = "stockno";
     public static final String _STATUS = "replystatus";
     public static final String _ID = "ID";
     public static final String _CHASSISNO = "chassisno";
     public static final String _VALIDTO = "Validto";
     public static final String _USD_PRICE = "UsdPrice";
     public static final String _YEN_PRICE = "YenPrice";
     public static final String _OFFER_YEN = "OfferYenPrice";
     public static final String _OFFER_USD = "OfferUsd";
     public static final String _COUNTRY = "Country";
     public static final String _BODY = "BodyType";
     public static final String _TYPE = "Type";
     public static final String _SUPNAME = "SupplierName";
     public static final String _COMPANY_NAME = "CompanyName";
     public static final String _COUNT = "Count";
     /**
      * Imagepath ends in a query parameter, so a stock number is appended directly to it.
      */
     public static final String Imagepath = "http://cartrade.example/carimage1.aspx?stockno=";
     public static final String Imagepath2 = "http://cartrade.example/images/stockimages/";
     public static final String dealerLogoPath = "http://www.cartrade.example/Images/ComThumbnaill/";
     public static final String DealerId="DealerId";
     
     
     /**
      * All four start as null and are set back to null by freeMemory, so any reader must handle
      * null.
      */
     public static ArrayList<HashMap<String, String>>   _msgdDetailsEnq = null,_msgdDtailsAppoint = null,_msgDetailsOffer = null,_msgDetailsBuy = null ;
     public static ArrayList<String> BusinessType;
     public static ArrayList<String> BusinessCode;
    
     public static ArrayList<String> Imageurls;
    
     /**
      * The only collection created eagerly, and freeMemory leaves it untouched.
      */
     public static ArrayList<String> StackActivity = new ArrayList<String>();
     public static  HashMap<String, String> makerlist = null,   categorylist = null,  modelList = null, transmissionList = null,
     wheelsdriveList = null, fuelList = null, colorList = null, gradeList = null, doorList = null,seatList = null,countryList = null;
     /**
      * Holds the dialog from the most recent _Loading call; each call replaces the reference, so a
      * dialog shown earlier can no longer be reached through this field.
      */
     public static ProgressDialog prDialog;
     public static HashMap<String, String> detailsmap = null;
     public static int id;
     public static boolean isTablet;
     public static boolean isfirstTimeloggedin = false;
     public static int msgval = 0;
     public static int setactivity = 1;
     public static String username = "";
     public static String MYDEALER_ID = "";
     public static String MYDEALER_NAME = "";
     public static String MYDEALER_EMAIL = "";
     public static String MYDEALER_PHONE = "";
     public static String MYDEALER_CURRENCY = ""; 
     /**
      * The counts are kept as strings starting at "0"; freeMemory sets them to null, not back to
      * "0".
      */
     public static String MYAPPINTMENT_COUNT = "0";
     public static String MYOFFER_COUNT = "0";
     public static String MYENQUIRY_COUNT = "0";
     protected static boolean isCompany;
     protected static String insertsuccessfull = "";
     public static boolean isKeyboardHidden = true;
     public static boolean isInventory = false;
     public static boolean isDealerStock = false;
     public static boolean isregistered = false;
     public static String register_status = "";
     public static double LATITUDE = 0.0,LONGITUDE = 0.0;
     public static HashMap<String, String> listGEOLOCATION = null;
     
     /**
      * A TreeSet, so maker names stay sorted and each name appears once.
      */
     public static TreeSet<String> advmakerlist = null;
     public static ArrayList<String> advbodyTypelist;
     public static ArrayList<String> advyear_fromList;
     public static ArrayList<String> advyear_toList;
     public static ArrayList<String> advcolorList;	
	 public static ArrayList<String> advtransmissionList;
	
     public static String sessionCode="";
     protected static boolean isNet=false; 
     public static int demandCount =0,addStockCount=0;
     
     
     /**
      * Returns true only when an active network is connected and a request to a public web page
      * answers HTTP 200. It does network I/O and can block for up to the 7-second connect timeout
      * plus the read, so it must be called off the main thread.
      */
     public static boolean isReachable(Context context) 
     {
    	 boolean isConnected=false;
    	 ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
       
         // With no active network, or one that is not connected, the method returns false without
         // making any request.
         if (networkInfo != null && networkInfo.isConnected()) {
        	 
         try {
             URL url = new URL("http://www.google.com/");
             HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
             urlc.setRequestProperty("Connection", "close");
             urlc.setConnectTimeout(7000); // Timeout 7 seconds.
             urlc.connect();

             // Any other status, for example 503, leaves the result false; an IOException is
             // printed and also yields false.
             if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) // Getting response code.
                 isConnected = true;
             urlc.disconnect();
         } catch (IOException e) {System.out.print(e);}
         }
         else return false;
		return isConnected;
    	    
     }
     
     /**
      * Needs an Activity context for the dialog to appear. If show() throws, the exception is
      * printed, but prDialog still refers to the dialog that was never shown.
      */
     public static void _Loading(Context context) {
   		try {
   			 	prDialog = new ProgressDialog(context);
   			 	prDialog.setTitle("Loading...");
   			 	prDialog.setMessage("Please Wait...");
   			 	prDialog.show();
   		} 
   		catch (Exception e) {
   			System.out.println(e);
   		}
   	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@SuppressWarnings("deprecation")
	public static void startMyTask(AsyncTask<Void, Void, Void> asyncTask) 
    {
        // From Honeycomb on, execute() runs tasks one after another, so executeOnExecutor with the
        // thread pool is used to let several tasks run at once. Older versions fall back to
        // execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncTask.execute();
    }
	
    /**
     * Clears the cached lists and maps, the dealer profile strings and the counters to null, and
     * resets setactivity to 1. Code that reads these fields afterwards must handle null until they
     * are loaded again.
     */
    public void freeMemory()
    {
    	_msgdDetailsEnq =null;
    	_msgdDtailsAppoint=null;
    	_msgDetailsOffer=null;
    	_msgDetailsBuy = null;
    	makerlist=null;
    	categorylist=null;
    	modelList=null;
    	transmissionList=null;
    	wheelsdriveList=null;
    	fuelList=null;
    	colorList=null;
    	gradeList=null;
    	doorList=null;
    	seatList=null;
    	countryList=null;
    	insertsuccessfull=null;
    	username = null;
    	MYDEALER_ID = null;
    	MYDEALER_NAME = null;
    	MYDEALER_EMAIL = null;
    	MYDEALER_PHONE = null;
    	MYDEALER_CURRENCY = null;
    	MYAPPINTMENT_COUNT = null;
    	MYOFFER_COUNT = null;
    	MYENQUIRY_COUNT = null;
    	setactivity = 1;
    	listGEOLOCATION =null;
    	advmakerlist = null;
    	advbodyTypelist = null;
    	advyear_fromList = null;
    	advyear_toList = null;
        advcolorList = null;
    	advtransmissionList =null;
    	detailsmap = null;
        Imageurls = null;
    }

	/**
	 * Downloads the maker/type table and appends one DB row for each "Table" element. Each Maker
	 * and Type value is read as "code,name"; for example, Maker "12,Toyota" gives makercode "12"
	 * and maker "Toyota". Rows are only added, never cleared, and the download runs on the calling
	 * thread.
	 */
	protected void _insertvaluedb(Context cxt)
    {
        XMLParser parser = new XMLParser();
        String url = Common._WEBSERVICE + "GetMakerTypeCategory";
        Document doc;
        DB myDB = null;
        try
        {
            String xml=parser.getXmlFromUrl(url);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Coalescing merges CDATA sections into the surrounding text, so getValue sees a
            // single text value.
            dbf.setCoalescing(true);
            try {
                // Rejects DOCTYPE declarations so that a reply cannot declare entities; a parser
                // that lacks this feature throws, and the catch below then continues without it.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException pce) {
                // feature not supported by this parser
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
            NodeList nl = doc.getElementsByTagName("Table");
            // The database is opened only when the reply contains at least one row; the finally
            // block closes it whether or not the insert loop completes.
            if (nl.getLength() > 0)
            {
                myDB = new DB(cxt);
                myDB.open();
                for (int i = 0; i < nl.getLength(); i++)
                {
                    Element e = (Element) nl.item(i);
                    // A value without a comma makes index 1 throw ArrayIndexOutOfBoundsException.
                    // The outer catch handles it, which stops the loop but keeps the rows already
                    // inserted.
                    String maker[] = parser.getValue(e,Common._MAKER).split(",");
                    String model[] = parser.getValue(e,Common._TYPE).split(",");
                    myDB.insertMakerBodyModel(maker[0], maker[1], model[0], model[1]);
                }
            }
        }
        catch (ParserConfigurationException e){System.out.println("XML parse error: " + e.getMessage());} 
        catch (SAXException e) {e.printStackTrace();}
        catch (IOException e) {e.printStackTrace();} 
        catch (Exception e){e.printStackTrace();}
        finally {if (myDB != null) myDB.close();}
	}
	
	/**
	 * Scales the whole string by size relative to the view's text size; for example, 1.5f renders
	 * it at 150%. EXCLUSIVE_EXCLUSIVE means text inserted later at either end is not scaled.
	 */
	public static SpannableStringBuilder mydialog(String s,float size) {
	    SpannableStringBuilder ssBuilser = new SpannableStringBuilder(s);
        ssBuilser.setSpan(new RelativeSizeSpan(size), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    return ssBuilser;   }
  

	/**
	 * On tablets the length argument is ignored in favour of LENGTH_SHORT, and the text is set to
	 * 28 sp. This relies on the default toast view being a LinearLayout whose first child is the
	 * TextView.
	 */
	public static void myToast(String str, Context ctx,int length) {
		if (isTablet) {
			Toast toast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
			LinearLayout toastLayout = (LinearLayout) toast.getView();
			TextView toastTV = (TextView) toastLayout.getChildAt(0);
			toastTV.setTextSize(28);
			toast.show();
		} else {
			Toast.makeText(ctx, str, length).show();
		}

	}
	
}
