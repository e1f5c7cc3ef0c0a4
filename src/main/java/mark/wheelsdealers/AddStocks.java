/*
 * Drives a form for adding a vehicle to stock, or for updating an existing stock record, and sends
 * it to a web service as one query string. Most fields are read-only text boxes filled from a
 * wheel picker popup, and the picker's lists come from shared maps in Common. Each map holds pairs
 * of keys "<prefix>code-i" and "<prefix>name-i", so a map holds twice as many keys as it has
 * entries. On the first visit, AddStockTask fills these maps from the local database and from
 * service XML; in edit mode EditTask then prefills the form and ModelTask loads the models for its
 * maker. On submit, the shown names are mapped back to codes and the form is sent on a worker
 * thread. The result in Common.insertsuccessfull selects which Handler shows the outcome dialog.
 */
package mark.wheelsdealers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Serves as its own click handler for the picker fields and the submit button, and as its own
 * touch handler for the fields the user types into.
 */
public class AddStocks extends Activity implements View.OnClickListener, View.OnTouchListener{

  /**
   * Fields without a key listener can only be filled by a picker, by EditTask or in code; chassis,
   * vehicle grade, engine cc, mileage, both prices and remark stay typeable.
   */
  EditText val_mileage,val_chassis, val_category, val_maker, val_model, val_validfrom, val_validto, val_trans
          , val_vehiclegrade, val_enginecc, val_door, usd_val_price,val_grade, val_otheroption, val_color, val_location
          , val_driven, val_wheelsdrive, val_regmonth , val_regyear
          , val_seat, val_fuel, val_price, val_remark ;
  Button addstocksBTN;
  TextView priceview;
  Dialog popup_Dialog;
  /**
   * Registration month as 1 to 12, taken from the picker index plus one or from EditTask. It is
   * reset to 0 after a successful submit and is sent as FRegMonth.
   */
  int monthcode;
  Intent i;
  /**
   * Read from the launching intent's "isEditStock" extra. It decides whether EditTask prefills the
   * form, either directly in onCreate or after AddStockTask finishes.
   */
  boolean isEdit;
  /**
   * A single AlertDialog reused by both result handlers; each handler resets its title, message
   * and neutral button before showing it.
   */
  AlertDialog alt;
  SpannableStringBuilder ssbuilder;
  /**
   * Labels shown by the month wheel, in calendar order, so a label's index plus one is the month
   * number sent to the service and parsed back by EditTask.
   */
  final String[] MONTH = { "JANUARY", "FEBURARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER" };
  /**
   * Stock details returned for the chassis being edited; EditTask blanks placeholder values and
   * then copies the entries into the form.
   */
  HashMap<String, String> modles = new HashMap<String, String>();
  /**
   * True while a wheel is being dragged or flung, so changedListener skips the intermediate items
   * and only onScrollingFinished applies a value.
   */
  private boolean wheelScrolled = false;
  /**
   * Names shown by the wheel that is currently open; each init method replaces it. updatestatus
   * indexes into it, so it must belong to the same wheel as wheelid.
   */
  String[] valuesArr;
  MyCustomAdapter dataAdapter = null;
  /**
   * One YES/NO flag per entry of the otheroptions_array resource, in the same order, sent as the
   * 60 option parameters. A slot never set stays null and is concatenated into the URL as the text
   * null.
   */
  String[] OtherOptionselected=new String[60];
  int ecolor=Color.RED;
  /**
   * Created only in edit mode, just before EditTask runs; its _details call supplies the map that
   * EditTask copies into modles.
   */
  ResultDetailsMore getDetails=null;

