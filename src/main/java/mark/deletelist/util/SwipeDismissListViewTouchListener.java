/*
 * Turns a ListView's touch events into swipe-to-dismiss. ACTION_DOWN finds the touched row and
 * starts a VelocityTracker. ACTION_MOVE past the touch slop takes the gesture from the list and
 * drags and fades the row. ACTION_UP either dismisses the row or slides it back. A dismissal runs
 * two animations in turn, the slide out in dismiss and the height fold in fold, and every row in
 * motion shares the dismissing counter and three parallel lists, so the callback fires once, after
 * the last fold. The paused flag is the only state the scroll listener writes.
 */
package mark.deletelist.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the rows of a ListView be swiped away sideways. A row dragged past half the list's width,
 * or flung sideways, slides out and folds up; when the rows in motion are done, the callback is
 * told their positions, the highest first, and the rows are put back as they were for the list
 * to reuse. Set it as the list's touch listener, and its makeScrollListener() as the list's
 * scroll listener, so that no swipe starts while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	/**
	 * Removing the adapter's items in the array's order keeps each later position pointing at its
	 * item, since only higher positions have been removed before it.
	 */
	public interface OnDismissCallback {
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final OnDismissCallback callback;
	/**
	 * All three are scaled to the screen density; the velocities are in pixels per second, the
	 * unit computeCurrentVelocity(1000) produces.
	 */
	private final int slop, minFlingVelocity, maxFlingVelocity;
	private final long animationTime;

	/**
	 * paused is written only by the scroll listener; swiping turns true once the current drag
	 * passes the slop and stays true until reset.
	 */
	private boolean paused, swiping;
	/**
	 * Raw screen X, so translating the row under the finger does not move the reference the drag
	 * is measured from.
	 */
	private float downX;
	private View downView;
	private int downPosition;
	private VelocityTracker velocityTracker;

	/**
	 * The three lists are parallel and are filled only in fold, one entry per row whose slide-out
	 * has ended.
	 */
	private final ArrayList<Integer> dismissedPositions = new ArrayList<Integer>();
	private final ArrayList<View> dismissedViews = new ArrayList<View>();
	private final ArrayList<Integer> dismissedHeights = new ArrayList<Integer>();
	/**
	 * Counts rows whose slide-out or fold has not yet ended; the callback waits until it drops to
	 * zero.
	 */
	private int dismissing;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callback = callback;
	}

	/** Stops swipes from starting while the user scrolls the list. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll pauses swipes; a fling or idle state clears paused.
				paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Read on every event. It sets the half-width threshold and the fade, alpha = 1 -
		// 2|dx|/width: with width 480, dx 120 gives 0.5 and dx 240 or more gives 0.
		int width = listView.getWidth();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Drops any tracker and row left by a gesture whose UP or CANCEL never reached this
			// listener.
			reset();
			// When this listens on the list, the event's coordinates are in the list's frame, the
			// same frame as the children's hit rectangles.
			downView = paused ? null : rowAt((int) event.getX(), (int) event.getY());
			if (downView != null) {
				downX = event.getRawX();
				downPosition = listView.getPositionForView(downView);
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// Returning false lets the list still see the down, so it can scroll or press a row if
			// no swipe follows.
			return false;

		case MotionEvent.ACTION_MOVE:
			// A null tracker means the down hit no row or came while paused.
			if (velocityTracker == null || paused)
				return false;
			velocityTracker.addMovement(event);
			float dx = event.getRawX() - downX;
			if (!swiping && Math.abs(dx) > slop) {
				swiping = true;
				// Stops the list's parents from taking the rest of the gesture.
				listView.requestDisallowInterceptTouchEvent(true);
				// the list lets go of this touch: no scroll, no press, no click
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				downView.setTranslationX(dx);
				// Clamped to 0..1 so a drag wider than the list cannot give a negative alpha.
				downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(dx) / width)));
				return true;
			}
			return false;

		case MotionEvent.ACTION_UP:
			if (velocityTracker == null)
				return false;
			velocityTracker.addMovement(event);
			// 1000 milliseconds makes the velocities pixels per second, matching minFlingVelocity
			// and maxFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000);
			float deltaX = event.getRawX() - downX;
			float vx = velocityTracker.getXVelocity();
			float speed = Math.abs(vx);
			// A fling needs an active swipe, a speed inside the platform's band, and more
			// horizontal than vertical speed; vx 2000 with vy 500 qualifies if 2000 is within the
			// band.
			boolean flung = swiping && speed >= minFlingVelocity && speed <= maxFlingVelocity
					&& Math.abs(velocityTracker.getYVelocity()) < speed;
			// Captured here because reset below clears swiping.
			boolean handled = swiping;
			// Distance is tested before the fling, so a row dragged 300 of 480 pixels right goes
			// right even if flung left; a row dragged 100 and flung left at -2000 goes left.
			if (swiping && Math.abs(deltaX) > width / 2)
				dismiss(downView, downPosition, deltaX > 0 ? width : -width);
			else if (flung)
				dismiss(downView, downPosition, vx > 0 ? width : -width);
			else if (swiping)
				slideBack(downView);
			// The row and position were already handed to dismiss or slideBack, so clearing them
			// now cannot affect those animations.
			reset();
			return handled;

		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker != null && swiping)
				slideBack(downView);
			reset();
			return false;
		}
		return false;
	}

	/**
	 * Searches only the visible children; a touch in a divider or gap returns null and no swipe
	 * starts.
	 */
	private View rowAt(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y))
				return child;
		}
		return null;
	}

	private void reset() {
		if (velocityTracker != null)
			velocityTracker.recycle();
		velocityTracker = null;
		downView = null;
		swiping = false;
	}

	private void slideBack(View row) {
		// The null listener removes a dismiss listener still set on the view's
		// ViewPropertyAnimator, so ending this slide back does not fold the row.
		row.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
	}

	/** Slides the row out to the given offset, then folds it. */
	private void dismiss(final View row, final int position, int toX) {
		// Counted before the slide starts, so a second swipe during this animation holds back the
		// callback until both rows finish.
		dismissing++;
		row.animate().translationX(toX).alpha(0).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						fold(row, position);
					}
				});
	}

	private void fold(final View row, int position) {
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		dismissedPositions.add(position);
		dismissedViews.add(row);
		// The row's own height setting, possibly WRAP_CONTENT, is kept to restore once the
		// callback has run.
		dismissedHeights.add(lp.height);
		// Shrinks from the measured height down to 1 pixel; each step is written back into the
		// layout params so the list lays out again and the rows below move up.
		ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(animationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Every fold except the last leaves its entries in the lists for the last one to
				// report.
				if (--dismissing > 0)
					return;
				Collections.sort(dismissedPositions, Collections.reverseOrder());
				int[] positions = new int[dismissedPositions.size()];
				for (int i = 0; i < positions.length; i++)
					positions[i] = dismissedPositions.get(i);
				// The callback runs while the rows are still folded and faded; only afterwards are
				// they restored for reuse.
				callback.onDismiss(listView, positions);
				for (int i = 0; i < dismissedViews.size(); i++) {
					View v = dismissedViews.get(i);
					v.setAlpha(1f);
					v.setTranslationX(0);
					ViewGroup.LayoutParams p = v.getLayoutParams();
					p.height = dismissedHeights.get(i);
					v.setLayoutParams(p);
				}
				// Emptied so the next batch of swipes starts with no positions left over.
				dismissedPositions.clear();
				dismissedViews.clear();
				dismissedHeights.clear();
			}
		});
		animator.start();
	}
}
