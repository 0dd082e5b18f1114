package com.library.starcor.ad.provider.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.xul.XulWorker;
import com.library.starcor.xul.graphics.XulBitmapDrawable;
import com.library.starcor.xul.graphics.XulDrawable;
import com.library.starcor.xul.http.XulHttpFakeTask;
import com.library.starcor.xul.http.XulHttpRequest;
import com.library.starcor.xul.http.XulHttpResponse;
import com.library.starcor.xul.http.XulHttpStack;

import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Process-wide loader that puts images into ImageViewDrawableItem targets and reports progress
 * through ImageLoadingListener callbacks.
 */
public class ImageLoader {
    public static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Volatile is required for the double-checked locking in getInstance, so no thread sees a
     * partly constructed loader.
     */
    private static volatile ImageLoader instance;
    private ResolvePathHelper res = new ResolvePathHelper();
    private Handler mainHandler ;

    /**
     * {@link ImageLoader} constructor
     *
     */
    protected ImageLoader() {
        // Bound to the main looper so completion and failure callbacks run on the UI thread,
        // whatever thread finishes the download.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns singleton class instance
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
    }

    /**
     * Loads the image at the given URI into the given item.
     *
     * @param uri       Image URI
     * @param imageView {@link ImageViewDrawableItem} which should display image
     */
    public void displayImage(String uri, ImageViewDrawableItem imageView) {
        displayImage(uri, imageView, null);
    }

