/*
 * Reports the progress of one download. On each content change, onChange queries DownloadManager
 * for the download's ID and computes downloaded bytes times 100 divided by total bytes. It then
 * posts that percentage to the handler as the "what" of a delayed empty message. Once the status
 * reads successful, active becomes false and later changes are ignored.
 */
package com.example.downloadlibrary.progress;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

public class DownloadProgressObserver extends ContentObserver {

    private DownloadManager.Query query;
    private Cursor cursor;
    private DownloadManager downloadManager;
    private Context context;
    /**
     * Starts true and is only ever set to false, so querying stops for good after success.
     */
    private boolean active = true;
    private int progress;
    private Handler handler;

    /**
     * Creates a content observer that reports the progress of one download.
     *
     * @param handler The handler to run {@link #onChange} on; it also receives the
     *                progress percentage as the "what" of an empty message.
     */
    public DownloadProgressObserver(Handler handler, Context context, long downloadID) {
        super(handler);
        this.handler = handler;
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        query = new DownloadManager.Query().setFilterById(downloadID);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (active) {
            cursor = downloadManager.query(query);
            // No row means the query found nothing for this ID, so nothing is reported.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            int bytes_downloaded = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Skips reporting while the total size is zero or unknown, which avoids dividing by
            // zero.
            if (bytes_total > 0) {
                // Multiplying by 100L does the math in long, so 1500 of 3000 bytes gives 150000 /
                // 3000 = 50 without int overflow.
                progress = (int) (bytes_downloaded * 100L / bytes_total);
                handler.sendEmptyMessageDelayed(progress, 100);
            }
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                active = false;
            }
            cursor.close();
        }

    }

    public boolean getActive() {
        return active;
    }
}
