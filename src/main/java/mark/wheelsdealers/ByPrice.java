/*
 * Lists price ranges with vehicle counts for a dealer and opens ResultDetails for a range, either
 * when a row is tapped or when the user types a from and to price and presses search. A progress
 * dialog is shown, then PriceTask fetches XML, builds maps whose price is "From~To", and
 * onPostExecute appends them to listmap and refreshes PriceAdapter on the UI thread. Tapping a row
 * splits that string back into the two bounds. The search button checks that both fields are
 * filled and that from is not above to before sending them. Common.isKeyboardHidden is set false
 * when a price field is touched, true when a touch outside the focused EditText hides the
 * keyboard, and true again in onDestroy.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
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

public class ByPrice extends Activity {

	Intent i;

	/**
	 * Filled only by onPostExecute; each map has a PRICE value "From~To" and a "Count" value in
	 * parentheses.
	 */
	ArrayList<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();;

	ListView pricelist;

	PriceAdapter adapter;

	final int ecolor = Color.RED;

	/**
	 * Replaced with a new red message by _errorMessage each time a field fails validation.
	 */
	SpannableStringBuilder ssbuilder;
	ProgressDialog prDialog;
	String strDealerID;

	private final String PRICE = "PRICE";

	// Views in Layout
	private ViewHolder holder;

	/**
	 * Cached in each row view's tag so recycled rows skip the view lookups.
	 */
	private static class ViewHolder {
		View fortablet;
		TextView price, pricecount;
		ProgressBar myprogress;
	}

	private LayoutInflater inflater;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listviewdealerheader);

		i = getIntent();

		strDealerID = i.getStringExtra("DealerId");
		_Loading();

		Button search = (Button) findViewById(R.id.pricesearch);

		TextView header = (TextView) findViewById(R.id.header);

		header.setText("PRICE");

		LinearLayout priceLAYOUT = (LinearLayout) findViewById(R.id.layoutforprice);

		search.setVisibility(View.VISIBLE);
		priceLAYOUT.setVisibility(View.VISIBLE);

		pricelist = (ListView) findViewById(android.R.id.list);

		PriceTask task = new PriceTask();
		task.execute();

		// Created after execute, yet onPostExecute is posted to the UI thread and runs after
		// onCreate returns, so the adapter exists by then.
		adapter = new PriceAdapter(ByPrice.this);

		pricelist.setAdapter(adapter);

		pricelist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		pricelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A stored value like "1000~5000" splits into "1000" and "5000", sent as FromValue
				// and ToValue.
				String price[] = listmap.get(position).get(PRICE).toString()
						.split("~");

				i = new Intent(ByPrice.this, ResultDetails.class);
				i.putExtra("inten", "byprice");
				i.putExtra("DealerId", strDealerID);
				i.putExtra("FromValue", price[0]);
				i.putExtra("ToValue", price[1]);
				startActivity(i);

			}
		});

		final EditText pricefrom = (EditText) findViewById(R.id.pricefrom);
		final EditText priceto = (EditText) findViewById(R.id.priceto);

		// Returning false lets the touch still reach the EditText, so it gains focus and places
		// the cursor.
		pricefrom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Common.isKeyboardHidden = false;
				return false;
			}
		});
		priceto.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Common.isKeyboardHidden = false;
				return false;
			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pr_FROM = pricefrom.getText().toString();
				String pr_TO = priceto.getText().toString();

				// Matching "" is true only for an empty field; a field with only spaces passes
				// this check.
				if (pr_FROM.matches("")) {
					pricefrom.requestFocus();
					ssbuilder = _errorMessage("Enter Your Price", ssbuilder);
					pricefrom.setError(ssbuilder);

				} else if (pr_TO.matches("")) {
					priceto.requestFocus();
					ssbuilder = _errorMessage("Enter Your Price", ssbuilder);
					priceto.setError(ssbuilder);
				} else if (new BigInteger(pr_FROM).compareTo(new BigInteger(pr_TO)) > 0) {
					Common.myToast("PriceTo should be greater than PriceFrom", getApplicationContext(),Toast.LENGTH_SHORT);

				} else {
					i = new Intent(ByPrice.this, ResultDetails.class);
					i.putExtra("inten", "byprice");
					i.putExtra("DealerId", strDealerID);
					i.putExtra("FromValue", pr_FROM);
					i.putExtra("ToValue", pr_TO);
					startActivity(i);
				}

			}
		});

		// Tablets place the price fields in one horizontal 60 px row, use a 70 px header and
		// larger text.
		if (Common.isTablet) {
			RelativeLayout headerlay = (RelativeLayout) findViewById(R.id.headerlay);
			TextView priceview = (TextView) findViewById(R.id.priceview);

			priceLAYOUT.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 60));
			// On tablets the price fields sit side by side.
			priceLAYOUT.setOrientation(LinearLayout.HORIZONTAL);
			headerlay.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 70));
			header.setTextSize(40);
			pricefrom.setTextSize(23);
			priceto.setTextSize(23);
			priceview.setTextSize(23);

		}

		// Both price fields get the white rounded background from Sd.
		pricefrom.setBackgroundDrawable(Sd(Color.WHITE));
		priceto.setBackgroundDrawable(Sd(Color.WHITE));
		Common.StackActivity.add("SEARCH BY PRICE");

	}

	private void _Loading() {

		try {

			prDialog = new ProgressDialog(getDialogContext());

			prDialog.setTitle("Loading...");

			prDialog.setMessage("Please Wait...");

			prDialog.show();

		} catch (Exception e) {

			System.out.println(e);

		}

	}

	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = ByPrice.this;
		return context;
	}

	public ShapeDrawable Sd(int color) {
		// Eight values give four corners an x and y radius of 12 px; with no inner shape the
		// rectangle is filled.
		float[] outerRadii = new float[] { 12, 12, 12, 12, 12, 12, 12, 12 };
		Shape mSharps = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable mDrawable = new ShapeDrawable(mSharps);
		mDrawable.getPaint().setColor(color);
		return mDrawable;
	}

	/**
	 * The passed builder is ignored; a new one is built so the whole message is red, and on
	 * tablets also 1.5 times larger.
	 */
	private SpannableStringBuilder _errorMessage(String message,
			SpannableStringBuilder ssbuilder) {

		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		ssbuilder = new SpannableStringBuilder(message);
		ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
		if (Common.isTablet)
			ssbuilder.setSpan(new RelativeSizeSpan(1.5f), 0, message.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ssbuilder;

	}

	// hides the soft keyboard when touching outside the focused EditText
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Focus is taken before the event is dispatched, so the check depends on an EditText being
		// focused when the touch began.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];

			w.getLocationOnScreen(scrcoords);

			// Converts the raw screen position into the focused view's parent coordinates; with
			// the view at screen x 100 and left 20, a raw x of 90 gives 10, which lies left of the
			// view.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];
			// The keyboard is hidden only when a finger lifts outside the focused view's bounds.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
							.getBottom())) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);

				Common.isKeyboardHidden = true;
			}
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared flag so a closed screen does not leave it marked as shown.
		Common.isKeyboardHidden = true;
	}

	private class PriceAdapter extends BaseAdapter {
		public PriceAdapter(Activity a) {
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
			View v = convertView;
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap = listmap.get(position);
			if (convertView == null) {
				v = inflater.inflate(R.layout.maker, parent, false);
				// The holder field belongs to the activity and is overwritten on each call; only
				// the row being bound uses it.
				holder = new ViewHolder();
				holder.price = (TextView) v.findViewById(R.id.maker);
				holder.pricecount = (TextView) v.findViewById(R.id.count);
				holder.myprogress = (ProgressBar) v.findViewById(R.id.progress);
				// The progress bar is hidden once at inflation, as rows here have no image to
				// load.
				holder.myprogress.setVisibility(View.GONE);
				if (Common.isTablet) {
					holder.price.setTextSize(35);
					holder.pricecount.setTextSize(35);
					holder.fortablet = v.findViewById(R.id.viewfortablet);
					// On tablets this view is given zero width and 100 px height.
					holder.fortablet.setLayoutParams(new RelativeLayout.LayoutParams(0, 100));

				}
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Shows the range as stored, for example "1000~5000".
			holder.price.setText(hashmap.get(PRICE));
			holder.pricecount.setText(hashmap.get("Count"));
			return v;
		}

	}

	class PriceTask extends AsyncTask<Void, Void, Void> {
		// The fetched rows, joined to the list on the UI thread so the list only changes there.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected Void doInBackground(Void... params) {
			getData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so listmap changes only there and the adapter is told
			// afterwards.
			listmap.addAll(rows);
			adapter.notifyDataSetChanged();

		}

		/**
		 * Worker thread: one map per "Table" element in rows, with the price joined as "From~To"
		 * and the count wrapped, so "7" shows as "(7)". Failures are only printed and the dialog
		 * is dismissed either way.
		 */
		protected void getData() {
			XMLParser parser = new XMLParser();
			// web service parameters are passed in a hashtable
			Hashtable<String, String> ht = new Hashtable<String, String>();
			String url = "http://dealerservice.example/api/service1.asmx/GetPriceList";

			// The dealer id is the only request parameter.
			ht.put("DealerId", strDealerID);
			// Get Xml using parser

			try {
				// Get the XML from the URL

				String xml = parser.getXmlFromUrl(url, ht); // getting XML
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Coalescing joins CDATA into the neighbouring text so each value is read as one
				// text node.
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
				NodeList nl = doc.getElementsByTagName("Table");

				// looping through all records
				if (nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {

						HashMap<String, String> modles = new HashMap<String, String>();
						Element e = (Element) nl.item(i);

						// Joins the two bounds with "~", so 1000 and 5000 become "1000~5000",
						// which the row click splits again.
						String Price = parser.getValue(e, "FromValue") + "~"
								+ parser.getValue(e, "ToValue");
						modles.put(PRICE, Price);
						modles.put("Count",
								"(" + parser.getValue(e, "Count") + ")");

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
			if (prDialog.isShowing()) {
				prDialog.dismiss();
			}
		}
	}
}