  /**
   * View id of the field whose picker is open, set by _popup so that the wheel callbacks know
   * which field to write.
   */
  private int wheelid;
  /**
   * Binds every field, sets the default validity dates, picks add or update mode, and on tablets
   * enlarges rows and text.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.addstock);
    alt = new AlertDialog.Builder(getDialogContext()).create();
    i = getIntent();
    addstocksBTN = (Button) findViewById(R.id.addstocksbtn);
    addstocksBTN.setOnClickListener(this);
    val_chassis = (EditText) findViewById(R.id.val_chassis);
    val_chassis.setOnTouchListener(this);
    // The chassis watcher re-flags an empty chassis as soon as it is cleared, so the error stays
    // on screen while the user types.
    val_chassis.addTextChangedListener(new txtwatcher(val_chassis));
    // Intent.getExtras returns null when no extras were sent, so the launching activity must
    // always pass this flag.
    isEdit=i.getExtras().getBoolean("isEditStock");

    // The lookup lists are loaded only once per process: when makerlist is empty, AddStockTask
    // fetches them first and starts EditTask itself in edit mode, so the prefill never runs before
    // the lists exist.
    if(Common.makerlist.isEmpty()){
      getValuesTask = new AddStockTask(getDialogContext());
      Common.startMyTask(getValuesTask);
    }
    else if (isEdit&&!Common.makerlist.isEmpty()){
      Common.StackActivity.add("UPDATE STOCK");
      getDetails=new ResultDetailsMore();
      new EditTask().execute();
      val_chassis.setKeyListener(null);
      ((TextView) findViewById(R.id.screentitle)).setText("UPDATE STOCK");
      addstocksBTN.setText("UPDATE");
    }
    else {
      // Plain add mode; the screen title is pushed onto Common.StackActivity, as in the edit
      // branch.
      Common.StackActivity.add("ADD STOCK");
    }

    val_category = (EditText) findViewById(R.id.val_category);
    val_category.setOnClickListener(this);
    // Removing the key listener leaves the box clickable but stops the keyboard from typing into
    // it, so its text always comes from a picker entry.
    val_category.setKeyListener(null);
    val_category.addTextChangedListener(new txtwatcher(val_category));

    val_maker = (EditText) findViewById(R.id.val_maker);
    val_maker.setKeyListener(null);
    val_maker.addTextChangedListener(new txtwatcher(val_maker));
    val_maker.setOnClickListener(this);

    val_model = (EditText) findViewById(R.id.val_model);
    val_model.setOnClickListener(this);
    val_model.setKeyListener(null);
    val_model.addTextChangedListener(new txtwatcher(val_model));

    Calendar c = Calendar.getInstance();
    // Default validity window: from today to 30 days later, both as yyyy-MM-dd text, which is how
    // they are sent and how EditTask overwrites them.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String strDate = sdf.format(c.getTime());
    val_validfrom = (EditText) findViewById(R.id.val_validfrom);
    val_validfrom.setText(strDate);
    val_validfrom.setKeyListener(null);

    val_validto = (EditText) findViewById(R.id.val_validto);
    // Adding to DAY_OF_YEAR rolls over into the next month or year when needed, so the end date is
    // always a valid calendar day.
    c.add(Calendar.DAY_OF_YEAR, 30);
    strDate = sdf.format(c.getTime());
    val_validto.setText(strDate);
    val_validto.setKeyListener(null);

    val_trans = (EditText) findViewById(R.id.val_trans);
    val_trans.setOnClickListener(this);
    val_trans.setKeyListener(null);

    val_vehiclegrade = (EditText) findViewById(R.id.val_vehiclegrade);
    // Typed fields get the touch listener, which only marks the keyboard as shown in Common; they
    // have no picker.
    val_vehiclegrade.setOnTouchListener(this);

    val_enginecc = (EditText) findViewById(R.id.val_enginecc);
    val_enginecc.setOnTouchListener(this);


    val_mileage = (EditText) findViewById(R.id.val_mileage);
    val_mileage.setOnTouchListener(this);



    val_driven = (EditText) findViewById(R.id.val_driven);
    val_driven.setOnClickListener(this);
    val_driven.setKeyListener(null);

    val_regyear = (EditText) findViewById(R.id.val_regyear);
    val_regyear.setOnClickListener(this);
    val_regyear.setKeyListener(null);

    val_regmonth = (EditText) findViewById(R.id.val_regmonth);
    val_regmonth.setOnClickListener(this);
    val_regmonth.setKeyListener(null);



    val_wheelsdrive = (EditText) findViewById(R.id.val_wheelsdrive);
    val_wheelsdrive.setOnClickListener(this);
    val_wheelsdrive.setKeyListener(null);

    val_fuel = (EditText) findViewById(R.id.val_fuel);
    val_fuel.setOnClickListener(this);
    val_fuel.setKeyListener(null);

    val_color = (EditText) findViewById(R.id.val_color);
    val_color.setOnClickListener(this);
    val_color.setKeyListener(null);

    val_door = (EditText) findViewById(R.id.val_door);
    val_door.setOnClickListener(this);
    val_door.setKeyListener(null);

    val_seat = (EditText) findViewById(R.id.val_seat);
    val_seat.setOnClickListener(this);
    val_seat.setKeyListener(null);

    val_grade = (EditText) findViewById(R.id.val_grade);
    val_grade.setOnClickListener(this);
    val_grade.setKeyListener(null);

    val_otheroption = (EditText) findViewById(R.id.val_otheroption);
    val_otheroption.setOnClickListener(this);
    val_otheroption.setKeyListener(null);

    val_location = (EditText) findViewById(R.id.val_location);
    val_location.setOnClickListener(this);
    val_location.setKeyListener(null);
    // This watcher is registered, but txtwatcher has no case for val_location, so its text changes
    // trigger nothing.
    val_location.addTextChangedListener(new txtwatcher(val_location));
    val_price = (EditText) findViewById(R.id.val_price);
    usd_val_price = (EditText) findViewById(R.id.usd_val_price);
    val_remark = (EditText) findViewById(R.id.val_remark);

    priceview=(TextView) findViewById(R.id.priceview);
    // The label starts with the dealer currency; _addStock sends the first space-separated word of
    // this label as currencycode.
    priceview.setText(Common.MYDEALER_CURRENCY);

    // On tablets the rows are fixed at 120 pixels high and each value box at 360 pixels wide,
    // right-aligned with a 40 pixel right margin; labels use size 35 and a few views use size 40.
    if(Common.isTablet){
      RelativeLayout headerlay=(RelativeLayout) findViewById(R.id.title);
      headerlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 60));

      TextView screentitle=(TextView) findViewById(R.id.screentitle);
      screentitle.setTextSize(40);
      RelativeLayout chassisclick =(RelativeLayout) findViewById(R.id.chassisclick);
      RelativeLayout categoryclick =(RelativeLayout) findViewById(R.id.categoryclick);
      RelativeLayout makerclick =(RelativeLayout) findViewById(R.id.makerclick);
      RelativeLayout modelclick =(RelativeLayout) findViewById(R.id.modelclick);

      RelativeLayout validfromclick =(RelativeLayout) findViewById(R.id.validfromclick);
      RelativeLayout validtoclick =(RelativeLayout) findViewById(R.id.validtoclick);
      RelativeLayout Transclick =(RelativeLayout) findViewById(R.id.Transclick);
      RelativeLayout vehiclegradeclick =(RelativeLayout) findViewById(R.id.vehiclegradeclick);

      RelativeLayout engineclick =(RelativeLayout) findViewById(R.id.engineclick);
      RelativeLayout drivenclick =(RelativeLayout) findViewById(R.id.drivenclick);
      RelativeLayout registeryearclick =(RelativeLayout) findViewById(R.id.registeryearclick);
      RelativeLayout registermonthclick =(RelativeLayout) findViewById(R.id.registermonthclick);

      RelativeLayout wheelsdriveclick =(RelativeLayout) findViewById(R.id.wheelsdriveclick);
      RelativeLayout fuelclick =(RelativeLayout) findViewById(R.id.fuelclick);
      RelativeLayout colorclick =(RelativeLayout) findViewById(R.id.colorclick);
      RelativeLayout doorclick =(RelativeLayout) findViewById(R.id.doorclick);

      RelativeLayout seatclick =(RelativeLayout) findViewById(R.id.seatclick);
      RelativeLayout gradeclick =(RelativeLayout) findViewById(R.id.gradeclick);
      RelativeLayout otheroptionclick =(RelativeLayout) findViewById(R.id.otheroptionclick);
      RelativeLayout locationclick =(RelativeLayout) findViewById(R.id.locationclick);

      RelativeLayout priceclick =(RelativeLayout) findViewById(R.id.priceclick);
      RelativeLayout usdpriceclick =(RelativeLayout) findViewById(R.id.usdpriceclick);
      RelativeLayout remarkclick =(RelativeLayout) findViewById(R.id.remarkclick);
      RelativeLayout mileageclick = (RelativeLayout) findViewById(R.id.mileageclick);


      // One params object is shared by all rows and another by all value boxes; each
      // setLayoutParams call below applies the same sizes.
      LinearLayout.LayoutParams paramslay= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
      RelativeLayout.LayoutParams paramedittext = new RelativeLayout.LayoutParams(360, RelativeLayout.LayoutParams.WRAP_CONTENT);
      paramedittext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      paramedittext.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      paramedittext.setMargins(0, 0, 40, 0);

      chassisclick.setLayoutParams(paramslay);
      categoryclick.setLayoutParams(paramslay);
      makerclick.setLayoutParams(paramslay);
      modelclick.setLayoutParams(paramslay);

      validfromclick.setLayoutParams(paramslay);
      validtoclick.setLayoutParams(paramslay);
      Transclick.setLayoutParams(paramslay);
      vehiclegradeclick.setLayoutParams(paramslay);

      engineclick.setLayoutParams(paramslay);
      drivenclick.setLayoutParams(paramslay);
      registeryearclick.setLayoutParams(paramslay);
      registermonthclick.setLayoutParams(paramslay);

      wheelsdriveclick.setLayoutParams(paramslay);
      colorclick.setLayoutParams(paramslay);
      doorclick.setLayoutParams(paramslay);
      remarkclick.setLayoutParams(paramslay);

      fuelclick.setLayoutParams(paramslay);
      otheroptionclick.setLayoutParams(paramslay);
      seatclick.setLayoutParams(paramslay);
      locationclick.setLayoutParams(paramslay);

      priceclick.setLayoutParams(paramslay);
      usdpriceclick.setLayoutParams(paramslay);
      gradeclick.setLayoutParams(paramslay);
      mileageclick.setLayoutParams(paramslay);

      val_category.setLayoutParams(paramedittext);
      val_maker.setLayoutParams(paramedittext);
      val_model.setLayoutParams(paramedittext);

      val_validfrom.setLayoutParams(paramedittext);
      val_validto.setLayoutParams(paramedittext);
      val_trans.setLayoutParams(paramedittext);
      val_vehiclegrade.setLayoutParams(paramedittext);

      val_enginecc.setLayoutParams(paramedittext);
      val_price.setLayoutParams(paramedittext);
      val_driven.setLayoutParams(paramedittext);
      val_regyear.setLayoutParams(paramedittext);

      usd_val_price.setLayoutParams(paramedittext);
      val_regmonth.setLayoutParams(paramedittext);
      val_wheelsdrive.setLayoutParams(paramedittext);
      val_fuel.setLayoutParams(paramedittext);

      val_color.setLayoutParams(paramedittext);
      val_door.setLayoutParams(paramedittext);
      val_seat.setLayoutParams(paramedittext);
      val_grade.setLayoutParams(paramedittext);

      val_otheroption.setLayoutParams(paramedittext);
      val_location.setLayoutParams(paramedittext);

      val_chassis.setLayoutParams(paramedittext);
      val_remark.setLayoutParams(paramedittext);
      val_mileage.setLayoutParams(paramedittext);

      ((TextView) findViewById(R.id.chassisview)).setTextSize(35);
      ((TextView) findViewById(R.id.categoryview)).setTextSize(35);
      ((TextView) findViewById(R.id.makerview)).setTextSize(35);
      ((TextView) findViewById(R.id.modelview)).setTextSize(35);
      ((TextView) findViewById(R.id.validfromview)).setTextSize(35);
      ((TextView) findViewById(R.id.validtoview)).setTextSize(35);
      ((TextView) findViewById(R.id.transview)).setTextSize(35);
      ((TextView) findViewById(R.id.vehiclegradeview)).setTextSize(35);
      ((TextView) findViewById(R.id.ccview)).setTextSize(35);
      ((TextView) findViewById(R.id.mlgview)).setTextSize(35);
      ((TextView) findViewById(R.id.drivenview)).setTextSize(35);
      ((TextView) findViewById(R.id.regyearview)).setTextSize(35);
      ((TextView) findViewById(R.id.regmonthview)).setTextSize(35);
      ((TextView) findViewById(R.id.wheeldriveview)).setTextSize(35);
      ((TextView) findViewById(R.id.fuelview)).setTextSize(35);
      ((TextView) findViewById(R.id.colorview)).setTextSize(35);
      ((TextView) findViewById(R.id.doorview)).setTextSize(35);
      ((TextView) findViewById(R.id.seatview)).setTextSize(35);
      ((TextView) findViewById(R.id.gradeview)).setTextSize(35);
      ((TextView) findViewById(R.id.otheroptionview)).setTextSize(35);
      ((TextView) findViewById(R.id.locationview)).setTextSize(35);
      ((TextView) findViewById(R.id.remarkview)).setTextSize(35);
      ((TextView) findViewById(R.id.usdpriceview)).setTextSize(35);

      val_category.setTextSize(35);
      val_maker.setTextSize(35);
      val_model.setTextSize(35);
      val_validfrom.setTextSize(35);
      val_validto.setTextSize(35);
      val_trans.setTextSize(35);
      val_vehiclegrade.setTextSize(35);
      val_enginecc.setTextSize(35);
      val_price.setTextSize(35);
      usd_val_price.setTextSize(35);
      val_driven.setTextSize(35);
      val_regyear.setTextSize(35);
      val_regmonth.setTextSize(35);
      val_wheelsdrive.setTextSize(35);
      val_fuel.setTextSize(35);
      val_color.setTextSize(35);
      val_door.setTextSize(35);
      val_seat.setTextSize(35);
      val_grade.setTextSize(35);
      val_otheroption.setTextSize(35);
      val_location.setTextSize(35);

      val_chassis.setTextSize(35);
      priceview.setTextSize(40);
      val_remark.setTextSize(40);
      addstocksBTN.setTextSize(40);
      val_mileage.setTextSize(40);
    }

  }


  /**
   * Marks the keyboard as hidden again in Common when the screen goes away, undoing the flag set
   * by onTouch.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    Common.isKeyboardHidden=true;
  }

  /**
   * When this activity is embedded in a parent activity, dialogs and DB access use the parent as
   * their context; otherwise they use this activity.
   */
  private Context getDialogContext() {
    Context context;
    if (getParent() != null) context = getParent();
    else context = this;
    return context;
  }

