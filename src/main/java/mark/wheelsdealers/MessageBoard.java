/*
 * Shows a message board of vehicle enquiries, appointments and offers, each held as a list of
 * string maps in Common, under four tab buttons. The selected tab is kept in btnclicked and
 * isbtnclick, and totalSize holds the size of the matching list so LazyAdapter can draw its rows.
 * Tapping a row passes that message's fields to MessageBoardDetails. Swiping a row away, or a "no"
 * result coming back from the details screen, removes the entry from the shared list and starts a
 * DelTask. DelTask sends the delete request in the background and parses the XML reply.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mark.deletelist.util.SwipeDismissListViewTouchListener;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements View.OnClickListener so that the four tab buttons share the single onClick switch
 * below.
 */
public class MessageBoard extends Activity implements View.OnClickListener {

	/**
	 * Set by the LazyAdapter constructor and used there to look up the layout inflater service.
	 */
	private Activity activity;
	/**
	 * Static and null until a LazyAdapter is built, so the adapter has to exist before the footer
	 * is inflated in onCreate.
	 */
	private static LayoutInflater inflater = null;

	ListView msg_boardlist;
	ImageButton enquiryBTN, offerBTN, appointmentBTN, buyBTN;
	/**
	 * The tab getView reads to choose the list and the extra views; onClick changes it together
	 * with btnclicked.
	 */
	String isbtnclick = "enquiry";
	/**
	 * The tab used by row clicks, swipe deletes and the onClick guard; it starts as "enquiry" to
	 * match the enquiry button that onCreate highlights.
	 */
	String btnclicked = "enquiry";
	/**
	 * Holds the map of the row getView drew last; getView replaces it each time a row is drawn.
	 */
	HashMap<String, String> hashmap;
	/**
	 * Row count reported by LazyAdapter.getCount, not counting the footer; it has to be reset
	 * whenever the active list changes size or the tab changes.
	 */
	int totalSize;
	LazyAdapter adapter;