    /**
     * Loads the image at the given URI into the given item. Listener events are posted to the main looper.
     *
     * @param uri          Image URI
     * @param drawableItem {@link ImageViewDrawableItem} which should display image
     * @param listener     {@linkplain ImageLoadingListener Listener} for image loading process
     */
    public void displayImage(String uri, ImageViewDrawableItem drawableItem, ImageLoadingListener listener) {
        // A null target is rejected before any listener call is made.
        if (drawableItem == null) {
            throw new IllegalArgumentException("Wrong arguments were passed to displayImage() method (ImageView reference " +
                    "must not be null)");
        }

        // Substituting an empty listener lets the rest of the method call it without null checks.
        if (listener == null) {
            listener = new DefaultLoadingListener();
        }

        // A null or empty URI clears the image and reports completion at once, on the calling
        // thread, with a null bitmap and no download.
        if (TextUtils.isEmpty(uri)) {
            drawableItem.setImageDrawable((Drawable) null);
            listener.onLoadingComplete(uri,drawableItem.getWrappedView(), (Bitmap) null);
        } else {
            STCAdLog.d(TAG, "displayImage registerDownloader.");
            final ImageViewDrawableItem dr = drawableItem;
            // The URL is set on the item before the item is handed to the worker through
            // getDrawableItem.
            dr.url = uri;
            final ImageLoadingListener finalListener = listener;
            // The started callback gets an empty string, not the URI, and runs on the calling
            // thread.
            listener.onLoadingStarted("",drawableItem.getWrappedView());
            XulWorker.registerDownloader(new XulWorker.IXulWorkItemSource() {
                @Override
                public XulWorker.DownloadItem getDownloadItem() {
                    return null;
                }

                @Override
                public void onDownload(XulWorker.DownloadItem item, InputStream data) {

                }

                @Override
                public XulWorker.DrawableItem getDrawableItem() {
                    // The source unregisters itself the first time it is asked, so it hands dr to
                    // the worker once.
                    XulWorker.unregisterDownloader(this);
                    return dr;
                }

                @Override
                public void onDrawableLoaded(XulWorker.DrawableItem item, final XulDrawable bmp) {

                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            // Only an XulBitmapDrawable yields a bitmap; a null result or any
                            // other drawable type is reported as IO_ERROR with the item's response
                            // code.
                            if (bmp != null && bmp instanceof XulBitmapDrawable) {
                                Bitmap mBmp = XulBitmapDrawable.detachBitmap((XulBitmapDrawable) bmp.makeClone());
                                // A null detached bitmap is also reported as a failure, so the
                                // target never gets a null bitmap set.
                                if (mBmp == null) {
                                    finalListener.onLoadingFailed(uri, dr.getWrappedView(), new FailReason(item.responseCode, FailReason.FailType.IO_ERROR, new Throwable("下载图片失败")));
                                } else {
                                    dr.setImageBitmap(mBmp);
                                    finalListener.onLoadingComplete(uri, dr.getWrappedView(), mBmp);
                                }
                            } else {
                                finalListener.onLoadingFailed(uri, dr.getWrappedView(), new FailReason(item.responseCode, FailReason.FailType.IO_ERROR, new Throwable("下载图片失败")));
                            }
                        }
                    });
                }

                @Override
                public String resolve(XulWorker.DownloadItem item, String path) {
                    return res.resolvePath(item, path);
                }

                @Override
                public InputStream getAssets(XulWorker.DownloadItem item, String path) {
                    return res.openAssets(path);
                }

                @Override
                public InputStream getAppData(XulWorker.DownloadItem item, String path) {
                    return res.getAppInputStream(path);
                }

                @Override
                public InputStream getSdcardData(XulWorker.DownloadItem item, String path) {
                    return res.getSdcardData(item,path);
                }

            });
        }
    }

    /**
     * The GIF variant fetches the bytes over HTTP directly instead of going through the worker;
     * null and empty URIs are handled as in displayImage.
     */
    public void displayGifImage(final String uri, final ImageViewDrawableItem imageView, ImageLoadingListener listener) {
        if (imageView == null) {
            throw new IllegalArgumentException("Wrong arguments were passed to displayImage() method (ImageView reference " +
                    "must not be null)");
        }

        if (listener == null) {
            listener = new DefaultLoadingListener();
        }
        if (TextUtils.isEmpty(uri)) {
            imageView.setImageDrawable((Drawable) null);
            listener.onLoadingComplete(uri, imageView.getWrappedView(), (Bitmap) null);
        } else {
            imageView.url = uri;
            listener.onLoadingStarted("", imageView.getWrappedView());
            final ImageViewDrawableItem dr = imageView;
            final ImageLoadingListener finalListener = listener;
            XulHttpFakeTask xulHttpFakeTask = new XulHttpFakeTask(imageView.url);
            xulHttpFakeTask.get(new XulHttpStack.XulHttpResponseHandler() {
                @Override
                public int onResult(XulHttpStack.XulHttpTask xulHttpTask, final XulHttpRequest xulHttpRequest, final XulHttpResponse response) {
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {

                            // Any code other than 200 or 0 is treated as a failed download; 0 is
                            // accepted like 200.
                            if (response.code != 200 && response.code != 0 ) {
                                finalListener.onLoadingFailed(uri, dr.getWrappedView(), new FailReason(response.code, FailReason.FailType.IO_ERROR, new Throwable("下载图片失败")));
                            } else {
                                try {
                                    byte[] file = new byte[response.data.available()];
                                    response.data.read(file);
                                    // Two GifDrawables are built from the same bytes. One is shown
                                    // in the view, and the other goes to the listener.
                                    GifDrawable gifDrawable = new GifDrawable(file);
                                    GifDrawable gifDrawableFrom = new GifDrawable(file);

                                    dr.setImageDrawable(gifDrawableFrom);
                                    finalListener.onLoadingComplete(uri, dr.getWrappedView(), gifDrawable);

                                } catch (IOException e) {

                                    e.printStackTrace();
                                    // A decoding failure is reported as DECODING_ERROR, still
                                    // carrying the HTTP response code.
                                    finalListener.onLoadingFailed(uri, dr.getWrappedView(), new FailReason(response.code, FailReason.FailType.DECODING_ERROR, new Throwable("解码图片失败")));

                                } finally {
                                    try {
                                        // The response stream is closed whether decoding succeeded
                                        // or failed.
                                        response.data.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    return 0;
                }
            });
        }
    }

    /**
     * Callbacks are always queued, never run inline, so they arrive after the calling method
     * returns, even on the main thread.
     */
    public void postToMainLooper(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Listener for image loading process.
     *
     */
    public interface ImageLoadingListener {
        /**
         * Is called when image loading task was started
         *
         * @param imageUri Image URI
         * @param view     View for image. Can be <b>null</b>.
         */
        void onLoadingStarted(String imageUri, View view);

        /**
         * Is called when an error was occurred during image loading
         *
         * @param imageUri Image URI
         * @param view     View for image. Can be <b>null</b>.
         * @param failReason {@link FailReason} which explain what went wrong
         */
        void onLoadingFailed(String imageUri, View view, FailReason failReason);

        /**
         * Is called when image is loaded successfully (and displayed in View if one was specified)
         *
         * @param imageUri Image URI
         * @param view     View for image. Can be <b>null</b>.
         * @param loadedImage Bitmap of loaded and decoded image
         */
        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

        /**
         * Is called when image is loaded successfully (and displayed in View if one was specified)
         *
         * @param imageUri Image URI
         * @param view     View for image. Can be <b>null</b>.
         * @param drawable Drawable
         */
        void onLoadingComplete(String imageUri, View view, Drawable drawable);

        /**
         * Is called when image loading task was cancelled
         *
         * @param imageUri Image URI
         * @param view     View for image. Can be <b>null</b>.
         */
        void onLoadingCancelled(String imageUri, View view);

    }

    /**
     * Empty implementation of {@link ImageLoadingListener}. Made for convenience.
     *
     */
    public class DefaultLoadingListener implements ImageLoadingListener {

        /**
         * Every callback ignores its arguments; this listener is used when a caller passes null.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Drawable drawable) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
