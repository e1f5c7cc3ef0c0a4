/*
 * Decodes a photo at a power-of-two sample size, scales it down to a longest side of MAX_SIDE and
 * writes it back as JPEG.
 */
package mark.wheelsdealers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo before it is stored for upload.
 */
public class ImageUtils {

	private static final int MAX_SIDE = 1024;
	private static final int JPEG_QUALITY = 80;

	/**
	 * Reads the photo at srcPath, scales it so its longer side is at most MAX_SIDE pixels and writes
	 * it as JPEG to destPath (which may be the same file). Returns destPath, or srcPath when the
	 * photo could not be read or written.
	 */
	public static String getCompressedImagePath(String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image's dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return srcPath;
		}
		int sample = 1;
		// The sample doubles while the halved longest side would still be at least MAX_SIDE: a
		// 4000x3000 photo stops at 2 (4000/4 = 1000 < 1024) and decodes to about 2000x1500.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return srcPath;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (Math.max(width, height) > MAX_SIDE) {
			// The exact scale finishes the job: 1024/2000 = 0.512 turns 2000x1500 into 1024x768.
			float scale = (float) MAX_SIDE / Math.max(width, height);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale),
					Math.round(height * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		FileOutputStream out = null;
		try {
			// The pixels are already in memory, so opening destPath even when it equals srcPath
			// does not affect the bitmap being written.
			out = new FileOutputStream(destPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			return srcPath;
		} finally {
			// Runs on every path after decoding, so the bitmap is recycled whether the write
			// succeeded or failed.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return destPath;
	}
}
