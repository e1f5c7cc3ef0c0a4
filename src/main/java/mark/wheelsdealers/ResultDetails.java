/*
 * Shows a paged list of vehicle stock fetched from a web service, as text rows or large photos,
 * and opens the detail, transaction, edit, delete and mail screens for a row. onCreate starts a
 * MyTask. Its doInBackground posts the search kind, the sort flags and the page number, then
 * parses each Table element of the XML reply into a map. Its onPostExecute appends that page to
 * resultdetails and refreshes LazyAdapter. LazyAdapter.getView starts the next MyTask when the
 * last loaded row is drawn and more records remain, and onActivityResult restarts from page 1 with
 * a new sort order. Mail and delete requests run off the UI thread and report back through
 * handlers or onPostExecute.
 */
package mark.wheelsdealers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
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

/**
 * Handles clicks on the header buttons: list, photos, sort and advanced search. Per-row actions
 * are separate public methods that take the clicked View and find its row through
 * makerlist.getPositionForView.
 */
public class ResultDetails extends Activity implements View.OnClickListener {
	LazyAdapter adapter;
	private Activity activity;
	LayoutInflater inflater;
	ProgressDialog prDialog;
	ListView makerlist;
	/**
	 * Holds one map per stock row, keyed by the names set in _getdata, and its size is the
	 * adapter's row count. It is changed only on the UI thread: addAll in MyTask.onPostExecute,
	 * remove in DelTask.onPostExecute and clear in onActivityResult.
	 */
	ArrayList<HashMap<String, String>> resultdetails = new ArrayList<HashMap<String, String>>();
	/**
	 * Key of the extra that names the search kind. Its value picks the service endpoint and
	 * request parameters in _getdata.
	 */
	String inten = "inten";
	AlertDialog.Builder alt;
	/**
	 * Static, so it outlives this instance until _finish sets it to null. _getdata and the
	 * advanced button read their request values from it.
	 */
	static private Bundle bundleIntent;
	Intent i;
	ImageButton sortbtn;
	Button advancedbtn, listbtn, photosbtn, offer;

	TranslateAnimation anima;
	TextView footer;
	/**
	 * Index of the last loaded row, set after each page. getView compares the drawn position with
	 * it to decide when to fetch the next page.
	 */
	int tot;
	Thread ValidatedelearID;
	/**
	 * Page number for the next request. _getdata posts it and then increments it, so page 1 goes
	 * out first.
	 */
	int pageno = 1;
	/**
	 * Serves both as the map key and as the XML tag name for the registration date.
	 */
	String FRegistrationYYMM = "FRegistrationYYMM";
	AlertDialog mailalt = null;
	String samURL = "samURL";
	String samURLl = "samURLl";
	/**
	 * Total record count from the server, kept as text. It stays empty until a reply with rows
	 * arrives, and if it is still empty after a page load the screen closes.
	 */
	String total = "";
	TextView count;
	SpannableStringBuilder ssbuilder;
	/**
	 * Chooses the photo or list layout in getView. The list and photos buttons flip it.
	 */
	Boolean isPhoto = false;

	HashMap<String, String> modles = new HashMap<String, String>();
	/**
	 * Passed to AQuery along with fileCache so downloaded images are kept in both the memory and
	 * the file cache.
	 */
	private final boolean memCache = true;
	private final boolean fileCache = true;
	/**
	 * Sort index chosen on the sort screen. 404 means no sort was chosen, so every sort flag is
	 * sent as a single space.
	 */
	int result = 404;
	/**
	 * Search kind, copied from the intent by the first _getdata call and reused for every later
	 * page.
	 */
	private String inClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception in here is printed and the rest of the setup is skipped. The stack entry
		// at the end is still added because it sits outside the try.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.listview);
			makerlist = (ListView) findViewById(android.R.id.list);

			count = (TextView) findViewById(R.id.count);
			// The first fetch clears this loading dialog at the end of _getdata.
			_Loading();
			i = getIntent();
			alt = new AlertDialog.Builder(this);
			bundleIntent = getIntent().getExtras();

			listbtn = (Button) findViewById(R.id.listbtn);
			listbtn.setOnClickListener(this);
			photosbtn = (Button) findViewById(R.id.photosbtn);
			photosbtn.setOnClickListener(this);
			sortbtn = (ImageButton) findViewById(R.id.sortbtn);
			sortbtn.setOnClickListener(this);
			advancedbtn = (Button) findViewById(R.id.advancedbtn);

			// The advanced button keeps its listener only when the list did not come from an
			// advanced search, registration is completed and inventory mode is off. Otherwise it
			// is hidden and set to null, so the tablet sizing below skips it, and the sort back
			// button gets the other background.
			if (!bundleIntent.getString(inten).equals("advancesaerch")) {
				if (Common.register_status.equals("Completed")
						&& !Common.isInventory) {
					advancedbtn.setOnClickListener(this);
				} else {
					advancedbtn.setVisibility(View.GONE);
					advancedbtn = null;
					Button nobtn = (Button) findViewById(R.id.sortbkbtn);
					nobtn.setBackgroundResource(R.drawable.coolbtn);
				}
			} else {
				advancedbtn.setVisibility(View.GONE);
				advancedbtn = null;
				Button nobtn = (Button) findViewById(R.id.sortbkbtn);
				nobtn.setBackgroundResource(R.drawable.coolbtn);
			}
			count.setGravity(Gravity.LEFT);
			count.setTextSize(15);

			// listview footer
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The footer shows while a page loads. onPostExecute removes it, and getView adds it
			// back before each further page.
			footer = (TextView) inflater.inflate(R.layout.footer, null);
			makerlist.addFooterView(footer);
			// The first page starts before the adapter is set. That is fine because its rows only
			// join the list in onPostExecute, which runs on the UI thread after onCreate returns.
			task = new MyTask();
			Common.startMyTask(task);

			adapter = new LazyAdapter(this);
			makerlist.setAdapter(adapter);

			makerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long arg3) {
					// Clicking the footer gives a position equal to the list size, so get throws
					// and the "Please Wait..." toast shows instead. The same toast appears when a
					// row lacks one of the fields read with toString here.
					try {
							// Starts GetStockImages with the chassis number and dealer id, next to
							// the launch of the detail screen.
							new GetStockImages()
									.execute(
											new String[] {
													resultdetails.get(position)
															.get("chassisno"),
													resultdetails
															.get(position)
															.get("DealerId")
															.toString() });
							Intent i = new Intent(ResultDetails.this,
									ResultDetailsMore.class);
							i.putExtra(
									"chassisno",
									resultdetails.get(position).get(
											"chassisno"));
							i.putExtra(
									"Validto",
									"Offer Valid "
											+ resultdetails.get(position)
											.get("Validto").toString());
							i.putExtra(
									"emailid",
									resultdetails.get(position).get("emailid")
									.toString());
							i.putExtra(
									"stockno",
									resultdetails.get(position).get("stockno")
									.toString());
							i.putExtra(
									"DealerId",
									resultdetails.get(position).get("DealerId")
									.toString());
							i.putExtra(
									"imagepath",
									resultdetails.get(position)
									.get("imagepath").toString());
							// SupplierName is read only outside inventory mode, matching _getdata,
							// which stores it only then.
							if(!Common.isInventory){
							i.putExtra(
									"SupplierName",
									resultdetails.get(position)
									.get("SupplierName").toString());
							}
							String YenPrice = resultdetails.get(position)
									.get("YenPrice").toString();
							// YenPrice is built as currency, a space, then the amount. The first
							// two space-separated tokens form the symbol, so the currency part
							// needs its own space: "A B 100" gives the symbol "A B". With fewer
							// tokens the indexing throws and the toast shows.
							String YenPriceSplit[] = YenPrice.split(" ");
							String strSymbol = YenPriceSplit[0].trim() + " "
									+ YenPriceSplit[1].trim();
							i.putExtra("symbol", strSymbol);
							startActivity(i);
					} catch (Exception e) {
						Common.myToast("Please Wait...",
								getApplicationContext(), Toast.LENGTH_SHORT);
					}

				}
			});

			// tablet UI
			if (Common.isTablet) {
				// On tablets the header grows to 60 px, the count bar becomes 50 px and sits below
				// it, and the text sizes increase.
				RelativeLayout headerlay = (RelativeLayout) findViewById(R.id.header);
				headerlay.setLayoutParams(new RelativeLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, 60));
				listbtn.setTextSize(35);
				photosbtn.setTextSize(35);
				RelativeLayout.LayoutParams count_lay = new RelativeLayout.LayoutParams(
						new RelativeLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, 50));
				count_lay.addRule(RelativeLayout.BELOW, R.id.header);
				count.setLayoutParams(count_lay);
				count.setGravity(Gravity.CENTER_VERTICAL);
				count.setTextSize(25);
				footer.setTextSize(25);
				if(advancedbtn!=null)advancedbtn.setTextSize(35);
			}

		} catch (Exception e) {
			System.out.print(e);
		}
		Common.StackActivity.add("STOCK LIST");
	}

	/**
	 * Toasts the chassis number of the row that holds the given view. getPositionForView maps a
	 * child view to its adapter position.
	 */
	public void _details(View view) {
		Common.myToast(
				"" + resultdetails.get(makerlist.getPositionForView(view))
				.get("chassisno"), getApplicationContext(), Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a progress dialog. Callers rely on a later dismiss, either at the end of _getdata or
	 * in one of the mail handlers.
	 */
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

	@SuppressWarnings("deprecation")
	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = this;
		return context;
	}

	/**
	 * Opens the transaction screen with the row's split prices and fields. UsdPrice is "USD $ "
	 * plus the amount, so splitting on "USD " leaves an empty first part and "$ 1500" second for
	 * an amount of 1500. YenPrice must split into at least three tokens: "A B 900" gives jpy "900"
	 * and the symbol "A B".
	 */
	public void _transacTion(View view) {
		String UsdPrice = resultdetails.get(makerlist.getPositionForView(view))
				.get("UsdPrice").toString();
		String UsdPriceSplit[] = UsdPrice.split("USD ");
		String usd = UsdPriceSplit[1].trim();

		String YenPrice = resultdetails.get(makerlist.getPositionForView(view))
				.get("YenPrice").toString();
		String YenPriceSplit[] = YenPrice.split(" ");
		String jpy = YenPriceSplit[2].trim();

		String Symbol = YenPriceSplit[0].trim() + " " + YenPriceSplit[1].trim();

		Intent i = new Intent(this, Transaction.class);
		i.putExtra("click", view.getId());

		i.putExtra("usd", usd);
		i.putExtra("yen", jpy);
		i.putExtra("symbol", Symbol);
		i.putExtra(
				"chassisno",
				resultdetails.get(makerlist.getPositionForView(view))
				.get("chassisno").toString());
		i.putExtra(
				"Validto",
				"Offer Valid "
						+ resultdetails.get(makerlist.getPositionForView(view))
						.get("Validto").toString());
		i.putExtra(
				"emailid",
				resultdetails.get(makerlist.getPositionForView(view))
				.get("emailid").toString());
		i.putExtra(
				"stockno",
				resultdetails.get(makerlist.getPositionForView(view))
				.get("stockno").toString());
		i.putExtra(
				"Maker",
				resultdetails.get(makerlist.getPositionForView(view))
				.get("Maker").toString());
		i.putExtra(
				"Type",
				resultdetails.get(makerlist.getPositionForView(view))
				.get("Type").toString());
		i.putExtra(
				"DealerId",
				resultdetails.get(makerlist.getPositionForView(view))
				.get("DealerId").toString());
		i.putExtra(
				"BodyType",
				resultdetails.get(makerlist.getPositionForView(view))
				.get("BodyType").toString());
		i.putExtra(
				"SupplierName",
				resultdetails.get(makerlist.getPositionForView(view))
				.get("SupplierName").toString());
		// A path containing "http" is used as is. Any other path gets the server root in front and
		// "1.jpg" after, so "stock/42/" becomes the root plus "stock/42/1.jpg".
		String imgurl;
		if (resultdetails.get(makerlist.getPositionForView(view)).get(
				"imagepath").toString().contains("http"))
			imgurl = resultdetails.get(makerlist.getPositionForView(view)).get(
					"imagepath").toString();
		else
			imgurl = "http://carstock.example/"
					+ resultdetails.get(makerlist.getPositionForView(view))
					.get("imagepath").toString() + "1.jpg";
		i.putExtra("imagepath", imgurl);
		startActivity(i);
	}

	/**
	 * Opens AddStocks in edit mode for the chassis number of the clicked row.
	 */
	public void _toAddInventory(View view) {
		startActivity(new Intent(this, AddStocks.class).putExtra("isEditStock",
				true).putExtra(
						"chassisno",
						resultdetails.get(makerlist.getPositionForView(view)).get(
								"chassisno")));
	}

	/**
	 * Reads the position now, while the view is still bound to its row, and asks for confirmation
	 * before deleting.
	 */
	public void _delInventory(View view) {
		int position = makerlist.getPositionForView(view);
		_popupDelDialog(position);
	}

	/**
	 * Shows a mail dialog for the clicked row. The chassis number and full image URL are captured
	 * when the dialog opens, so sending uses that row even if the list changes in the meantime.
	 */
	public void _mailInventory(View view) {
		final Dialog popup_Dialog = new Dialog(getDialogContext());
		popup_Dialog.getWindow();
		popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup_Dialog.setContentView(R.layout.mail);
		final EditText tomail = (EditText) popup_Dialog
				.findViewById(R.id.tomail);
		final EditText notes = (EditText) popup_Dialog
				.findViewById(R.id.composetxt);
		Button send = (Button) popup_Dialog.findViewById(R.id.send);
		// The send button gets a rounded background from Sd.
		send.setBackgroundDrawable(Sd(Color.parseColor("#A50806")));
		if (Common.isTablet) {
			tomail.setTextSize(30);
			notes.setTextSize(30);
			send.setTextSize(30);
		}

		final String chassis = resultdetails
				.get(makerlist.getPositionForView(view)).get("chassisno")
				.toString();

		String imgurll = resultdetails.get(makerlist.getPositionForView(view))
				.get("imagepath").toString();
		if (!imgurll.contains("http"))
			imgurll = "http://carstock.example/" + imgurll + "1.jpg";
		final String sendurl = imgurll;
		send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The checks run in order: empty address, then invalid address, then empty notes.
				// Each failure focuses its field, shows a red error and stops without sending.
				if (tomail.getText().length() == 0) {
					ssbuilder = _errorMessage("Enter sender's email", ssbuilder);
					tomail.requestFocus();
					tomail.setError(ssbuilder);
					return;
				}
				if (!checkEmail(tomail.getText().toString())) {
					ssbuilder = _errorMessage("Enter valid email address",
							ssbuilder);
					tomail.requestFocus();
					tomail.setError(ssbuilder);
					return;
				}
				if (notes.getText().length() == 0) {
					ssbuilder = _errorMessage("Don't leave notes blank",
							ssbuilder);
					notes.requestFocus();
					notes.setError(ssbuilder);
				} else {
					String mynotes = notes.getText().toString();
					// Newlines become spaces before the text is sent.
					mynotes = mynotes.replace("\n", " ");

					// The dialog closes as soon as the request is handed off. The result comes
					// later through the mail handlers.
					_sendMaildata(tomail.getText().toString(), mynotes,
							chassis, sendurl);
					popup_Dialog.dismiss();

				}

			}
		});

		popup_Dialog.show();

	}

	/**
	 * True only when the whole string matches EMAIL_ADDRESS_PATTERN, not just a part of it.
	 */
	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Always builds a new builder, with the text in red and 1.5 times larger on tablets. The
	 * builder passed in is ignored and replaced.
	 */
	private SpannableStringBuilder _errorMessage(String str,
			SpannableStringBuilder ssbuilder) {
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
		ssbuilder = new SpannableStringBuilder(str);
		ssbuilder.setSpan(fgcspan, 0, str.length(), 0);
		if(Common.isTablet)ssbuilder.setSpan(new RelativeSizeSpan(1.5f), 0,str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssbuilder;
	}

	public void onClick(View v) {

		// Each pressed header button fades from opaque to transparent over 250 ms.
		Animation animation = new AlphaAnimation(1.0f, 0.0f); // Change alpha
		// from fully
		// visible to
		// invisible
		animation.setDuration(250);
		animation.setInterpolator(new LinearInterpolator());

		switch (v.getId()) {

		case R.id.listbtn:
			// notifyDataSetChanged rebinds every visible row through getView in the new mode.
			isPhoto = false;
			listbtn.startAnimation(animation);
			adapter.notifyDataSetChanged();
			break;
		case R.id.photosbtn:
			isPhoto = true;
			photosbtn.startAnimation(animation);
			adapter.notifyDataSetChanged();
			break;
		case R.id.sortbtn:
			sortbtn.startAnimation(animation);
			// Request code 1 ties the sort screen's reply to onActivityResult.
			i = new Intent(this, SortingResult.class);
			startActivityForResult(i, 1);
			break;
		// This case only fires when the advanced button kept its listener in onCreate. The dealer
		// id goes on with empty filters, and this screen then finishes.
		case R.id.advancedbtn:
			String strDealerID = bundleIntent.getString("DealerId");
			i = new Intent(this, AdvanceSearch.class);
			i.putExtra("DealerId", strDealerID);
			i.putExtra("Country", "");
			i.putExtra("BodyType", "");
			i.putExtra("Maker", "");
			startActivity(i);
			finish();
			break;
		}
	}

	/**
	 * Slides the offer button of an adapter row 100 px down over one second, then lets it spring
	 * back because fill-after is off. The child index is the adapter index minus the first visible
	 * position: index 12 with row 10 at the top is child 2. A row off screen gives null, and the
	 * resulting exception is printed.
	 */
	private void updateView(int index) {
		try {
			offer = (Button) makerlist.getChildAt(
					index - makerlist.getFirstVisiblePosition()).findViewById(
							R.id.offer);
			anima = new TranslateAnimation(0, 0, 0, 100);
			anima.setDuration(1000);
			anima.setFillAfter(false);
			offer.startAnimation(anima);
		} catch (Exception e) {
			System.out.print(e);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and acted on at key up, so onBackPressed runs once per
		// press.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			return true;
		}
			return super.onKeyDown(keyCode, event);
		
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
			return super.onKeyUp(keyCode, event);
		
	}

	// the sort screen returns the chosen sort index; reload from page 1
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			_Loading();
			// The "result" extra holds the sort index, and parseInt throws if it is not a number.
			// The rows and page number are reset before the new task starts, so the task fetches
			// page 1 with the new flags.
			int newResult = Integer.parseInt(data.getExtras().get("result").toString());
			resultdetails.clear();
			adapter.notifyDataSetChanged();
			pageno = 1;
			result = newResult;
			// A page of the earlier order still loading is dropped, so its rows never join the list.
			if(task!=null && task.getStatus() == AsyncTask.Status.RUNNING)task.cancel(true);
			task = new MyTask();
			Common.startMyTask(task);
		}
	}

	/**
	 * Binds resultdetails rows to list or photo views, and its getView also drives the paging.
	 */
	public class LazyAdapter extends BaseAdapter {

		// inflater layout setting
		public LazyAdapter(Activity a) {
			// Sets the outer activity field and the inflater, replacing the inflater that onCreate
			// set.
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// this is how many list which we need to show
			return resultdetails.size();
		}

		/**
		 * Returns the position itself rather than the row map.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			// The new map is thrown away at once; stock ends up as the row at this position.
			HashMap<String, String> stock = new HashMap<String, String>();
			stock = resultdetails.get(position);

			// inflating the list item
			ViewHolder holder;
			// A fresh row view looks up its children once and keeps them in a ViewHolder tag, and
			// recycled views reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.result, parent, false);
				holder.makerresult = (TextView) vi.findViewById(R.id.makerresult);
				holder.companyname = (TextView) vi.findViewById(R.id.companyname);
				holder.chasisno = (TextView) vi.findViewById(R.id.chasisno);
				holder.date = (TextView) vi.findViewById(R.id.date);
				holder.priceusd = (TextView) vi.findViewById(R.id.priceusd);
				holder.priceyen = (TextView) vi.findViewById(R.id.priceyen);
				holder.country = (TextView) vi.findViewById(R.id.country);
				holder.thumbnail = (ImageView) vi.findViewById(R.id.list_image);
				holder.list_layout = (RelativeLayout) vi.findViewById(R.id.list_layout);
				holder.photo_layout = (RelativeLayout) vi.findViewById(R.id.photo_layout);
				holder.big_image = (ImageView) vi.findViewById(R.id.big_image);
				holder.aq = new AQuery(vi);
				// Inventory rows show the inventory button bar in place of the general one.
				if(Common.isInventory){
					holder.inventorylist_layout = (RelativeLayout) vi.findViewById(R.id.inventory_list_buttons);
					holder.allbtnlist_layout = (RelativeLayout) vi.findViewById(R.id.all_list_buttons);
					holder.inventoryPhoto_layout=(RelativeLayout) vi.findViewById(R.id.inventory_photo_layout);
					holder.allphoto_layoutbtn=(RelativeLayout) vi.findViewById(R.id.all_photo_layout);
					holder.allbtnlist_layout.setVisibility(View.GONE);
					holder.inventorylist_layout.setVisibility(View.VISIBLE);
				}
				
				// On tablets the text and images get bigger. Each mode also gets two button sets:
				// an 80 px row along the bottom, chained left to right with RIGHT_OF, and a 70 px
				// column on the right, chained top to bottom with BELOW.
				if (Common.isTablet) {
					holder.makerresult.setTextSize(35);
					holder.country.setTextSize(30);
					holder.chasisno.setTextSize(30);
					holder.date.setTextSize(30);
					holder.priceusd.setTextSize(30);
					holder.priceyen.setTextSize(30);
					holder.companyname.setTextSize(30);
					
					holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(260, 230));
					holder.big_image.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 340));
					if(!Common.isInventory){
					holder.offer = (Button) vi.findViewById(R.id.offer);
					holder.appointment = (Button) vi.findViewById(R.id.appointment);
					holder.sendenq = (Button) vi.findViewById(R.id.sendenq);
					holder.buynow = (Button) vi.findViewById(R.id.buynow);
					
					holder.offer1 = (Button) vi.findViewById(R.id.offer1);
					holder.appointment1 = (Button) vi.findViewById(R.id.appointment1);
					holder.sendenq1 = (Button) vi.findViewById(R.id.sendenq1);
					holder.buynow1 = (Button) vi.findViewById(R.id.buynow1);
					
					RelativeLayout.LayoutParams offerbtnparms = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(80, 80));
					RelativeLayout.LayoutParams appointbtnparms = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(80, 80));
					RelativeLayout.LayoutParams enqbtnparms = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(80, 80));
					RelativeLayout.LayoutParams buybtnparms = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(80, 80));
					
					RelativeLayout.LayoutParams offerbtnparms1 = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(70, 70));
					RelativeLayout.LayoutParams appointbtnparms1 = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(70, 70));
					RelativeLayout.LayoutParams enqbtnparms1 = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(70, 70));
					RelativeLayout.LayoutParams buybtnparms1 = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(70, 70));
					
					appointbtnparms.addRule(RelativeLayout.RIGHT_OF, R.id.offer);
					enqbtnparms.addRule(RelativeLayout.RIGHT_OF, R.id.appointment);
					buybtnparms.addRule(RelativeLayout.RIGHT_OF, R.id.sendenq);
					
					appointbtnparms1.addRule(RelativeLayout.BELOW, R.id.offer1);
					enqbtnparms1.addRule(RelativeLayout.BELOW, R.id.appointment1);
					buybtnparms1.addRule(RelativeLayout.BELOW, R.id.sendenq1);
					
					offerbtnparms1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
					appointbtnparms1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
					enqbtnparms1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
					buybtnparms1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
					
					offerbtnparms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
					appointbtnparms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
					enqbtnparms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
					buybtnparms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
					
					offerbtnparms.setMargins(0, 40, 0, 0);
					appointbtnparms.setMargins(30, 40, 0, 0);
					enqbtnparms.setMargins(30, 40, 0, 0);
					buybtnparms.setMargins(30, 40, 0, 0);
					
					offerbtnparms1.setMargins(0, 5, 20, 0);
					appointbtnparms1.setMargins(0, 15, 20, 0);
					enqbtnparms1.setMargins(0, 20, 15, 0);
					buybtnparms1.setMargins(0, 20, 15, 10);
					
					holder.offer.setLayoutParams(offerbtnparms);
					holder.appointment.setLayoutParams(appointbtnparms);
					holder.sendenq.setLayoutParams(enqbtnparms);
					holder.buynow.setLayoutParams(buybtnparms);
					
					holder.offer1.setLayoutParams(offerbtnparms1);
					holder.appointment1.setLayoutParams(appointbtnparms1);
					holder.sendenq1.setLayoutParams(enqbtnparms1);
					holder.buynow1.setLayoutParams(buybtnparms1);
					}else{
					// Inventory rows get update, delete and mail buttons, laid out in the same two
					// arrangements.
					holder.updatebtn=(Button)vi.findViewById(R.id.add);
					holder.delbtn=(Button)vi.findViewById(R.id.del);
					holder.mailbtn=(Button)vi.findViewById(R.id.mail);
					
					holder.updatebtn1 = (Button) vi.findViewById(R.id.add1);
					holder.delbtn1 = (Button) vi.findViewById(R.id.del1);
					holder.mailbtn1 = (Button) vi.findViewById(R.id.mail1);
					
					RelativeLayout.LayoutParams updateparams = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(80, 80));
					RelativeLayout.LayoutParams deleteparams = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(80, 80));
					RelativeLayout.LayoutParams mailparams = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(80, 80));
					
					RelativeLayout.LayoutParams updateparams1 = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(70, 70));
					RelativeLayout.LayoutParams deleteparams1 = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(70, 70));
					RelativeLayout.LayoutParams mailparams1 = new RelativeLayout.LayoutParams(
							new RelativeLayout.LayoutParams(70, 70));
					
					deleteparams.addRule(RelativeLayout.RIGHT_OF, R.id.add);
					mailparams.addRule(RelativeLayout.RIGHT_OF, R.id.del);
					
					deleteparams1.addRule(RelativeLayout.BELOW, R.id.add1);
					mailparams1.addRule(RelativeLayout.BELOW, R.id.del1);
					
					updateparams.setMargins(0, 40, 0, 0);
					deleteparams.setMargins(30, 40, 0, 0);
					mailparams.setMargins(30, 40, 0, 0);
					
					updateparams1.setMargins(0, 30, 20, 0);
					deleteparams1.setMargins(0, 20, 20, 0);
					mailparams1.setMargins(0, 25, 15, 0);
					
					holder.updatebtn.setLayoutParams(updateparams);
					holder.delbtn.setLayoutParams(deleteparams);
					holder.mailbtn.setLayoutParams(mailparams);
					
					holder.updatebtn1.setLayoutParams(updateparams1);
					holder.delbtn1.setLayoutParams(deleteparams1);
					holder.mailbtn1.setLayoutParams(mailparams1);
					}
				}

				vi.setTag(holder);
			} else {
				// to get the original listview controll
				holder = (ViewHolder) vi.getTag();
			}
			// Builds the image URL by the same rule as _transacTion: paths containing "http" are
			// kept, others get the root prefix and "1.jpg".
			String imgurl;
			if (stock.get("imagepath").contains("http"))
				imgurl = stock.get("imagepath");
			else
				imgurl = "http://carstock.example/" + stock.get("imagepath")
						+ "1.jpg";

			// Photo mode hides the text layout and loads the large image, showing progress1 while
			// it loads and no_image if loading fails.
			if (isPhoto) {
				holder.list_layout.setVisibility(View.GONE);
				holder.photo_layout.setVisibility(View.VISIBLE);

				holder.aq
				.id(holder.big_image)
				.progress(R.id.progress1)
				.image(imgurl, memCache, fileCache, 0,
						R.drawable.no_image);
				if(Common.isInventory){
						holder.allphoto_layoutbtn.setVisibility(View.GONE);
						holder.inventoryPhoto_layout.setVisibility(View.VISIBLE);
				}
			} else {
				holder.list_layout.setVisibility(View.VISIBLE);
				holder.photo_layout.setVisibility(View.GONE);
				holder.makerresult.setText(stock.get("Maker"));
				holder.companyname.setText(stock.get("CompanyName"));
				holder.chasisno.setText(stock.get("chassisno"));
				holder.priceusd.setText(stock.get("UsdPrice"));
				holder.priceyen.setText(stock.get("YenPrice"));
				// A date or country containing "~" is shown blank.
				if (stock.get(FRegistrationYYMM).contains("~"))
					holder.date.setText("");
				else
					holder.date.setText(stock.get(FRegistrationYYMM));
				if (stock.get("Country").contains("~"))
					holder.country.setText("");
				else
					holder.country.setText(stock.get("Country"));
				holder.aq
				.id(holder.thumbnail)
				.progress(R.id.progress)
				.image(imgurl, memCache, fileCache, 0,
						R.drawable.no_image);

			}

			// load the next page once the last loaded row is shown
			if (tot == position
					&& task.getStatus() == AsyncTask.Status.FINISHED
					&& (Integer.parseInt(total) != tot + 1)) {
				// The next page loads when this row is the last loaded one, no fetch is running,
				// and total differs from the loaded count. With total "45" and 20 rows, tot is 19,
				// so drawing row 19 starts page 2. At 45 rows tot is 44 and 45 equals tot + 1, so
				// paging stops.
				makerlist.addFooterView(footer);
				task = new MyTask();
				Common.startMyTask(task);
			}
			return vi;
		}
	}

	/**
	 * Child views of one row, found once per inflated view. The button fields stay null unless the
	 * tablet branch fills them.
	 */
	static class ViewHolder {
		TextView makerresult;
		TextView chasisno;
		TextView priceusd;
		TextView priceyen;
		TextView date;
		TextView country;
		ImageView thumbnail;
		RelativeLayout list_layout;
		TextView companyname;
		RelativeLayout allbtnlist_layout = null;
		RelativeLayout inventorylist_layout = null;
		RelativeLayout inventoryPhoto_layout = null;
		RelativeLayout allphoto_layoutbtn = null;
		Button appointment = null;
		Button sendenq = null;
		Button buynow = null;
		
		Button offer1 = null;
		Button appointment1 = null;
		Button sendenq1 = null;
		Button buynow1 = null;
		Button updatebtn=null;
		Button delbtn=null;
		Button mailbtn=null;
		Button updatebtn1=null;
		Button delbtn1=null;
		Button mailbtn1=null;
		Button offer;
		ImageView big_image;
		RelativeLayout photo_layout;
		AQuery aq;
	}

	/**
	 * The current page fetch. It is replaced for each page and cancelled in _finish or on a new
	 * sort.
	 */
	private MyTask task;

	// to fetch more data during scrolling
	class MyTask extends AsyncTask<Void, Void, Void> {
		// The page's rows, joined to the list on the UI thread so the list only changes there.
		ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();

		/**
		 * Builds ten sort flags, with "yes" at the chosen index and a space everywhere else. With
		 * result 2, the third flag, SortbyPriceLowtoHigh, becomes "yes". Any index other than 404
		 * must be from 0 to 9.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... unused) {

			if (result != 404) {
				String sortval[] = new String[10];
				int sortposition = result;
				for (int i = 0; i < sortval.length; i++) {
					sortval[i] = " ";
				}
				sortval[sortposition] = "yes";
				_getdata(sortval);
			} else {
				_getdata(" ", " ", " ", " ", " ", " ", " ", " ", " ", " ");
			}
			return (null);
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The rows join the list before tot is computed, so tot becomes the new last index.
			resultdetails.addAll(page);
			tot = adapter.getCount() - 1;
			makerlist.removeFooterView(footer);
			adapter.notifyDataSetChanged();
			// An empty total means no reply has yet given a record count, so a toast shows and the
			// screen closes.
			if (total.length() == 0) {
				Common.myToast("No Stocks Available", getApplicationContext(),
						Toast.LENGTH_LONG);
				finish();
			} else {
				count.setText(Html.fromHtml("<b> <span style=padding-left:10px><font align=left color=#ffffff size=15>"
						+ total
						+ "</font></span></b><small> <font color=#ffffff size=15>vehicles found</font> </small>"));
			}
		}

		/**
		 * Builds the request parameters for the search kind, posts them with the page number, and
		 * parses the XML reply into page. Hashtable refuses null values, so each extra read below
		 * must be present in the intent. Errors are printed, and any rows already added stay in
		 * page.
		 */
		protected void _getdata(String... sortArgs) {
			XMLParser parser = new XMLParser();
			String url = null;
			Hashtable<String, String> ht = new Hashtable<String, String>();

			// The search kind is fixed by the first call, and later pages reuse it.
			if (inClass == null)
				inClass =bundleIntent.getString(inten);
			if (inClass.equals("advancesaerch")) {
				if (Common.isDealerStock)
					url = "http://carstock.example/api/service1.asmx/InventoryAdvanceSearch";
				else
					url = "http://carstock.example/api/service1.asmx/FetchCarForAdvanceSearch";
				ht.put("DealerId", bundleIntent.getString("DealerId"));
				ht.put("Maker", bundleIntent.getString("maker"));
				ht.put("BodyType", bundleIntent.getString("bodytype"));
				ht.put("ModelType", bundleIntent.getString("model"));
				ht.put("YearFrom", bundleIntent.getString("yearfrom"));
				ht.put("YearTo", bundleIntent.getString("yearto"));
				ht.put("MileageFrom", bundleIntent.getString("mileagefrom"));
				ht.put("MileageTo", bundleIntent.getString("mileageto"));
				ht.put("PriceFrom", bundleIntent.getString("pricefrom"));
				ht.put("PriceTo", bundleIntent.getString("priceto"));
				ht.put("Color", bundleIntent.getString("color"));
				ht.put("Transmission", bundleIntent.getString("transmission"));
				ht.put("Drive", bundleIntent.getString("driven"));
				ht.put("ChassisNo", bundleIntent.getString("chassisno"));
				ht.put("Stockno", bundleIntent.getString("stockno"));
			} else if (inClass.equals("dealermodel")) {
				if (!Common.isInventory) {
					url = "http://carstock.example/api/service1.asmx/GetVehiclePrimaryDetails";
				} else {
					url = "http://carstock.example/api/service1.asmx/InventoryGetVehiclePrimaryDetails";
				}
				ht.put("DealerId", bundleIntent.getString("DealerId"));
				ht.put("Maker", bundleIntent.getString("Maker"));
				ht.put("Type", bundleIntent.getString("Type"));
				ht.put("BodyType", bundleIntent.getString("BodyType"));
				ht.put("Country", bundleIntent.getString("Country"));
			} else if (inClass.equals("byprice")) {
				url = "http://carstock.example/api/service1.asmx/GetVehicleByPrice";
				ht.put("DealerId", bundleIntent.getString("DealerId"));
				ht.put("FromValue", bundleIntent.getString("FromValue"));
				ht.put("ToValue", bundleIntent.getString("ToValue"));
			} else if (inClass.equals("bydealer")) {
				url = "http://carstock.example/api/service1.asmx/FetchStockByDealerId";
				ht.put("DealerId", bundleIntent.getString("DealerId"));
			}

			// The ten sortArgs entries follow this order of sort flags.
			ht.put("SortbyStocksNewtoOld", sortArgs[0]);
			ht.put("SortbyStocksOldtoNew", sortArgs[1]);
			ht.put("SortbyPriceLowtoHigh", sortArgs[2]);
			ht.put("SortbyPriceHightoLow", sortArgs[3]);
			ht.put("SortbyYearNewtoOld", sortArgs[4]);
			ht.put("SortbyYearOldtoNew", sortArgs[5]);
			ht.put("SortbyMileageLowtoHigh", sortArgs[6]);
			ht.put("SortbyMileageHightoLow", sortArgs[7]);
			ht.put("SortbyMakersAtoZ", sortArgs[8]);
			ht.put("SortbyMakersZtoA", sortArgs[9]);

			// The page number advances before the request is made, so a page whose fetch fails is
			// not asked for again on the next fetch.
			ht.put("PageNo", Integer.toString(pageno));
			pageno++;
			try {
				String xml = parser.getXmlFromUrl(url, ht);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Coalescing merges CDATA sections into the adjacent text, so each value is read
				// as one node.
				dbf.setCoalescing(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));
				Document doc = db.parse(is);
				// Each Table element becomes one stock row.
				NodeList nl = doc.getElementsByTagName("Table");
				if (nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> modles = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						modles.put("DealerId",
								parser.getValue(e, "DealerId"));
						// Maker holds the maker and the type joined by a hyphen.
						modles.put("Maker", parser.getValue(e, "PrimaryMaker")
								+ "-" + parser.getValue(e, "PrimaryType"));
						modles.put("Type",
								parser.getValue(e, "PrimaryType"));
						modles.put("BodyType",
								parser.getValue(e, "Category"));
						modles.put("chassisno",
								parser.getValue(e, "ChassisNo"));
						modles.put("stockno",
								parser.getValue(e, "stockno"));
						// Both prices keep their currency prefix, and the splits in the click
						// methods depend on this shape.
						modles.put("YenPrice",
								parser.getValue(e, "currency") + " "
										+ parser.getValue(e, "YenPrice"));
						modles.put("UsdPrice",
								"USD $ "+parser.getValue(e, "USDPrice"));
						modles.put(FRegistrationYYMM,
								parser.getValue(e, FRegistrationYYMM));
						modles.put("Country",
								parser.getValue(e, "country"));
						modles.put("CompanyName",
								parser.getValue(e, "companyname"));
						modles.put("phone",
								parser.getValue(e, "phone"));
						modles.put("emailid",
								parser.getValue(e, "emailid"));
						modles.put("Validto",
								parser.getValue(e, "Validto"));
						modles.put("imagepath",
								parser.getValue(e, "imagepath"));
						// The spec fields are stored only for non-inventory dealermodel searches.
						if (!Common.isInventory) {
							if (inClass.equals("dealermodel")) {
								modles.put("Mileage",parser.getValue(e, "Mileage"));
								modles.put("CC", parser.getValue(e, "CC"));
								modles.put("Transmission",parser.getValue(e, "Transmission"));
								modles.put("Color", parser.getValue(e, "Color"));
								modles.put("Driven", parser.getValue(e, "Driven"));
								modles.put("Fuel", parser.getValue(e, "Fuel"));
							}
						}
						if(!Common.isInventory)modles.put("SupplierName",parser.getValue(e, "SupplierName"));
						page.add(modles);
					}
					// TotalRecords is read from the first Table1 element only while total is still
					// empty, so the first reply with rows sets it.
					if (total == "") {
						Element e = (Element) doc.getElementsByTagName("Table1").item(0);
						total = parser.getValue(e, "TotalRecords");
					}
				}
			}  catch (ParserConfigurationException  e) {
				System.out.println("XML parse error: " + e.getMessage());
			} catch (SAXException  e) {
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			// The loading dialog closes after each fetch, whether it succeeded or not.
			if (prDialog.isShowing())
				prDialog.dismiss();
		}
	}

	/**
	 * Also runs _finish, which cancels loading and clears the image caches.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		_finish();
	}

	/**
	 * Cancels a running page fetch, drops the static extras and clears the image caches. It runs
	 * from both onBackPressed and onDestroy, so its steps can run twice for one closing.
	 */
	private void _finish() {
		if(task!=null && task.getStatus() == AsyncTask.Status.RUNNING)task.cancel(true);
		bundleIntent = null;
		BitmapAjaxCallback.clearCache();
		AQUtility.cleanCacheAsync(ResultDetails.this, 0L, 0L);
		BitmapAjaxCallback.clearCache();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_finish();
		
	}

	/**
	 * Reuses the shared builder alt, setting its title, message and buttons again on each call.
	 */
	private void _popupDelDialog(final int position) {
		alt.setTitle("Confirm Delete");
		alt.setMessage("Are you sure you want to delete this stock? ");
		alt.setIcon(R.drawable.delete);

		alt.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String chassislist = resultdetails.get(position).get(
								"chassisno");
						// The path carries the logged-in dealer's id and the row's chassis number.
						// DelTask adds the service root in front and removes spaces.
						String urlID = "DeleteMultipleStock?DealerId="
								+ Common.MYDEALER_ID + "&ChassisNo="
								+ chassislist;
						// DelTask removes the row and lowers the stock count once the server says
						// the stock is deleted. When the last row goes, the screen closes.
						DelTask task = new DelTask(urlID, resultdetails.get(position));
						task.execute();
					}
				});
		alt.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}

		});

		alt.show();
	}

	/**
	 * Does the same launch as an item click, for a view inside the row.
	 */
	public void _toResultDetails(View v) {

		new GetStockImages().execute(new String[] {
				resultdetails.get(makerlist.getPositionForView(v)).get(
						"chassisno"),
						resultdetails.get(makerlist.getPositionForView(v)).get("DealerId")
								.toString() });
		Intent i = new Intent(this,
				ResultDetailsMore.class);
		i.putExtra("chassisno",
				resultdetails.get(makerlist.getPositionForView(v)).get(
						"chassisno"));
		i.putExtra("Validto", "Offer Valid "
				+ resultdetails.get(makerlist.getPositionForView(v)).get(
						"Validto").toString());
		i.putExtra("emailid",
				resultdetails.get(makerlist.getPositionForView(v)).get(
						"emailid").toString());
		i.putExtra("stockno",
				resultdetails.get(makerlist.getPositionForView(v)).get(
						"stockno").toString());
		i.putExtra("DealerId",
				resultdetails.get(makerlist.getPositionForView(v)).get(
						"DealerId").toString());
		i.putExtra("imagepath",
				resultdetails.get(makerlist.getPositionForView(v)).get(
						"imagepath").toString());
		if(!Common.isInventory){
			i.putExtra("SupplierName",
					resultdetails.get(makerlist.getPositionForView(v)).get("SupplierName").toString());
		}
		String YenPrice = resultdetails.get(makerlist.getPositionForView(v))
				.get("YenPrice").toString();
		String YenPriceSplit[] = YenPrice.split(" ");
		String strSymbol = YenPriceSplit[0].trim() + " "
				+ YenPriceSplit[1].trim();
		i.putExtra("symbol", strSymbol);

		startActivity(i);
	}
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
	.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Sends the mail request on a new thread. Success is reported when Common.insertsuccessfull
	 * reads "Successful" after parsing, failure otherwise, and noInternet handles any exception.
	 */
	public void _sendMaildata(final String tomail, final String msg, final String Chassisno,final String img) {
		// The result dialog is created here on the UI thread, before the worker starts, so the
		// handlers can fill it in and show it.
		mailalt = new AlertDialog.Builder(this).create();

		_Loading();
		Thread _maildetails = new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try {
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);

					// The sender, the recipient and the message are URL-encoded. The other values go
					// in as they are, and the final replace turns only their spaces into %20.
					String strURL =("http://carstock.example/api/service1.asmx/SendMailWithCarDetails?Chassisno="
							+ Chassisno
							+ "&ImageURL="
							+ img
							+ "&LoginMailid="
							+ encodeParam(Common.MYDEALER_EMAIL)
							+ "&ToMailId="
							+ encodeParam(tomail)
							+ "&Message="
							+ encodeParam(msg)
							+ "&Subject=").replace(" ", "%20");
					// Image URLs pointing at a "thumbnaill" path are switched to "stockimages".
					strURL=strURL.replace("thumbnaill", "stockimages");
					URL url = new URL(strURL);

					xr.parse(new InputSource(url.openStream()));

					if (Common.insertsuccessfull.equals("Successful")) {
						sendsuccessfull.sendEmptyMessage(0);
					} else {
						sendfail.sendEmptyMessage(0);
					}

				} catch (Exception e) {

					noInternet.sendEmptyMessage(0);

				}
			}
		});
		_maildetails.start();
	}

	/**
	 * URL-encodes the value as UTF-8, then swaps "+" for "%20". "a b+c" becomes "a+b%2Bc" and then
	 * "a%20b%2Bc", so only encoded spaces change.
	 */
	private static String encodeParam(String value)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}
	/**
	 * Handlers built with the no-argument constructor bind to the looper of the thread that
	 * creates the activity, so this one and the two below handle their messages on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler sendfail = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Closes the loading dialog opened by _sendMaildata before showing the failure.
			prDialog.dismiss();
			mailalt.setTitle("Mail Failed");
			mailalt.setMessage("Mail failed to send please try again");
			mailalt.setButton("Done", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					return;
				}
			});

			mailalt.show();

		}
	};
	/**
	 * Any exception in the mail thread, such as a network or parse failure, ends here with a
	 * toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler noInternet = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			prDialog.dismiss();
			Common.myToast("check internet connection", getApplicationContext(),
					Toast.LENGTH_SHORT);

		}
	};

	/**
	 * Shows the sent dialog after dismissing the loading dialog. Errors while showing it are
	 * printed.
	 */
	@SuppressLint("HandlerLeak")
	Handler sendsuccessfull = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			prDialog.dismiss();
			try {
				mailalt.setTitle("Mail Sent");
				mailalt.setMessage("Mail has been sent to your friend");
				mailalt.setButton("Done", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						return;
					}
				});

				mailalt.show();
			} catch (Exception e) {
				System.out.println(e);
			}

		}
	};

	/**
	 * Returns a rounded rectangle filled with the given color. The eight radii are x and y pairs
	 * for the four corners, so each corner has a radius of 12, and the null arguments give no
	 * inner hole.
	 */
	public ShapeDrawable Sd(int color) {
		// an array of 8 floats, all of which are the radius
		// of the rounded corners
		float[] outerRadii = new float[] { 12, 12, 12, 12, 12, 12, 12, 12 };
		RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null,
				null);
		ShapeDrawable mDrawable = new ShapeDrawable(roundRectShape);

		mDrawable.getPaint().setColor(color);

		return mDrawable;
	}

	/**
	 * Deletes one stock on a background thread and changes the list only on success. It holds the
	 * row map rather than its position, and remove removes the first row equal to that map, so the
	 * right row goes even if rows have shifted meanwhile.
	 */
	private class DelTask extends AsyncTask<Void, Void, Void> {
		String Delurl;
		HashMap<String, String> row;
		boolean deleted;

		public DelTask(String url, HashMap<String, String> row) {
			Delurl = url;
			this.row = row;

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			_deletedata();

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (!deleted) {
				Common.myToast("Stock not deleted, please try again",
						getApplicationContext(), Toast.LENGTH_SHORT);
				return;
			}
			resultdetails.remove(row);
			adapter.notifyDataSetChanged();
			// The stock count drops only when Common.isCompany is false.
			if (!Common.isCompany) --Common.addStockCount;
			Common.myToast("Stock deleted successfully ",
					getApplicationContext(), Toast.LENGTH_SHORT);
			if (resultdetails.isEmpty())
				finish();
		}

		protected void _deletedata() {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Cleared first so a value left over from an earlier request cannot count as success.
			Common.insertsuccessfull = "";
			try {
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				MyXMLHandler mxh = new MyXMLHandler();
				xr.setContentHandler(mxh);
				// Spaces are removed from the request path, not encoded.
				String strURL = ("http://carstock.example/api/service1.asmx/"+Delurl).replace(" ", "");
				URL url = new URL(strURL);
				xr.parse(new InputSource(url.openStream()));
			} catch (Exception e) {
				System.out.print(e);
			}
			// The server reply must read exactly "Delete Successful"; only then does onPostExecute
			// remove the row.
			if (Common.insertsuccessfull.equals("Delete Successful")) {
				deleted = true;
				System.out.print("Deleted");
			} else {
				System.out.print("nott deleted");
			}
		}
	}

}
