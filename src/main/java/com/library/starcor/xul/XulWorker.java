/*
 * Runs one daemon thread that polls every registered source for a drawable item and a download
 * item on each pass, and hands each item to fetch. fetch resolves the item's url, first through
 * the source and then through the handler. It reads local files at once through the source or the
 * handler, and sends every other path to the handler's cache or to XulHttpStack, whose callback
 * arrives on a pool thread. loadDrawable decodes the resulting stream to a bitmap and download
 * passes it on unread, both after setting responseCode. The handler is shared by all sources and
 * may be null, which leaves only the sources' own lookups and uncached HTTP.
 */
package com.library.starcor.xul;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.library.starcor.xul.graphics.XulDrawable;
import com.library.starcor.xul.http.XulHttpRequest;
import com.library.starcor.xul.http.XulHttpResponse;
import com.library.starcor.xul.http.XulHttpStack;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the items of the registered sources on a worker thread: each source is asked for a
 * drawable item and a download item until it has none. An item's url is an http(s) address, or
 * "file:///.app/", "file:///.assets/" or "file:///.sdcard/" followed by a path the source (or else
 * the handler) opens. Drawables are decoded to bitmaps and handed back with onDrawableLoaded,
 * downloads with onDownload; the item's responseCode tells how the fetch went.
 */
public class XulWorker {
	/**
	 * Negative codes that XulHttpClientFilter sets on a timeout, so a source can tell them apart
	 * from HTTP statuses and from -1, which marks any other failure.
	 */
	public static final int DOWNLOAD_RESPONSE_SOCKET_TIMEOUT = -2;
	public static final int DOWNLOAD_RESPONSE_CONNECT_TIMEOUT = -6;
	private static final String APP_DATA = "file:///.app/";
	private static final String ASSETS = "file:///.assets/";
	private static final String SDCARD = "file:///.sdcard/";

	/**
	 * Volatile so the worker thread and the HTTP callbacks see a handler set from another thread;
	 * each fetch reads it once into a local, so it cannot change partway through.
	 */
	private static volatile IXulWorkerHandler handler;
	/**
	 * Copy-on-write so the worker can iterate while sources register or unregister on other
	 * threads without a ConcurrentModificationException.
	 */
	private static final List<IXulWorkItemSource> sources = new CopyOnWriteArrayList<>();
	private static final Object lock = new Object();
	/**
	 * Set by registerDownloader under lock and cleared by the worker after each pass, so a
	 * registration made during a pass stops the following wait.
	 */
	private static boolean pending;
	/**
	 * Created by the first registration and kept afterwards.
	 */
	private static Thread thread;

	public static class DownloadItem {
		public String url;
		public int responseCode;
	}

	public static class DrawableItem extends DownloadItem {
	}

	public interface IXulWorkerHandler {
		InputStream getAssets(String path);

		InputStream getAppData(String path);

		InputStream getSdcardData(String path);

		String resolvePath(DownloadItem item, String path);

		InputStream loadCachedData(String cacheKey);

		boolean storeCachedData(String cacheKey, InputStream data);

		String calCacheKey(String path);

		boolean preloadImage(DrawableItem item, Rect outPadding);

		Bitmap preprocessImage(DrawableItem item, Bitmap bitmap);
	}

	public interface IXulWorkItemSource {
		DownloadItem getDownloadItem();

		void onDownload(DownloadItem item, InputStream data);

		DrawableItem getDrawableItem();

		void onDrawableLoaded(DrawableItem item, XulDrawable drawable);

		String resolve(DownloadItem item, String path);

		InputStream getAssets(DownloadItem item, String path);

		InputStream getAppData(DownloadItem item, String path);

		InputStream getSdcardData(DownloadItem item, String path);
	}

	private interface Fetched {
		void done(int code, InputStream data);
	}

	public static void setHandler(IXulWorkerHandler workerHandler) {
		handler = workerHandler;
	}

	/**
	 * Adds the source and wakes the worker so the new source is polled without waiting out the
	 * one-second sleep; the first call also starts the thread, as a daemon so it does not keep the
	 * process alive.
	 */
	public static void registerDownloader(IXulWorkItemSource source) {
		sources.add(source);
		synchronized (lock) {
			pending = true;
			lock.notifyAll();
			if (thread == null) {
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						work();
					}
				}, "XulWorker");
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/**
	 * The worker sees the removal on its next pass; an item already being fetched still gets its
	 * callback.
	 */
	public static void unregisterDownloader(IXulWorkItemSource source) {
		sources.remove(source);
	}

