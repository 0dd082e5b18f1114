/*
 * Base class for the drawables the worker hands to sources; subclasses draw into a destination
 * rectangle, report their size and clone themselves. fromBitmap wraps a decoded bitmap in a
 * XulBitmapDrawable, and _url records where the content came from.
 */
package com.library.starcor.xul.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Something the worker loaded that can draw itself, with the URL it came from.
 */
public abstract class XulDrawable {
	protected String _url;

	public abstract boolean draw(Canvas canvas, Rect src, Rect dst, Paint paint);

	public abstract boolean draw(Canvas canvas, Rect src, RectF dst, Paint paint);

	public abstract int getHeight();

	public abstract int getWidth();

	public abstract XulDrawable makeClone();

	/**
	 * A XulBitmapDrawable over the bitmap; null for a null bitmap.
	 */
	public static XulDrawable fromBitmap(Bitmap bmp, String url, String key) {
		if (bmp == null) {
			return null;
		}
		XulBitmapDrawable drawable = new XulBitmapDrawable();
		// The bitmap is stored as given, not copied.
		drawable._bmp = bmp;
		drawable._url = url;
		return drawable;
	}
}
