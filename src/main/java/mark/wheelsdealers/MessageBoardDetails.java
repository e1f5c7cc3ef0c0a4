/*
 * Shows one message-board entry (an enquiry, appointment, offer or buy message) built from intent
 * extras, and lets the dealer call the sender, reply to it or delete it. onCreate fills the views
 * and onClick fades the tapped button, then opens the call confirmation, the reply dialog or the
 * delete confirmation. A reply is checked inside the dialog, then _reply sends a GET request on a
 * worker thread, parses the XML answer and posts to one of two Handlers, depending on
 * Common.insertsuccessfull. Delete and back both finish with a result intent, and back first marks
 * the entry as replied in the shared Common lists when a reply succeeded.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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

import com.androidquery.AQuery;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The message kind comes from the "frmBtn" extra held in fromButton. Every per-kind branch
 * compares it with the literals enquiry, appointment, offer and buy, so any other value leaves the
 * buttons with their layout backgrounds and shows no extra rows.
 */
public class MessageBoardDetails extends Activity implements View.OnClickListener {

    /**
     * The app_ and offer views are looked up only inside _setBackgroundbtn, for the appointment
     * and offer kinds. For the other kinds they stay null.
     */
    TextView app_val, app_view, offerview, offeryen, offerusd, offerperiod,
            offer_viewUSD, offer_viewNative;
    /**
     * One builder serves both the call and the delete confirmation. Each popup method resets the
     * title, message, icon and both buttons before show, so the dialog reflects whichever method
     * ran last.
     */
    AlertDialog.Builder alt;
    /**
     * A single AlertDialog is shared by both result Handlers. setButton replaces the previous
     * listener each time, so the OK and Try Again actions never pile up.
     */
    AlertDialog alt1;
    ImageButton btnCall, btnReply, btnDel;
    ProgressDialog prDialog;
    /**
     * position is the list index, kept as a string exactly as it arrived in the extras. It is
     * returned on delete and parsed with Integer.parseInt in onBackPressed.
     */
    String position, fromButton, replyText;
    boolean isUSDoffer;
    Intent i;
    EditText txtOffer_native, txtOffer_USD;
    Dialog replyDialog;
    /**
     * USD and YEN are filled on the worker thread in _reply. YEN is the YenPrice extra split on
     * single spaces, and the URLs read YEN[0] as Currency and YEN[2] as the price. For "ABC -
     * 500000" that gives "ABC" and "500000"; a value with fewer than three tokens throws inside
     * the try and ends in the failure dialog.
     */
    String USD;
    String YEN[];
    String strBase[] = null;
    // DatePic
    Button apprepldate, apprepltime;
    /**
     * Captured once when the activity is built and never advanced, so the date and time pickers
     * always open at the moment this screen was created.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * mMonth is stored 1-based. day2time tells updateLabel which label to rewrite: 1 for the date
     * button, 2 for the time button.
     */
    int mYear, mMonth, mDay, tHours, day2time;
    /**
     * The minute is kept as plain String.valueOf with no padding.
     */
    String tMin;
    // OfferPIc
    RelativeLayout offerlayout;

    /**
     * strStatus "0" means not yet replied, and any other value makes the Reply button show the
     * Already Replied dialog. nowreply becomes "yes" only after a successful reply in this
     * session, and onBackPressed reads it.
     */
    private String strStatus, nowreply = "no";
    String fuel = null, trasnsaction = null, validate = null, cc = null,
            color = null, driven = null, milleage = null;

