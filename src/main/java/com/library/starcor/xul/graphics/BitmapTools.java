/*
 * Makes mutable copies of bitmaps.
 */
package com.library.starcor.xul.graphics;

import android.graphics.Bitmap;

public class BitmapTools {

	/**
	 * A mutable copy of the bitmap; null for null.
	 */
	public static Bitmap createBitmap(Bitmap src) {
		if (src == null) {
			return null;
		}
		// getConfig can return null, and ARGB_8888 is used in that case.
		Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
		return src.copy(config, true);
	}
}
