// Stand-in for kankan.wheel.widget.OnWheelClickedListener, written for this project (called members only).
package kankan.wheel.widget;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