    String strXchangeRate=null;

    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            mYear = year;
            // DatePicker reports months from 0, so adding 1 gives the calendar month shown on the
            // button. For example, March arrives as 2 and is stored as 3.
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            day2time = 1;
            updateLabel(day2time);
        }

    };

    TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay,
                              int minute) {
            tHours = hourOfDay;
            // No zero padding, so 14:05 is later shown as "14:5" on the time button and sent that
            // way in AppointmentTime.
            tMin = String.valueOf(minute);
            day2time = 2;
            updateLabel(day2time);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messageboard_details);
        i = getIntent();
        // Created once here and reused by both result Handlers.
        alt1 = new AlertDialog.Builder(MessageBoardDetails.this).create();

        // The "replystatus" extra must be present. A missing one makes the equals call in onClick
        // throw when Reply is tapped.
        strStatus = i.getStringExtra("replystatus");
        TextView carname = (TextView) findViewById(R.id.chasisval), message = (TextView) findViewById(R.id.messageview), priceYen = (TextView) findViewById(R.id.priceyenval), priceDol = (TextView) findViewById(R.id.pricedolval), companyname = (TextView) findViewById(R.id.companyname_msg);
        ImageView carimg = (ImageView) findViewById(R.id.car_preview);

        // fromButton must be non-null, because _setBackgroundbtn, called a few lines below, calls
        // equals on it straight away.
        fromButton = i.getStringExtra("frmBtn");

        btnCall = (ImageButton) findViewById(R.id.msg_call);
        btnCall.setOnClickListener(this);

        btnReply = (ImageButton) findViewById(R.id.msg_reply);
        btnReply.setOnClickListener(this);

        btnDel = (ImageButton) findViewById(R.id.msg_del);
        btnDel.setOnClickListener(this);
        alt = new AlertDialog.Builder(MessageBoardDetails.this);
        AQuery aq = new AQuery(this);
        String path = i.getStringExtra("imagepath");
        // Both branches lowercase the whole path and swap the segment "thumbnaill" for
        // "stockimages". A path without "http" is treated as relative: it gets the fixed host
        // prefix and the suffix "1.jpg" to form the full-image address.
        if (path.contains("http")) {
            path = path.toLowerCase().replace("thumbnaill", "stockimages");
        } else {
            path = path.toLowerCase().replace("thumbnaill", "stockimages");
            path = "http://autotrade.example/" + path + "1.jpg";
        }

        companyname.setText(i.getStringExtra("CompanyName"));
        carname.setText(":" + i.getStringExtra("chassisno"));
        String msg = i.getStringExtra("message");
        message.setText(msg.trim());

        priceYen.setText(":" + i.getStringExtra("YenPrice"));
        priceDol.setText("$ " + i.getStringExtra("UsdPrice"));
        // The "position" extra is required; a missing one throws here.
        position = i.getStringExtra("position").toString();
        // Runs before layout sizing so the appointment or offer rows are made visible and filled
        // with their values from the start.
        _setBackgroundbtn();
        Display display = getWindowManager().getDefaultDisplay();
        // Splits the display width evenly across the three action buttons, so a 720-pixel screen
        // gives each button 240 pixels.
        int buttonWidth = display.getWidth() / 3;
        btnCall.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        btnReply.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        btnDel.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // On tablets the header, action buttons and car image get fixed pixel heights (70, 95 and
        // 800) and larger text. The image is anchored below laymsg.
        if (Common.isTablet) {
            TextView header = (TextView) findViewById(R.id.header);
            header.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 70));
            RelativeLayout.LayoutParams car_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 800);
            car_params.addRule(RelativeLayout.BELOW, R.id.laymsg);
            header.setTextSize(40);
            companyname.setTextSize(35);
            carname.setTextSize(30);
            message.setTextSize(30);
            priceYen.setTextSize(30);
            priceDol.setTextSize(30);
            ((TextView) findViewById(R.id.viewchasis)).setTextSize(30);
            ((TextView) findViewById(R.id.viewprice)).setTextSize(30);
            btnCall.setLayoutParams(new LinearLayout.LayoutParams(
                    buttonWidth, 95));
            btnReply.setLayoutParams(new LinearLayout.LayoutParams(
                    buttonWidth, 95));
            btnDel.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,
                    95));
            carimg.setLayoutParams(car_params);
        }

        // AQuery loads the image asynchronously with memory and file caching off and no target
        // width. If the load fails it shows the no_image drawable.
        aq.id(carimg).image(path, false, false, 0,
                R.drawable.no_image);

        // Pushes a screen tag onto the shared Common.StackActivity trail; dialogs below add their
        // own tags the same way.
        Common.StackActivity.add("MESSAGE DETAILS");

    }

    public void onClick(View v) {

        // A 250 ms fade from opaque to clear. Each postDelayed below waits the same 250 ms, so its
        // action runs just as the fade ends.
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(250);
        a.setInterpolator(new LinearInterpolator());
        // Resets the reply and delete buttons to their idle _0 drawables before the tapped button
        // gets its own background.
        _setBackgroundbtn();
        switch (v.getId()) {
            case R.id.msg_call:
                btnCall.startAnimation(a);
                btnCall.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A "phone" extra containing "N/A" blocks the call with a toast. A missing
                        // extra would throw here.
                        if (i.getStringExtra("phone").contains("N/A")) {
                            Common.myToast("Sorry! PhoneNumber Not Available",
                                    getApplicationContext(),
                                    Toast.LENGTH_SHORT);
                        } else {
                            _popupCallDialog();
                        }
                        // The msg_call background stays until a button in the call dialog sets
                        // msg_call_0.
                        btnCall.setBackgroundResource(R.drawable.msg_call);
                    }
                }, 250);

                break;
            case R.id.msg_reply:
                // Replying is allowed only while strStatus is "0". After a successful reply the
                // success Handler sets it to "1", so a second tap lands in the else branch.
                if (strStatus.equals("0")) {
                    btnReply.startAnimation(a);
                    btnReply.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fromButton.equals("enquiry")) {
                                btnReply.setBackgroundResource(R.drawable.msg_enq_reply);
                            } else if (fromButton.equals("appointment")) {
                                btnReply.setBackgroundResource(R.drawable.msg_appoint_reply);
                            } else if (fromButton.equals("offer")) {
                                btnReply.setBackgroundResource(R.drawable.msg_offer_reply);
                            } else if (fromButton.equals("buy")) {
                                btnReply.setBackgroundResource(R.drawable.msg_buy_reply);
                            }
                        }
                    }, 250);
                    // Opens the reply dialog at once. Only the background swap waits for the fade
                    // to finish.
                    _replyDealer(fromButton);
                } else {
                    // Built with this activity as the context rather than getDialogContext.
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Already Replied");
                    alertDialog.setMessage("You have already replied to this message");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                break;
            case R.id.msg_del:

                btnDel.startAnimation(a);
                btnDel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fromButton.equals("enquiry")) {
                            btnDel.setBackgroundResource(R.drawable.msg_enq_del);
                        } else if (fromButton.equals("appointment")) {
                            btnDel.setBackgroundResource(R.drawable.msg_appoint_del);
                        } else if (fromButton.equals("offer")) {
                            btnDel.setBackgroundResource(R.drawable.msg_offer_del);
                        } else if (fromButton.equals("buy")) {
                            btnDel.setBackgroundResource(R.drawable.msg_buy_del);
                        }
                        // The confirmation opens only after the fade and the background swap have
                        // finished.
                        _popupDelDialog();
                    }
                }, 250);
                break;
        }
    }

    /**
     * Confirms before dialling. On tablets the title is scaled by 2.5 and the body and buttons by
     * 2; on phones the buttons use size 1 and plain text.
     */
    private void _popupCallDialog() {
        String title = "Calling..";
        String subtitle = "Are you sure you want to call "
                + i.getStringExtra("CompanyName");
        String callText = "Call";
        String cancelText = "Cancel";
        float size = 1;
        if (Common.isTablet) {
            size = 2;
            alt.setTitle(Common.mydialog(title, 2.5f));
            alt.setMessage(Common.mydialog(subtitle, size));
        } else {
            alt.setTitle(title);
            alt.setMessage(subtitle);
        }
        alt.setIcon(R.drawable.callme);
        alt.setPositiveButton(Common.mydialog(callText, size), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Common.StackActivity.add("MESSAGEBOARD CALL "
                        + i.getStringExtra("CompanyName"));
                // ACTION_CALL dials at once without the dialer confirmation screen, which requires
                // the CALL_PHONE permission. The phone extra is passed unencoded in the tel: URI.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + i.getStringExtra("phone"))));
                btnCall.setBackgroundResource(R.drawable.msg_call_0);
            }
        });

        alt.setNegativeButton(Common.mydialog(cancelText, size), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                btnCall.setBackgroundResource(R.drawable.msg_call_0);
                dialog.cancel();
            }
        });
        alt.show();
    }

    /**
     * The positive button hands the decision back to the caller through the activity result; this
     * method never deletes anything itself.
     */
    private void _popupDelDialog() {

        String title = "Confirm Delete";
        String subtitle = "Are you sure you want to delete this? ";
        float size = 1;
        alt.setTitle(title);
        alt.setMessage(subtitle);
        alt.setIcon(R.drawable.delete);
        // On tablets the plain title and message set just above are replaced with scaled versions;
        // on phones they are set again unchanged.
        if (Common.isTablet) {
            size = 2;
            alt.setTitle(Common.mydialog(title, 2.5f));
            alt.setMessage(Common.mydialog(subtitle, size));
        } else {
            alt.setTitle(title);
            alt.setMessage(subtitle);
        }

        alt.setPositiveButton(Common.mydialog("Yes", size),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        _setBackgroundbtn();
                        // The result carries the list index, the message kind, the message id and
                        // isreply "no". The "id" extra must exist, or toString throws.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("position", position);
                        returnIntent.putExtra("btnclicked", fromButton);
                        returnIntent
                                .putExtra("ID", i.getStringExtra("id").toString());
                        returnIntent.putExtra("isreply", "no");
                        setResult(RESULT_OK, returnIntent);
                        finish();

                    }
                });
        alt.setNegativeButton(Common.mydialog("No", size),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        _setBackgroundbtn();
                        dialog.cancel();
                    }
                });
        alt.show();
    }

    /**
     * Called from onCreate, from every onClick and from the dialog buttons, so the lookups and
     * setText calls below repeat on each tap. That is harmless because they always write the same
     * extra values.
     */
    private void _setBackgroundbtn() {
        if (fromButton.equals("enquiry")) {
            btnReply.setBackgroundResource(R.drawable.msg_enq_reply_0);
            btnDel.setBackgroundResource(R.drawable.msg_enq_del_0);
        } else if (fromButton.equals("appointment")) {
            btnReply.setBackgroundResource(R.drawable.msg_appoint_reply_0);
            btnDel.setBackgroundResource(R.drawable.msg_appoint_del_0);
            // Appointment entries reveal the requested date and time row with the
            // "appointdatetime" extra.
            app_view = (TextView) findViewById(R.id.reqappointview);
            app_val = (TextView) findViewById(R.id.reqappointval);
            app_view.setVisibility(View.VISIBLE);
            app_val.setVisibility(View.VISIBLE);
            app_val.setText(i.getStringExtra("appointdatetime"));
            if (Common.isTablet) {
                app_view.setTextSize(30);
                app_val.setTextSize(30);
            }
        } else if (fromButton.equals("offer")) {
            btnReply.setBackgroundResource(R.drawable.msg_offer_reply_0);
            btnDel.setBackgroundResource(R.drawable.msg_offer_del_0);
            offerview = (TextView) findViewById(R.id.offerpriceview);
            offeryen = (TextView) findViewById(R.id.offerpricevalyen);
            offerusd = (TextView) findViewById(R.id.offerpricevaldol);
            offerperiod = (TextView) findViewById(R.id.offerperiod);
            offerview.setVisibility(View.VISIBLE);

            offeryen.setVisibility(View.VISIBLE);
            offeryen.setText("" + i.getStringExtra("currency") + " "
                    + i.getStringExtra("OfferYenPrice"));
            offerusd.setVisibility(View.VISIBLE);
            offerusd.setText("$ " + i.getStringExtra("OfferUsd"));
            offerperiod.setVisibility(View.VISIBLE);
            // The offer kind shares the reqappointval view and hides it, keeping it invisible but
            // still taking up layout space.
            app_val = (TextView) findViewById(R.id.reqappointval);
            app_val.setVisibility(View.INVISIBLE);
            // The prefix is fixed text, so the line reads "Offer Expired on:" even when the
            // Validto date is still ahead.
            offerperiod.setText("Offer Expired on: "
                    + i.getStringExtra("Validto"));
            if (Common.isTablet) {
                offerview.setTextSize(30);
                offeryen.setTextSize(30);
                offerusd.setTextSize(30);
                offerperiod.setTextSize(25);
            }

        } else if (fromButton.equals("buy")) {
            btnReply.setBackgroundResource(R.drawable.msg_buy_reply_0);
            btnDel.setBackgroundResource(R.drawable.msg_buy_del_0);
        }
    }

    /**
     * Builds a fresh dialog on every call and points the shared date, time and offer fields at its
     * views. That is how updateLabel and _reply end up reading the dialog currently on screen.
     */
    public void _replyDealer(final String msgOF) {

        // getDialogContext supplies the parent activity when this screen runs embedded, so the
        // dialog attaches to a window that is showing.
        replyDialog = new Dialog(getDialogContext());
        Window window = replyDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        replyDialog.setContentView(R.layout.msg_reply_popup);
        final EditText txtreply = (EditText) replyDialog
                .findViewById(R.id.txtreply);

        apprepltime = (Button) replyDialog.findViewById(R.id.apprepltime);
        apprepldate = (Button) replyDialog.findViewById(R.id.apprepldate);
        // OfferLayout
        offerlayout = (RelativeLayout) replyDialog
                .findViewById(R.id.offerrep_layout);
        offer_viewUSD = (TextView) replyDialog.findViewById(R.id.offerview_dol);
        offer_viewNative = (TextView) replyDialog
                .findViewById(R.id.offerview_native);
        txtOffer_native = (EditText) replyDialog
                .findViewById(R.id.txtoffer_currency_native);
        txtOffer_USD = (EditText) replyDialog
                .findViewById(R.id.txtoffer_currency_dol);
        Button btnreply = (Button) replyDialog.findViewById(R.id.btnreply);
        // Only appointments turn on the date and time buttons here. The submit checks test their
        // visibility, so hidden buttons are never required.
        if (msgOF.equals("enquiry")) {
            Common.StackActivity.add("MESSAGE ENQUIRY REPLY");
            offerlayout.setVisibility(View.GONE);

        } else if (msgOF.equals("appointment")) {
            Common.StackActivity.add("MESSAGE APPOINTMENT REPLY");
            apprepltime.setVisibility(View.VISIBLE);
            apprepldate.setVisibility(View.VISIBLE);
            offerlayout.setVisibility(View.GONE);

        } else if (msgOF.equals("offer")) {
            Common.StackActivity.add("MESSAGE OFFER REPLY");
            offerlayout.setVisibility(View.VISIBLE);
            offer_viewUSD.setText("USD $");
            offer_viewNative.setText(i.getStringExtra("currency"));
            txtOffer_native.setHint(i.getStringExtra("currency"));
            txtOffer_USD.setHint("USD $");

            // On tablets the offer block is rebuilt with 220-pixel inputs. The native-currency
            // field is centred and the USD field sits below it, with the two dummy views placed
            // left of each field and the margins set in pixels.
            if (Common.isTablet) {

                RelativeLayout.LayoutParams txtusdparms = new RelativeLayout.LayoutParams(
                        220, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams txtnativeparms = new RelativeLayout.LayoutParams(
                        220, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams viewnativeparms = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams viewusdparms = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams dummy1prms = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams dummy2prms = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                txtusdparms.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                dummy1prms.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                dummy2prms.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                txtusdparms.addRule(RelativeLayout.BELOW,
                        R.id.txtoffer_currency_native);
                txtnativeparms.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                viewusdparms
                        .addRule(RelativeLayout.BELOW, R.id.offerview_native);
                dummy1prms.addRule(RelativeLayout.LEFT_OF,
                        R.id.txtoffer_currency_native);
                dummy2prms.addRule(RelativeLayout.BELOW,
                        R.id.txtoffer_currency_native);
                dummy2prms.addRule(RelativeLayout.LEFT_OF,
                        R.id.txtoffer_currency_dol);
                viewusdparms.setMargins(20, 20, 0, 0);
                viewnativeparms.setMargins(20, 35, 0, 0);

                txtnativeparms.setMargins(20, 20, 0, 0);
                txtusdparms.setMargins(20, 20, 0, 0);
                dummy1prms.setMargins(20, 25, 0, 0);
                dummy2prms.setMargins(20, 25, 0, 0);
                txtOffer_USD.setLayoutParams(txtusdparms);
                txtOffer_native.setLayoutParams(txtnativeparms);
                offer_viewUSD.setLayoutParams(viewusdparms);
                offer_viewNative.setLayoutParams(viewnativeparms);

                TextView dummy1 = (TextView) replyDialog.findViewById(R.id.dummyview1);
                dummy1.setLayoutParams(dummy1prms);
                TextView dummy2 = (TextView) replyDialog.findViewById(R.id.dummyview2);
                dummy2.setLayoutParams(dummy2prms);

                offer_viewUSD.setTextSize(30);
                txtOffer_native.setTextSize(30);
                offer_viewNative.setTextSize(30);
                txtOffer_USD.setTextSize(30);
                dummy1.setTextSize(30);
                dummy2.setTextSize(30);
            }
        }

        apprepldate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The picker starts at myCalendar's values, which keep the activity's creation
                // time, and dateListener writes the result onto apprepldate.
                new DatePickerDialog(MessageBoardDetails.this, dateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        apprepltime.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The final false selects the 12-hour picker layout. The chosen hour still arrives
                // as hourOfDay from 0 to 23.
                new TimePickerDialog(MessageBoardDetails.this, timeListener, myCalendar
                        .get(Calendar.HOUR_OF_DAY), myCalendar
                        .get(Calendar.MINUTE), false).show();
            }

        });

        // Checks run in this order: date, time, text, price, and only the first problem is
        // reported. The "Select" test treats a label still containing that word as unpicked.
        btnreply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replyText = txtreply.getText().toString();
                if (apprepldate.getVisibility() == View.VISIBLE
                        && apprepldate.getText().toString()
                        .contains("Select")) {
                    Common.myToast("Please Select your Date for Appointment",
                            getApplicationContext(), Toast.LENGTH_SHORT);
                } else if (apprepltime.getVisibility() == View.VISIBLE
                        && apprepltime.getText().toString()
                        .contains("Select")) {
                    Common.myToast("Please Select your Time for Appointment",
                            getApplicationContext(), Toast.LENGTH_SHORT);
                } else if (replyText.matches("")) {
                    Common.myToast("Please type your text to reply",
                            getApplicationContext(), Toast.LENGTH_SHORT);
                } else if (offerlayout.getVisibility() == View.VISIBLE
                        && txtOffer_native.getText().toString()
                        .matches("")
                        && txtOffer_USD.getText().toString().matches("")) {
                    Common.myToast("Please enter your price",
                            getApplicationContext(), Toast.LENGTH_SHORT);
                } else {
                    _reply(msgOF);
                }
            }
        });

        if (Common.isTablet) {
            txtreply.setTextSize(30);
            RelativeLayout.LayoutParams btnprm = new RelativeLayout.LayoutParams(
                    140, 90);
            btnprm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            btnreply.setLayoutParams(btnprm);

        }
        replyDialog.show();
    }

    /**
     * Writes the date as year-month-day and the time as hour:minute, both without zero padding, so
     * a single-digit month, day or minute stays one digit. These labels are sent unchanged as
     * AppDate and AppointmentTime.
     */
    private void updateLabel(int v) {

        if (v == 1) {
            apprepldate.setText(new StringBuilder().append(mYear).append("-")
                    .append(mMonth).append("-").append(mDay));
        } else if (v == 2) {
            apprepltime.setText(new StringBuilder().append(tHours).append(":")
                    .append(tMin));
        }

    }

    /**
     * Built at field initialisation on the main thread, so handleMessage runs there even though
     * the worker thread sends the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler insertsuccessfull = new Handler() {

        public void handleMessage(Message msg) {

            prDialog.dismiss();
            String title = "Successful";
            String message = "Your Message replied successfully";
            float size = 1;
            if (Common.isTablet) {
                size = 1.7f;
                alt1.setTitle(Common.mydialog(title, 2.5f));
                alt1.setMessage(Common.mydialog(message, size));
            } else {
                alt1.setTitle(title);
                alt1.setMessage(message);
            }
            alt1.setButton(Common.mydialog("OK", size),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Marking strStatus "1" and nowreply "yes" only when OK is tapped is
                            // what blocks a second reply and makes onBackPressed report the reply.
                            dialog.cancel();
                            replyDialog.dismiss();
                            strStatus = "1";
                            nowreply = "yes";
                        }
                    });
            alt1.show();
        }
    };

    /**
     * On failure the reply dialog is closed but strStatus stays "0", so the user can tap Reply and
     * start again with a new dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler insertfail = new Handler() {

        public void handleMessage(Message msg) {

            prDialog.dismiss();
            String title = "Failed";
            String message = "Please try again";
            float size = 1;
            if (Common.isTablet) {
                size = 1.7f;
                alt1.setTitle(Common.mydialog(title, 2.5f));
                alt1.setMessage(Common.mydialog(message, size));
            } else {
                alt1.setTitle(title);
                alt1.setMessage(message);
            }
            alt1.setButton(Common.mydialog("Try Again", size),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            replyDialog.dismiss();
                        }
                    });
            alt1.show();
        }
    };

    /**
     * The progress dialog is shown first on the main thread. The network work then runs on a new
     * thread, and every path ends by posting to one of the Handlers, which is what dismisses the
     * progress dialog.
     */
    private void _reply(final String msgOF) {

        _Loading();
        Thread Insertvalues = new Thread(new Runnable() {

            public void run() {
                Looper.prepare();
                // The shared flag is cleared before parsing, so only this request's response can
                // make the check after the try report success.
                Common.insertsuccessfull = "";
                SAXParserFactory spf = SAXParserFactory.newInstance();
                try {
                    SAXParser sp;
                    sp = spf.newSAXParser();

                    XMLReader xr = sp.getXMLReader();
                    MyXMLHandler mxh = new MyXMLHandler();
                    xr.setContentHandler(mxh);
                    String strURL = null;
                    // the typed reply, names and e-mails go into the query string, so they are encoded
                    String encodedReply = URLEncoder.encode(replyText, "UTF-8");

                    if (msgOF.equals("offer")) {
                        USD = getIntent().getStringExtra("UsdPrice");
                        YEN = getIntent().getStringExtra("YenPrice").split(
                                " ");
                        String offerusd, offerbase;
                        offerusd = txtOffer_USD.getText().toString();
                        offerbase = txtOffer_native.getText().toString();
                        // Empty offer fields are sent as "0". For example, typing only 5000 in USD
                        // gives OfferUsd=5000&OfferJpy=0.
                        if (offerusd.equals("")) {
                            offerusd = "0";
                        }
                        if (offerbase.equals("")) {
                            offerbase = "0";
                        }
                        // Only the names, e-mail addresses and the reply text are URL-encoded. The
                        // other extras go in raw and rely on the space replacement after this
                        // chain.
                        strURL = "http://autotrade.example/iservice/service1.asmx/OfferReply?offerID="
                                + getIntent().getStringExtra("id")
                                + "&LoginDealerId="
                                + Common.MYDEALER_ID
                                + "&Dealername="
                                + URLEncoder.encode(Common.MYDEALER_NAME, "UTF-8")
                                + "&DealerEmailId="
                                + URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8")
                                + "&SuppEmailId="
                                + URLEncoder.encode(getIntent()
                                .getStringExtra("emailid"), "UTF-8")
                                + "&Stockno="
                                + getIntent().getStringExtra(
                                "stockno")
                                + "&Chassisno="
                                + getIntent().getStringExtra(
                                "chassisno") + "&Message="
                                + encodedReply + "&UsdPrice=" + USD
                                + "&JPYPrice=" + YEN[2] + "&OfferUsd="
                                + offerusd + "&OfferJpy=" + offerbase
                                + "&ReplyStatus=0&Category="
                                + getIntent().getStringExtra("BodyType")
                                + "&Maker="
                                + getIntent().getStringExtra("Maker")
                                + "&Model="
                                + getIntent().getStringExtra("Type")
                                + "&DealerId="
                                + getIntent().getStringExtra("DealerId")
                                + "&IsReply=1&suppliername="
                                + URLEncoder.encode(getIntent()
                                .getStringExtra("SupplierName"), "UTF-8")
                                + "&Currency=" + YEN[0];
                    } else if (msgOF.equals("appointment")) {
                        USD = getIntent().getStringExtra("UsdPrice");
                        YEN = getIntent().getStringExtra("YenPrice").split(
                                " ");
                        // The date and time are taken from the button labels in the format that
                        // updateLabel wrote.
                        strURL = "http://autotrade.example/iservice/service1.asmx/AppointmentReply?appID="
                                + getIntent().getStringExtra("id")
                                + "&LoginDealerId="
                                + Common.MYDEALER_ID
                                + "&AppDate="
                                + apprepldate.getText()
                                + "&Dealername="
                                + URLEncoder.encode(Common.MYDEALER_NAME, "UTF-8")
                                + "&DealerEmailId="
                                + URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8")
                                + "&SuppEmailId="
                                + URLEncoder.encode(getIntent().getStringExtra(
                                "emailid"), "UTF-8")
                                + "&Stockno="
                                + getIntent().getStringExtra(
                                "stockno")
                                + "&Chassisno="
                                + getIntent().getStringExtra(
                                "chassisno") + "&Message=" + encodedReply
                                + "&AppointmentTime="
                                + apprepltime.getText()
                                + "&ReplyStatus=0&Category="
                                + getIntent().getStringExtra("BodyType")

                                + "&Maker="
                                + getIntent().getStringExtra("Maker")
                                + "&Model="
                                + getIntent().getStringExtra("Type")
                                + "&DealerId="
                                + getIntent().getStringExtra("DealerId")
                                + "&yenprice=" + YEN[2] + "&usdprice="
                                + USD + "&IsReply=1&suppliername="
                                + URLEncoder.encode(getIntent()
                                .getStringExtra("SupplierName"), "UTF-8")
                                + "&Currency=" + YEN[0];
                    } else if (msgOF.equals("enquiry")) {
                        USD = getIntent().getStringExtra("UsdPrice");
                        YEN = getIntent().getStringExtra("YenPrice").split(
                                " ");
                        strURL = "http://autotrade.example/iservice/service1.asmx/EnquiryReply?enquiryid="
                                + getIntent().getStringExtra("id")
                                + "&LoginDealerId="
                                + Common.MYDEALER_ID
                                + "&DealerId="
                                + getIntent().getStringExtra("DealerId")
                                + "&Dealername="
                                + URLEncoder.encode(Common.MYDEALER_NAME, "UTF-8")
                                + "&DealerEmailId="
                                + URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8")
                                + "&SuppEmailId="
                                + URLEncoder.encode(getIntent().getStringExtra(
                                "emailid"), "UTF-8")
                                + "&Stockno="
                                + getIntent().getStringExtra(
                                "stockno")
                                + "&Chassisno="
                                + getIntent().getStringExtra(
                                "chassisno") + "&Message="
                                + encodedReply
                                + "&ReplyStatus=0"
                                + "&Maker="
                                + getIntent().getStringExtra("Maker")
                                + "&Model="
                                + getIntent().getStringExtra("Type")
                                + "&IsReply=1&yenprice=" + YEN[2]
                                + "&usdprice="
                                + USD
                                + "&category="
                                + getIntent().getStringExtra("BodyType")
                                + "&phone=" + "&suppliername="
                                + URLEncoder.encode(getIntent()
                                .getStringExtra("SupplierName"), "UTF-8")
                                + "&Currency=" + YEN[0];
                    } else if (msgOF.equals("enquiry")) {
                    }
                    // Turns the remaining raw spaces into %20. For example, a Model of "A B"
                    // becomes "A%20B"; other reserved characters in unencoded extras are left as
                    // they are.
                    strURL = strURL.replace(" ", "%20").trim();
                    URL url = new URL(strURL);
                    // Opens the connection and parses the whole response on this worker thread,
                    // with MyXMLHandler as the content handler.
                    xr.parse(new InputSource(url.openStream()));

                } catch (Exception e) {
                    // Any exception, whether from the network, parsing or a missing extra, shows
                    // the toast on the UI thread and then falls through to the status check, which
                    // posts to insertfail.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Common.myToast("check internet connection",
                                    getApplicationContext(), Toast.LENGTH_LONG);
                        }
                    });
                    System.out.print(e);
                }

                // Success requires exactly the text "Insert Successful" in the shared flag; any
                // other value counts as a failure.
                if (Common.insertsuccessfull.equals("Insert Successful")) {
                    insertsuccessfull.sendEmptyMessage(0);
                } else
                    insertfail.sendEmptyMessage(0);
            }
        });
        Insertvalues.start();

    }

    /**
     * An exception while showing the dialog is only printed. In that case prDialog keeps its
     * previous value, which the Handlers later dismiss.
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

    /**
     * Returns the parent activity when this one is embedded in another, and otherwise this
     * activity, so that dialogs get a context with a visible window.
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

    /**
     * Only after a successful reply does this copy the cached map at position into a new HashMap
     * with replystatus "1" and store it back in the matching Common list. That way the list shows
     * the reply status without another fetch.
     */
    public void onBackPressed() {
        if (nowreply.equals("yes")) {
            HashMap<String, String> temp_map = new HashMap<String, String>();
            if (fromButton.equals("enquiry")) {
                // Integer.parseInt needs position to be a decimal index within the list's bounds;
                // anything else throws before finish runs.
                temp_map.putAll(Common._msgdDetailsEnq.get(Integer
                        .parseInt(position)));
                temp_map.put("replystatus", "1");
                Common._msgdDetailsEnq.set(Integer.parseInt(position), temp_map);
            } else if (fromButton.equals("appointment")) {
                temp_map.putAll(Common._msgdDtailsAppoint.get(Integer
                        .parseInt(position)));
                temp_map.put("replystatus", "1");
                Common._msgdDtailsAppoint.set(Integer.parseInt(position),
                        temp_map);
            } else if (fromButton.equals("offer")) {
                temp_map.putAll(Common._msgDetailsOffer.get(Integer
                        .parseInt(position)));
                temp_map.put("replystatus", "1");
                Common._msgDetailsOffer.set(Integer.parseInt(position), temp_map);
            } else if (fromButton.equals("buy")) {
                // The buy kind has no shared list here, so only the button background changes.
                btnReply.setBackgroundResource(R.drawable.msg_buy_reply);
            }

            // The result tells the caller a reply happened. When nowreply is still "no", finish
            // runs without setResult, and the caller gets the default RESULT_CANCELED.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("isreply", "yes");
            setResult(RESULT_OK, returnIntent);
        }
        finish();

    }

}
