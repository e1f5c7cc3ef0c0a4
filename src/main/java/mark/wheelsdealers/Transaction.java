/*
 * Shows one of five forms for a single vehicle (post offer, appointment, enquiry, buy now, email
 * to a friend), filled from intent extras, and sends the chosen form to a web service as a GET
 * request whose XML reply is parsed on a worker thread. Switching forms is a two-step process. A
 * tab method computes how far the arrow must travel from the previous tab and starts a
 * TranslateAnimation, then MyAnimationListener hides every field and calls the matching
 * show*Layout, using the shared selectedTab, margintop and prebuttonid. The submit button
 * validates the visible form and checks Common.register_status, then either submits, blocks, or
 * asks to confirm or change the reply email first. Worker threads report back through Handler
 * fields, which dismiss prDialog and reuse the single AlertDialog alt.
 */
package mark.wheelsdealers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Acts as the click listener for the date, time and submit buttons only; onClick dispatches on the
 * clicked view's id.
 */
public class Transaction extends Activity implements android.view.View.OnClickListener
{
	/**
	 * The five tab buttons are resized to equal squares in onCreate; transbtn is the one submit
	 * button, and its background image is swapped per form.
	 */
	ImageButton tabSendoffer, tabAppointmeent, tabBuyNow, tabEmailFrnd, tabSendEnquiry,transbtn;
	Button offervalid, datebtn, timebtn;
	EditText txt_offerprice_usd, txt_offerprice_yen, txt_notes, msg_small, msg_big, txt_subject, txt_email1, txt_email2,
	txt_notes_email;

	//view
	TextView header, vin, val_usd_postoffer, val_yen_postoffer, view_offerprice, view_supplierprice, lblDateAndTime,
	val_usd, val_vin, val_yen;

	/**
	 * Indicator beside the tab bar; its top margin is set so that it points at the selected tab.
	 */
	ImageView arrow;

	//Animation 
	TranslateAnimation animation;
	/**
	 * Passed unchanged to the tab methods by the start-up runnable; those methods never read their
	 * View argument.
	 */
	View v;
	ViewGroup.LayoutParams vg_lp;
	/**
	 * rl_lp is reused and re-margined by every show*Layout call, while lp is rebuilt after each
	 * animation using the arrow's current measured size.
	 */
	RelativeLayout.LayoutParams lp, rl_lp;

	//previous tab button id, and the selected tab (1 offer to 5 email)
	int prebuttonid, fromX, toX, fromY , toY, selectedTab, margintop, tHours;

	/**
	 * Holds the minute without zero padding, so picking 9:05 labels the time button "9:5".
	 */
	String tMin ;

	/**
	 * Filled by splitting price strings on single spaces; which index is read depends on the form
	 * being submitted.
	 */
	String[] USD, YEN;

	/**
	 * Set true at the end of onCreate and never reset here, so every finished arrow animation
	 * clears all form fields before showing the new form.
	 */
	Boolean hidden = false;
	/**
	 * Extra pixels added to the arrow's top margin: 0 on phones, 30 on tablets.
	 */
	int onlyfortab=0;
	/**
	 * New reply address typed into the change-email dialog; _updated stores it once the server
	 * accepts it.
	 */
	String changedemail=null;

	// for email
	private final String PREF_USERNAME = "username";
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
					"\\@" +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(" +
					"\\." +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
					")+");
	/**
	 * Shared preferences file: read for the stored password, and written with the new username
	 * after an email change.
	 */
	private final String PREFS_NAME = "MyPrefsFile";


