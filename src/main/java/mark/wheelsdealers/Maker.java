/*
 * Shows a list of car makers, each with a listing count and a logo, loaded from a web service as
 * XML in a background MakerTask. The search filters arrive in the starting intent, and the country
 * and letter-range buttons overwrite country and maker and then start a fresh task. Each task
 * clears listmap on the UI thread, fetches rows off it, then appends them and refreshes the
 * adapter, which reads listmap directly. Tapping a maker opens the Model screen inside the parent
 * TabGroupActivity, carrying the current filters along.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Maker extends Activity implements View.OnClickListener {
	ProgressDialog prDialog;
	Intent i;
	private Activity activity;
	LayoutInflater inflater;
	ViewHolder holder;
	String logo = "logo";
	/**
	 * Rows shown by the list, each holding "Maker" and "Count"; it is only changed on the UI
	 * thread, in onPreExecute and onPostExecute.
	 */
	ArrayList<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
	ListView makerlist;
	MakerTask task;
	MakerAdapter adapter;
	String inten = "inten";
	/**
	 * Filter values taken from the intent; they are sent to the service and passed on to the Model
	 * screen.
	 */
	String strDealerID = "";
	String strBodyType = "";
	String maker,country;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Removing Title bar of the Activity screen */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** Setting the view to the Activity screen */
		setContentView(R.layout.listviewmaker);
		
		i = getIntent();
		strDealerID = i.getStringExtra("DealerId");
		strBodyType = i.getStringExtra("BodyType");
		country = i.getStringExtra("Country");
		maker = i.getStringExtra("Maker");
		makerlist = (ListView) findViewById(android.R.id.list);
		LinearLayout blur = (LinearLayout) findViewById(R.id.blursearch);
		blur.setVisibility(View.VISIBLE);
		// The adapter must exist before the task starts, because onPreExecute calls
		// notifyDataSetChanged on it.
		adapter = new MakerAdapter(this);

		/* Start loading the makers in the background */
		task = new MakerTask();
		Common.startMyTask(task);
		
		makerlist.setAdapter(adapter);
		makerlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		makerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				
				Intent i = new Intent(Maker.this, Model.class);
				// The row is found from the clicked view, and its "Maker" value becomes the Model
				// screen's maker filter.
				i.putExtra("Maker", listmap.get(makerlist.getPositionForView(view)).get("Maker").toString());
				i.putExtra("DealerId",strDealerID);
				i.putExtra("BodyType",strBodyType);
				i.putExtra("Country",country );
				((TabGroupActivity) getParent()).startChildActivity("Maker", i);
			}
			});
		Button all = (Button) findViewById(R.id.small);
		all.setOnClickListener(this);
		Button japan = (Button) findViewById(R.id.smjapan);
		japan.setOnClickListener(this);
		Button india = (Button) findViewById(R.id.smindia);
		india.setOnClickListener(this);
		Button middle = (Button) findViewById(R.id.smmiddleeast);
		middle.setOnClickListener(this);
		Button africa = (Button) findViewById(R.id.smafrica);
		africa.setOnClickListener(this);
		Button ae = (Button) findViewById(R.id.smae);
		ae.setOnClickListener(this);
		
		Button fi = (Button) findViewById(R.id.smfi);
		fi.setOnClickListener(this);
		Button jm = (Button) findViewById(R.id.smjm);
		jm.setOnClickListener(this);
		Button nr = (Button) findViewById(R.id.smnr);
		nr.setOnClickListener(this);
		Button sz = (Button) findViewById(R.id.smsz);
		sz.setOnClickListener(this);
		// Each filter button's height is three quarters of the screen height split nine ways, e.g.
		// 800 px gives 800 - 200 = 600, then 600 / 9 = 66 px.
		Display display = getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight()
				- (display.getHeight() / 4);
		
		RelativeLayout.LayoutParams params = 
			    new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.BELOW, R.id.header);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// Pins the filter panel under the header at the right edge, 10 px down and 20
					// px in from the right.
					params.setMargins(0, 10, 20,0);
				blur.setLayoutParams(params);
		screenHeight = screenHeight / 9;
		// One params object is shared by the buttons below, so all of them get the same height.
		LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				screenHeight);
		linearparams.gravity=Gravity.CENTER_HORIZONTAL;
		all.setLayoutParams(linearparams);
		japan.setLayoutParams(linearparams);
		india.setLayoutParams(linearparams);
		middle.setLayoutParams(linearparams);
		ae.setLayoutParams(linearparams);
		fi.setLayoutParams(linearparams);
		jm.setLayoutParams(linearparams);
		nr.setLayoutParams(linearparams);
		sz.setLayoutParams(linearparams);
		// Tablets get a taller header and larger text on the header and on every filter button.
		if (Common.isTablet) {
			RelativeLayout headerlay = (RelativeLayout) findViewById(R.id.header);
			TextView headertext = (TextView) findViewById(R.id.headerbody);
			headerlay.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 60));
			headertext.setTextSize(40);
			all.setTextSize(25);
			japan.setTextSize(25);
			india.setTextSize(25);
			middle.setTextSize(25);
			africa.setTextSize(25); 
			ae.setTextSize(25);
			fi.setTextSize(25); 
			jm.setTextSize(25);
			nr.setTextSize(25); 
			sz.setTextSize(25);
		}
		
		
	}

	/**
	 * Caches a row's views and its AQuery so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView maker;
		TextView makercount;
		ImageView logo;
		AQuery aq;
	}

	private class MakerAdapter extends BaseAdapter {
		/**
		 * Stores the activity and its inflater in Maker's fields, which getView then uses.
		 */
		public MakerAdapter(Activity a) {
			activity = a;

			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return listmap.size();
		}

		/**
		 * Returns the position itself, not the row map; the click handler reads listmap instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap = listmap.get(position);
			// Tablet text and logo sizes are set only when a row is first inflated; recycled rows
			// keep them.
			if (convertView == null) {
				v = inflater.inflate(R.layout.maker, parent, false);

				holder = new ViewHolder();
				holder.maker = (TextView) v.findViewById(R.id.maker);
				holder.logo = (ImageView) v.findViewById(R.id.logo);
				holder.makercount = (TextView) v.findViewById(R.id.count);
				if(Common.isTablet){
					holder.maker.setTextSize(30);
					holder.makercount.setTextSize(30);
					holder.logo.setLayoutParams(new RelativeLayout.LayoutParams(160, 140));
				}
				holder.aq = new AQuery(v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.maker.setText(hashmap.get("Maker"));

			holder.makercount.setText(hashmap.get("Count"));

			// The logo URL is built from the maker name with spaces removed, so "Land Rover" gives
			// ".../makers/LandRover.png".
			String strImgUrl = "http://autolisting.example/service/makers/"
					+ hashmap.get("Maker") + ".png";
			
			strImgUrl = strImgUrl.replace(" ", "");
			
			// Loads the logo through AQuery with memory and file caching, showing the progress
			// view meanwhile and no_image if loading fails.
			holder.aq.id(holder.logo).progress(R.id.progress).image(strImgUrl,
					true, true, 0, R.drawable.no_image);

			return v;
		}
	}

	class MakerTask extends AsyncTask<Void, Void, Void> {
		// The fetched rows, joined to the list on the UI thread so the list only changes there.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Empties the list before the load so that rows from the previous filter disappear at
			// once.
			listmap.clear();
			adapter.notifyDataSetChanged();
			_Loading();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			getData();

			return (null);
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Runs only for a task that was not cancelled; an empty result, including one left
			// empty by a failed parse, shows a toast.
			listmap.addAll(rows);
			if(listmap.isEmpty())
				Common.myToast("Sorry, No Maker found on your search",
						getApplicationContext(), Toast.LENGTH_SHORT);
			adapter.notifyDataSetChanged();

			// The dialog was made in onPreExecute through _Loading; the check covers one the user
			// has already cancelled.
			if (prDialog.isShowing()) {
				prDialog.dismiss();
			}
		}

		/**
		 * Posts the filters to one of two service methods, chosen by Common.isInventory, and turns
		 * each "Table" element of the reply into a row.
		 */
		protected void getData() {
			XMLParser parser = new XMLParser();

			String url = "";
			Hashtable<String, String> ht = new Hashtable<String, String>();

			if (!Common.isInventory) {
				// Adds a label to Common.StackActivity on every load, including reloads started by
				// the filter buttons.
				Common.StackActivity.add("MAKER");
				url = "http://autolisting.example/service/service1.asmx/GetMaker";
			} else {
				Common.StackActivity.add("INVENTORY MAKER");
				url = "http://autolisting.example/service/service1.asmx/InventoryGetMaker";
			}
			ht.put("DealerId", strDealerID);
			ht.put("Country", country);
			ht.put("BodyType", strBodyType);
			ht.put("Maker", maker);
			try {
				String xml = parser.getXmlFromUrl(url, ht);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Coalescing merges CDATA sections into their neighbouring text, so getValue gets
				// one string.
				dbf.setCoalescing(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));
				Document doc = db.parse(is);
				NodeList nl = doc.getElementsByTagName("Table");
				// isNet becomes true once the reply parses, and false only for errors outside the
				// three caught types below.
				Common.isNet=true;
				if (nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> modles = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						modles.put("Maker", parser.getValue(e, "Maker"));
						// Wraps the count in brackets, so "12" shows as "(12)".
						modles.put("Count",
								"(" + parser.getValue(e, "Count") + ")");
						rows.add(modles);
					}
				}

			} catch (ParserConfigurationException ex) {
				System.out.println("XML parse error: " + ex.getMessage());
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				Common.isNet=false;
				e.printStackTrace();
			}
		}

	}

	/** Display the progress dialog box */
	private void _Loading() {
		try {
			// The dialog uses the parent activity's context when this screen is hosted in one,
			// else this activity.
			prDialog = new ProgressDialog(getDialogContext());
			prDialog.setTitle("Loading...");
			prDialog.setMessage("Please Wait...");
			// Cancelling the dialog only refreshes the list and shows a toast; the background load
			// keeps running.
			prDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					adapter.notifyDataSetChanged();
					Common.myToast("Please wait...",
							getApplicationContext(), Toast.LENGTH_SHORT);
				}
			});
			prDialog.show();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private Context getDialogContext() {
		Context context = getParent() != null ? getParent() : this;
		return context;
	}

	@Override
	public void onClick(View v) {
		// Country buttons clear the maker range and range buttons clear the country, so only one
		// filter is sent at a time; e.g. smjm sends country "" and maker "j-m".
		switch (v.getId()) {
		case R.id.small:
			country = "all";
			maker="";
			break;
		case R.id.smjapan:
			country = "japan";
			maker="";
			break;
		case R.id.smindia:
			country = "india";
			maker="";
			break;
		case R.id.smmiddleeast:
			country = "middleeast";
			maker="";
			break;
		case R.id.smafrica:
			country = "africa";
			maker="";
			break;
		case R.id.smae:
			country = "";
			maker="a-e";
			break;
		case R.id.smfi:
			country = "";
			maker="f-i";
			break;
		case R.id.smjm:
			country = "";
			maker="j-m";
			break;
		case R.id.smnr:
			country = "";
			maker="n-r";
			break;
		case R.id.smsz:
			country = "";
			maker="s-z";
			break;

		}
		// A load still running for the filter before must not bring its rows.
		task.cancel(false);
		// A new task is needed each time, since an AsyncTask instance can be executed only once.
		task = new MakerTask();
		task.execute();
	}
}