	/**
	 * Set by the first back press and cleared 2000 ms later, so only a second press inside that
	 * window leaves the screen.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messageboardlist);
		// The list uses the framework id android.R.id.list, so the layout has to declare that id.
		msg_boardlist = (ListView) findViewById(android.R.id.list);
		enquiryBTN = (ImageButton) findViewById(R.id.msg_enquiry);
		enquiryBTN.setBackgroundResource(R.drawable.tab_enquiry_on);
		enquiryBTN.setOnClickListener(this);

		offerBTN = (ImageButton) findViewById(R.id.msg_offer);
		offerBTN.setOnClickListener(this);

		appointmentBTN = (ImageButton) findViewById(R.id.msg_appointment);
		appointmentBTN.setOnClickListener(this);

		buyBTN = (ImageButton) findViewById(R.id.msg_buy);
		buyBTN.setOnClickListener(this);

		// The enquiry tab is shown first, so the first count comes from the enquiry list.
		totalSize = Common._msgdDetailsEnq.size();
		// Building the adapter here fills the static inflater that the footer inflation below
		// depends on.
		adapter = new LazyAdapter(this);

		TextView footer = (TextView) inflater
				.inflate(R.layout.msg_footer, null);
		// The footer is added after the data rows, so its position equals totalSize; for example,
		// with 5 messages the footer is at index 5.
		msg_boardlist.addFooterView(footer);

		msg_boardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				// the row after the messages is the footer
				if (totalSize == position) {
					Common.myToast("No More Images Available",
							getApplicationContext(), Toast.LENGTH_SHORT);
				} else {
					// Each message field is copied into an extra keyed by name, and the position
					// is sent as a string so the details screen can send it back for deletion.
					Intent i = new Intent(MessageBoard.this,
							MessageBoardDetails.class);
					i.putExtra("frmBtn", btnclicked);
					i.putExtra("position", Integer.toString(position));
					hashmap.get("imagepath");
					if (btnclicked.equals("enquiry")) {
						i.putExtra("id", Common._msgdDetailsEnq.get(position)
								.get("ID"));
						i.putExtra("CompanyName",
								Common._msgdDetailsEnq.get(position).get(
										"CompanyName"));
						i.putExtra("phone", Common._msgdDetailsEnq.get(position)
								.get("phone"));
						i.putExtra("chassisno",
								Common._msgdDetailsEnq.get(position).get(
										"chassisno"));
						i.putExtra("message", Common._msgdDetailsEnq.get(
								position).get("message"));
						i.putExtra("YenPrice",
								Common._msgdDetailsEnq.get(position).get(
										"YenPrice"));
						i.putExtra("UsdPrice", Common._msgdDetailsEnq
								.get(position).get("UsdPrice"));
						i.putExtra("replystatus",
								Common._msgdDetailsEnq.get(position).get(
										"replystatus"));
						i.putExtra("DealerId",
								Common._msgdDetailsEnq.get(position).get(
										"DealerId"));
						i.putExtra("emailid", Common._msgdDetailsEnq.get(
								position).get("emailid"));
						i.putExtra("stockno", Common._msgdDetailsEnq.get(
								position).get("stockno"));
						// The map's "category" and "model" values go out as BodyType and Type.
						i.putExtra("BodyType",
								Common._msgdDetailsEnq.get(position).get(
										"category"));
						i.putExtra("Maker",
								Common._msgdDetailsEnq.get(position).get(
										"Maker"));
						i.putExtra("Type",
								Common._msgdDetailsEnq.get(position).get(
										"model"));
						i.putExtra("SupplierName",
								Common._msgdDetailsEnq.get(position).get(
										"SupplierName"));
						i.putExtra("imagepath", Common._msgdDetailsEnq.get(
								position).get("imagepath"));
					} else if (btnclicked.equals("appointment")) {
						i.putExtra("id", Common._msgdDtailsAppoint.get(position)
								.get("ID"));
						i.putExtra("CompanyName", Common._msgdDtailsAppoint
								.get(position).get("CompanyName"));
						i.putExtra("phone", Common._msgdDtailsAppoint.get(
								position).get("phone"));
						i.putExtra("chassisno", Common._msgdDtailsAppoint.get(
								position).get("chassisno"));
						i.putExtra("message", Common._msgdDtailsAppoint.get(
								position).get("message"));
						i.putExtra("YenPrice", Common._msgdDtailsAppoint.get(
								position).get("YenPrice"));
						i.putExtra("UsdPrice", Common._msgdDtailsAppoint.get(
								position).get("UsdPrice"));
						// The date and time are joined with three spaces into a single
						// appointdatetime extra.
						i.putExtra("appointdatetime", Common._msgdDtailsAppoint
								.get(position).get("appDate")
								+ "   "
								+ Common._msgdDtailsAppoint.get(position).get(
										"appTime"));
						i.putExtra("replystatus", Common._msgdDtailsAppoint
								.get(position).get("replystatus"));
						i.putExtra("DealerId", Common._msgdDtailsAppoint.get(
								position).get("DealerId"));
						i.putExtra("emailid", Common._msgdDtailsAppoint.get(
								position).get("emailid"));
						i.putExtra("stockno", Common._msgdDtailsAppoint.get(
								position).get("stockno"));
						i.putExtra("BodyType", Common._msgdDtailsAppoint.get(
								position).get("category"));
						i.putExtra("Maker",
								Common._msgdDtailsAppoint.get(position).get(
										"Maker"));
						i.putExtra("Type",
								Common._msgdDtailsAppoint.get(position).get(
										"model"));
						i.putExtra("SupplierName", Common._msgdDtailsAppoint
								.get(position).get("SupplierName"));
						i.putExtra("imagepath", Common._msgdDtailsAppoint.get(
								position).get("imagepath"));
					} else if (btnclicked.equals("offer")) {
						i.putExtra("id", Common._msgDetailsOffer.get(position)
								.get("ID"));
						i.putExtra("CompanyName", Common._msgDetailsOffer.get(
								position).get("CompanyName"));
						i.putExtra("phone", Common._msgDetailsOffer
								.get(position).get("phone"));
						i.putExtra("chassisno", Common._msgDetailsOffer.get(
								position).get("chassisno"));
						i.putExtra("message", Common._msgDetailsOffer.get(
								position).get("message"));
						// Offers also carry the offered prices, the validity date and the
						// currency.
						i.putExtra("OfferYenPrice", Common._msgDetailsOffer
								.get(position).get("OfferYenPrice"));
						i.putExtra("OfferUsd",
								Common._msgDetailsOffer.get(position).get(
										"OfferUsd"));
						i.putExtra("YenPrice",
								Common._msgDetailsOffer.get(position).get(
										"YenPrice"));
						i.putExtra("UsdPrice", Common._msgDetailsOffer
								.get(position).get("UsdPrice"));
						i.putExtra("replystatus", Common._msgDetailsOffer.get(
								position).get("replystatus"));
						i.putExtra("Validto", Common._msgDetailsOffer.get(
								position).get("Validto"));
						i.putExtra("currency", Common._msgDetailsOffer.get(
								position).get("currency"));
						i.putExtra("DealerId", Common._msgDetailsOffer.get(
								position).get("DealerId"));
						i.putExtra("emailid", Common._msgDetailsOffer.get(
								position).get("emailid"));
						i.putExtra("stockno", Common._msgDetailsOffer.get(
								position).get("stockno"));
						i.putExtra("BodyType",
								Common._msgDetailsOffer.get(position).get(
										"category"));
						i.putExtra("Maker",
								Common._msgDetailsOffer.get(position).get(
										"Maker"));
						i.putExtra("Type",
								Common._msgDetailsOffer.get(position).get(
										"model"));
						i.putExtra("SupplierName", Common._msgDetailsOffer
								.get(position).get("SupplierName"));
						i.putExtra("imagepath",
								Common._msgDetailsOffer.get(position).get(
										"imagepath"));
					}
					// Request code 1 is the only one onActivityResult acts on.
					startActivityForResult(i, 1);

				}
			}
		});

		msg_boardlist.setAdapter(adapter);

		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				msg_boardlist, new SwipeDismissListViewTouchListener.OnDismissCallback() {

					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						// swiping is ignored on the footer, the last row
						if (listView.getAdapter().getCount()-1 != reverseSortedPositions[0]) {
							// Removing from the highest position down keeps the lower indices
							// valid. For example, positions {4, 2} remove index 4 first, and index
							// 2 still points at the same entry.
							for (int position : reverseSortedPositions) {

								String path = null;
								String ID;
								DelTask task;
								if (btnclicked.equals("enquiry")) {
									// The ID is read before the entry is removed, because removal
									// shifts the next entry into this index.
									ID = Common._msgdDetailsEnq.get(position)
											.get("ID");
									path = "EnquiryDelete?Enquiryid=" + ID;
									task = new DelTask(path);
									// The server delete runs in the background while the local
									// entry is dropped at once; a failed request only shows a
									// toast and does not restore the row.
									task.execute();
									Common._msgdDetailsEnq.remove(position);
									totalSize = Common._msgdDetailsEnq.size();
								} else if (btnclicked.equals("appointment")) {
									ID = Common._msgdDtailsAppoint.get(position)
											.get("ID");
									path = "AppointmentDelete?appID=" + ID;
									task = new DelTask(path);
									task.execute();
									Common._msgdDtailsAppoint.remove(position);
									totalSize = Common._msgdDtailsAppoint.size();
								} else if (btnclicked.equals("offer")) {
									ID = Common._msgDetailsOffer.get(position)
											.get("ID");
									path = "OfferDelete?offerID=" + ID;
									task = new DelTask(path);
									task.execute();
									Common._msgDetailsOffer.remove(position);
									totalSize = Common._msgDetailsOffer.size();
								}
							}

							// One refresh after all the removals lets the list read the new
							// totalSize.
							adapter.notifyDataSetChanged();
						} else {
							System.out.print("del");
						}

					}
				});
		// The swipe listener also serves as the scroll listener, so a swipe is not taken as a
		// dismiss while the list is scrolling.
		msg_boardlist.setOnTouchListener(touchListener);
		msg_boardlist.setOnScrollListener(touchListener.makeScrollListener());
		msg_boardlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Each of the four tabs gets a quarter of the screen width; on a 1080-pixel display that
		// is 270 pixels each.
		int tabwidth = width / 4;
		// Tablets get a fixed 70-pixel header with larger text and 95-pixel tab buttons; other
		// devices keep the tab height at wrap_content.
		if (Common.isTablet) {
			TextView header = (TextView) findViewById(R.id.header);
			header.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 70));
			header.setTextSize(40);
			enquiryBTN.setLayoutParams(new LinearLayout.LayoutParams(tabwidth,
					95));
			offerBTN.setLayoutParams(new LinearLayout.LayoutParams(tabwidth, 95));
			appointmentBTN.setLayoutParams(new LinearLayout.LayoutParams(
					tabwidth, 95));
			buyBTN.setLayoutParams(new LinearLayout.LayoutParams(tabwidth, 95));
		} else {
			enquiryBTN.setLayoutParams(new LinearLayout.LayoutParams(tabwidth,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			offerBTN.setLayoutParams(new LinearLayout.LayoutParams(tabwidth,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			appointmentBTN.setLayoutParams(new LinearLayout.LayoutParams(
					tabwidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			buyBTN.setLayoutParams(new LinearLayout.LayoutParams(tabwidth,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Appends a label to the shared Common.StackActivity list; each tab switch below appends
		// its own label too.
		Common.StackActivity.add("MESSAGEBOARD");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_enquiry:
			// Tapping the tab that is already active does nothing, so the list is not refreshed
			// and no label is appended again.
			if (!btnclicked.equals("enquiry")) {
				btnclicked = "enquiry";

				enquiryBTN.setBackgroundResource(R.drawable.tab_enquiry_on);
				offerBTN.setBackgroundResource(R.drawable.tab_offer_off);
				appointmentBTN
						.setBackgroundResource(R.drawable.tab_appointment_off);
				buyBTN.setBackgroundResource(R.drawable.tab_buy_off);

				// Both tab fields and totalSize are updated before the refresh, so getView and
				// getCount read the new list together.
				isbtnclick = "enquiry";
				totalSize = Common._msgdDetailsEnq.size();
				Common.StackActivity.add("ENQUIRY MESSAGE LIST");
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.msg_appointment:
			if (!btnclicked.equals("appointment")) {
				btnclicked = "appointment";

				appointmentBTN
						.setBackgroundResource(R.drawable.tab_appointment_on);
				enquiryBTN.setBackgroundResource(R.drawable.tab_enquiry_off);
				offerBTN.setBackgroundResource(R.drawable.tab_offer_off);
				buyBTN.setBackgroundResource(R.drawable.tab_buy_off);

				isbtnclick = "appointment";
				totalSize = Common._msgdDtailsAppoint.size();
				Common.StackActivity.add("APPOINTMENT MESSAGE LIST");
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.msg_offer:
			if (!btnclicked.equals("offer")) {
				btnclicked = "offer";
				offerBTN.setBackgroundResource(R.drawable.tab_offer_on);
				enquiryBTN.setBackgroundResource(R.drawable.tab_enquiry_off);
				appointmentBTN
						.setBackgroundResource(R.drawable.tab_appointment_off);
				buyBTN.setBackgroundResource(R.drawable.tab_buy_off);

				isbtnclick = "offer";
				totalSize = Common._msgDetailsOffer.size();
				Common.StackActivity.add("OFFER MESSAGE LIST");
				adapter.notifyDataSetChanged();
			}
			break;
		// The buy tab shows a toast and appends a label, but it leaves btnclicked, isbtnclick and
		// the list unchanged.
		case R.id.msg_buy:
			Common.myToast("Under Implementation", getApplicationContext(), Toast.LENGTH_SHORT);
			Common.StackActivity.add("BUY MESSAGE LIST");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only results from the details screen, sent with request code 1, are handled. The list is
		// refreshed below whatever the request code or result was.
		if (requestCode == 1) {
			String path = null;
			if (resultCode == RESULT_OK) {
				Bundle MBuddle = data.getExtras();
				String check = MBuddle.getString("isreply");
				// An isreply of "no" means the entry should be deleted. The position and list come
				// back in the extras the details screen returns, so a position of "3" with
				// btnclicked "offer" removes index 3 of the offer list.
				if (check.equals("no")) {
					int position = Integer.parseInt(MBuddle
							.getString("position"));
					if (MBuddle.getString("btnclicked").equals("appointment")) {
						Common._msgdDtailsAppoint.remove(position);
						totalSize = Common._msgdDtailsAppoint.size();
						path = "AppointmentDelete?appID="
								+ MBuddle.getString("ID");
					} else if (MBuddle.getString("btnclicked").equals("enquiry")) {
						Common._msgdDetailsEnq.remove(position);
						totalSize = Common._msgdDetailsEnq.size();
						path = "EnquiryDelete?Enquiryid="
								+ MBuddle.getString("ID");
					} else if (MBuddle.getString("btnclicked").equals("offer")) {
						Common._msgDetailsOffer.remove(position);
						totalSize = Common._msgDetailsOffer.size();
						path = "OfferDelete?offerID=" + MBuddle.getString("ID");
					}
					// The delete request uses the ID sent back by the details screen, not one read
					// from the list.
					DelTask task = new DelTask(path);
					task.execute();
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads straight from the Common lists through the position and the current tab, keeping no
	 * copy of its own; getItem and getItemId just return the position.
	 */
	public class LazyAdapter extends BaseAdapter {

