/*
 * Shows the body types for the dealer id passed in the launching intent, each with a count,
 * fetched as XML from a web service by a background task. onCreate shows a progress dialog, starts
 * BodyTask and binds BodyAdapter to listmap. The task parses each "Table" element into its own
 * rows list, and onPostExecute appends those rows to listmap and refreshes the adapter on the UI
 * thread. Tapping a row starts Maker as a child of the parent TabGroupActivity, passing the chosen
 * body type and the dealer id. The adapter constructor sets the activity's shared inflater and
 * activity fields.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class BodyType extends Activity {	
	BodyTask task;
	
	/**
	 * Rows shown by the adapter, one map per body type keyed by strBodyType and strBodyTypeCount;
	 * it grows only in onPostExecute.
	 */
	private ArrayList<HashMap<String, String>> listmap;
	
	BodyAdapter adapter;
	
	/**
	 * Stored in each row view's tag so a recycled row reuses its looked-up views and AQuery
	 * instead of searching again.
	 */
	private static class ViewHolder {
		AQuery aq;
		TextView bodytype, bodycount;	
		ImageView icon; 
	}
	
	ListView bodylist;
	
	String strID;
	
	Intent i;
	
	/**
	 * These strings are both the XML element names read in getData and the map keys read by the
	 * adapter and the click handler.
	 */
	String strBodyType = "BodyType",strBodyTypeCount = "Count";
	
	ProgressDialog prDialog;
	LayoutInflater inflater;
	Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.listviewmaker);
		
		 bodylist= (ListView) findViewById(android.R.id.list);
		TextView header = (TextView) findViewById(R.id.headerbody);
		header.setText("BODYTYPE");
		
		listmap = new ArrayList<HashMap<String,String>>();
		
		 _Loading();
		// The constructor assigns the inflater field, so the adapter must exist before the list
		// asks for any row view.
		adapter = new BodyAdapter(BodyType.this);
		
		 i=getIntent();
		 // Read before the task starts because getData sends it as the DealerId request parameter.
		 strID=i.getStringExtra("DealerId");
		
		 task=new BodyTask();
		 task.execute();
		
		// The list starts empty, since getCount is 0 until onPostExecute appends the fetched rows.
		bodylist.setAdapter(adapter);
		
		bodylist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		bodylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent i=new Intent(BodyType.this,Maker.class);
				// Finds the tapped row's map through the list's position for the clicked view and
				// passes its body type text on.
				i.putExtra("BodyType", listmap.get(bodylist.getPositionForView(view)).get(strBodyType).toString());
				i.putExtra("DealerId", strID);
				i.putExtra("Country", "");
				i.putExtra("Maker", "");
				((TabGroupActivity) getParent()).startChildActivity("BodyType", i);
			}
		});
		
		// Tablets get a 60 px header and 40-size header text.
		if(Common.isTablet)
		{
			
			RelativeLayout headerlay = (RelativeLayout) findViewById(R.id.header);
			headerlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					60));
			header.setTextSize(40);
			
		}
		Common.StackActivity.add("BODY TYPE");
	}
	
private void _Loading() {
		
		try {

			// The dialog is built on getDialogContext, which returns the parent activity when this
			// one is embedded in one and otherwise this activity.
			prDialog = new ProgressDialog(getDialogContext());

			prDialog.setTitle("Loading...");

			prDialog.setMessage("Please Wait...");

			prDialog.show();
		
		} catch (Exception e) {

			// A failure here is only printed.
			System.out.println(e);

		}

	}

