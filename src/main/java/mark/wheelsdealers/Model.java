/*
 * Shows the model types a dealer offers for one maker as a list with counts, thumbnails and letter
 * headers, loaded from a web service in the background. onCreate reads the incoming extras, shows
 * a progress dialog, starts MyTask and binds LazyAdapter to listmap, which is empty until the task
 * is done. MyTask.doInBackground calls _getData to fetch and parse the XML into its own rows list.
 * onPostExecute then appends those rows to listmap on the UI thread, refreshes the adapter and
 * dismisses the dialog. Tapping a row opens ResultDetails with the tapped Type and the incoming
 * filters. The intent field is shared state: _getData and getView read Maker and the other extras
 * from it, and the click handler replaces it with an outgoing intent that carries the same extras.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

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

public class Model   extends ListActivity {
	LazyAdapter mAdapter;
	/**
	 * Backing data for the adapter; each map has a "Type" key and a "Count" key, and rows are only
	 * appended on the UI thread in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> listmap=new ArrayList<HashMap<String, String>>();
	/**
	 * Static, and assigned in the LazyAdapter constructor, so it holds the inflater of the most
	 * recently created Model.
	 */
	private static LayoutInflater inflater=null;
	Intent intent;
	String country;
	private Activity activity;
	ProgressDialog prDialog;
	HashMap<String, String> hashmap;
	/**
	 * Scratch list that getView rebuilds on every call to decide whether a row starts a new
	 * letter.
	 */
	private ArrayList<String> containsSection=new ArrayList<String>();
	MyTask task;
	
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        intent = getIntent();
	        // Read once and used both in the service request and in the extras passed to the
	        // details screen.
	        country = intent.getStringExtra("Country");
	        this.mAdapter = new LazyAdapter(this);
	       // The dialog is shown before the task starts so that onPostExecute has a showing dialog
	       // to dismiss.
	       _Loading();
	        task = new MyTask();
	   	 	// The adapter is set right after the task starts, so the list shows nothing until
	   	 	// onPostExecute appends rows and calls notifyDataSetChanged.
	   	 	Common.startMyTask(task);
		   this.setListAdapter(this.mAdapter); 
		   getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
			    	String Maker=intent.getStringExtra("Maker");
					String DealerId=intent.getStringExtra("DealerId");
					String Body=intent.getStringExtra("BodyType");
			    	intent = new Intent(Model.this, ResultDetails.class);
					intent.putExtra("DealerId",DealerId);
					intent.putExtra("inten","dealermodel");
					intent.putExtra("Maker", Maker);
					// The position indexes listmap directly, because the adapter's items are the
					// positions themselves.
					intent.putExtra("Type", listmap.get(position).get("Type").toString());
					intent.putExtra("BodyType", Body);
					intent.putExtra("Country", country);
			        startActivity(intent);
			    	
			    }  
			  });
		   // Records this screen in the shared stack that MyLog later joins into its ScreenName
		   // parameter and then clears.
		   Common.StackActivity.add("MODEL");
	   }

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	private void _Loading(){
     	try{
     	// The dialog needs the parent activity's context when this activity is embedded in another
     	// one; any failure is only printed.
     	prDialog=new ProgressDialog(this.getDialogContext());
     	prDialog.setTitle("Loading..."); 
     	 prDialog.setMessage("Please Wait...");
    	  prDialog.show();
     	}
     	catch(Exception ex){
     		System.out.println(ex);
     	}
     }
     private Context getDialogContext(){
    	 Context context = this.getParent() != null ? this.getParent() : this;
         return context;
     }
     
     /**
      * Adapter over listmap that inflates the maker row layout and fills in the type, count, logo
      * and an optional letter header.
      */
     private class LazyAdapter  extends BaseAdapter {
     	
     	
     	public LazyAdapter(Activity activity) {
     	    
     		// Stores the activity in the outer class's field and takes the inflater from it.
     		Model.this.activity = activity; 
     	    inflater = (LayoutInflater)Model.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     	}

     	@Override
     	public int getCount() {
     	    return listmap.size();
     	 }

     	@Override
     	public Object getItem(int position) {
     	    // Returns the position, not the row map, so callers look the row up in listmap
     	    // themselves.
     	    return position;
     	 }

     	@Override
     	public long getItemId(int position) {
     	    return position;
     	}
     	
     	@Override
     	    public View getView(int position, View convertView, ViewGroup parent) {
     	     
     	        View vi=convertView;
     	        try{
     	        ViewHolder holder;
     	        // A new row view is inflated and its child views are cached in a tag holder only
     	        // once, so the tablet text sizes and the 160×140 pixel logo are set only at that
     	        // point. Recycled views reuse the holder.
     	        if(convertView==null){
     	                  
     	            holder = new ViewHolder();
     	            vi = inflater.inflate(R.layout.maker, parent,false);
     	        
     	            holder.cartype = (TextView)vi.findViewById(R.id.maker);
     	            holder.carcount=(TextView)vi.findViewById(R.id.count);
     	            holder.section=(TextView)vi.findViewById(R.id.title);
     	            holder.logo=(ImageView)vi.findViewById(R.id.logo);
     	            if (Common.isTablet == true) {
     	            	holder.cartype.setTextSize(30);
     	            	holder.carcount.setTextSize(30);
     	            	holder.section.setTextSize(30);
     		   			 holder.logo.setLayoutParams(new RelativeLayout.LayoutParams(160,140));
     	            	
     	            }
     	            holder.aq =new AQuery(vi);
    			     vi.setTag(holder);
     	        }
     	        else
     	            holder=(ViewHolder)vi.getTag();
     	        hashmap= new HashMap<String, String>();
     	        // The shared hashmap field now refers to this row's map, and the new map created
     	        // on the line above is discarded.
     	        hashmap=listmap.get(position);
     	        
     	       // the letters of the items above this one, whatever rows were bound before
     	       containsSection.clear();
     	       for (int k = 0; k < position; k++)
     	    	   containsSection.add(Character.toString(listmap.get(k).get("Type").toString().charAt(0)));
     	        
     	       // show a letter header only on the first item of each initial letter
     	         holder.section.setVisibility(View.VISIBLE);
     	     // The header was set back to VISIBLE just above because a recycled row may still be
     	     // GONE from an earlier item. charAt(0) throws on an empty Type, and the catch below
     	     // then returns the row without its new values.
     	     char initial=	 hashmap.get("Type").toString().charAt(0);
     	     String letter=Character.toString(initial);
     	     
     	   // For example, with the types Accord, Civic and City at positions 0–2, position 1 sees
     	   // [A] and shows a "C" header, and position 2 sees [A, C] and hides its header.
     	   if (containsSection.contains(letter))
     	   {
     	       holder.section.setVisibility(View.GONE);
     	   }
     	   else
     	   {
     	       containsSection.add(letter);
     	       holder.section.setText(letter);
     	   }
     	        // Count already has its parentheses, which _getData adds.
     	        holder.cartype.setText(hashmap.get("Type"));
     	        holder.carcount.setText(hashmap.get("Count"));
     	        // The image name is Maker-Type.png, and the next line strips every space, so a
     	        // maker "Land Rover" and a type "Range Rover" give "LandRover-RangeRover".
     	        String aURL="http://dealer-service.example/app/models/"+intent.getStringExtra("Maker")+"-"+hashmap.get("Type")+".png";
     	        aURL=aURL.replace(" ", "");
     	       // Uses AQuery with the memory and file caches on and no target width. It shows the
     	       // R.id.progress view while the image loads and falls back to no_image.
     	       holder.aq.id(holder.logo).progress(R.id.progress).image(aURL, true, true, 0, R.drawable.no_image);
     	        
     	    }
     	    catch(Exception ex){
     	    	// Any exception is printed, and the view is returned with whatever it held before.
     	    	System.out.print(ex);
     	    }
     	       return vi;
     	    }
     
     }
     /**
      * Caches the child views of a row and an AQuery bound to that row, and is stored in the
      * view's tag.
      */
     static class ViewHolder{
    	 TextView cartype;
    	 TextView carcount;
    	 TextView section;
    	ImageView logo;
    	AQuery aq;
     	
     }
     /**
      * Collects the rows in its own list off the UI thread and hands them to listmap in
      * onPostExecute.
      */
     class MyTask extends AsyncTask<Void, Void, Void> {  
    	 // The fetched rows, joined to the list on the UI thread so the list only changes there.
    	 ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

    	 @Override
     	protected Void doInBackground(Void... params) {
     	
     		  // Network and parsing run here, off the UI thread, and write only to rows.
     		  _getData();
     	  	
     	return null;
     	      
     	    }

     	@Override
     	protected void onPostExecute(Void result) {
     		// Appends the rows rather than replacing the list, so every completed run adds its
     		// rows to what is already shown.
     		listmap.addAll(rows);
     		mAdapter.notifyDataSetChanged();       
     	 // The dialog is dismissed only if it is still showing.
     	 if (prDialog.isShowing())
     		prDialog.dismiss();

     	}
     
 /**
  * Builds the request from the intent extras and country, fetches the XML through XMLParser, and
  * turns each Table element into a map of Type and Count.
  */
 protected void _getData(){
 	
    XMLParser parser = new XMLParser();
	String url;
	// Common.isInventory chooses the inventory endpoint over the body-and-maker endpoint, and both
	// take the same four parameters.
	if(Common.isInventory==false)
	{ 
	 url = "http://dealer-service.example/app/service1.asmx/FetchTypebyBodyandMaker";
	}
	else{
		url="http://dealer-service.example/app/service1.asmx/InventoryGetTypes";
	}
	// Hashtable.put throws NullPointerException on a null value, so a missing extra ends up in the
	// last catch and no rows are added.
	Hashtable<String, String> ht = new Hashtable<String, String>();
	ht.put("DealerId",intent.getStringExtra("DealerId"));
	ht.put("BodyType",intent.getStringExtra("BodyType"));
	ht.put("Maker",intent.getStringExtra("Maker"));
	ht.put("Country", country);
	String xml;
	try {
		xml = parser.getXmlFromUrl(url,ht);
		DocumentBuilderFactory dbf = DocumentBuilderFactory  .newInstance();
	
		// Coalescing merges CDATA sections into the adjacent text, so each child's value is read
		// as one text node.
		dbf.setCoalescing(true);

		DocumentBuilder db = dbf.newDocumentBuilder();
	
		InputSource is = new InputSource();
	
		is.setCharacterStream(new StringReader(xml));
	
		Document doc = db.parse(is); 

		NodeList nl = doc.getElementsByTagName("Table");
	
		if(nl.getLength()>0){
		for(int i=0;i< nl.getLength(); i++){
	
			HashMap<String, String> modles=new HashMap<String,String>();
			Element e=(Element)nl.item(i);
			String Type=parser.getValue(e, "Type");
			// A Count value of 12 is stored as "(12)".
			String Count="("+parser.getValue(e, "Count")+")";
			modles.put("Type", Type);
			modles.put("Count", Count);
			rows.add(modles);
			
		
		}

	}
	
		}catch (ParserConfigurationException e){
		// All failures are only logged, and any rows added before the failure still reach the list
		// in onPostExecute.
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
     
}