		public LazyAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			// Excludes the footer; ListView adds the footer row itself.
			return totalSize;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. Its view lookups are kept
			// in a ViewHolder stored as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.messageboard, parent, false);
				holder = new ViewHolder();
				holder.companyname = (TextView) vi
						.findViewById(R.id.companyname);
				holder.phone = (TextView) vi.findViewById(R.id.phone);
				holder.message = (TextView) vi.findViewById(R.id.message);
				holder.date = (TextView) vi.findViewById(R.id.date);
				holder.time = (TextView) vi.findViewById(R.id.time);
				holder.chasisno = (TextView) vi.findViewById(R.id.chasisno);
				holder.pricejpy = (TextView) vi.findViewById(R.id.pricejpy);
				holder.appointment = (TextView) vi
						.findViewById(R.id.appointment);
				holder.offerprice = (TextView) vi
						.findViewById(R.id.offerprice);
				holder.carimg = (ImageView) vi.findViewById(R.id.car_image);
				holder.status = (TextView) vi.findViewById(R.id.replystatus);
				// One AQuery per row, bound to that row's view, loads the car image.
				holder.aq = new AQuery(vi);
				// On tablets the text is enlarged and the car image fixed at 260 by 230 pixels;
				// this is set only once, when the row is created.
				if (Common.isTablet) {
					holder.companyname.setTextSize(35);
					holder.phone.setTextSize(33);
					holder.message.setTextSize(28);
					holder.date.setTextSize(26);
					holder.chasisno.setTextSize(28);
					holder.time.setTextSize(26);
					holder.pricejpy.setTextSize(28);
					holder.appointment.setTextSize(28);
					holder.offerprice.setTextSize(30);
					holder.status.setTextSize(26);
					holder.carimg
							.setLayoutParams(new RelativeLayout.LayoutParams(
									260, 230));
				}
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			hashmap = new HashMap<String, String>();
			if (isbtnclick.equals("enquiry")) {
				hashmap = Common._msgdDetailsEnq.get(position);
				// Recycled rows may still show the appointment or offer line from another tab, so
				// each branch sets visibility explicitly for its own tab.
				if (holder.appointment.getVisibility() == View.VISIBLE) {
					holder.appointment.setVisibility(View.GONE);
				}
				holder.offerprice.setVisibility(View.GONE);

			} else if (isbtnclick.equals("appointment")) {
				hashmap = Common._msgdDtailsAppoint.get(position);
				holder.appointment.setText("Appointment: "
						+ hashmap.get("appDate") + "  @"
						+ hashmap.get("appTime"));
				if (holder.appointment.getVisibility() == View.GONE) {
					holder.appointment.setVisibility(View.VISIBLE);
				}
				if (holder.offerprice.getVisibility() == View.VISIBLE) {
					holder.offerprice.setVisibility(View.GONE);
				}
			} else if (isbtnclick.equals("offer")) {
				hashmap = Common._msgDetailsOffer.get(position);

				// An offer row shows only the offered yen price; the list price still goes in
				// pricejpy below.
				holder.offerprice.setText("Offer Price :"
						+ hashmap.get("OfferYenPrice"));
				if (holder.offerprice.getVisibility() == View.GONE) {
					holder.offerprice.setVisibility(View.VISIBLE);
				}
				if (holder.appointment.getVisibility() == View.VISIBLE) {
					holder.appointment.setVisibility(View.GONE);
				}
			} else if (isbtnclick.equals("buy")) {

			}
			// The shared fields are filled from whichever map the branch above selected.
			holder.companyname.setText(hashmap.get("CompanyName"));
			holder.phone.setText(hashmap.get("phone"));
			holder.message.setText(hashmap.get("message"));
			holder.date.setText(hashmap.get("date"));
			holder.date.setTextColor(Color.BLACK);
			holder.time.setText(hashmap.get("time"));
			holder.time.setTextColor(Color.BLACK);
			holder.chasisno.setText(hashmap.get("chassisno"));
			holder.pricejpy.setText(hashmap.get("YenPrice"));

