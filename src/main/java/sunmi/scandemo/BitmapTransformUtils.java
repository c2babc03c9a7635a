/*
 * Reads every ARGB pixel of the bitmap in row order and folds it to one luminance byte, so the
 * Image gets width times height bytes; a null bitmap gives null.
 */
package sunmi.scandemo;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sunmi.scan.Image;

/**
 * Turns a picked picture into an Image the scanner reads: one grey byte a pixel.
 */
public class BitmapTransformUtils {

	public static Image getImageByBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] grey = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// The weights sum to 1000, so the result stays 0 to 255: white gives 255, black 0, and
			// the cast stores values above 127 as negative bytes.
			grey[i] = (byte) ((299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000);
		}
		return new Image(width, height, grey);
	}
}