  /**
   * Fills the wheel with maker names from Common.makerlist and preselects the current maker.
   */
  private void initmaker(WheelView wheelView) {

    // Half the map size is the number of makers: 12 makers give 24 keys, so the names are read
    // from "Maker-0" to "Maker-11".
    valuesArr = new String[Common.makerlist.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.makerlist.get("Maker-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,  valuesArr);
    WheelView wheel=wheelView;

    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    // Preselects the entry matching the field's current text; indexOf gives -1 when the text is
    // empty or not in the list.
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_maker.getText().toString()));
    // Each popup inflates a new wheel, so attaching the three shared listeners here never stacks
    // duplicates on one wheel.
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);


  }
  /**
   * Same steps as initmaker, over the "category-i" names of Common.categorylist.
   */
  private void initcategory(WheelView wheelView) {
    valuesArr = new String[Common.categorylist.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.categorylist.get("category-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_category.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);




  }
  /**
   * Reads whatever ModelTask last stored in Common.modelList for the maker shown; onClick blocks
   * this picker while val_maker is empty.
   */
  private void initmodel(WheelView wheelView) {
    valuesArr = new String[Common.modelList.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.modelList.get("model-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,  valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_model.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  /**
   * Same steps as initmaker, over the "Transmissionname-i" names.
   */
  private void initTransmission(WheelView wheelView) {


    valuesArr = new String[Common.transmissionList.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.transmissionList.get("Transmissionname-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_trans.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  /**
   * Same steps as initmaker, over the "Wheelsdrivename-i" names.
   */
  private void initWheelsdrive(WheelView wheelView) {
    valuesArr = new String[Common.wheelsdriveList.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.wheelsdriveList.get("Wheelsdrivename-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,  valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_wheelsdrive.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  /**
   * Same steps as initmaker, over the "Fuelname-i" names.
   */
  private void initFuel(WheelView wheelView) {
    valuesArr = new String[Common.fuelList.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.fuelList.get("Fuelname-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_fuel.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  /**
   * Same steps as initmaker, over the "Colorname-i" names.
   */
  private void initColor(WheelView wheelView) {
    valuesArr = new String[Common.colorList.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.colorList.get("Colorname-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_color.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  /**
   * Same steps as initmaker, over the "Gradename-i" names of the external grade list.
   */
  private void initGrade(WheelView wheelView) {


    valuesArr = new String[Common.gradeList.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.gradeList.get("Gradename-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_grade.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  /**
   * Feeds val_location from the country names; the matching country code is later sent both as
   * origin and as locationfromcode.
   */
  private void initCountry(WheelView wheelView) {



    valuesArr = new String[Common.countryList.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.countryList.get("CountryName-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_location.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  /**
   * Same steps as initmaker, over the "DoorNo-i" values.
   */
  private void initDoor(WheelView wheelView) {
    valuesArr = new String[Common.doorList.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.doorList.get("DoorNo-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_door.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  /**
   * Same steps as initmaker, over the "SeatNo-i" values.
   */
  private void initSeat(WheelView wheelView) {
    valuesArr = new String[Common.seatList.size() / 2];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Common.seatList.get("SeatNo-" + i);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_seat.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  private void initmonth(WheelView wheelView) {

    // Clones MONTH so that valuesArr can be replaced or changed without touching the constant
    // labels.
    valuesArr = MONTH.clone();
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,  valuesArr);
    WheelView wheel=wheelView;

    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_regmonth.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);
  }
  /**
   * Lists every year from 1980 up to the current year, inclusive.
   */
  @SuppressLint("SimpleDateFormat")
  private void inityear(WheelView wheelView) {
    Calendar c = Calendar.getInstance();
    SimpleDateFormat yearformat = new SimpleDateFormat("yyyy");
    int currentyear = Integer.parseInt(yearformat.format(c.getTime()));
    // With a current year Y the array has Y + 1 - 1980 slots, so index 0 holds 1980 and the last
    // index holds Y.
    valuesArr = new String[currentyear + 1 - 1980];
    for (int i = 0; i < valuesArr.length; i++) {
      valuesArr[i] = Integer.toString(i + 1980);
    }
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_regyear.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);

  }
  /**
   * Offers only the two steering sides; _addStock turns the chosen label into a driven code.
   */
  private void initdriven(WheelView wheelView) {
    valuesArr = new String[] { "LHD", "RHD" };
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,  valuesArr);
    WheelView wheel=wheelView;
    if(Common.isTablet){
      adapter.setItemResource(R.layout.wheel_text_item_for_tab);
    }
    else{
      adapter.setItemResource(R.layout.wheel_text_item);
    }
    adapter.setItemTextResource(R.id.text);
    wheel.setViewAdapter(adapter);
    wheel.setVisibleItems(6);
    wheel.setCurrentItem(Arrays.asList(valuesArr).indexOf(val_driven.getText().toString()));
    wheel.addChangingListener(changedListener);
    wheel.addScrollingListener(scrolledListener);
    wheel.addClickingListener(clickedListener);

  }

  /**
   * Writes the chosen wheel entry into the field named by wheelid; scrollid is the wheel's view
   * id, and only the popup's pickervalue wheel is handled.
   */
  private void updatestatus(int scrollid, int current) {
    switch (scrollid) {
      case R.id.pickervalue :
        if (wheelid == R.id.val_category) {
          val_category.setText(valuesArr[current]);


        }
        else if (wheelid == R.id.val_maker) {
          // A blank maker entry clears the model and leaves the maker text as it was.
          if(valuesArr[current].equals("")){
            val_model.setText("");
          }
          else{             // reload the models for the chosen maker
            // The model is cleared first so that a model of the previous maker is never sent with
            // the new one.
            val_model.setText("");
            val_maker.setText(valuesArr[current]);
            new ModelTask().execute();
          }


        }

        else if (wheelid == R.id.val_model) {
          val_model.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_trans) {
          val_trans.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_wheelsdrive) {
          val_wheelsdrive.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_fuel) {
          val_fuel.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_color) {
          val_color.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_door) {
          val_door.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_seat) {
          val_seat.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_grade) {
          val_grade.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_location) {
          val_location.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_regmonth) {
          val_regmonth.setText(valuesArr[current]);
          // Converts the zero-based wheel index to a month number: index 0 (JANUARY) gives 1,
          // index 11 gives 12.
          monthcode = current + 1;
        }
        else if (wheelid == R.id.val_regyear) {
          val_regyear.setText(valuesArr[current]);
        }
        else if (wheelid == R.id.val_driven) {
          val_driven.setText(valuesArr[current]);
        }
        break;
    }
  }

  /**
   * Opens a dialog holding one wheel and fills it for the field id; the wheel listeners then write
   * back through updatestatus.
   */
  public void _popup(int id) {
    popup_Dialog = new Dialog(getDialogContext());
    popup_Dialog.getWindow();
    popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    popup_Dialog.setContentView(R.layout.screen_popup);
    // Must be set before the init call and before any wheel callback, because updatestatus uses it
    // to pick the target field.
    wheelid = id;

    WheelView wheel = (WheelView) popup_Dialog.findViewById(R.id.pickervalue);
    if (id == R.id.val_category) {
      initcategory(wheel);
    }
    else if (id == R.id.val_maker) {
      initmaker(wheel);
    }
    else if (id == R.id.val_model) {
      initmodel(wheel);
    }

    else if (id == R.id.val_trans) {
      initTransmission(wheel);
    }
    else if (id == R.id.val_wheelsdrive) {
      initWheelsdrive(wheel);
    }
    else if (id == R.id.val_fuel) {
      initFuel(wheel);
    }
    else if (id == R.id.val_color) {
      initColor(wheel);
    }
    else if (id == R.id.val_door) {
      initDoor(wheel);
    }
    else if (id == R.id.val_seat) {
      initSeat(wheel);
    }
    else if (id == R.id.val_grade) {
      initGrade(wheel);
    }
    else if (id == R.id.val_location) {
      initCountry(wheel);
    }
    else if (id == R.id.val_regmonth) {
      initmonth(wheel);
    }
    else if (id == R.id.val_regyear) {
      inityear(wheel);

    }
    else if (id == R.id.val_driven) {
      initdriven(wheel);

    }
    // An id with no matching branch still opens the dialog, with an unfilled wheel.
    popup_Dialog.show();
  }

  /**
   * Routes clicks: other options opens the checkbox list, the submit button validates, and every
   * other registered field opens its wheel picker.
   */
  public void onClick(View v) {
    if (v.getId() == R.id.val_otheroption) {
      _otherOptions();
    }
    else if (v.getId() == R.id.addstocksbtn) {
      _validateADDSTOCKS();
    }
    else if(v.getId() == R.id.val_model&&val_maker.getText().length()==0){
      Common.myToast("Please choose Maker", getApplicationContext(), Toast.LENGTH_SHORT);
    }
    else {
      _popup(v.getId());
    }
  }

  /**
   * Set only when onCreate has to load the lookup lists.
   */
  AddStockTask getValuesTask;



  /**
   * Applies each item change as it happens, except while a scroll is running, when
   * onScrollingFinished applies the final item instead.
   */
  private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
      if (!wheelScrolled) {

          updatestatus(wheel.getId(), wheel.getCurrentItem());

      }
    }
  };
  /**
   * Item on which the previous scroll ended. It lives on the activity, starts at 0 and carries
   * over from one popup to the next.
   */
  int onCurrent_state;
  OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
    public void onScrollingStarted(WheelView wheel) {
      wheelScrolled = true;
    }

    // Applies the item under the selector, then closes the popup only if the scroll ended on the
    // same item as the previous scroll; otherwise it remembers the item and stays open, so a
    // second scroll that settles on that item confirms it.
    public void onScrollingFinished(WheelView wheel) {
      wheelScrolled = false;
      updatestatus(wheel.getId(), wheel.getCurrentItem());
      if(onCurrent_state==wheel.getCurrentItem()){
        popup_Dialog.dismiss();
      }else{
        onCurrent_state=wheel.getCurrentItem();
      }
    }

  };
  /**
   * A tap on an item applies that item and closes the popup at once.
   */
  OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
    public void onItemClicked(WheelView wheel, int itemIndex) {
      updatestatus(wheel.getId(), itemIndex);
      popup_Dialog.dismiss();
    }
  };
  /**
   * Only marks the keyboard as shown in Common; returning false leaves focus and keyboard handling
   * to the view.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    Common.isKeyboardHidden=false;
    return false;
  }

  /**
   * Shows every entry of the otheroptions_array resource as a checkbox, ticking those already
   * listed in val_otheroption, and writes the choice back on Select.
   */
  public void  _otherOptions() {
    popup_Dialog = new Dialog(getDialogContext());
    popup_Dialog.getWindow();
    popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    popup_Dialog.setContentView(R.layout.options_list);
    String[] options_array =getResources().getStringArray(R.array.otheroptions_array);
    ArrayList<OtherOptions> OtherOptionsList = new ArrayList<OtherOptions>();
    // The stored text is compared by exact match after splitting on commas with no trimming, so
    // the names must match the resource entries letter for letter.
    if(val_otheroption.getText().length()>0) {
      String[] options = val_otheroption.getText().toString().split(",");
      for (int i = 0; i < options_array.length; i++) {
        OtherOptions myOtherOption = null;
        // The flag ends true only if a match breaks the loop; any other pass leaves the last false
        // object from the loop.
        for (int j = 0; j < options.length; j++) {
          if (options_array[i].equals(options[j])) {
            myOtherOption = new OtherOptions(options_array[i], true);
            break;
          } else {
            myOtherOption = new OtherOptions(options_array[i], false);
          }
        }
        OtherOptionsList.add(myOtherOption);
      }
    }
    else {
      for (int i = 0; i < options_array.length; i++) {
        OtherOptions myOtherOption = new OtherOptions(options_array[i], false);
        OtherOptionsList.add(myOtherOption);
      }
    }
    // List positions equal resource positions because the list is built in resource order; the
    // Select handler relies on this to index OtherOptionselected.
    dataAdapter = new MyCustomAdapter(this, R.layout.addstock_otheroptions, OtherOptionsList);
    ListView listView = (ListView) popup_Dialog.findViewById(android.R.id.list);
    listView.setAdapter(dataAdapter);


    Button SelectedBtn=(Button)popup_Dialog.findViewById(R.id.findSelected);
    SelectedBtn.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){

        StringBuffer responseText = new StringBuffer();
        ArrayList<OtherOptions>optionList = dataAdapter.optionList;

        // The resource must hold at most 60 entries to fit OtherOptionselected; each position gets
        // YES or NO, while names of ticked items are joined in order.
        for(int i=0;i<optionList.size();i++){

          OtherOptions myOptions = optionList.get(i);
          if(myOptions.isSelected()==true){
            responseText.append(myOptions.getName() + ",");
            OtherOptionselected[i]="YES";
          }
          else{
            OtherOptionselected[i]="NO";
          }
        }
        String txt=responseText.toString();
        // drop the trailing comma
        if (txt.length() > 0) {
          // Cutting one character off the joined names: "A,B," becomes "A,B"; with nothing ticked
          // the text stays empty.
          txt = txt.substring(0,responseText.length()-1);
        }
        val_otheroption.setText(txt);
        popup_Dialog.dismiss();
      }
    });

    popup_Dialog.show();


  }


  /**
   * Loads all lookup lists into Common in the background, then, in edit mode, switches the screen
   * to update mode and starts EditTask.
   */
  public class AddStockTask extends AsyncTask<Void, Void, Void> {
    Context context;

    public AddStockTask(Context context) {
      this.context = context;
      // The loading dialog opens when the task is constructed, not when it executes, and
      // onPostExecute closes it.
      Common._Loading(this.context);
    }

    @Override
    protected Void doInBackground(Void... params) {
      _getdata();
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      if (Common.prDialog.isShowing()) {
        Common.prDialog.dismiss();

      }

      // Repeats the edit setup from onCreate, which was skipped there because the lists were still
      // empty.
      if (isEdit){
        val_chassis.setKeyListener(null);
        ((TextView) findViewById(R.id.screentitle)).setText("UPDATE STOCK");
        addstocksBTN.setText("UPDATE");
        getDetails=new ResultDetailsMore();
        new EditTask().execute();
      }
     }


    /**
     * Makers come from the local database and the other lists from the service XML; each list
     * keeps the pairing of code key and name key under one index.
     */
    protected void _getdata() {
      XMLParser parser = new XMLParser();
      String url ="http://stock-service.example/stockapi/service1.asmx/FetchDetailsForAddStockForAndroid";

      try {
        // The fetch and parse come first, so a failure there also skips the maker loading below.
        String xml = parser.getXmlFromUrl(url);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Coalescing makes the parser join CDATA sections into the surrounding text nodes, so
        // getValue gets each code or name whole.
        dbf.setCoalescing(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xml));
        Document doc = db.parse(is);
        int i;
        DB myDB = new DB(context);

        myDB.open();
        Cursor c = myDB.getMaker();
        // An empty maker table is seeded once through Common._insertvaluedb and queried again, so
        // the list is never left empty just because the database is new.
        if (c.getCount() == 0) { c.close(); new Common()._insertvaluedb(context); c = myDB.getMaker(); }
        c.moveToFirst(); int k = 0;

        // Each row stores "Makercode-k" and "Maker-k" under one counter k, which _addStock uses to
        // pair a name with its code.
        while (!c.isAfterLast()) {
          Common.makerlist.put("Makercode-" + k,c.getString(c.getColumnIndex("MAKERCODE")));
          Common.makerlist.put("Maker-" + k,c.getString(c.getColumnIndex("MAKER")));

          c.moveToNext();k++;
        }
        c.close();
        myDB.close();

        // Every Category element adds its code and name under index i; a list with no elements
        // leaves its map unchanged.
        NodeList nl = doc.getElementsByTagName("Category");
        if (nl.getLength() > 0) {
          for (i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Common.categorylist.put("Categorycode-" + i,parser.getValue(e, "Categorycode"));
            Common.categorylist.put("category-" + i,parser.getValue(e, "Categoryname"));
          }
        }
        nl = doc.getElementsByTagName("Transmission");
        if (nl.getLength() > 0) {
          for (i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Common.transmissionList.put("Transmissioncode-" + i,parser.getValue(e, "Transmissioncode"));
            Common.transmissionList.put("Transmissionname-" + i,parser.getValue(e, "Transmissionname"));
          }
        }
        nl = doc.getElementsByTagName("WheelsDrive");
        if (nl.getLength() > 0) {
          for (i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Common.wheelsdriveList.put("Wheelsdrivecode-" + i,parser.getValue(e, "Wheelsdrivecode"));
            Common.wheelsdriveList.put("Wheelsdrivename-" + i,parser.getValue(e, "Wheelsdrivename"));
          }
        }
        nl = doc.getElementsByTagName("Fuel");
        if (nl.getLength() > 0) {
          for (i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Common.fuelList.put("Fuelcode-" + i,parser.getValue(e, "Fuelcode"));
            Common.fuelList.put("Fuelname-" + i,parser.getValue(e, "Fuelname"));
          }
        }
        nl = doc.getElementsByTagName("Color");
        if (nl.getLength() > 0) {
          for (i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Common.colorList.put("Colorcode-" + i,parser.getValue(e, "Colorcode"));
            Common.colorList.put("Colorname-" + i,parser.getValue(e, "Colorname"));
          }
        }
        nl = doc.getElementsByTagName("ExternalGrade");
        if (nl.getLength() > 0) {
          for (i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            // The external grade pairs are filed under Gradecode and Gradename, matching initGrade
            // and _addStock, although the XML tags are ExtGradecode and ExtGradename.
            Common.gradeList.put("Gradecode-" + i,parser.getValue(e, "ExtGradecode"));
            Common.gradeList.put("Gradename-" + i,parser.getValue(e, "ExtGradename"));
          }
        }
        nl = doc.getElementsByTagName("Country");
        if (nl.getLength() > 0) {
          for (i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Common.countryList.put("CountryCode-" + i,parser.getValue(e, "CountryCode"));
            Common.countryList.put("CountryName-" + i,parser.getValue(e, "CountryName"));
          }
        }
        nl = doc.getElementsByTagName("Door");
        if (nl.getLength() > 0) {
          for (i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Common.doorList.put("DoorCode-" + i,parser.getValue(e, "DoorCode"));
            Common.doorList.put("DoorNo-" + i,parser.getValue(e, "DoorNo"));
          }
        }
        nl = doc.getElementsByTagName("Seat");
        if (nl.getLength() > 0) {
          for (i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Common.seatList.put("SeatCode-" + i,parser.getValue(e, "SeatCode"));
            Common.seatList.put("SeatNo-" + i,parser.getValue(e, "SeatNo"));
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


    }

  }





  /**
   * Maps each shown name back to its code and passes all of them to _webADDSTOCK; an empty field,
   * or a name not found, leaves its code null.
   */
  private void _addStock() {

    String catagorycode=null, makercode=null, modelcode=null, transmissoncode=null, wheelsdrivecode=null, fuelcode=null, colorcode=null, doorcode=null, seatcode=null, locationcode=null, gradecode=null, drivencode=null;

    // The code is found by scanning for the first entry whose value equals the text, then swapping
    // the key prefix: key "Maker-3" splits into "3", giving "Makercode-3".
    Iterator<Entry<String, String>> mapEntries = Common.makerlist.entrySet().iterator();
    while (mapEntries.hasNext()) {
      Entry entry = mapEntries.next();
      if (entry.getValue().equals(val_maker.getText().toString())) {
        // Even if a code value happens to equal the text, its key "Makercode-3" still splits to
        // index 3, so the same code is returned; with duplicate names, the one the iterator yields
        // first wins.
        String[] codesplit = entry.getKey().toString().split("-");
        String makercode1 = "Makercode-"+codesplit[1];
        makercode=Common.makerlist.get(makercode1);
        break;
      }
    }

    // Optional fields are guarded by length; maker and model are not, since _validateADDSTOCKS has
    // already required both.
    if (val_category.getText().length() != 0) {
      Iterator<Entry<String, String>> mapEntries1 = Common.categorylist.entrySet().iterator();
      while (mapEntries1.hasNext()) {
        Entry entry = mapEntries1.next();
        if (entry.getValue().equals(val_category.getText().toString())) {
          String catagorycode1 = entry.getKey().toString();
          String[] codesplit = catagorycode1.split("-");
          catagorycode1 = "Categorycode-"+codesplit[1];
          catagorycode=Common.categorylist.get(catagorycode1);
          break;
        }
      }
    }

    Iterator<Entry<String, String>> mapEntries4 = Common.modelList.entrySet().iterator();
    while (mapEntries4.hasNext()) {
      Entry entry = mapEntries4.next();
      if (entry.getValue().equals(val_model.getText().toString())) {
        String[] codesplit = entry.getKey().toString().split("-");
        String modelcode1 = "Modelcode-"+codesplit[1];
        modelcode=Common.modelList.get(modelcode1);
        break;
      }
    }


    if (val_trans.getText().length() != 0) {
      Iterator<Entry<String, String>> mapEntries5 = Common.transmissionList.entrySet().iterator();
      while (mapEntries5.hasNext()) {
        Entry entry = mapEntries5.next();
        if (entry.getValue().equals(val_trans.getText().toString())) {
          String[] codesplit = entry.getKey().toString().split("-");
          String transmissoncode1 = "Transmissioncode-"+codesplit[1];
          transmissoncode=Common.transmissionList.get(transmissoncode1);
          break;
        }
      }
    }


    if (val_wheelsdrive.getText().length() != 0) {
      Iterator<Entry<String, String>> mapEntries6 = Common.wheelsdriveList.entrySet().iterator();
      while (mapEntries6.hasNext()) {
        Entry entry = mapEntries6.next();
        if (entry.getValue().equals(val_wheelsdrive.getText().toString())) {
          String[] codesplit = entry.getKey().toString().split("-");
          String wheelsdrivecode1 = "Wheelsdrivecode-"+codesplit[1];
          wheelsdrivecode=Common.wheelsdriveList.get(wheelsdrivecode1);
          break;
        }
      }
    }


    if (val_fuel.getText().length() != 0) {
      Iterator<Entry<String, String>> mapEntries7 = Common.fuelList.entrySet().iterator();
      while (mapEntries7.hasNext()) {
        Entry entry = mapEntries7.next();
        if (entry.getValue().equals(val_fuel.getText().toString())) {
          String[] codesplit = entry.getKey().toString().split("-");
          String fuelcode1 = "Fuelcode-"+codesplit[1];
          fuelcode=Common.fuelList.get(fuelcode1);
          break;
        }
      }
    }

    if (val_color.getText().length() != 0) {
      Iterator<Entry<String, String>> mapEntries8 = Common.colorList.entrySet().iterator();
      while (mapEntries8.hasNext()) {
        Entry entry = mapEntries8.next();
        if (entry.getValue().equals(val_color.getText().toString())) {
          String[] codesplit = entry.getKey().toString().split("-");
          String colorcode1 = "Colorcode-"+codesplit[1];
          colorcode=Common.colorList.get(colorcode1);
          break;
        }
      }
    }

    if (val_grade.getText().length() != 0) {
      Iterator<Entry<String, String>> mapEntries9 = Common.gradeList.entrySet().iterator();
      while (mapEntries9.hasNext()) {
        Entry entry = mapEntries9.next();
        if (entry.getValue().equals(val_grade.getText().toString())) {
          String[] codesplit = entry.getKey().toString().split("-");
          String gradecode1 = "Gradecode-"+codesplit[1];
          gradecode=Common.gradeList.get(gradecode1);
          break;
        }
      }
    }

    if (val_location.getText().length() != 0) {
      Iterator<Entry<String, String>> mapEntries10 = Common.countryList.entrySet().iterator();
      while (mapEntries10.hasNext()) {
        Entry entry = mapEntries10.next();
        if (entry.getValue().equals(val_location.getText().toString())) {
          String[] codesplit = entry.getKey().toString().split("-");
          String locationcode1 = "CountryCode-"+codesplit[1];
          locationcode=Common.countryList.get(locationcode1);
          break;
        }
      }
    }

    if (val_door.getText().length() != 0) {
      Iterator<Entry<String, String>> mapEntries11 = Common.doorList.entrySet().iterator();
      while (mapEntries11.hasNext()) {
        Entry entry = mapEntries11.next();
        if (entry.getValue().equals(val_door.getText().toString())) {
          String[] codesplit = entry.getKey().toString().split("-");
          String doorcode1 = "DoorCode-"+codesplit[1];
          doorcode=Common.doorList.get(doorcode1);
          break;
        }
      }
    }


    if (val_seat.getText().length() != 0) {
      Iterator<Entry<String, String>> mapEntries12 = Common.seatList.entrySet().iterator();
      while (mapEntries12.hasNext()) {
        Entry entry = mapEntries12.next();
        if (entry.getValue().equals(val_seat.getText().toString())) {
          String[] codesplit = entry.getKey().toString().split("-");
          String seatcode1 = "SeatCode-"+codesplit[1];
          seatcode=Common.seatList.get(seatcode1);
          break;
        }
      }
    }

    // LHD sends driven code 16 and any other non-empty value sends 51; an empty field leaves the
    // code null.
    if (val_driven.getText().length() != 0) {
      if (val_driven.getText().toString().equals("LHD"))
        drivencode = "16";
      else
        drivencode = "51";
    }
    // supplier location is the 2nd and 3rd character of the dealer id
    String supplocation=Common.MYDEALER_ID;
    // Needs a dealer id of at least three characters; with id "ABCD" this gives "BC".
    supplocation=Character.toString(supplocation.charAt(1))+Character.toString(supplocation.charAt(2));


    // The currency is the first space-separated word of the price label; a label "ABC xyz" yields
    // "ABC".
    _webADDSTOCK(catagorycode, makercode, modelcode, transmissoncode, wheelsdrivecode, fuelcode, colorcode, doorcode, seatcode, locationcode, gradecode, drivencode, supplocation, priceview.getText().toString().split(" ")[0], OtherOptionselected);
  }



  /**
   * Builds the add or update request, sends it on a worker thread and parses the reply, then hands
   * the outcome to one of the two Handlers.
   */
  private void _webADDSTOCK(final String catagorycode, final String makercode,final String modelcode, final String transmissoncode, final String wheelsdrivecode, final String fuelcode, final String colorcode, final String doorcode, final String seatcode, final String locationcode, final String gradecode, final String drivencode, final String supplocation, final String currencycode, final String ...OtherOptions) {

    // The loading dialog opens on the UI thread and is closed by whichever Handler receives the
    // result.
    Common._Loading(getDialogContext());

    new Thread(new Runnable() {
      public void run() {
        // Gives this worker thread a Looper so that the Toast in the catch block can be created on
        // it.
        Looper.prepare();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
          SAXParser sp = spf.newSAXParser();
          XMLReader xr = sp.getXMLReader();
          MyXMLHandler mxh = new MyXMLHandler();
          xr.setContentHandler(mxh);
          String chassisno=val_chassis.getText().toString().trim(),stockURL;
          // Cleared before every request, so a result from an earlier submit can never be read as
          // this one's.
          Common.insertsuccessfull = "";
          // The mode is chosen from the button label, which is "UPDATE" only after edit setup,
          // instead of from isEdit.
          if(addstocksBTN.getText().equals("UPDATE")) {
            stockURL = "StockUpdate?chassisno=" + encodeParam(chassisno) + "&DealerId=" + Common.MYDEALER_ID;
          }
          else{
            stockURL="AddStock?DealerId="+Common.MYDEALER_ID+"&chassisno="+encodeParam(chassisno);
          }
          // Typed text goes through encodeParam while codes are appended as they are. The k-th
          // option flag goes under the k-th parameter name, so this list and the
          // otheroptions_array resource must share one order.
          String strURL =  "http://stock-service.example/stockapi/service1.asmx/"+stockURL+"&validfrom="+ encodeParam(val_validfrom.getText()) +
                  "&validto=" + encodeParam(val_validto.getText()) +
                  "&categorycode=" + catagorycode +
                  "&makercode=" + makercode +
                  "&model=" + modelcode +
                  "&transmissioncode=" + transmissoncode +
                  "&cc=" + encodeParam(val_enginecc.getText()) +
                  "&mileage=" + encodeParam(val_mileage.getText()) +
                  "&grade=" + encodeParam(val_vehiclegrade.getText()) +
                  "&driven=" + drivencode +
                  "&supplocation=" + supplocation +
                  "&origin=" + locationcode +
                  "&FRegYear=" + encodeParam(val_regyear.getText()) +
                  "&FRegMonth=" + monthcode + "" +
                  "&fuelcode=" + fuelcode +
                  "&colour=" + colorcode +
                  "&door=" + doorcode +
                  "&seat=" + seatcode +
                  "&locationfromcode=" + locationcode +
                  "&currencycode=" + currencycode +
                  "&wheelsdrivecode=" + wheelsdrivecode +
                  "&gradeextension=" + gradecode +
                  "&dealercurrencyprice=" + encodeParam(val_price.getText()) +
                  "&dealerUSDprice=" + encodeParam(usd_val_price.getText()) +
                  "&addloptiondesc=%20" +
                  "&remarks=" + encodeParam(val_remark.getText())+
                  "&ACFront="+OtherOptions[0] +
                  "&ACRear="+OtherOptions[1] +
                  "&Aero="+OtherOptions[2] +
                  "&AirBag="+OtherOptions[3] +
                  "&AirBrake="+OtherOptions[4] +
                  "&AirConditioner="+OtherOptions[5] +
                  "&Alarm="+OtherOptions[6] +
                  "&AlloyWheels="+OtherOptions[7] +
                  "&AMFMRadio="+OtherOptions[8] +
                  "&AMFMStereo="+OtherOptions[9] +
                  "&AntiLockBrakes="+OtherOptions[10] +
                  "&BackTire="+OtherOptions[11] +
                  "&BucketSeat="+OtherOptions[12] +
                  "&CassettePlayer="+OtherOptions[13] +
                  "&CassetteStereo="+OtherOptions[14] +
                  "&DChanger="+OtherOptions[15] +
                  "&CDPlayer="+OtherOptions[16] +
                  "&CentralLocking="+OtherOptions[17] +
                  "&ChildSeat="+OtherOptions[18] +
                  "&CruiseControl="+OtherOptions[19] +
                  "&DigitalMeter="+OtherOptions[20] +
                  "&DischargeHeadlight="+OtherOptions[21] +
                  "&DriverAirbag="+OtherOptions[22] +
                  "&DualAirbag="+OtherOptions[23] +
                  "&DualAircondition="+OtherOptions[24] +
                  "&DVD="+OtherOptions[25] +
                  "&FogLamp="+OtherOptions[26] +
                  "&FrontSpoiler="+OtherOptions[27] +
                  "&HardDisc="+OtherOptions[28] +
                  "&NavigationSystem="+OtherOptions[29] +
                  "&LeatherSeats="+OtherOptions[30] +
                  "&OneOwner="+OtherOptions[31] +
                  "&PassengerAirbag="+OtherOptions[32] +
                  "&PowerDoorLocks="+OtherOptions[33] +
                  "&POWERM="+OtherOptions[34] +
                  "&PowerMirrors="+OtherOptions[35] +
                  "&PowerSeat="+OtherOptions[36] +
                  "&powerSlidDoor="+OtherOptions[37] +
                  "&PowerSlidingDoor="+OtherOptions[38] +
                  "&PowerSteering="+OtherOptions[39] +
                  "&PowerWindow="+OtherOptions[40] +
                  "&PremiumSound="+OtherOptions[41] +
                  "&Rearspoiler="+OtherOptions[42] +
                  "&RWindowDefroster="+OtherOptions[43] +
                  "&RWindowWiper="+OtherOptions[44] +
                  "&RemoteKeyless="+OtherOptions[45] +
                  "&RoofRail="+OtherOptions[46] +
                  "&seatbySeatAC="+OtherOptions[47] +
                  "&SlideAirbag="+OtherOptions[48] +
                  "&SmartKey="+OtherOptions[49] +
                  "&Spoiler="+OtherOptions[50] +
                  "&SportRim="+OtherOptions[51] +
                  "&SpotLights="+OtherOptions[52] +
                  "&Sunroof="+OtherOptions[53] +
                  "&Television="+OtherOptions[54] +
                  "&ThirdRowSeats="+OtherOptions[55] +
                  "&Tiltwheel="+OtherOptions[56] +
                  "&TintedGlass="+OtherOptions[57] +
                  "&TurboX="+OtherOptions[58] +
                  "&XenonLight="+OtherOptions[59]
                  ;

          // Encodes any spaces left in the parts appended without encodeParam, such as codes or
          // the dealer id.
          strURL=strURL.replace(" ", "%20");

          URL url = new URL(strURL);
          // The service reply is streamed straight into the SAX parser with MyXMLHandler; the
          // outcome is read afterwards from Common.insertsuccessfull.
          xr.parse(new InputSource(url.openStream()));
        } catch (Exception e) {
          Toast.makeText(getApplicationContext(), "check internet connection",
            Toast.LENGTH_SHORT).show();
          System.out.print(e);
        }
        // Only the exact text "true" counts as success; an empty value after a failed request,
        // "false" or any other text goes to insertfail.
        if (Common.insertsuccessfull.equals("true")) {
          insertsuccessfull.sendEmptyMessage(0);
        } else {
          insertfail.sendEmptyMessage(0);
        }
      }
    }).start();
  }

  /**
   * Form-encodes the text as UTF-8, then turns the form's + for a space into %20; a typed + is
   * already %2B, so "A B+C" becomes "A+B%2BC" and then "A%20B%2BC".
   */
  private static String encodeParam(CharSequence value) throws UnsupportedEncodingException {
    return URLEncoder.encode(value.toString(), "UTF-8").replace("+", "%20");
  }

  /**
   * Created with the UI thread's Looper when the activity is built, so handleMessage runs on the
   * main thread even though the worker sends the message.
   */
  @SuppressLint("HandlerLeak")
  private Handler insertsuccessfull = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Common.prDialog.dismiss();
      String Status;
      // Picks the wording from the same button label that chose the request type.
      if(addstocksBTN.getText().equals("UPDATE")){
        Status="Stocks Updated";
      }
      else {
        Status="Stocks Added";
      }

        alt.setTitle(Status);
      alt.setMessage(Status+" Successfully");
      alt.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();

              // Clears every picker and typed field and its error; the validity dates keep their
              // values.
              val_chassis.getText().clear();
              val_chassis.setError(null);
              val_category.getText().clear();
              val_category.setError(null);
              val_maker.getText().clear();
              val_maker.setError(null);
              val_model.getText().clear();
              val_model.setError(null);
              val_trans.getText().clear();
              val_trans.setError(null);
              val_vehiclegrade.getText().clear();
              val_vehiclegrade.setError(null);
              val_enginecc.getText().clear();
              val_enginecc.setError(null);
              val_mileage.getText().clear();
              val_mileage.setError(null);
              val_driven.getText().clear();
              val_driven.setError(null);
              val_regyear.getText().clear();
              val_regyear.setError(null);
              val_regmonth.getText().clear();
              val_regmonth.setError(null);
              val_wheelsdrive.getText().clear();
              val_wheelsdrive.setError(null);
              val_fuel.getText().clear();
              val_fuel.setError(null);
              val_color.getText().clear();
              val_color.setError(null);
              val_door.getText().clear();
              val_door.setError(null);
              val_seat.getText().clear();
              val_seat.setError(null);
              val_grade.getText().clear();
              val_grade.setError(null);
              val_otheroption.getText().clear();
              val_otheroption.setError(null);
              val_location.getText().clear();
              val_location.setError(null);
              val_price.getText().clear();
              val_price.setError(null);
              usd_val_price.getText().clear();
              val_remark.getText().clear();
              val_remark.setError(null);
              // Resets the month code and all option flags so that the next stock starts without
              // the previous choices.
              monthcode = 0;
              OtherOptionselected = new String[60];

              // An update closes the screen after one save.
              if(addstocksBTN.getText().equals("UPDATE")){
                finish();
              }
              else if(!Common.isCompany) {
                Common.addStockCount += 1;
                if(Common.addStockCount>=3){
                  finish();
                }
              }


            }
          });
      alt.show();

    }
  };
  /**
   * Shows failure on the main thread through the same shared AlertDialog.
   */
  @SuppressLint("HandlerLeak")
  private Handler insertfail = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Common.prDialog.dismiss();
      // The plain value "false" gets the generic title; any other value is shown as the title
      // itself.
      if (Common.insertsuccessfull.equals("false"))
        alt.setTitle("Failed");
      else
        alt.setTitle(Common.insertsuccessfull);

      alt.setMessage("Please try again");
      alt.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          });

      alt.show();
    }
  };
  /**
   * Checks chassis, maker and model in that order and flags only the first missing one; only when
   * all three are set does it call _addStock.
   */
  private void _validateADDSTOCKS() {

    if (val_chassis.length() == 0) {
      val_chassis.requestFocus();
      ssbuilder = _errorMessage("Please Enter ChassisNo", ssbuilder);
      val_chassis.setError(ssbuilder);


    }
    else if (val_maker.length() == 0) {
      val_maker.requestFocus();
      ssbuilder = _errorMessage("Please Choose Maker", ssbuilder);
      val_maker.setError(ssbuilder);
      Common.myToast("Please Choose Maker", getApplicationContext(), Toast.LENGTH_SHORT);

    }
    else if (val_model.length() == 0) {
      val_model.requestFocus();
      ssbuilder = _errorMessage("Please Choose Model", ssbuilder);
      val_model.setError(ssbuilder);
      Common.myToast("Please Choose Model", getApplicationContext(), Toast.LENGTH_SHORT);

    }

    else {
      _addStock();
    }
  }

  /**
   * Keeps required-field errors in step with typing: refilling a field clears its error, and
   * emptying a field refocuses it.
   */
  private class txtwatcher implements TextWatcher {
    private View view;

    private txtwatcher(View view) {
      this.view = view;
    }

    public void afterTextChanged(Editable s) {
      switch (view.getId()) {

        // Only the chassis sets its error again when emptied; the other fields leave setting
        // errors to _validateADDSTOCKS.
        case R.id.val_chassis :
          if (val_chassis.getText().length() == 0) {
            val_chassis.setImeActionLabel("",EditorInfo.IME_ACTION_NEXT);
            val_chassis.requestFocus();
            ssbuilder = _errorMessage("Please Enter ChassisNo", ssbuilder);
            val_chassis.setError(ssbuilder);

          }
          else {
            val_chassis.setError(null);
          }

          break;
        // Clearing category, maker or model from code, such as updatestatus clearing the model,
        // also moves focus to that field.
        case R.id.val_category :
          if (val_category.getText().length() == 0) {
            val_category.requestFocus();
          }
          else {
            val_category.setError(null);
          }

          break;
        case R.id.val_maker :
          if (val_maker.getText().length() == 0) {
            val_maker.requestFocus();

          }
          else {
            val_maker.setError(null);
          }

          break;
        case R.id.val_model :
          if (val_model.getText().length() == 0) {
            val_model.requestFocus();
          }
          else {
            val_model.setError(null);
          }

          break;
      }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }
  }
  /**
   * The passed builder is ignored and a new one is returned; the whole message is coloured with
   * ecolor and, on tablets, drawn 1.5 times larger.
   */
  private SpannableStringBuilder _errorMessage(String s, SpannableStringBuilder ssbuilder) {
    ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
    ssbuilder = new SpannableStringBuilder(s);
    ssbuilder.setSpan(fgcspan, 0, s.length(), 0);
    if(Common.isTablet){

      ssbuilder.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }
    return ssbuilder;

  }
  /**
   * Reloads Common.modelList for the maker shown, after a maker is picked and after EditTask
   * prefills the form.
   */
  public class ModelTask extends AsyncTask<Void, Void, Void> {



    @Override
    protected Void doInBackground(Void... params) {
      _getdataModel();

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {





    }


    protected void _getdataModel() {
      // Clearing first drops the previous maker's models, so the "model-k" keys always start at 0
      // for the current maker.
      Common.modelList.clear();
      DB myDB = new DB(getDialogContext());
      myDB.open();
      Cursor c = myDB.getModelandCode(val_maker.getText().toString());
      c.moveToFirst(); int k = 0;
      while (!c.isAfterLast()) {
        // Code and name share index k, the pairing that initmodel and _addStock rely on.
        Common.modelList.put("Modelcode-" + k,c.getString(c.getColumnIndex("MODELCODE")));
        Common.modelList.put("model-" + k,c.getString(c.getColumnIndex("MODEL")));
        c.moveToNext();k++;
      }
      c.close();

      myDB.close();

    }
  }
  /**
   * Shows one checkbox per option and writes each tick straight back into its OtherOptions object,
   * where the Select handler reads it.
   */
  private class MyCustomAdapter extends ArrayAdapter<OtherOptions> {

    /**
     * Holds the same OtherOptions objects as the list passed in, so ticks made through getView are
     * seen in this list.
     */
    private ArrayList<OtherOptions> optionList = new ArrayList<OtherOptions>();

    public MyCustomAdapter(Context context, int textViewResourceId,
                           ArrayList<OtherOptions> options) {
      super(context, textViewResourceId, options);
      this.optionList.addAll(options);
    }



    private class ViewHolder {
      CheckBox name;
    }



    /**
     * Recycles rows through a ViewHolder kept in the row's tag; the checkbox's own tag points to
     * the option the row shows now.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

      ViewHolder holder = null;
      Log.v("ConvertView", String.valueOf(position));

      if (convertView == null) {
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.addstock_otheroptions, null);

        holder = new ViewHolder();
        holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
        convertView.setTag(holder);

        // The click listener is attached only when the row is created, but reads the option from
        // the checkbox tag, so a recycled row updates the option it shows now.
        holder.name.setOnClickListener( new View.OnClickListener() {
          public void onClick(View v) {
            CheckBox cb = (CheckBox) v ;
            OtherOptions option = (OtherOptions) cb.getTag();
            option.setSelected(cb.isChecked());
          }
        });
      }
      else {
        holder = (ViewHolder) convertView.getTag();
      }

      OtherOptions option = optionList.get(position);
      holder.name.setText(option.getName());
      holder.name.setChecked(option.isSelected());
      // Rebinding the tag on every call keeps the tag pointing at the option for this position
      // after a row is reused.
      holder.name.setTag(option);

      return convertView;

    }



  }
  /**
   * Fetches the details of the chassis passed in the intent, blanks placeholder values, fills the
   * form, rebuilds the option flags, then loads the maker's models.
   */
  private class EditTask extends AsyncTask<Void, Void, Void>{


    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      Common._Loading(getDialogContext());
    }

    @Override
    protected Void doInBackground(Void... params) {


      // Runs in the background; the chassis comes from the intent's "chassisno" extra, not from
      // the form.
      modles.putAll(getDetails._details(i.getStringExtra("chassisno")));
      Iterator it = modles.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry pairs = (Map.Entry)it.next();
        // Any value containing "N/A", or equal to "~", becomes empty so the form shows a blank
        // instead; replacing the value of an existing key does not change the map's structure, so
        // iteration can go on.
        if(pairs.getValue().toString().contains("N/A")||pairs.getValue().toString().equals("~")){
          modles.put(pairs.getKey().toString(),"");
        }
        System.out.println(pairs.getKey() + " = " + pairs.getValue());

      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // The registration is "year/month": "YYYY/4" gives year YYYY, APRIL in the month field and
      // monthcode 4.
      String[] yearmonth=modles.get("FRegistrationYYMM").split("/");
      val_chassis.setText(modles.get("chassisno"));
      val_regyear.setText(yearmonth[0]);
      val_price.setText(modles.get("YenPrice"));
      usd_val_price.setText(modles.get("UsdPrice"));
      val_color.setText(modles.get("Color"));
      val_mileage.setText(modles.get("Mileage"));
      val_enginecc.setText(modles.get("EngineCC"));
      val_driven.setText(modles.get("Driven"));
      val_trans.setText(modles.get("Transmission"));
      val_fuel.setText(modles.get("Fuel"));
      val_model.setText(modles.get("Type"));
      val_remark.setText(modles.get("Comments"));
      val_location.setText(modles.get("Country"));
      val_seat.setText(modles.get("seat"));
      val_maker.setText(modles.get("Maker"));
      val_door.setText(modles.get("door"));
      val_category.setText(modles.get("BodyType"));
      val_grade.setText(modles.get("gradeExt"));
      val_vehiclegrade.setText(modles.get("vehiclegrade"));
      val_wheelsdrive.setText(modles.get("wheelsDrive"));
      val_validfrom.setText(modles.get("validfrom"));
      val_validto.setText(modles.get("validto"));
      // A value with no month part, a month "0" or a month below 1 leaves the month field empty
      // and monthcode unchanged.
      if (yearmonth.length != 1 && !yearmonth[1].equals("0")) {
        int monthno = Integer.parseInt(yearmonth[1]);
        if(monthno-1<0){
          val_regmonth.setText("");
        }
        else {
          val_regmonth.setText(MONTH[monthno - 1]);
          monthcode = monthno;
        }
      }
      else{
        val_regmonth.setText("");
      }

      // Spaces in the stored option names come back as %20 and are restored before the text is
      // compared with the resource names.
      String myoptions=modles.get("options").replace("%20"," ");
      val_otheroption.setText(myoptions);
      if(val_otheroption.getText().length()>0) {

        String[] options_array =getResources().getStringArray(R.array.otheroptions_array);
        ArrayList<OtherOptions> OtherOptionsList = new ArrayList<OtherOptions>();
        String[] options = val_otheroption.getText().toString().split(",");
        // Sets each resource position to YES or NO using the same exact comma match as
        // _otherOptions, so the flags are ready even if the options popup is never opened.
        for (int i = 0; i < options_array.length; i++) {
          OtherOptions myOtherOption = null;
          for (int j = 0; j < options.length; j++) {
            if (options_array[i].equals(options[j])) {
              myOtherOption = new OtherOptions(options_array[i], true);
              OtherOptionselected[i]="YES";
              break;
            } else {
              myOtherOption = new OtherOptions(options_array[i], false);
              OtherOptionselected[i]="NO";
            }
          }
          OtherOptionsList.add(myOtherOption);
        }

      }



      if (Common.prDialog.isShowing()) {
        Common.prDialog.dismiss();
      }
      // Loads the models for the maker just filled in, so the model picker lists them and
      // _addStock can find the model code.
      new ModelTask().execute();

    }
  }

  }