			// A replystatus of "1" is shown as a green "Replied" and any other value as a red
			// "Pending"; the map has to contain this key.
			if (hashmap.get("replystatus").equals("1")) {
				holder.status.setText("Replied");
				holder.status.setTextColor(Color.GREEN);
			} else {
				holder.status.setText("Pending");
				holder.status.setTextColor(Color.RED);
			}

			String path = null;
			// Image paths that contain "http" are used as they are. Any other path is placed after
			// the fixed host prefix, with "1.jpg" added, so "cars/12/" becomes that prefix plus
			// "cars/12/1.jpg".
			if (hashmap.get("imagepath").contains("http")) {
				path = hashmap.get("imagepath");
			} else {
				path = "http://dealer-portal.example/"
						+ hashmap.get("imagepath") + "1.jpg";
			}

			// The image is cached in memory and on file, shows the progress view while loading,
			// and falls back to no_image if loading fails.
			holder.aq.id(holder.carimg).progress(R.id.progress)
					.image(path, true, true, 0, R.drawable.no_image);

			return vi;
		}

	}

	/**
	 * Caches one row's child views and its AQuery so that recycled rows can be refilled without
	 * new lookups.
	 */
	private static class ViewHolder {
		TextView companyname;
		TextView phone;
		TextView message;
		TextView date;
		TextView time;
		TextView chasisno;
		TextView pricejpy;
		TextView appointment;
		TextView offerprice;
		ImageView carimg;
		TextView status;
		AQuery aq;
	}

	/**
	 * Sends one delete request off the UI thread. The path built by the caller, including its
	 * query string, is appended to the fixed service URL.
	 */
	private class DelTask extends AsyncTask<Void, Void, Void> {
		String Delurl;

		public DelTask(String url) {
			Delurl = url;
		}

		protected Void doInBackground(Void... ur) {
			_getdata();
			return null;
		}

		/**
		 * Nothing is done after completion; the list has already been updated before the task
		 * started.
		 */
		protected void onPostExecute(Void result) {
		}

		protected void _getdata() {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					// Turns off external general and parameter entity resolution. A parser that
					// lacks these features throws SAXException, which is caught so parsing can
					// still go ahead.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
					// parser does not support these features
				}
				// The reply is parsed by MyXMLHandler, and the result is checked afterwards
				// through Common.insertsuccessfull.
				MyXMLHandler mxh = new MyXMLHandler();
				xr.setContentHandler(mxh);

				String strURL = "http://dealer-portal.example/mobile/service1.asmx/" + Delurl;
				URL url = new URL(strURL);
				InputSource is = new InputSource(url.openStream());
				xr.parse(is);

			} catch (Exception e) {
				// Any failure, whether parser setup, connection or parsing, is reported with a
				// toast posted to the UI thread, because this code runs on the background thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Common.myToast("check internet connection",
								getApplicationContext(), Toast.LENGTH_SHORT);
					}
				});
				System.out.print(e);
			}

			// Compares the shared success text after the parse only to log the outcome. After an
			// exception it reads whatever value Common.insertsuccessfull already holds.
			if (Common.insertsuccessfull.equals("Delete Successful")) {
				System.out.print("Deleted");
			} else {
				System.out.print("nott deleted");
			}

		}
	}

	@Override
	public void onBackPressed() {
		// The second press inside the 2000 ms window starts a MyLog task and finishes the
		// activity.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			MyLog la = new MyLog();
			la.execute();
			this.finish();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Common.myToast("Please click BACK again to exit",
					getApplicationContext(), Toast.LENGTH_LONG);

			// Clears the flag after 2000 ms, so a later single press only shows the toast again.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}

	}
}
