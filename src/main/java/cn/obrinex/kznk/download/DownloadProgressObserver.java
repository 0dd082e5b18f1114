/*
 * Tracks one DownloadManager download by re-querying its row each time the observed content
 * changes, turning bytes downloaded versus total size into a 0–100 percentage. Each percentage is
 * posted to the supplied Handler as the what code of an empty message. If reading the row throws,
 * -10000 is posted instead. The observer must be registered with the context's content resolver to
 * be called, and it unregisters itself only on failure. After success is seen, the downloading
 * flag makes later notifications do nothing, and isDownloading reports it.
 */
package cn.obrinex.kznk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

public class DownloadProgressObserver extends ContentObserver {
	private Handler handler;
	private Context context;
	private long downloadId;
	private Cursor cursor;
	private int progress;
	private DownloadManager downloadManager;
	private DownloadManager.Query query;
	private boolean downloading = true;

	public DownloadProgressObserver(Handler handler, Context context,
			long downloadId) {
		super(handler);
		this.handler = handler;
		this.context = context;
		this.downloadId = downloadId;
		this.downloadManager = (DownloadManager) this.context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// The query is filtered to this download's id, built once, and reused on every change.
		this.query = new DownloadManager.Query().setFilterById(downloadId);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Once the success status has been seen, later change notifications are ignored and no
		// further queries run.
		if (downloading) {
			cursor = downloadManager.query(query);
			cursor.moveToFirst();

			try {
				int soFarBytes = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				int files = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

				if (files > 0) {
					// Float division keeps the fraction from truncating to zero: 512 of 2048 bytes
					// gives 0.25 * 100 = 25. This step is skipped while the total size is zero or
					// unknown, so no message is sent then.
					progress = (int) ((soFarBytes * 1.0f / files) * 100);
					// The percentage is sent as the message's what code with a 100 ms delay, so
					// the Handler must read msg.what as the progress value.
					handler.sendEmptyMessageDelayed(progress, 100);
				}

				if (cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
					// 当下载完成时
					downloading = false;
				}
			} catch (Exception e) {
				// Any exception while reading the row detaches this observer so no more
				// notifications arrive, then signals the Handler with the -10000 code.
				context.getContentResolver().unregisterContentObserver(this);
				handler.sendEmptyMessage(-10000);
			}

			// Reached on both the success and the exception path, because the catch does not
			// return.
			cursor.close();
		}
	}

	public boolean isDownloading() {
		return downloading;
	}
}
