/*
 * Shows a list of dealers found by a web service search built from the values in the launching
 * Intent. onCreate connects the list to LazyAdapter, reads DealerId, latitude and longitude from
 * the Intent, and then starts DealerListTask. That task sends these values plus
 * DealernameCityZipcode, turns each "Table" element of the returned XML into a map, and adds the
 * maps to resultdetails. LazyAdapter draws each map as a row with a thumbnail. Tapping a row
 * copies that map's fields into an Intent for DealerListDeatails, which the enclosing
 * TabGroupActivity starts as a child.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

public final class DealerList extends Activity {
	// To declared ListView object
	ListView dealerlist;
	/**
	 * One map per dealer, with the keys written in getData; the task, the adapter and the row
	 * click handler all read it.
	 */
	ArrayList<HashMap<String, String>> resultdetails = new ArrayList<HashMap<String, String>>();
	LazyAdapter adapter;
	private Activity activity;
	/**
	 * Both are set by the LazyAdapter constructor; inflater is static, so each new LazyAdapter
	 * replaces the one every instance uses.
	 */
	private static LayoutInflater inflater = null;
	private final String latitude = "latitude";
	private final String longitude = "longitude";
	String LATITUDE, LONGITUDE;
	DealerListTask task;
	String strDealerID;
	/**
	 * The launching Intent is kept so getData can still read DealernameCityZipcode later on the
	 * worker thread.
	 */
	Intent i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listviewmaker);
		dealerlist = (ListView) findViewById(android.R.id.list);
		TextView title = (TextView) findViewById(R.id.headerbody);
		title.setText("Dealers");
		adapter = new LazyAdapter(this);
		dealerlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// The Intent is built on getParent() because the parent TabGroupActivity
						// starts the detail screen, not this activity.
						Intent i = new Intent(DealerList.this.getParent(),
								DealerListDeatails.class);
						i.putExtra("DealerId", resultdetails.get(position)
								.get("DealerId").toString());
						// The row map stores this value under "lattitude", the key getData writes,
						// and it is passed on as "latitude".
						i.putExtra("latitude", resultdetails.get(position)
								.get("lattitude").toString());
						i.putExtra("longitude", resultdetails.get(position)
								.get("longitude").toString());
						i.putExtra("phone", resultdetails.get(position)
								.get("phone").toString());
						i.putExtra("CompanyName", resultdetails.get(position)
								.get("CompanyName").toString());
						i.putExtra("emailid", resultdetails.get(position)
								.get("emailid").toString());
						// getParent() must be a TabGroupActivity, or this cast throws
						// ClassCastException.
						TabGroupActivity parentActivity = (TabGroupActivity) getParent();
						parentActivity.startChildActivity("dealerlist", i);

					}
				});
		dealerlist.setAdapter(adapter);
		dealerlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// These fields are read before task.execute() because getData sends them as request
		// parameters.
		i = getIntent();
		strDealerID = i.getStringExtra("DealerId");
		LATITUDE = i.getStringExtra("latitude");
		LONGITUDE = i.getStringExtra("longitude");
		task = new DealerListTask();
		task.execute();
		// On tablets the header is fixed at 60 px high and the title uses 40 sp text.
		if (Common.isTablet) {
			RelativeLayout headerlay = (RelativeLayout) findViewById(R.id.header);
			headerlay.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 60));
			title.setTextSize(40);
		}
		Common.StackActivity.add("DEALERS LIST");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Gathers the dealers off the UI thread. onPostExecute joins them to resultdetails and tells
	 * the adapter, so the shown list only changes on the UI thread.
	 */
	class DealerListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the worker thread and copied into resultdetails only in onPostExecute.
		 */
		ArrayList<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is shown on the parent activity, and onPostExecute dismisses
			// Common.prDialog if it is showing.
			Common._Loading(DealerList.this.getParent());

		}

		@Override
		protected Void doInBackground(Void... params) {

			getData();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (Common.prDialog.isShowing())
				Common.prDialog.dismiss();
			// addAll appends, so each run of the task adds rows rather than replacing them.
			resultdetails.addAll(found);
			adapter.notifyDataSetChanged();

		}

		protected void getData() {
			XMLParser parser = new XMLParser();

			Hashtable<String, String> ht = new Hashtable<String, String>();
			String url = "http://service.example/api/service1.asmx/FindDealer";
			// Hashtable throws NullPointerException on a null value, so each of these Intent
			// extras must be present; these puts sit outside the try.
			ht.put("DealerId", strDealerID);
			ht.put("latitude", LATITUDE);
			ht.put("longitude", LONGITUDE);
			ht.put("DealernameCityZipcode",
					i.getStringExtra("DealernameCityZipcode"));
			try {
				String xml = parser.getXmlFromUrl(url, ht);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Coalescing joins CDATA sections into the text next to them, so getValue reads
				// each field as one text node.
				dbf.setCoalescing(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));
				Document doc = db.parse(is);
				// Each <Table> element becomes one row; with no matches, found stays empty and the
				// list stays blank.
				NodeList nl = doc.getElementsByTagName("Table");
				if (nl.getLength() > 0) {
					// Inside this loop, i hides the Intent field of the same name.
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> modles = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						modles.put("DealerId", parser.getValue(e, "dealerid"));
						modles.put("CompanyName",
								parser.getValue(e, "companyname"));
						modles.put("phone", parser.getValue(e, "phone"));
						modles.put("emailid", parser.getValue(e, "emailid"));
						modles.put("Address1", parser.getValue(e, "Address1"));
						modles.put("Address2", parser.getValue(e, "Address2"));
						modles.put("distance", parser.getValue(e, "distance"));
						modles.put("lattitude", parser.getValue(e, "lattitude"));
						modles.put("longitude", parser.getValue(e, "longitude"));
						found.add(modles);
					}
				}
			} catch (ParserConfigurationException pce) {
				System.out.println("XML parse error: " + pce.getMessage());
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public class LazyAdapter extends BaseAdapter {

		public LazyAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count comes from resultdetails, so calling notifyDataSetChanged after addAll
			// makes the new rows appear.
			return resultdetails.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the dealer map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;
			HashMap<String, String> dealer = new HashMap<String, String>();
			dealer = resultdetails.get(position);
			// A view and its holder are created and tagged only when convertView is null; recycled
			// views reuse the stored holder. They already carry the tablet sizing, so it is
			// applied only here.
			if (convertView == null) {
				v = inflater.inflate(R.layout.dealers_found, parent, false);
				holder = new ViewHolder();
				holder.aq = new AQuery(v);
				holder.dealername = (TextView) v.findViewById(R.id.dealername);
				holder.address1 = (TextView) v.findViewById(R.id.address1);
				holder.address2 = (TextView) v.findViewById(R.id.address2);
				holder.kilometer = (TextView) v.findViewById(R.id.kelometer);
				holder.logo = (ImageView) v.findViewById(R.id.dealer_logo);
				if (Common.isTablet) {
					holder.dealername.setTextSize(25);
					holder.address1.setTextSize(25);
					holder.address2.setTextSize(25);
					holder.kilometer.setTextSize(20);
					holder.logo.setLayoutParams(new RelativeLayout.LayoutParams(
							120, 120));
				}
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();
			holder.dealername.setText(dealer.get("CompanyName"));
			holder.address1.setText(dealer.get("Address1"));
			// String concatenation turns a missing distance into "null km".
			holder.kilometer.setText(dealer.get("distance") + " km");
			holder.address2.setText(dealer.get("Address2"));

			// For example, DealerId 42 gives .../ComThumbnaill/42-1.jpg.
			String imgurl = "http://www.service.example/Images/ComThumbnaill/"+dealer.get("DealerId")+ "-1.jpg";

			// AQuery loads the image with memory and file caching on, target width 0 and no_image
			// as the fallback, and shows the R.id.progress view while it loads.
			holder.aq.id(holder.logo).progress(R.id.progress)
					.image(imgurl, true, true, 0, R.drawable.no_image);
			return v;
		}

	}

	private static class ViewHolder {
		AQuery aq;
		TextView dealername, address1, address2, kilometer;
		ImageView logo;
	}
}
