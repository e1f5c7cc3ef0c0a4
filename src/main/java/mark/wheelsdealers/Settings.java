/*
 * Shows a single switch that controls the "always login" choice, stored as the string yes or no in
 * a private preferences file. The switch is restored from that file on creation, and every change
 * is written back immediately. A back press exits only if it comes within two seconds of an
 * earlier one.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends Activity  implements OnCheckedChangeListener{

	SharedPreferences pref;
	private final String PREFS_NAME = "MyPrefsFile";
	private final String PREF_ALWAYSLOGIN = "isalwayslogin";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		MySwitch loggout = (MySwitch) findViewById(R.id.switch2);
		// The listener is attached before the state is restored, so restoring can itself write the
		// preference back when the switch changes state.
		loggout.setOnCheckedChangeListener(this);
		try {
			pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// Only the exact value no unchecks the switch; a missing preference reads as the empty
			// string, so the switch starts checked on first run.
			if (pref.getString(PREF_ALWAYSLOGIN, "").equals("no")) {
				loggout.setChecked(false);
			} else {
				loggout.setChecked(true);
			}
		} catch (Exception e) {
			System.out.print(e);
		}

		

		TextView viewtxt = (TextView) findViewById(R.id.logoutview);
		viewtxt
				.setText(Html
						.fromHtml("<b> <span style=padding-left:10px><font align=left color=#0000FF size=40>Login/Logout</font></span></b><br/>"
								+ "<small> <font color=#EE2C32 size=15>Stay always login</font> </small>"));

		if (Common.isTablet) {
			
			TextView header = (TextView) findViewById(R.id.header);
			header.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 70));
			header.setTextSize(40);
			
			viewtxt.setTextSize(25);
			
			ImageView wheelsimg = (ImageView) findViewById(R.id.imageview);
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// On tablets, e.g. a 1200-pixel display: 1200/3 = 400, minus 400/10 = 40, gives 360
			// pixels for the image height.
			int totalscreenheight = display.getHeight() / 3;
			totalscreenheight = totalscreenheight - (totalscreenheight / 10);
			LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, totalscreenheight);
			imageparams.setMargins(0, 40, 0, 40);
			wheelsimg.setLayoutParams(imageparams);
		}
		
		
	}

	private boolean doubleBackToExitPressedOnce = false;

	public void onBackPressed() {
		// A second press inside the window performs the normal back action, starts a MyLog task
		// and finishes.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			new MyLog().execute();
			finish();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Common.myToast("Please click BACK again to exit",
				getApplicationContext(), Toast.LENGTH_LONG);

		// Clears the flag 2000 ms later on this thread's looper, so a press after that counts as a
		// first press again.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String PREFS_NAME = "MyPrefsFile";
		String PREF_ALWAYSLOGIN = "isalwayslogin";
		if(isChecked)
		{
			// commit writes synchronously, so the value is on disk before the listener returns.
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
			.edit()
			.putString(PREF_ALWAYSLOGIN, "yes")
			.commit();
		}
		else
		{
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
			.edit()
			.putString(PREF_ALWAYSLOGIN, "no")
			.commit();
		}
		
	}

}
