/*
 * Offers the ten sort orders as a list of images and returns the tapped row's index to the caller
 * through setResult, then closes. The caller gives the index its meaning, so the image order in
 * SORTS is what defines each result.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * The sort orders for a result list. The chosen row's index goes back in the "result" extra, in
 * the order ResultDetails reads its sort flags: stock new to old, old to new, price low to high,
 * high to low, year new to old, old to new, mileage low to high, high to low, maker A to Z, Z to A.
 */
public class SortingResult extends Activity {

	/**
	 * A row's index is the value returned, so reordering this array changes which sort a caller
	 * applies.
	 */
	static final int[] SORTS = { R.drawable.sort_new, R.drawable.sort_old,
			R.drawable.sort_price_low_high, R.drawable.sort_price_high_low,
			R.drawable.sort_year_new, R.drawable.sort_year_old,
			R.drawable.sortmilg_low_high, R.drawable.sort_milg_hightolow,
			R.drawable.sort_a_z, R.drawable.sort_z_a };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sorting);
		ListView sortlist = (ListView) findViewById(R.id.sortlist);
		sortlist.setAdapter(new BaseAdapter() {
			public int getCount() {
				return SORTS.length;
			}

			public Object getItem(int position) {
				// The item and id are just the position, and the click listener uses the position
				// too.
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused and only its image is swapped.
				ImageView sort = convertView == null ? new ImageView(SortingResult.this) : (ImageView) convertView;
				sort.setImageResource(SORTS[position]);
				return sort;
			}
		});
		sortlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Tapping the third row returns 2, price low to high in the caller's order.
				setResult(RESULT_OK, new Intent().putExtra("result", position));
				finish();
			}
		});
	}
}