	/**
	 * Each pass asks every source for at most one drawable and one download. A pass that found
	 * work loops again at once; otherwise the thread sleeps up to one second unless a registration
	 * is pending. Interrupting the thread ends the loop.
	 */
	private static void work() {
		while (true) {
			boolean busy = false;
			for (IXulWorkItemSource source : sources) {
				DrawableItem drawableItem = source.getDrawableItem();
				if (drawableItem != null) {
					busy = true;
					loadDrawable(source, drawableItem);
				}
				DownloadItem downloadItem = source.getDownloadItem();
				if (downloadItem != null) {
					busy = true;
					download(source, downloadItem);
				}
			}
			synchronized (lock) {
				try {
					// Skipping the wait while busy drains a source with many queued items one pass
					// after another.
					if (!busy && !pending) {
						lock.wait(1000);
					}
				} catch (InterruptedException e) {
					return;
				}
				pending = false;
			}
		}
	}

	/**
	 * Sets responseCode before decoding, then always calls onDrawableLoaded, with a null drawable
	 * when the fetch gave no stream or the bytes did not decode.
	 */
	private static void loadDrawable(final IXulWorkItemSource source, final DrawableItem item) {
		fetch(source, item, new Fetched() {
			@Override
			public void done(int code, InputStream data) {
				item.responseCode = code;
				XulDrawable drawable = null;
				Bitmap bmp = null;
				if (data != null) {
					try {
						bmp = BitmapFactory.decodeStream(data);
					} finally {
						// Closed in finally so the stream is released even if decoding throws.
						try {
							data.close();
						} catch (IOException ignored) {
						}
					}
				}
				if (bmp != null) {
					IXulWorkerHandler h = handler;
					// The handler may return a replacement bitmap; a null from it, or no handler
					// at all, keeps the decoded one.
					Bitmap processed = h == null ? null : h.preprocessImage(item, bmp);
					drawable = XulDrawable.fromBitmap(processed != null ? processed : bmp, item.url, item.url);
				}
				source.onDrawableLoaded(item, drawable);
			}
		});
	}

	/**
	 * The stream is handed over unread and unclosed; onDownload gets null with a non-200 code when
	 * nothing was found.
	 */
	private static void download(final IXulWorkItemSource source, final DownloadItem item) {
		fetch(source, item, new Fetched() {
			@Override
			public void done(int code, InputStream data) {
				item.responseCode = code;
				source.onDownload(item, data);
			}
		});
	}

	private static void fetch(IXulWorkItemSource source, DownloadItem item, final Fetched fetched) {
		final IXulWorkerHandler h = handler;
		String path = item.url == null ? "" : item.url;
		String resolved = source.resolve(item, path);
		if (resolved == null && h != null) {
			resolved = h.resolvePath(item, path);
		}
		if (resolved != null) {
			path = resolved;
		}
		InputStream local = null;
		if (path.startsWith(APP_DATA)) {
			path = path.substring(APP_DATA.length());
			local = source.getAppData(item, path);
			local = local == null && h != null ? h.getAppData(path) : local;
		} else if (path.startsWith(ASSETS)) {
			path = path.substring(ASSETS.length());
			local = source.getAssets(item, path);
			local = local == null && h != null ? h.getAssets(path) : local;
		} else if (path.startsWith(SDCARD)) {
			path = path.substring(SDCARD.length());
			local = source.getSdcardData(item, path);
			local = local == null && h != null ? h.getSdcardData(path) : local;
		} else {
			// Caching needs a handler that returns a non-null key; a cache hit completes
			// synchronously with 200 on the worker thread.
			final String key = h == null ? null : h.calCacheKey(path);
			InputStream cached = key == null ? null : h.loadCachedData(key);
			if (cached != null) {
				fetched.done(200, cached);
				return;
			}
			// The request runs on a XulHttpStack pool thread, so fetched.done for HTTP items runs
			// there, after fetch has already returned.
			XulHttpStack.newTask(path).get(new XulHttpStack.XulHttpResponseHandler() {
				@Override
				public int onResult(XulHttpStack.XulHttpTask task, XulHttpRequest request, XulHttpResponse response) {
					// Only a 200 response passes its body on; any other code, including the
					// negative timeout codes, passes null.
					InputStream data = response.code == 200 ? response.data : null;
					// Storing reads the stream; a ByteArrayInputStream, which XulHttpClientFilter
					// returns, goes back to its start on reset, so the source still gets every
					// byte.
					if (data != null && key != null && h.storeCachedData(key, data)) {
						try {
							data.reset();
						} catch (IOException ignored) {
						}
					}
					fetched.done(response.code, data);
					return 0;
				}
			});
			return;
		}
		// A local lookup gives 200 with the stream when one was found, else 404 with null.
		fetched.done(local != null ? 200 : 404, local);
	}
}
