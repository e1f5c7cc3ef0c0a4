// Stand-in for kankan.wheel.widget.OnWheelChangedListener, written for this project (called members only).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
