/*
 * Fills the whole screen with one centred, aspect-kept image, loaded through AQuery from the URL
 * passed in the intent.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * Shows one photo full size: the image at the "URL" extra.
 */
public class FullImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);
		// The two true flags cache the image in memory and on file, 0 asks for no downsampled
		// width, and no_image is shown if loading fails.
		new AQuery(this).id(image).image(getIntent().getStringExtra("URL"), true, true, 0, R.drawable.no_image);
	}
}
