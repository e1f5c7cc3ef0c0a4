/*
 * A CompoundButton whose label follows its checked state.
 */
package mark.wheelsdealers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * A plain on/off switch: it shows "ON" or "OFF". CompoundButton toggles it on click and tells the
 * OnCheckedChangeListener.
 */
public class MySwitch extends CompoundButton {

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		setFocusable(true);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Runs on every setChecked, including the toggle a click triggers, so the label always
		// matches the state.
		setText(checked ? "ON" : "OFF");
	}
}
