/*
 * Adapts one Bitmap to the drawable interface. Both draw variants paint the held bitmap from src
 * into dst, and return false once no bitmap is held; the sizes then read 0.
 */
package com.library.starcor.xul.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class XulBitmapDrawable extends XulDrawable {
	Bitmap _bmp;

	@Override
	public boolean draw(Canvas canvas, Rect src, Rect dst, Paint paint) {
		if (_bmp == null) {
			return false;
		}
		canvas.drawBitmap(_bmp, src, dst, paint);
		return true;
	}

	@Override
	public boolean draw(Canvas canvas, Rect src, RectF dst, Paint paint) {
		if (_bmp == null) {
			return false;
		}
		canvas.drawBitmap(_bmp, src, dst, paint);
		return true;
	}

	@Override
	public int getHeight() {
		return _bmp == null ? 0 : _bmp.getHeight();
	}

	@Override
	public int getWidth() {
		return _bmp == null ? 0 : _bmp.getWidth();
	}

	@Override
	public XulDrawable makeClone() {
		return XulDrawable.fromBitmap(BitmapTools.createBitmap(_bmp), _url, _url);
	}

	public static Bitmap detachBitmap(XulBitmapDrawable bd) {
		Bitmap bmp = bd._bmp;
		// Hands ownership to the caller and clears the field, so later draws on this drawable
		// return false and its size reads 0x0.
		bd._bmp = null;
		return bmp;
	}
}
