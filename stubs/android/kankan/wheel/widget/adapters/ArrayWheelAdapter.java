// Stand-in for kankan.wheel.widget.adapters.ArrayWheelAdapter, written for this project.
// Called members only, plus the item count and item text WheelView draws.
// The item layout setters do nothing: the stand-in WheelView draws the text itself.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public void setItemResource(int itemResource) {
	}

	public void setItemTextResource(int itemTextResource) {
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * An index outside the items throws here; the library's adapter returns null for it.
	 */
	public CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
