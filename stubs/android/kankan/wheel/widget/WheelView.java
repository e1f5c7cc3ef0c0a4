// Stand-in for kankan.wheel.widget.WheelView, written for this project (called members only).
// A small picker: it draws the current item's text in a band with its neighbours above and below.
// A tap reports the tapped item to the clicking listeners (the current item does not move);
// a vertical drag or fling moves the current item, between onScrollingStarted/Finished.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class WheelView extends View {
	private ArrayWheelAdapter<?> viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final int touchSlop;

	private VelocityTracker velocityTracker;
	private float lastY;
	private float downY;
	private boolean scrolling;
	// pixels the items are dragged by, less than one item height
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		bandPaint.setColor(0x40808080);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(Color.WHITE);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the index and tells the changing listeners; an index outside the items is ignored. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (getHeight() > 0 && visibleItems > 0) {
			return Math.max(1, getHeight() / visibleItems);
		}
		return rowHeight();
	}

	private int rowHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return (int) Math.ceil((fm.descent - fm.ascent) * 1.6f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		for (int i = 0; i < getItemsCount(); i++) {
			width = Math.max(width, (int) textPaint.measureText(viewAdapter.getItemText(i).toString()));
		}
		width += getPaddingLeft() + getPaddingRight() + 20;
		int height = rowHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= getItemsCount()) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
			canvas.drawText(viewAdapter.getItemText(i).toString(), centerX, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				scrollBy(event.getY() - lastY);
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (scrolling) {
				velocityTracker.computeCurrentVelocity(1000);
				// a fling goes on for about a third of a second
				scrollBy(velocityTracker.getYVelocity() / 3f);
				// Settles at once here; the library's wheel animates the fling with a scroller and
				// settles on the nearest item before onScrollingFinished.
				finishScrolling();
			} else {
				int index = currentItem
						+ Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
				if (index >= 0 && index < getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				finishScrolling();
			}
			recycleTracker();
			break;
		}
		return true;
	}

	/** Drags the items by dy pixels (down is positive), moving the current item by whole items. */
	private void scrollBy(float dy) {
		int itemHeight = getItemHeight();
		scrollOffset += dy;
		int steps = (int) (scrollOffset / itemHeight);
		int index = Math.max(0, Math.min(getItemsCount() - 1, currentItem - steps));
		scrollOffset -= (currentItem - index) * itemHeight;
		if ((index == 0 && scrollOffset > 0) || (index == getItemsCount() - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
		}
		setCurrentItem(index);
		invalidate();
	}

	private void finishScrolling() {
		if (Math.abs(scrollOffset) > getItemHeight() / 2f) {
			setCurrentItem(currentItem - (int) Math.signum(scrollOffset));
		}
		scrollOffset = 0;
		scrolling = false;
		invalidate();
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