private Context getDialogContext() {
	Context context;
	if (getParent() != null)
		context = getParent();
	else
		context = BodyType.this;

	return context;
}
	
	
	private class BodyAdapter extends BaseAdapter{
		 public BodyAdapter(Activity a) {
			activity = a;
			
			inflater = (LayoutInflater) activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
		 
		

		@Override
		public int getCount() {
			return listmap.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			// The new map is replaced at once by the row's map from listmap.
			HashMap<String,String> hashmap = new HashMap<String, String>();
			hashmap=listmap.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				v = inflater.inflate(R.layout.maker, parent, false);
				holder = new ViewHolder();
				holder.bodytype = (TextView)v.findViewById(R.id.maker);
				holder.bodycount=(TextView)v.findViewById(R.id.count);
				holder.icon = (ImageView)v.findViewById(R.id.logo);
				// Tablet sizes are set once at inflation and stay with the view when it is
				// recycled.
				if(Common.isTablet)
				{
					holder.bodytype.setTextSize(30);
					
					holder.bodycount.setTextSize(30);
					holder.icon.setLayoutParams(new RelativeLayout.LayoutParams(160,140));
				}
				holder.aq=new AQuery(v);
				
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Texts are set on every call because a recycled view still holds the previous row's
			// values.
			holder.bodytype.setText(hashmap.get(strBodyType));
			holder.bodycount.setText(hashmap.get(strBodyTypeCount));
		
				try
				{
					ProgressBar myprogress = (ProgressBar) v.findViewById(R.id.progress);
					myprogress.setVisibility(View.GONE);
					String aURL = "http://dealerservice.example/api/types/" + hashmap.get(strBodyType) + ".png";					
					// Spaces are stripped from the body type, so "Sports Car" requests
					// SportsCar.png; the image loads without memory or file caching, and no_image
					// is the fallback.
					aURL=aURL.replace(" ", "");
					holder.aq.id(holder.icon).image(aURL, false, false, 0, R.drawable.no_image);
				}
				catch(Exception e)
				{
					System.out.print(e);
				}
			
			return v;
		}
		
	}
	class BodyTask extends AsyncTask<Void, Void, Void>
	{
		// The fetched rows, joined to the list on the UI thread so the list only changes there.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected Void doInBackground(Void... params) {
			getData();
				return null;
		}

		@Override
	    protected void onPostExecute(Void result)
	    {
	    	  // Runs on the UI thread after doInBackground, so listmap and the adapter change only
	    	  // there.
	    	  listmap.addAll(rows);
	    	  adapter.notifyDataSetChanged();
	    	
	    	
	    }
		/**
		 * Runs on the worker thread and appends one map per "Table" element to rows. Any
		 * failure is only printed, leaving whatever rows were added before it. The dialog is
		 * dismissed in every case.
		 */
		protected void getData()
		{
			XMLParser parser = new XMLParser();
			// web service parameters are passed in a hashtable
			Hashtable<String, String> ht = new Hashtable<String, String>();
			String url="http://dealerservice.example/api/service1.asmx/GetBodyType";
			
			ht.put("DealerId", strID);
			//Get Xml using parser 
		
			
			try {
				// Get the XML from the URL
					
				String xml = parser.getXmlFromUrl(url, ht); // getting XML
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Coalescing merges CDATA into the neighbouring text, so a value reaches the
				// parser as one text node.
				dbf.setCoalescing(true);
				// reject DOCTYPE declarations so no external entities are resolved
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// feature not supported by this parser
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();

				is.setCharacterStream(new StringReader(xml));

				Document doc = db.parse(is);
				// Collects every "Table" element in the document, each one becoming one row.
				NodeList nl = doc.getElementsByTagName("Table");

				// looping through all records
				if (nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {

						HashMap<String, String> modles = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						modles.put(strBodyType, parser.getValue(e,strBodyType));
						// The count is wrapped for display, so "12" is stored as "(12)".
						modles.put(strBodyTypeCount,"(" + parser.getValue(e, strBodyTypeCount) + ")");
						rows.add(modles);
					}

				}
			} catch (ParserConfigurationException e) {

				System.out.println("XML parse error: " + e.getMessage());

			} catch (SAXException e) {

				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();

			}
			
			if(prDialog.isShowing())
			{
				prDialog.dismiss();
			}
		}
}
	
	
}
