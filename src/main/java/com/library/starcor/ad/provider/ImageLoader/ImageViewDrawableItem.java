/*
 * Adapts one ImageView as the worker's drawable target. Both setters pass the image straight to
 * the view, and getWrappedView returns that same view.
 */
package com.library.starcor.ad.provider.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.library.starcor.xul.XulWorker;

/**
 * An ImageView as the worker's drawable target.
 */
public class ImageViewDrawableItem extends XulWorker.DrawableItem {
    private final ImageView imageView;

    public ImageViewDrawableItem(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public View getWrappedView() {
        return imageView;
    }
}
