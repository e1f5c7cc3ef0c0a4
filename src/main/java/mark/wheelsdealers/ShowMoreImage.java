/*
 * Shows the image URLs held in Common.Imageurls as a grid of square thumbnails loaded through
 * AQuery, and opens a full-size view when one is tapped. The URL built for each cell is stored as
 * that view's tag, which the click handler reads. On creation a label chosen by the isresult extra
 * is pushed onto Common.StackActivity, and going back clears the image caches.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

public class ShowMoreImage extends Activity {
	AQuery aqq;

	int count;
	Intent i;
	boolean memCache = true;
	boolean fileCache = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showmoreimage);

		i = getIntent();
		
		// Captured once, so getCount keeps this size even if Common.Imageurls changes while the
		// grid is shown.
		count = Common.Imageurls.size();
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent in = new Intent(getApplicationContext(),
						FullImageActivity.class);
				// The URL comes from the tag set in getView, since getItem returns no data.
				in.putExtra("URL", (String) v.getTag());
				startActivity(in);
			}
		});
		// Any isresult value other than yes pushes the company label; only yes pushes the stock
		// label.
		if (!i.getStringExtra("isresult").equals("yes")) {
			Common.StackActivity.add("COMPANY IMAGES");
		}
		else
		{
			Common.StackActivity.add("STOCK IMAGES");
		}

		aqq = new AQuery(this);
	}
	private void _finish() {
		// Clears the bitmap memory cache before and after asking AQuery to clean its file cache
		// asynchronously.
		BitmapAjaxCallback.clearCache();
		AQUtility.cleanCacheAsync(this, 0, 0);

		BitmapAjaxCallback.clearCache();
		finish();
	}

	public void onBackPressed() {
		super.onBackPressed();
		_finish();
	}
	
	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells get a fixed square size in pixels converted from dp, e.g. 155dp at density
			// 2.0 is 310 pixels, or 400dp on tablets; recycled cells keep theirs.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(getApplicationContext());
				Resources r = Resources.getSystem();
				float px;
				if (Common.isTablet) {
					px = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 400,
							r.getDisplayMetrics());
				} else {
					px = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 155,
							r.getDisplayMetrics());
				}
				imageView
						.setLayoutParams(new AbsListView.LayoutParams((int) px, (int) px));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(5, 5, 5, 5);
			} else {
				imageView = (ImageView) convertView;
			}

			// Rebinds the shared AQuery to this cell so a recycled view does not keep a load
			// started for its previous position.
			AQuery aq = aqq.recycle(convertView);
			Bitmap placeholder = aq.getCachedImage(R.drawable.no_image);
			
			String ImagePath = Common.Imageurls.get(position);
			
			String URL;
			// Full URLs are used as they are; other paths get the site prefix and a one-based
			// index, e.g. position 0 with path cars/x becomes the prefix plus cars/x1.jpg.
			if(ImagePath.contains("http"))
			{
				URL = ImagePath;
			}
			else
			{
				URL = "http://carmarket.example/"+ImagePath
						+ (position + 1)
						+ ".jpg";
			}

			imageView.setTag(URL);
			// While the grid is flung and the image is not yet cached, only the placeholder is
			// shown; the real image loads once scrolling settles.
			if (aq.shouldDelay(convertView, parent, URL, 0)) {
				aq.id(imageView).image(placeholder, 0.75F);
			} else {
				// Loads with memory and file caching on and the no_image placeholder, using an
				// aspect ratio of 0.75 for the image height.
				aq.id(imageView).image(URL,
						memCache, fileCache, 0, 0, placeholder, 0,
						0.75F);

			}
			return imageView;

		}
	}
}
