/*
 * Callback that reports whether an image load succeeded, along with the resulting Bitmap.
 */
package cn.obrinex.kznk.callback;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onImage(boolean success, Bitmap bitmap);
}