	//Date and Time
	int mYear,mMonth,mDay , day2time;
	DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
	/**
	 * Created once with the activity; the pickers are seeded from it, but the listeners never
	 * write back, so each picker reopens at this creation-time value rather than at the last
	 * choice.
	 */
	Calendar myCalendar = Calendar.getInstance();
	/**
	 * Single dialog shared by every result handler; each one resets its title, message and button
	 * before show().
	 */
	AlertDialog alt;
	/**
	 * Colour used for the text of validation errors.
	 */
	int ecolor= Color.RED;
	/**
	 * Word inserted into the success message; the worker thread sets it before sending the success
	 * message, so the handler sees the current form.
	 */
	String transaction = null;
	/**
	 * Holds the most recent error text; it is always replaced by a fresh builder from
	 * _errorMessage.
	 */
	SpannableStringBuilder ssbuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView; the platform rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction);

		// Built once here and reused by all result handlers, so there is only ever one result
		// dialog at a time.
		alt = new AlertDialog.Builder(Transaction.this).create();

		//view
		header = (TextView) findViewById(R.id.header);
		vin = (TextView) findViewById(R.id.vin);
		view_supplierprice = (TextView) findViewById(R.id.view_supplierprice);
		val_usd_postoffer = (TextView) findViewById(R.id.val_usd_postoffer);
		val_yen_postoffer = (TextView) findViewById(R.id.val_yen_postoffer);
		view_offerprice = (TextView) findViewById(R.id.view_offerprice);
		val_usd = (TextView) findViewById(R.id.val_usd);
		val_vin = (TextView) findViewById(R.id.val_vin);
		val_yen = (TextView) findViewById(R.id.val_yen);

		// Button
		datebtn = (Button) findViewById(R.id.datebtn);
		datebtn.setOnClickListener(this);
		timebtn = (Button) findViewById(R.id.timebtn);
		timebtn.setOnClickListener(this);
		tabSendoffer = (ImageButton) findViewById(R.id.tab_sendoffer);
		tabAppointmeent = (ImageButton) findViewById(R.id.tab_appointment);
		tabSendEnquiry = (ImageButton) findViewById(R.id.tab_sendenquiry);
		tabBuyNow = (ImageButton) findViewById(R.id.tab_buynow);
		tabEmailFrnd = (ImageButton) findViewById(R.id.tab_emailfrnd);
		offervalid = (Button) findViewById(R.id.offervalid);

		//EditText
		txt_notes = (EditText) findViewById(R.id.txt_notes);
		// Each editable field gets its own txtwatcher bound to that view, so afterTextChanged can
		// branch on the id of the field that changed.
		txt_notes.addTextChangedListener(new txtwatcher(txt_notes));
		txt_offerprice_usd = (EditText) findViewById(R.id.txt_offerprice_usd);
		txt_offerprice_usd.addTextChangedListener(new txtwatcher(txt_offerprice_usd));
		txt_offerprice_yen = (EditText) findViewById(R.id.txt_offerprice_yen);
		txt_offerprice_yen.addTextChangedListener(new txtwatcher(txt_offerprice_yen));
		msg_small = (EditText) findViewById(R.id.msg_small);
		msg_small.addTextChangedListener(new txtwatcher(msg_small));
		msg_big = (EditText) findViewById(R.id.msg_big);
		msg_big.addTextChangedListener(new txtwatcher(msg_big));
		txt_subject = (EditText) findViewById(R.id.txt_subject);
		txt_subject.addTextChangedListener(new txtwatcher(txt_subject));
		txt_email1 = (EditText) findViewById(R.id.txt_email1);
		txt_email1.addTextChangedListener(new txtwatcher(txt_email1));
		txt_email2 = (EditText) findViewById(R.id.txt_email2);
		txt_email2.addTextChangedListener(new txtwatcher(txt_email2));
		txt_notes_email = (EditText) findViewById(R.id.txt_notes_email);
		txt_notes_email.addTextChangedListener(new txtwatcher(txt_notes_email));

		arrow = (ImageView) findViewById(R.id.arrow_sample);

		// Gives the animation field a value before any tab is chosen; it is not started here, and
		// each tab switch replaces it.
		_settransTime(0, 0, -100, 0);

		transbtn = (ImageButton) findViewById(R.id.transbtn);
		transbtn.setOnClickListener(this);

		// On tablets the XML layout parameters are replaced with code-built ones in raw pixels,
		// with larger text and fixed button heights.
		if(Common.isTablet){
			RelativeLayout headerlay = (RelativeLayout) findViewById(R.id.headermain);
			headerlay.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 60));
			TextView headerbody= (TextView) findViewById(R.id.headerbody);
			headerbody.setTextSize(40);

			android.widget.RelativeLayout.LayoutParams params_header, params_view_offerprice , params_view_supplierprice, params_val_usd_postoffer ,params_txt_offerprice_usd,
			params_txt_offerprice_yen,params_val_yen_postoffer,params_offervalid,params_txt_notes,params_val_vin,
			params_transbtn,params_datebtn,params_timebtn,params_val_usd, params_val_yen, params_msg_small,
			params_msg_big,params_txt_subject, params_txt_email1, params_txt_email2,params_txt_notes_email,params_vertabbar;

			params_header= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params_view_supplierprice= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params_view_offerprice= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params_val_usd_postoffer= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// Price inputs get a fixed 200 px width so they sit at the right edge beside the
			// supplier prices.
			params_txt_offerprice_usd= new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
			params_txt_offerprice_yen = new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
			params_val_yen_postoffer= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params_offervalid= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params_txt_notes= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params_val_vin= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// Submit, date and time buttons are 85 px tall on tablets.
			params_transbtn = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 85);
			params_datebtn= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,85);
			params_timebtn= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,85);
			params_val_usd= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params_val_yen= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params_msg_small= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params_msg_big= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params_txt_subject= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params_txt_email1= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params_txt_email2= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params_txt_notes_email= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params_vertabbar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

			params_header.setMargins(0, 35, 0, 0);
			params_view_supplierprice.setMargins(50, 65, 0, 0);
			params_val_vin.setMargins(0, 65, 35, 0);
			params_view_offerprice.setMargins(0, 65, 85, 0);
			params_val_usd_postoffer.setMargins(50, 35, 35, 0);
			params_val_yen_postoffer.setMargins(50, 35,35, 0);
			params_txt_offerprice_usd.setMargins(0, 35, 35, 0);
			params_txt_offerprice_yen.setMargins(0, 35, 35, 0);
			params_offervalid.setMargins(60, 80, 25, 0);
			params_txt_notes.setMargins(50, 60, 35, 0);
			params_msg_small.setMargins(50, 60, 35, 0);
			params_txt_notes_email.setMargins(50, 60, 35, 0);
			params_msg_big.setMargins(50, 60, 35, 0);
			params_transbtn.setMargins(10, 10, 10, 10);
			params_datebtn.setMargins(60, 90, 25, 0);
			params_txt_subject.setMargins(50, 65, 35, 0);
			params_txt_email1.setMargins(50, 65, 35, 0);
			params_txt_email2.setMargins(50, 65, 35, 0);
			params_timebtn.setMargins(60, 30, 25, 0);
			params_val_usd.setMargins(50, 35, 35, 0);
			params_val_yen.setMargins(50, 30, 35, 0);
			params_vertabbar.setMargins(0, 120, 0,0);


			// Fields from different forms share anchors (for example, subject, supplier price and
			// VIN all sit below the header). This works because only one form's fields are visible
			// at a time.
			params_header.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params_view_supplierprice.addRule(RelativeLayout.BELOW, R.id.header);
			params_val_usd_postoffer.addRule(RelativeLayout.BELOW, R.id.view_supplierprice);
			params_val_yen_postoffer.addRule(RelativeLayout.BELOW, R.id.txt_offerprice_usd);
			params_view_offerprice.addRule(RelativeLayout.BELOW , R.id.header);
			params_view_offerprice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_val_vin.addRule(RelativeLayout.BELOW, R.id.header);
			params_val_vin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_txt_offerprice_usd.addRule(RelativeLayout.BELOW, R.id.view_offerprice);
			params_txt_offerprice_usd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_txt_offerprice_yen.addRule(RelativeLayout.BELOW, R.id.txt_offerprice_usd);
			params_txt_offerprice_yen.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_offervalid.addRule(RelativeLayout.BELOW, R.id.txt_offerprice_yen);
			params_datebtn.addRule(RelativeLayout.BELOW, R.id.val_yen);
			params_txt_subject.addRule(RelativeLayout.BELOW, R.id.header);
			params_txt_email1.addRule(RelativeLayout.BELOW, R.id.txt_subject);
			params_txt_email2.addRule(RelativeLayout.BELOW, R.id.txt_email1);
			params_timebtn.addRule(RelativeLayout.BELOW, R.id.datebtn);
			params_txt_notes.addRule(RelativeLayout.BELOW, R.id.offervalid);
			params_txt_notes.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_txt_notes.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			// Aligning to both the field above and the parent bottom stretches the notes box to
			// fill the remaining height; the message and email-notes boxes do the same.
			params_txt_notes.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params_transbtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params_val_usd.addRule(RelativeLayout.BELOW, R.id.val_vin);
			params_val_usd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_val_yen.addRule(RelativeLayout.BELOW, R.id.val_usd);
			params_val_yen.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_msg_small.addRule(RelativeLayout.BELOW, R.id.timebtn);
			params_msg_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_msg_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params_msg_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params_msg_big.addRule(RelativeLayout.BELOW, R.id.val_yen);
			params_msg_big.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_msg_big.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params_msg_big.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params_txt_notes_email.addRule(RelativeLayout.BELOW, R.id.txt_email2);
			params_txt_notes_email.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params_txt_notes_email.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params_txt_notes_email.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// The tab bar fills the space between the header and the submit button.
			params_vertabbar.addRule(RelativeLayout.BELOW, R.id.headermain);
			params_vertabbar.addRule(RelativeLayout.ABOVE, R.id.transbtn);

			header.setLayoutParams(params_header);
			view_supplierprice.setLayoutParams(params_view_supplierprice);
			view_offerprice.setLayoutParams(params_view_offerprice);
			val_usd_postoffer.setLayoutParams(params_val_usd_postoffer);
			txt_offerprice_usd.setLayoutParams(params_txt_offerprice_usd);
			txt_offerprice_yen.setLayoutParams(params_txt_offerprice_yen);
			val_yen_postoffer.setLayoutParams(params_val_yen_postoffer);
			offervalid.setLayoutParams(params_offervalid);
			txt_notes.setLayoutParams(params_txt_notes);
			transbtn.setLayoutParams(params_transbtn);
			// vin shares the same LayoutParams object as view_supplierprice, so both get the same
			// position. vin is visible only on forms where the supplier price is hidden.
			vin.setLayoutParams(params_view_supplierprice);
			val_vin.setLayoutParams(params_val_vin);
			datebtn.setLayoutParams(params_datebtn);
			timebtn.setLayoutParams(params_timebtn);
			val_usd.setLayoutParams(params_val_usd);
			val_yen.setLayoutParams(params_val_yen);
			msg_small.setLayoutParams(params_msg_small);
			txt_notes_email.setLayoutParams(params_txt_notes_email);
			msg_big.setLayoutParams(params_msg_big);
			txt_notes_email.setLayoutParams(params_txt_notes_email);
			txt_subject.setLayoutParams(params_txt_subject);
			txt_email1.setLayoutParams(params_txt_email1);
			txt_email2.setLayoutParams(params_txt_email2);			

			LinearLayout vertabbar = (LinearLayout) findViewById(R.id.vertabbar);
			vertabbar.setLayoutParams(params_vertabbar);

			header.setTextSize(35);
			view_supplierprice.setTextSize(25);
			view_offerprice.setTextSize(25);
			val_usd_postoffer.setTextSize(25);
			offervalid.setTextSize(40);
			val_vin.setTextSize(25);
			vin.setTextSize(25);
			val_usd.setTextSize(25);
			val_yen.setTextSize(25);
			val_yen_postoffer.setTextSize(25);
			txt_offerprice_usd.setTextSize(25);
			txt_offerprice_yen.setTextSize(25);
			txt_notes.setTextSize(25);
			datebtn.setTextSize(25);
			timebtn.setTextSize(25);
			msg_small.setTextSize(25);
			msg_big.setTextSize(25);
			txt_subject.setTextSize(25);
			txt_email1.setTextSize(25);
			txt_email2.setTextSize(25);
			txt_notes_email.setTextSize(25);

			// Tablet arrow is a fixed 40 by 40 px; on phones the arrow keeps the size from the
			// XML, copied into rl_lp.
			rl_lp = new RelativeLayout.LayoutParams( 40, 40 );
			onlyfortab=30;
		}
		else
		{
			vg_lp = arrow.getLayoutParams();
			rl_lp = new RelativeLayout.LayoutParams( vg_lp );
		}

		// Any non-null string extra under "click" sends the screen to the offer form.
		String resultmore = getIntent().getStringExtra("click");

		Handler handler = new Handler();
		// The tab methods read getTop() and getHeight(), which stay 0 until the first layout pass;
		// the 100 ms delay lets that pass run first. prebuttonid is still 0 then, so the chosen
		// method skips the animation and shows its layout directly.
		handler.postDelayed(new Runnable() {

			public void run() {
				// Reads "click" as an int as well. If it holds a string instead, getIntExtra
				// returns the default 0, which matches no id. If nothing matches, no form is
				// shown, selectedTab stays 0 and the submit button does nothing. No branch opens
				// the email form.
				if(getIntent().getIntExtra("click", 0) == R.id.offer|| getIntent().getIntExtra("click", 0) == R.id.offer1||
						resultmore != null|| getIntent().getIntExtra("click", 0) == R.id.vehicle_buy){
					_offerVisible(v);
				}
				else if(getIntent().getIntExtra("click", 0) == R.id.appointment|| getIntent().getIntExtra("click", 0) == R.id.appointment1){
					_appointmentVisible(v);
				}
				else if(getIntent().getIntExtra("click", 0) == R.id.sendenq|| getIntent().getIntExtra("click", 0) == R.id.sendenq1){
					_sendEnquiryVisible(v);
				}
				else if(getIntent().getIntExtra("click", 0) == R.id.buynow|| getIntent().getIntExtra("click", 0) == R.id.buynow1){
					_buyNowVisible(v);
				}
			}
		}, 100);
		// Runs immediately, before the delayed runnable fires.
		hidden = true;


		// Tab button size from screen height
		Display display = getWindowManager().getDefaultDisplay(); 
		// The tab bar gets two thirds of the screen height, split into five squares. For example,
		// a 1200 px display gives 800 px and 160 px tabs.
		int height = display.getHeight()-(display.getHeight()/3); 
		int tabheight = height/5;
		LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(tabheight,tabheight);
		tabSendoffer.setLayoutParams(linearparams);
		tabAppointmeent.setLayoutParams(linearparams);
		tabBuyNow.setLayoutParams(linearparams);
		tabEmailFrnd.setLayoutParams(linearparams);
		tabSendEnquiry.setLayoutParams(linearparams);

		// Adds this screen's label to the shared Common.StackActivity; submissions add their own
		// labels later.
		Common.StackActivity.add("TRANSACTION");

	}

	// Offer transaction
	public void _offerVisible(View v)
	{
		// The arrow points at each tab's top plus seven eighths of its height. The distance
		// between two such points is the earlier tab's height minus its eighth, plus any tabs in
		// between, plus the later tab's eighth. With 160 px tabs, offer to appointment is
		// 160-20+20 = 160.
		int set_AppointmentMargin=	tabSendoffer.getHeight()- (tabSendoffer.getHeight()/8)+ (tabAppointmeent.getHeight()/8) ;
		int set_EnqueryMargin=	tabSendoffer.getHeight()- (tabSendoffer.getHeight()/8) + tabAppointmeent.getHeight() + (tabSendEnquiry.getHeight()/8);
		int set_BuyMargin=	tabSendoffer.getHeight()- (tabSendoffer.getHeight()/8)+ tabAppointmeent.getHeight()+ tabSendEnquiry.getHeight()+(tabBuyNow.getHeight()/8);
		int set_Email=	tabSendoffer.getHeight()-(tabSendoffer.getHeight()/8)+ tabAppointmeent.getHeight()+ tabSendEnquiry.getHeight()+tabBuyNow.getHeight()+(tabEmailFrnd.getHeight()/8);
		// Absolute arrow margin for this tab. With top 0 and height 160 on a phone it is 140; on a
		// tablet it is 170.
		int getCurrentMargin = tabSendoffer.getTop()+tabSendoffer.getHeight()-(tabSendoffer.getHeight()/8)+onlyfortab;

		// Stored before the animation starts because MyAnimationListener reads both when it ends.
		selectedTab= 1;
		margintop =getCurrentMargin;

		// Offer is the top tab, so the arrow animates upward (a negative y) from any other tab. A
		// first call, or a repeat press on offer, shows the form directly without hideAll.
		if (prebuttonid == R.id.tab_appointment) 
		{
			_settransTime(0, 0, 0, -set_AppointmentMargin);
			arrow.startAnimation(animation);
		} 
		else if (prebuttonid == R.id.tab_sendenquiry) 
		{
			_settransTime(0, 0, 0, -set_EnqueryMargin);
			arrow.startAnimation(animation);
		} 
		else if (prebuttonid == R.id.tab_buynow) 
		{
			_settransTime(0, 0, 0, -set_BuyMargin);
			arrow.startAnimation(animation);
		} 
		else if (prebuttonid == R.id.tab_emailfrnd) 
		{
			_settransTime(0, 0, 0, -set_Email);
			arrow.startAnimation(animation);
		}
		else
			showOfferLayout(getCurrentMargin);

		// Updated last so the next tab press measures its travel from this tab.
		prebuttonid = R.id.tab_sendoffer;
	}

	public void _appointmentVisible(View v)
	{

		// Same formula as for offer. From offer the move is downward (a positive y); from any tab
		// below it is upward. Example with 160 px tabs, coming from buy now: 160-20+160+20 = 320
		// px up.
		int getCurrentMargin = tabAppointmeent.getTop()+ tabAppointmeent.getHeight()- (tabAppointmeent.getHeight()/8)+onlyfortab;
		int set_OfferMargin=	tabAppointmeent.getHeight()- (tabAppointmeent.getHeight()/8)+(tabSendoffer.getHeight()/8);
		int set_EnqueryMargin=	tabAppointmeent.getHeight()- (tabAppointmeent.getHeight()/8) +(tabSendEnquiry.getHeight()/8);
		int set_BuyMargin=	tabAppointmeent.getHeight()- (tabAppointmeent.getHeight()/8)+ tabSendEnquiry.getHeight()+(tabBuyNow.getHeight()/8);
		int set_Email=	tabAppointmeent.getHeight()-(tabAppointmeent.getHeight()/8)+ tabSendEnquiry.getHeight()+tabBuyNow.getHeight()+(tabEmailFrnd.getHeight()/8);

		selectedTab=2;
		margintop =getCurrentMargin;

		if (prebuttonid == R.id.tab_sendoffer) {
			_settransTime(0, 0, 0, set_OfferMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_sendenquiry) {
			_settransTime(0, 0, 0, -set_EnqueryMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_buynow) {
			_settransTime(0, 0, 0, -set_BuyMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_emailfrnd) {
			_settransTime(0, 0, 0, -set_Email);
			arrow.startAnimation(animation);
		}
		else
			showAppointmentLayout(getCurrentMargin);

		prebuttonid = R.id.tab_appointment;

	}

	public void _sendEnquiryVisible(View v)
	{

		// Tabs above enquiry (offer, appointment) give a downward move, and tabs below give an
		// upward one.
		int getCurrentMargin = tabSendEnquiry.getTop()+ tabSendEnquiry.getHeight()- (tabSendEnquiry.getHeight()/8)+onlyfortab;
		int set_OfferMargin=	tabSendEnquiry.getHeight()- (tabSendEnquiry.getHeight()/8)+ tabAppointmeent.getHeight() + (tabSendoffer.getHeight()/8);
		int set_AppointmentMargin=	tabSendEnquiry.getHeight()- (tabSendEnquiry.getHeight()/8)+(tabAppointmeent.getHeight()/8);
		int set_BuyMargin=	tabSendEnquiry.getHeight()- (tabSendEnquiry.getHeight()/8)+ (tabBuyNow.getHeight()/8);
		int set_Email=	tabSendEnquiry.getHeight()-(tabSendEnquiry.getHeight()/8)+tabBuyNow.getHeight()+(tabEmailFrnd.getHeight()/8);

		selectedTab=3;
		margintop =getCurrentMargin;

		if (prebuttonid == R.id.tab_sendoffer)
		{
			_settransTime(0, 0, 0, set_OfferMargin);
			arrow.startAnimation(animation);

		} else if (prebuttonid == R.id.tab_appointment) {
			_settransTime(0, 0, 0, set_AppointmentMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_buynow) {
			_settransTime(0, 0, 0, -set_BuyMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_emailfrnd) {
			_settransTime(0, 0, 0, -set_Email);
			arrow.startAnimation(animation);
		}
		else
			showEnquiryLayout(getCurrentMargin);
		prebuttonid = R.id.tab_sendenquiry;


	}

	public void _buyNowVisible(View v)
	{

		int set_OfferMargin= tabBuyNow.getHeight()- (tabBuyNow.getHeight()/8)+ tabSendEnquiry.getHeight()+tabAppointmeent.getHeight() +(tabSendoffer.getHeight()/8);
		int set_AppointmentMargin= tabBuyNow.getHeight()- (tabBuyNow.getHeight()/8)+ tabSendEnquiry.getHeight()+(tabAppointmeent.getHeight()/8);
		int set_EnqueryMargin= tabBuyNow.getHeight()- (tabBuyNow.getHeight()/8)+ (tabSendEnquiry.getHeight()/8);
		int set_Email=	tabBuyNow.getHeight()-(tabBuyNow.getHeight()/8)+ (tabEmailFrnd.getHeight()/8);
		// Buy now is fourth, so only the email tab lies below it and gives an upward move.
		int getCurrentMargin = tabBuyNow.getTop() + tabBuyNow.getHeight()- (tabBuyNow.getHeight()/8)+onlyfortab;

		selectedTab=4;
		margintop =getCurrentMargin;

		if (prebuttonid == R.id.tab_sendoffer)
		{
			_settransTime(0, 0, 0, set_OfferMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_appointment) {
			_settransTime(0, 0, 0, set_AppointmentMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_sendenquiry) {
			_settransTime(0, 0, 0, set_EnqueryMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_emailfrnd) {
			_settransTime(0, 0, 0, -set_Email);
			arrow.startAnimation(animation);
		}
		else
			showBuyNowLayout(getCurrentMargin);
		prebuttonid = R.id.tab_buynow;

	}

	public void _emailVisible(View v)
	{

		int set_OfferMargin= tabEmailFrnd.getHeight()- (tabEmailFrnd.getHeight()/8)+ tabAppointmeent.getHeight() + tabSendEnquiry.getHeight() + tabBuyNow.getHeight()+(tabSendoffer.getHeight()/8);
		int set_AppointmentMargin= tabEmailFrnd.getHeight()- (tabEmailFrnd.getHeight()/8)+ tabBuyNow.getHeight() + tabSendEnquiry.getHeight()+(tabAppointmeent.getHeight()/8);
		int set_EnqueryMargin= tabEmailFrnd.getHeight()- (tabEmailFrnd.getHeight()/8)+ tabBuyNow.getHeight()+ (tabSendEnquiry.getHeight()/8);
		int set_BuyMargin=	tabEmailFrnd.getHeight()-(tabEmailFrnd.getHeight()/8)+ (tabBuyNow.getHeight()/8);
		// Email is the bottom tab, so every other tab gives a downward move.
		int getCurrentMargin = tabEmailFrnd.getTop() + tabEmailFrnd.getHeight()- (tabEmailFrnd.getHeight()/8)+onlyfortab;

		selectedTab=5;
		margintop =getCurrentMargin;

		if (prebuttonid == R.id.tab_sendoffer)
		{
			_settransTime(0, 0, 0, set_OfferMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_appointment) {
			_settransTime(0, 0, 0, set_AppointmentMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_sendenquiry) {
			_settransTime(0, 0, 0, set_EnqueryMargin);
			arrow.startAnimation(animation);
		} else if (prebuttonid == R.id.tab_buynow) {
			_settransTime(0, 0, 0, set_BuyMargin);
			arrow.startAnimation(animation);
		}
		else
			showEmailLayout(getCurrentMargin);
		prebuttonid = R.id.tab_emailfrnd;

	}

	/**
	 * Hides every form field but leaves the header, tab images, submit button and arrow alone;
	 * each show*Layout resets those itself.
	 */
	private void hideAll()
	{
		vin.setVisibility(View.GONE);
		view_supplierprice.setVisibility(View.GONE);
		val_usd_postoffer.setVisibility(View.GONE);
		val_yen_postoffer.setVisibility(View.GONE);
		view_offerprice.setVisibility(View.GONE);
		val_usd.setVisibility(View.GONE);
		val_vin.setVisibility(View.GONE);
		val_yen.setVisibility(View.GONE);
		datebtn.setVisibility(View.GONE);
		timebtn.setVisibility(View.GONE);
		offervalid.setVisibility(View.GONE);
		txt_notes.setVisibility(View.GONE);
		txt_offerprice_usd.setVisibility(View.GONE);
		msg_small.setVisibility(View.GONE);
		msg_big.setVisibility(View.GONE);
		txt_subject.setVisibility(View.GONE);
		txt_email1.setVisibility(View.GONE);
		txt_email2.setVisibility(View.GONE);
		txt_offerprice_yen.setVisibility(View.GONE);
		txt_notes_email.setVisibility(View.GONE);
	}

	/**
	 * Shows the offer fields, marks the offer tab as on and the others off, and places the arrow
	 * at the given margin.
	 */
	private void showOfferLayout(int getCurrentMargin)
	{
		header.setText("POST YOUR OFFER");
		tabSendoffer.setBackgroundResource(R.drawable.sendofferon);
		tabAppointmeent.setBackgroundResource(R.drawable.appointmentoff);
		tabBuyNow.setBackgroundResource(R.drawable.buynowoff);
		tabSendEnquiry.setBackgroundResource(R.drawable.sendinquiryoff);
		tabEmailFrnd.setBackgroundResource(R.drawable.emailtofriendoff); 
		view_supplierprice.setVisibility(View.VISIBLE);
		view_offerprice.setVisibility(View.VISIBLE);
		val_usd_postoffer.setVisibility(View.VISIBLE);
		// Html.fromHtml with <br> renders the label above the value on two lines.
		val_usd_postoffer.setText(Html.fromHtml("USD"+"<br>"+getIntent().getStringExtra("usd")));
		val_yen_postoffer.setVisibility(View.VISIBLE);
		val_yen_postoffer.setText(Html.fromHtml(getIntent().getStringExtra("symbol")+"<br>"+ getIntent().getStringExtra("yen")));
		txt_offerprice_usd.setVisibility(View.VISIBLE);
		txt_offerprice_yen.setVisibility(View.VISIBLE);
		offervalid.setVisibility(View.VISIBLE);
		// The validity text comes from the "Validto" extra; the button is disabled so it only
		// displays that text.
		offervalid.setText(getIntent().getStringExtra("Validto"));
		offervalid.setEnabled(false);
		txt_notes.setVisibility(View.VISIBLE);
		transbtn.setBackgroundResource(R.drawable.postofferbutton);

		// place the arrow
		rl_lp.setMargins( 0, getCurrentMargin, 0, 0 );
		arrow.setLayoutParams( rl_lp );

	}

	private void showAppointmentLayout(int getCurrentMargin)
	{
		// place the arrow
		rl_lp.setMargins( 0, getCurrentMargin, 0, 0 );
		arrow.setLayoutParams( rl_lp );

		header.setText("APPOINTMENT");
		tabAppointmeent.setBackgroundResource(R.drawable.appointmenton);
		tabSendoffer.setBackgroundResource(R.drawable.sendofferoff); 
		tabBuyNow.setBackgroundResource(R.drawable.buynowoff);
		tabSendEnquiry.setBackgroundResource(R.drawable.sendinquiryoff);
		tabEmailFrnd.setBackgroundResource(R.drawable.emailtofriendoff);

		vin.setVisibility(View.VISIBLE);
		val_vin.setVisibility(View.VISIBLE);
		val_vin.setText(getIntent().getStringExtra("chassisno"));
		val_usd.setVisibility(View.VISIBLE);
		// _transactionSubmit splits this text on spaces and reads index 2. "USD " plus the extra
		// must therefore yield at least three tokens, or the index throws and the submit reports
		// failure.
		val_usd.setText("USD "+getIntent().getStringExtra("usd"));
		val_yen.setVisibility(View.VISIBLE);
		// Split on spaces at submit time, with index 2 read, just like val_usd.
		val_yen.setText(getIntent().getStringExtra("symbol")+" "+ getIntent().getStringExtra("yen"));
		datebtn.setVisibility(View.VISIBLE);
		timebtn.setVisibility(View.VISIBLE);
		msg_small.setVisibility(View.VISIBLE);
		transbtn.setBackgroundResource(R.drawable.fixappointmentbtn);

	}

	private void showEnquiryLayout(int getCurrentMargin)
	{
		// place the arrow
		rl_lp.setMargins( 0, getCurrentMargin, 0, 0 );
		arrow.setLayoutParams( rl_lp );

		header.setText("ENQUIRY");
		tabSendEnquiry.setBackgroundResource(R.drawable.sendinquiryon);
		tabSendoffer.setBackgroundResource(R.drawable.sendofferoff); 
		tabAppointmeent.setBackgroundResource(R.drawable.appointmentoff);
		tabBuyNow.setBackgroundResource(R.drawable.buynowoff);
		tabEmailFrnd.setBackgroundResource(R.drawable.emailtofriendoff);

		vin.setVisibility(View.VISIBLE);
		val_vin.setVisibility(View.VISIBLE);
		val_vin.setText(getIntent().getStringExtra("chassisno"));
		val_usd.setVisibility(View.VISIBLE);
		val_usd.setText("USD "+getIntent().getStringExtra("usd"));
		val_yen.setVisibility(View.VISIBLE);
		val_yen.setText(getIntent().getStringExtra("symbol")+" "+ getIntent().getStringExtra("yen"));
		msg_big.setVisibility(View.VISIBLE);
		transbtn.setBackgroundResource(R.drawable.sendenquirybtn);

	}

	private void showBuyNowLayout(int getCurrentMargin)
	{

		// place the arrow
		rl_lp.setMargins( 0, getCurrentMargin, 0, 0 );
		arrow.setLayoutParams( rl_lp );

		tabBuyNow.setBackgroundResource(R.drawable.buynowon);
		tabSendoffer.setBackgroundResource(R.drawable.sendofferoff); 
		tabAppointmeent.setBackgroundResource(R.drawable.appointmentoff);
		tabSendEnquiry.setBackgroundResource(R.drawable.sendinquiryoff);
		tabEmailFrnd.setBackgroundResource(R.drawable.emailtofriendoff);

		header.setText("BUY NOW");
		vin.setVisibility(View.VISIBLE);
		val_vin.setVisibility(View.VISIBLE);
		val_vin.setText(getIntent().getStringExtra("chassisno"));
		val_usd.setVisibility(View.VISIBLE);
		val_usd.setText("USD "+getIntent().getStringExtra("usd"));
		val_yen.setVisibility(View.VISIBLE);
		val_yen.setText(getIntent().getStringExtra("symbol") + getIntent().getStringExtra("yen"));
		msg_big.setVisibility(View.VISIBLE);
		transbtn.setBackgroundResource(R.drawable.buyvehiclenowbtn);
		// msg_big is shared with the enquiry form, so it is cleared here to keep enquiry text out
		// of buy now.
		msg_big.getText().clear();
	}

	private void showEmailLayout(int getCurrentMargin)
	{

		// place the arrow
		rl_lp.setMargins( 0, getCurrentMargin, 0, 0 );
		arrow.setLayoutParams( rl_lp );

		tabEmailFrnd.setBackgroundResource(R.drawable.emailtofriendon);
		tabBuyNow.setBackgroundResource(R.drawable.buynowoff);
		tabSendoffer.setBackgroundResource(R.drawable.sendofferoff);
		tabAppointmeent.setBackgroundResource(R.drawable.appointmentoff);
		tabSendEnquiry.setBackgroundResource(R.drawable.sendinquiryoff);
		header.setText("EMAIL TO FRIEND");

		// Email form fields; none of the vehicle extras are shown, since the server request
		// carries only the chassis number and image path.
		txt_subject.setVisibility(View.VISIBLE);
		txt_email1.setVisibility(View.VISIBLE);
		txt_email2.setVisibility(View.VISIBLE);
		txt_notes_email.setVisibility(View.VISIBLE);
		transbtn.setBackgroundResource(R.drawable.emailtofriendbtn);

	}

	private void _settransTime(int f_X, int t_X, int f_Y, int t_Y)
	{
		// A new animation each call replaces the field, so callers start it right after building
		// it. Moves from 0 to the given offset in 500 ms. With fill-after off the arrow snaps
		// back, and the listener then sets its real margin.
		animation = new TranslateAnimation(f_X, t_X, f_Y, t_Y);
		animation.setDuration(500);
		animation.setFillAfter(false);
		animation.setAnimationListener(new MyAnimationListener());		


	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		// The if blocks test selectedTab one value at a time, so at most one runs. Each checks the
		// first empty or invalid field, focuses it and shows an error; only a fully valid form
		// reaches the Common.register_status check.
		case R.id.transbtn: {

			if(selectedTab==1)
			{
				// At least one of the two offer prices is needed; notes are always required.
				if(txt_offerprice_usd.getText().length()==0 && txt_offerprice_yen.getText().length()==0)
				{
					ssbuilder = _errorMessage("Enter your USD price", ssbuilder);
					txt_offerprice_usd.requestFocus();
					txt_offerprice_usd.setError(ssbuilder);
				}
				else if(txt_notes.getText().length()==0)
				{
					ssbuilder = _errorMessage("Type your notes here", ssbuilder);
					txt_notes.requestFocus();
					txt_notes.setError(ssbuilder);
				}
				else
				{
					// "incompleted" asks the user to confirm or change the reply email first;
					// "Adminblocked" only shows a toast; any other status submits at once.
					if(Common.register_status.equals("incompleted"))
					{
						_ConfirmUpdateDialogue(false);
					}
					else if(Common.register_status.equals("Adminblocked"))
					{
						Common.myToast("Please Contact Motor Exchange to get access",getApplicationContext(), Toast.LENGTH_SHORT);
					}
					else
						_transactionSubmit();
				}
			}
			if (selectedTab == 2)
			{
				// A label still containing "Select" counts as unchosen; updateLabel replaces it
				// with the picked value.
				if(datebtn.getText().toString().contains("Select") || timebtn.getText().toString().contains("Select"))
				{
					Common.myToast("Please select Date and Time", getApplicationContext(), Toast.LENGTH_SHORT);
				}
				else if(msg_small.getText().length()==0)
				{
					ssbuilder = _errorMessage("Type your Message here", ssbuilder);
					msg_small.requestFocus();
					msg_small.setError(ssbuilder);
				}
				else
				{
					if(Common.register_status.equals("incompleted"))
					{
						_ConfirmUpdateDialogue(false);
					}
					else if(Common.register_status.equals("Adminblocked"))
					{
						Common.myToast("Please Contact Motor Exchange to get access",getApplicationContext(), Toast.LENGTH_SHORT);
					}
					else
						_transactionSubmit();
				}
			}
			if(selectedTab == 3)
			{
				if(msg_big.getText().length()==0)
				{
					ssbuilder = _errorMessage("Please type your text", ssbuilder);
					msg_big.requestFocus();
					msg_big.setError(ssbuilder);
				}
				else
				{
					if(Common.register_status.equals("incompleted"))
					{
						_ConfirmUpdateDialogue(false);
					}
					else if(Common.register_status.equals("Adminblocked"))
					{
						Common.myToast("Please Contact Motor Exchange to get access",getApplicationContext(), Toast.LENGTH_SHORT);
					}
					else
						_transactionSubmit();
				}
			}
			// The buy now form only shows a toast; nothing is sent.
			if(selectedTab==4)
			{
				Common.myToast("NOT NOW", getApplicationContext(), Toast.LENGTH_SHORT);
			}
			if (selectedTab == 5)
			{
				String subject = txt_subject.getText().toString();
				String email1 = txt_email1.getText().toString();
				String email2 = txt_email2.getText().toString();
				String notes = txt_notes_email.getText().toString();

				if (subject.length() == 0)
				{
					ssbuilder = _errorMessage("Please Enter Subject", ssbuilder);
					txt_subject.requestFocus();
					txt_subject.setError(ssbuilder);
				}
				else if (email1.length() == 0)
				{
					ssbuilder = _errorMessage("Email 1 is Mandatory", ssbuilder);
					txt_email1.requestFocus();
					txt_email1.setError(ssbuilder);
				}
				else if (checkEmail(email1) == false)
				{
					ssbuilder = _errorMessage("Enter valid email address", ssbuilder);
					txt_email1.requestFocus();
					txt_email1.setError(ssbuilder);
				}
				else if (email2.length() > 0 && checkEmail(email2) == false)
				{
					ssbuilder = _errorMessage("Enter valid email address", ssbuilder);
					txt_email2.requestFocus();
					txt_email2.setError(ssbuilder);
				}
				else if (notes.length() == 0)
				{
					ssbuilder = _errorMessage("Please add some notes", ssbuilder);
					txt_notes_email.requestFocus();
					txt_notes_email.setError(ssbuilder);
				}
				else
				{
					if(Common.register_status.equals("incompleted"))
					{
						// Passes true so that a confirmed dialog sends the email rather than a
						// transaction.
						_ConfirmUpdateDialogue(true);
					}
					else if(Common.register_status.equals("Adminblocked"))
					{
						Common.myToast("Please Contact Motor Exchange to get access",getApplicationContext(), Toast.LENGTH_SHORT);
					}
					else
						_email(subject, email1, email2,notes);
				}
			}
		}
		break;
		case R.id.datebtn: {
			new DatePickerDialog(Transaction.this,dateListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), 
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();

		}
		break;
		case R.id.timebtn: {
			// false shows a 12-hour picker; the listener still receives hourOfDay from 0 to 23.
			new TimePickerDialog(Transaction.this,timeListener,myCalendar.get(Calendar.HOUR_OF_DAY),myCalendar.get(Calendar.MINUTE),false).show();

		}
		break;

		}
	}

	/**
	 * One instance per field. afterTextChanged uses the bound view's id to pick the branch, and
	 * clears the error as soon as that field is non-empty.
	 */
	private class txtwatcher implements TextWatcher
	{
		private View view;

		private txtwatcher(View view) 
		{
			this.view = view;
		}
		@Override
		public void afterTextChanged(Editable s) 
		{ 
			switch (view.getId())
			{
			case R.id.txt_notes: 
			{
				if(txt_notes.getText().length()==0)
				{ 
					// An emptied field takes focus again, so the error shown on submit points at
					// it.
					txt_notes.requestFocus();
				}
				else
				{
					txt_notes.setError(null);
				}
			}
			break;
			case R.id.txt_offerprice_usd: 
			{
				if(txt_offerprice_usd.getText().length()==0)
				{ 
					txt_offerprice_usd.requestFocus();
					// Clearing one price removes its own hint. Typing in one price marks the other
					// "Optional": type a USD price and the base-currency box shows "Optional".
					txt_offerprice_usd.setHint("");
				}
				else
				{
					txt_offerprice_usd.setError(null);
					txt_offerprice_yen.setHint("Optional");
				}
			}
			break; 
			case R.id.txt_offerprice_yen: 
			{
				if(txt_offerprice_yen.getText().length()==0)
				{ 
					txt_offerprice_yen.requestFocus();
					txt_offerprice_yen.setHint("");
				}
				else
				{
					txt_offerprice_yen.setError(null);
					txt_offerprice_usd.setHint("Optional");
				}
			}
			break; 
			case R.id.msg_small:
			{
				if(msg_small.getText().length()==0)
				{ 
					msg_small.requestFocus();
				}
				else
				{
					msg_small.setError(null);
				}
			}
			break; 
			case R.id.msg_big:
			{
				if(msg_big.getText().length()==0)
				{ 
					msg_big.requestFocus();
				}
				else
				{
					msg_big.setError(null);
				}
			}
			break; 
			case R.id.txt_subject:
			{
				if(txt_subject.getText().length()==0)
				{ 
					txt_subject.requestFocus();
				}
				else
				{
					txt_subject.setError(null);
				}
			}
			break; 
			case R.id.txt_email1:
			{
				if(txt_email1.getText().length()==0)
				{ 
					txt_email1.requestFocus();
				}
				else
				{
					txt_email1.setError(null);
				}
			}
			break; 
			case R.id.txt_email2:
			{
				if(txt_email2.getText().length()==0)
				{ 
					txt_email2.requestFocus();
				}
				else
				{
					txt_email2.setError(null);
				}
			}
			break; 
			case R.id.txt_notes_email:
			{
				if(txt_notes_email.getText().length()==0)
				{ 
					txt_notes_email.requestFocus();
				}
				else
				{
					txt_notes_email.setError(null);
				}
			}
			break; 
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}
	}

	private boolean checkEmail(String email)
	{
		// matches() tests the whole string, so trailing or leading spaces fail.
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Ignores the builder passed in and returns a new one whose whole text is coloured ecolor,
	 * enlarged 1.5 times on tablets. Callers store the result in the ssbuilder field.
	 */
	private SpannableStringBuilder _errorMessage(String s, SpannableStringBuilder ssbuilder)
	{
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		ssbuilder = new SpannableStringBuilder(s);
		ssbuilder.setSpan(fgcspan, 0, s.length(), 0);
		if(Common.isTablet)
			ssbuilder.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ssbuilder;
	}

	//Date Listener
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() 
	{

		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) 
		{

			mYear = year;
			// The picker's month is zero-based, so 2 becomes 3. Nothing is zero-padded, so the
			// label reads like Y-3-7, and that text is sent as AppDate.
			mMonth = monthOfYear+1;
			mDay = dayOfMonth;
			// day2time tells updateLabel which button to rewrite: 1 for date, 2 for time.
			day2time=1;
			updateLabel(day2time);
		}
	};
	//Time Listener
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			tHours=hourOfDay;
			// Kept as an unpadded string; the time label is sent verbatim as AppointmentTime.
			tMin = String.valueOf(minute);
			day2time=2;
			updateLabel(day2time);
		}
	};
	/**
	 * Only 1 and 2 rewrite a label; any other value changes nothing.
	 */
	private void updateLabel(int v) 
	{
		if(v ==1)
			datebtn.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay));

		else if(v ==2)
			timebtn.setText(new StringBuilder().append(tHours).append(":").append(tMin));
	}

	private class MyAnimationListener implements Animation.AnimationListener
	{

		@Override
		public void onAnimationEnd(Animation arg0) 
		{
			// Clears the finished animation before moving the arrow with new margins, so the view
			// sits at its final spot rather than at the animated offset.
			arrow.clearAnimation();

			// Uses the arrow's measured size for the new params; the show*Layout call below then
			// swaps in rl_lp with the same margintop.
			lp = new RelativeLayout.LayoutParams(arrow.getWidth(), arrow.getHeight());

			lp.setMargins(0, margintop, 0, 0);
			arrow.setLayoutParams(lp);


			if (hidden)
			{
				//hide All
				hideAll();
			}

			// Picks the form recorded when the tab was pressed; a selectedTab of 0 shows nothing.
			if (selectedTab == 1)
			{
				//offer
				showOfferLayout(margintop);
			}
			else if (selectedTab == 2)
			{
				//appointment
				showAppointmentLayout(margintop);
			}
			else if (selectedTab == 3)
			{
				//enquiry
				showEnquiryLayout(margintop);
			}
			else if (selectedTab == 4)
			{
				//buynow
				showBuyNowLayout(margintop);
			}
			else if (selectedTab == 5)
			{
				//email
				showEmailLayout(margintop);
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) 
		{ 

		}

		@Override
		public void onAnimationStart(Animation arg0)
		{

		}
	}

	// transaction
	private void _transactionSubmit()
	{
		// The progress dialog is opened on the UI thread before the worker starts; every result
		// handler dismisses it.
		_Loading();

		Thread Insertvalues = new Thread(new Runnable() 
		{
			@SuppressWarnings("static-access")
			public void run() 
			{

				Looper.prepare();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try
				{
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);

					String strURL = null;

					// Cleared before the request, so only a value written during this parse can
					// equal the success string below.
					Common.insertsuccessfull ="";

					// Only the first space-separated token of "symbol" is sent as the currency,
					// and only the part of "Maker" before the first '-' is sent as the maker.
					String [] currency= getIntent().getStringExtra("symbol").toString().split(" ");
					String [] Maker= getIntent().getStringExtra("Maker").toString().split("-");

					// The header text chosen by show*Layout decides which request is built, so
					// these strings must match the ones set there exactly.
					if(header.getText().equals("POST YOUR OFFER"))
					{
						USD=getIntent().getStringExtra("usd").split(" ");
						YEN=getIntent().getStringExtra("yen").split(" ");

						String offerusd= txt_offerprice_usd.getText().toString();
						String offerbase= txt_offerprice_yen.getText().toString();

						// Validation guarantees that at least one price is present; the empty one
						// is sent as "0".
						if(offerusd.length()==0)
							offerusd="0";
						else if (offerbase.length()==0)
							offerbase="0";

						// Only names, emails, messages and the supplier name are URL-encoded here;
						// the other values go in raw and rely on the replacement below.
						strURL ="http://autotrade.example/mobileapi/service1.asmx/InsertOffer?LoginDealerId="+
								Common.MYDEALER_ID+"&DealerId="+ getIntent().getStringExtra("DealerId")
								+"&Dealername="+ URLEncoder.encode(Common.MYDEALER_NAME, "UTF-8")+"&DealerEmailId="+ URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8") 
								+"&SuppEmailId="+ URLEncoder.encode(getIntent().getStringExtra("emailid"), "UTF-8")+"&Stockno="+ getIntent().getStringExtra("stockno")
								+"&Chassisno="+ getIntent().getStringExtra("chassisno")+"&Message="+ URLEncoder.encode(txt_notes.getText().toString(), "UTF-8")
								+"&UsdPrice="+ USD[1] +"&JPYPrice="+ YEN[0] +"&OfferUsd="+ offerusd +"&OfferJpy="+ offerbase
								+"&ReplyStatus="+"0"+"&Category="+ getIntent().getStringExtra("BodyType")
								+"&Maker="+ Maker[0] +"&Model="+ getIntent().getStringExtra("Type")
								+"&IsReply="+"0"+"&suppliername="+ URLEncoder.encode(getIntent().getStringExtra("SupplierName"), "UTF-8")+"&Currency="+currency[0];

						// Sets the word for the success message and adds a label to
						// Common.StackActivity before the request is sent.
						transaction= "offer";
						Common.StackActivity.add("OFFER TRANSACTION");

					}
					else if(header.getText().equals("APPOINTMENT"))
					{
						// Reads the displayed labels rather than the extras, which is why index 2
						// is used for both prices.
						USD=val_usd.getText().toString().split(" ");
						YEN=val_yen.getText().toString().split(" ");

						strURL ="http://autotrade.example/mobileapi/service1.asmx/InsertAppointment?LoginDealerId="
								+Common.MYDEALER_ID+"&DealerId="+ getIntent().getStringExtra("DealerId") +"&AppDate="+ datebtn.getText()
								+"&Dealername="+ URLEncoder.encode(Common.MYDEALER_NAME, "UTF-8")+"&DealerEmailId="+ URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8") +"&SuppEmailId="+ URLEncoder.encode(getIntent().getStringExtra("emailid"), "UTF-8")
								+"&Stockno="+ getIntent().getStringExtra("stockno")+"&Chassisno="+ getIntent().getStringExtra("chassisno") 
								+"&Message="+ URLEncoder.encode(msg_small.getText().toString(), "UTF-8") +"&AppointmentTime="+ timebtn.getText() +"&ReplyStatus="+"0"+"&Category="+ getIntent().getStringExtra("BodyType") 
								+"&Maker="+ Maker[0] +"&Model="+ getIntent().getStringExtra("Type")
								+"&yenprice="+ YEN[2] +"&usdprice="+ USD[2] +"&IsReply="+"0"+"&suppliername="+ URLEncoder.encode(getIntent().getStringExtra("SupplierName"), "UTF-8")
								+"&Currency="+currency[0];

						transaction= "appointment";
						Common.StackActivity.add("APPOINTMENT TRANSACTION");
					}
					else if(header.getText().equals("ENQUIRY"))
					{
						USD=val_usd.getText().toString().split(" "); 
						YEN=val_yen.getText().toString().split(" ");

						strURL ="http://autotrade.example/mobileapi/service1.asmx/InsertEnquiry?LoginDealerId="+
								Common.MYDEALER_ID+"&DealerId="+ getIntent().getStringExtra("DealerId")+"&Dealername="+ URLEncoder.encode(Common.MYDEALER_NAME, "UTF-8")
								+"&DealerEmailId="+ URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8")+"&SuppEmailId="+ URLEncoder.encode(getIntent().getStringExtra("emailid"), "UTF-8")
								+"&Stockno="+ getIntent().getStringExtra("stockno")+"&Chassisno="+ getIntent().getStringExtra("chassisno")
								+"&Message="+ URLEncoder.encode(msg_big.getText().toString(), "UTF-8")+"&ReplyStatus="+"0"+"&Maker="+ Maker[0] +"&Model="+ getIntent().getStringExtra("Type")
								+"&IsReply="+"0"+"&yenprice="+ YEN[2] +"&usdprice="+ USD[2]+"&category=" + getIntent().getStringExtra("BodyType")+"&phone="+URLEncoder.encode(Common.MYDEALER_PHONE, "UTF-8")
								+"&suppliername="+ URLEncoder.encode(getIntent().getStringExtra("SupplierName"), "UTF-8")+"&Currency="+currency[0];

						transaction="enquiry";
						Common.StackActivity.add("ENQUIRY TRANSACTION");
					}
					else if(header.getText().equals("BUY NOW")){


					}

					// Turns the remaining raw spaces and newlines into %20. Encoded parts already
					// use '+' for spaces, so they are not affected.
					strURL = strURL.replace(" ","%20").replace("\n", "%20");

					URL url = new URL(strURL);
					// Blocking GET; the whole XML reply is parsed on this thread before the result
					// check below.
					xr.parse(new InputSource(url.openStream()));


				}
				catch (Exception e)
				{
					// Any failure, from a bad index to a network error, is only printed; the check
					// below then fails and the user sees "Transaction Failed".
					System.out.print(e);
				}
				// Exact text "Insert Succesful" is needed; anything else, including the empty
				// string set above, counts as failure.
				if(Common.insertsuccessfull.equals("Insert Succesful"))
					insertsuccessfull.sendEmptyMessage(0);
				else
					insertfail.sendEmptyMessage(0);

			}
		});

		Insertvalues.start();

	}

	/**
	 * Handler created with the activity on the main thread, so handleMessage runs there and can
	 * touch views and dialogs.
	 */
	@SuppressLint("HandlerLeak") private Handler insertsuccessfull = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// Closes the progress dialog opened by the most recent _Loading call.
			prDialog.dismiss();

			String title = "Successful";
			String message = "Your "+transaction+" Sent to Supplier, Dealer will contact you soon";
			// Text scale passed to Common.mydialog: 1.0 on phones, 1.7 for tablet message and
			// button, and 2.5 for the tablet title.
			float size=1.0f;

			if (Common.isTablet)
			{
				size = 1.7f;
				alt.setTitle(Common.mydialog(title,2.5f));
				alt.setMessage(Common.mydialog(message,size));
			}
			else
			{
				alt.setTitle(title);
				alt.setMessage(message);
			}

			alt.setButton(Common.mydialog("OK", size), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// OK clears every input field on all forms, not just the one that was sent.
					txt_notes.getText().clear();
					txt_offerprice_usd.getText().clear();
					msg_small.getText().clear();
					msg_big.getText().clear();
					txt_subject.getText().clear();
					txt_email1.getText().clear();
					txt_email2.getText().clear();
					txt_offerprice_yen.getText().clear();
					txt_notes_email.getText().clear();

					dialog.cancel();
					alt.dismiss();
				}
			});
			alt.show();
		};
	};

	@SuppressLint("HandlerLeak") private Handler insertfail=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// Reached on any failure or non-matching reply from _transactionSubmit.
			prDialog.dismiss();

			String title = "Failed";
			String message = "Transaction Failed";
			float size=1.0f;

			if (Common.isTablet)
			{
				size = 1.7f;
				alt.setTitle(Common.mydialog(title,2.5f));
				alt.setMessage(Common.mydialog(message,size));
			}
			else
			{
				alt.setTitle(title);
				alt.setMessage(message);
			}

			alt.setButton(Common.mydialog("OK", size), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{		
					dialog.cancel();
					alt.dismiss();
				}
			});
			alt.show();

		};
	};

	//progress dialog
	ProgressDialog prDialog;
	/**
	 * Each call creates a new dialog and replaces prDialog; the handlers dismiss whichever one is
	 * current.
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
		catch (Exception e) 
		{
			System.out.println(e);
		}
	}
	/**
	 * Uses the parent activity when this one is embedded as a child, otherwise this activity
	 * itself.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}
		return context;
	}



	//Email

	private void _email(String subject ,String email1, String email2 , String notes)
	{
		// Two addresses are joined with a comma into a single ToMailId value.
		String tomail =email1;
		if(email2.length()>0)
		{
			tomail = email1+","+email2;
		}
		// The request thread is started before _Loading assigns prDialog, unlike in
		// _transactionSubmit.
		_sendMaildata(tomail, notes, subject);
		_Loading();
	}

	public void _sendMaildata(String tomail , String msg , String Subject)
	{
		Thread _maildetails =new Thread(new Runnable()
		{ 
			@SuppressWarnings("static-access")
			public void run()
			{
				Looper.prepare();
				SAXParserFactory spf = SAXParserFactory.newInstance(); 
				try
				{
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MyXMLHandler mxh=new MyXMLHandler();
					xr.setContentHandler(mxh);
					// Everything except the chassis number and image path is URL-encoded.
					String strURL="http://autotrade.example/mobileapi/service1.asmx/SendMailWithCarDetails?Chassisno="
							+ getIntent().getStringExtra("chassisno") +"&ImageURL="+ getIntent().getStringExtra("imagepath") +"&LoginMailid="+ URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8") 
							+"&ToMailId="+ URLEncoder.encode(tomail, "UTF-8") +"&Message="+ URLEncoder.encode(msg, "UTF-8") +"&Subject="+ URLEncoder.encode(Subject, "UTF-8") ;
					// After the space and newline fixes, every "thumbnaill" in the URL (in
					// practice the image path) becomes "stockimages".
					strURL=strURL.replace(" ", "%20").replace("thumbnaill", "stockimages").replace("\n", "%20");

					URL url=new URL(strURL);
					xr.parse(new InputSource(url.openStream()));

					// This call succeeds only on the exact reply "Successful"; any exception goes
					// to noInternet instead of sendfail.
					if(Common.insertsuccessfull.equals("Successful"))
						sendsuccessfull.sendEmptyMessage(0);
					else
						sendfail.sendEmptyMessage(0);

				}
				catch(Exception e)
				{ 
					noInternet.sendEmptyMessage(0);
				}	
			}
		});
		_maildetails.start();
	}

	Handler sendfail = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			prDialog.dismiss();

			String title = "Mail Failed";
			String message = "Mail failed to send please try again";
			float size=1.0f;

			if (Common.isTablet)
			{
				size = 1.7f;
				alt.setTitle(Common.mydialog(title,2.5f));
				alt.setMessage(Common.mydialog(message,size));
			}
			else
			{
				alt.setTitle(title);
				alt.setMessage(message);
			}

			// "Done" only cancels the dialog; the email fields keep their text.
			alt.setButton(Common.mydialog("Done", size), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

				}
			});
			alt.show();

		};
	};

	@SuppressLint("HandlerLeak")
	private Handler noInternet = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Shared by the mail, email-update and resend requests whenever the request or parse
			// throws.
			prDialog.dismiss();
			Common.myToast("check internet connection",getApplicationContext(), Toast.LENGTH_SHORT);
		}
	};	

	Handler sendsuccessfull=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			prDialog.dismiss();

			// Adds the label to Common.StackActivity only after the server reports success.
			Common.StackActivity.add("EMAIL TRANSACTION");

			try
			{

				String title = "Mail Sent";
				String message = "Mail has been sent to your friend";
				float size=1.0f;

				if (Common.isTablet)
				{
					size = 1.7f;
					alt.setTitle(Common.mydialog(title,2.5f));
					alt.setMessage(Common.mydialog(message,size));
				}
				else
				{
					alt.setTitle(title);
					alt.setMessage(message);
				}

				alt.setButton(Common.mydialog("Done", size), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
				alt.show();
			}
			catch(Exception e)
			{
				System.out.println(e);
			}

		};
	};

	private void _ConfirmUpdateDialogue(final boolean is_Mail)
	{
		// Local builder that shadows the field alt, so this dialog is separate from the shared
		// result dialog.
		AlertDialog.Builder alt = new AlertDialog.Builder(this);
		alt.setTitle("UPDATE");
		// Shows the current Common.MYDEALER_EMAIL. Yes keeps it and sends right away; No opens the
		// change-email dialog.
		alt.setMessage("Do you want to proceed with this email address("+Common.MYDEALER_EMAIL+") to get reply from dealer?");
		alt.setIcon(R.drawable.ic_launcher);
		alt.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// is_Mail chooses the path, and the fields are read again at the moment of
				// confirmation.
				if(is_Mail)
				{
					_email(txt_subject.getText().toString(), txt_email1.getText().toString(), txt_email2.getText().toString(),txt_notes_email.getText().toString());
				}
				else
				{
					_transactionSubmit();
				}
			}
		});

		alt.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
				_changeEmailaddress();

			}
		});

		alt.show();
	}

	//change email option
	private void _changeEmailaddress()
	{
		// Built on the same context as the progress dialogs, with its content from the
		// change_email layout.
		final Dialog popup_Dialog= new Dialog(getDialogContext());
		popup_Dialog.getWindow();
		popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup_Dialog.setContentView(R.layout.change_email);

		final EditText email = (EditText) popup_Dialog.findViewById(R.id.newemail);
		Button send = (Button) popup_Dialog.findViewById(R.id.emailbtn);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Non-short-circuit '|', so checkEmail also runs on empty text; the inner branches
				// then pick between the empty and invalid messages.
				if(email.getText().length() == 0 | (checkEmail(email.getText().toString()) == false))
				{
					String mail = email.getText().toString();
					email.requestFocus();
					if(email.getText().length() == 0)
					{
						ssbuilder = _errorMessage("Enter your email address", ssbuilder);
						email.setError(ssbuilder);
					}
					else if (checkEmail(mail) == false)
					{
						ssbuilder = _errorMessage("Enter valid email address", ssbuilder);
						email.setError(ssbuilder);
					}
				}
				else
				{
					// The request thread starts first, but its result reaches _updated through a
					// main-thread handler only after this click returns, so changedemail is
					// already set by then.
					_updateemail(email.getText().toString());
					changedemail = email.getText().toString();
					popup_Dialog.dismiss();
				}
			}
		});
		popup_Dialog.show();
	}

	private void _updateemail(final String update)
	{

		_Loading();
		Thread updateemail = new Thread(new Runnable()
		{ 
			@SuppressWarnings("static-access")
			public void run()
			{
				Looper.prepare();
				try
				{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);

					// Sends the password stored in preferences, or an empty string if none is
					// stored; the other profile fields are sent as %20.
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String passwor = settings.getString("password", "");

					String strURL="http://autotrade.example/mobileapi/service1.asmx/UpdateRegistration?DealerID="
							+ Common.MYDEALER_ID +"&Email="+ URLEncoder.encode(update, "UTF-8") +"&FirstName="+ 
							URLEncoder.encode(Common.MYDEALER_NAME, "UTF-8") +"&LastName=%20&CompanyName=%20&Address1=%20&Address2=%20&City=%20&ZipCode=%20&Password=" 
							+ URLEncoder.encode(passwor, "UTF-8") +"&phone=%20&mobile="+ URLEncoder.encode(Common.MYDEALER_PHONE, "UTF-8") +"&businesspermonth=%20";
					strURL = strURL.replace(" ", "%20");

					URL url;
					url = new URL(strURL);

					xr.parse(new InputSource(url.openStream()));

					// Only the exact reply "Register Updation Successful" counts. On success the
					// shared email is set here on the worker thread, and set again in _updated.
					if(Common.insertsuccessfull.equals("Register Updation Successful"))
					{

						Common.MYDEALER_EMAIL = update;
						updatesuccessfull.sendEmptyMessage(0);
					}
					else
					{
						updatesfail.sendEmptyMessage(0);
					}

				}
				catch (Exception e) 
				{
					noInternet.sendEmptyMessage(0);
				}
			}
		});
		updateemail.start();
	}

	@SuppressLint("HandlerLeak") Handler updatesuccessfull = new Handler() 
	{
		public void handleMessage(android.os.Message msg)
		{
			prDialog.dismiss();
			_updated();
		}
	};

	Handler updatesfail = new Handler() 
	{
		public void handleMessage(android.os.Message msg)
		{
			prDialog.dismiss();

			String title = "Failed";
			String message =  "Sorry email updation failed";
			float size=1.0f;

			if (Common.isTablet)
			{
				size = 1.7f;
				alt.setTitle(Common.mydialog(title,2.5f));
				alt.setMessage(Common.mydialog(message,size));
			}
			else
			{
				alt.setTitle(title);
				alt.setMessage(message);
			}

			alt.setButton(Common.mydialog("OK", size), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();

				}
			});
			alt.show();

		}
	};

	private void _updated()
	{
		// Saves the new address under the "username" key, so it is the one stored for next time.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_USERNAME, changedemail).commit();
		Common.MYDEALER_EMAIL=changedemail;

		String title ="Successfully updated";
		String message = "Click OK to send your transaction";
		float size=1.0f;

		if (Common.isTablet)
		{
			size = 1.7f;
			alt.setTitle(Common.mydialog(title,2.5f));
			alt.setMessage(Common.mydialog(message,size));
		}
		else
		{
			alt.setTitle(title);
			alt.setMessage(message);
		}
		alt.setButton(Common.mydialog("OK", size), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();

				// Clears Common.isfirstTimeloggedin, then resends: selectedTab 5 sends the email,
				// and any other value submits the transaction from the current header.
				Common.isfirstTimeloggedin=false;

				if (selectedTab == 5)
					_email(txt_subject.getText().toString(), txt_email1.getText().toString(), txt_email2.getText().toString(),txt_notes_email.getText().toString());
				else
					_transactionSubmit();
			}
		});
		alt.show();
	}






	//resend service
	private void _resendservice()
	{

		_Loading();
		Thread resendthread = new Thread(new Runnable()
		{ 
			@SuppressWarnings("static-access")
			public void run()
			{

				Looper.prepare();
				try
				{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);

					String strURL="http://autotrade.example/mobileapi/service1.asmx/ResendEmailToCustomers?Emailid=" 
							+ Common.MYDEALER_EMAIL +"&Dealerid="+ Common.MYDEALER_ID;

					URL url;
					url = new URL(strURL);

					xr.parse(new InputSource(url.openStream()));

					if(Common.insertsuccessfull.equals("Email Sent Successfully"))
					{

						emailsuccessfull.sendEmptyMessage(0);
					}
					else
					{
						emailfail.sendEmptyMessage(0);
					}

				}
				catch (Exception e) 
				{
					noInternet.sendEmptyMessage(0);
				}
			}
		});
		resendthread.start();

	}

	@SuppressLint("HandlerLeak") 
	Handler emailsuccessfull= new Handler() 
	{

		public void handleMessage(android.os.Message msg) 
		{
			prDialog.dismiss();
			Common.myToast("Please check your mail and click your verification link to get further access", getApplicationContext(), Toast.LENGTH_SHORT);
		};
	};

	Handler emailfail= new Handler() 
	{

		public void handleMessage(android.os.Message msg) 
		{
			prDialog.dismiss();
			Common.myToast("Resend email failed due to some problem", getApplicationContext(), Toast.LENGTH_SHORT);
		};
	};

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();

		finish();
	}

	
	
}
