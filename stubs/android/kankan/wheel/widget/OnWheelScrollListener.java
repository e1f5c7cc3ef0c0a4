// Stand-in for kankan.wheel.widget.OnWheelScrollListener, written for this project (called members only).
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
