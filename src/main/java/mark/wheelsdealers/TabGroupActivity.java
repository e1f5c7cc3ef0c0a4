/*
 * Runs child activities through a LocalActivityManager and shows the newest child's window as its
 * content. mIdList holds the children's keys in the order they were started, and the last key is
 * the one on screen. Finishing a child pops it and shows the one below. Back goes to the current
 * child first, so each child's own Back handling runs before the group's.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;

/**
 * A tab that keeps a stack of screens: startChildActivity shows the child in place of the current
 * one, and a child that finishes (Back) gives the screen back to the one before it. The first
 * child is the class named by the "first" extra.
 */
public class TabGroupActivity extends ActivityGroup {

	/**
	 * Stack order: the last entry is the child on screen.
	 */
	private ArrayList<String> mIdList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Class<?> first = (Class<?>) getIntent().getSerializableExtra("first");
		if (first != null)
			startChildActivity(first.getSimpleName(), new Intent(this, first));
	}

	/** Shows the child; the same id may be given again, each child keeps its own place. */
	public void startChildActivity(String id, Intent intent) {
		// Adding the stack depth makes each key unique: the first Home is "Home0", and the same id
		// pushed again at depth 2 becomes its own child under a key ending in 2.
		String key = id + mIdList.size();
		Window window = getLocalActivityManager().startActivity(key, intent);
		// A null window pushes nothing and leaves the current screen in place.
		if (window != null) {
			mIdList.add(key);
			setContentView(window.getDecorView());
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int last = mIdList.size() - 1;
		// With one child or none left, finishing it closes the whole group.
		if (last < 1) {
			finish();
			return;
		}
		// Destroyed with finishing set, then the screen below is shown again from its kept window.
		manager.destroyActivity(mIdList.remove(last), true);
		String previous = mIdList.get(last - 1);
		setContentView(manager.getActivity(previous).getWindow().getDecorView());
	}

	@Override
	public void onBackPressed() {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current != null)
			current.onBackPressed();
		else
			super.onBackPressed();
	}
}
