/*
 * A feedback screen that collects a name, a country and comments and passes them to an email app
 * as an HTML message. Tapping the country field opens a dialog with a sorted, fast-scrolling list,
 * and picking an entry fills the field. Send checks name, then country, then comments, and shows
 * only the first problem as a toast. On tablets the text and header are enlarged and the image is
 * sized to the screen height. Back must be pressed twice within two seconds to leave, and leaving
 * starts a MyLog task.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Contact extends Activity {
	
	EditText country,name,mail,comments;
	Button send;
	Dialog popup_Dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		country = (EditText) findViewById(R.id.country);
		name = (EditText) findViewById(R.id.name);
		send = (Button) findViewById(R.id.send);
		comments = (EditText) findViewById(R.id.comments);
		mail = (EditText) findViewById(R.id.email);
		// The message body takes the address from Common.MYDEALER_EMAIL rather than from this
		// field.
		mail.setText(Common.MYDEALER_EMAIL);
		country.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initiatePopupWindow();
			}
		});
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name needs at least two characters, so a single "A" is rejected.
				if(name.getText().length() == 0 || name.getText().length() == 1) {
					Common.myToast("Please Enter your name", getApplicationContext(), Toast.LENGTH_SHORT);
				}
				else if(country.getText().length() == 0) {
					Common.myToast("Please Choose your Country", getApplicationContext(), Toast.LENGTH_SHORT);
				}
				else if(comments.getText().length() == 0) {
					Common.myToast("Please Write your comments", getApplicationContext(), Toast.LENGTH_SHORT);
				}
				else _email(name.getText().toString() , country.getText().toString(),comments.getText().toString());
			}
		});
		
		if(Common.isTablet==true) {
			TextView header = (TextView) findViewById(R.id.header);
			header.setLayoutParams(new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT, 70));
			header.setTextSize(40);
			country.setTextSize(25);
			name.setTextSize(25);
			comments.setTextSize(25);
			mail.setTextSize(25);
			send.setTextSize(25);
			
			int totalscreenheight;	
	       	Display display = getWindowManager().getDefaultDisplay(); 
	        // The image gets 90% of a third of the screen height; for example, a height of 1200 px
	        // gives 400, minus 40, which is 360 px.
	        totalscreenheight =display.getHeight()/3;
	        totalscreenheight = totalscreenheight-(totalscreenheight/10);
	        
	        ImageView wheelsimg = (ImageView) findViewById(R.id.imageview);
	        LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(
 	    	        LayoutParams.MATCH_PARENT, totalscreenheight );
 	    	    imageparams.setMargins(0, 40, 0, 40);
 	    	    wheelsimg.setLayoutParams(imageparams);
		}
		
		

	}
	/**
	 * Html.fromHtml turns the markup into styled text for EXTRA_TEXT, and the chooser lets the
	 * user pick a mail app on each send.
	 */
	private void _email(String name,String country,String comments) {
		String customHtml ="Hello CarTrade,"
    	 		+ "<br>"
    	 		+"<p>"
    	 		+ comments 
    	 		+"</br>"
    	 		+ "<br></p>Name  :"
    	 		+ name
    	 		+"</br>"
    	 		+ "<br>Registered EmailID  :"
    	 		+ Common.MYDEALER_EMAIL
    	 		+"</br>"
    	 		+ "<br>Country  :"
    	 		+ country
    	 		+"</br>";
		
		 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
    	 String aEmailList[] = { "support@cartrade.example" };
    	 String aEmailCCList[] = { "info@devstudio.example" };
    	 emailIntent.setType("text/html");
    	 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
    	 emailIntent.putExtra(android.content.Intent.EXTRA_CC, aEmailCCList);
    	 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Car Trade");
    	 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(customHtml));
    	 startActivity(Intent.createChooser(emailIntent, "Email:"));
	}
	
	/**
	 * Builds a new dialog and adapter on every tap of the country field.
	 */
	private void initiatePopupWindow() {
		try {
			final ArrayList<String> mItems = new ArrayList<String>(
					Arrays.asList(getResources().getStringArray(R.array.countries_array)));
			// The list is sorted so that the indexed fast-scroll letters match the order of the
			// entries.
			Collections.sort(mItems);
            final ContentAdapter adapter = new ContentAdapter(this,android.R.layout.simple_list_item_1, mItems);

			// When this activity is hosted inside a parent activity, the dialog is attached to the
			// parent's window instead.
			popup_Dialog = new Dialog(getDialogContext());
			popup_Dialog.getWindow();
			popup_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popup_Dialog.setContentView(R.layout.listviewmaker);
			RelativeLayout header = (RelativeLayout) popup_Dialog
					.findViewById(R.id.header);
			// The shared list layout's header is not needed here, so it is hidden.
			header.setVisibility(View.GONE);
			IndexableListView  mListView = (IndexableListView) popup_Dialog
					.findViewById(R.id.alphabets);
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(adapter);
			mListView.setFastScrollEnabled(true);
			popup_Dialog.show();
			mListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position indexes the adapter's sorted copy, which is the same
							// list the user sees.
							country.setText(adapter.getItem(position));
							popup_Dialog.dismiss();
						}
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the parent activity's context when there is a parent activity, otherwise this activity.
	 * @return context
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = this;
		return context;
	}
	/**
	 * Set by the first back press and cleared 2000 ms later by the posted Runnable.
	 */
	private boolean doubleBackToExitPressedOnce;
	@Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // A second press inside that window exits the screen.
            super.onBackPressed();
            new MyLog().execute();
            this.finish();
            return;
            
        }
        this.doubleBackToExitPressedOnce = true;
        Common.myToast("Please click BACK again to exit", getApplicationContext(), Toast.LENGTH_SHORT);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;   
            }
        }, 2000);
    }
}
