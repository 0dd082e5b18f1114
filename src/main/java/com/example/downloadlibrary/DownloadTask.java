/*
 * Downloads one file on a background thread and reports progress to registered Handlers on the
 * main thread. fetch picks a single stream or parallel ranged workers, and the workers share the
 * received counter and the .bin file, each writing its own byte range through its own
 * RandomAccessFile. setFileName, and setFilePath or setThreads if used, must come before setUrl,
 * because the thread starts at once and reads them. The static latest is replaced by every
 * constructor, so install() acts on the task built most recently.
 */
package com.example.downloadlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One file of the download library, saved as filePath + fileName (by default in the external
 * files directory). Given a URL it is fetched through okhttp3 into fileName + ".bin", in
 * setThreads ranged parts when the server takes ranges, then renamed; its listeners' handlers get
 * the percent done as Message.what, 100 once the file is in place. install() hands the file of
 * the latest task, an APK, to the system installer.
 */
public class DownloadTask {
    /**
     * One client is shared by all tasks and all range workers.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * install() needs this to be set, so at least one task must have been constructed, and its
     * fileName must be set.
     */
    private static DownloadTask latest;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets addListener run from any thread while the main thread iterates it.
     */
    private final List<Handler> listeners = new CopyOnWriteArrayList<>();
    /**
     * All range workers add to this one total, which is how their parts combine into one percent.
     */
    private final AtomicLong received = new AtomicLong();
    private String fileName;
    private String filePath;
    private int threads = 1;
    /**
     * Starting at -1 makes the first report, even 0, differ from it and so get posted.
     */
    private int percent = -1;

    public DownloadTask(Context context) {
        this.context = context;
        this.filePath = context.getExternalFilesDir("") + File.separator;
        latest = this;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public DownloadTask setThreads(int threads) {
        // Zero or negative counts become 1, meaning a single stream.
        this.threads = Math.max(1, threads);
        return this;
    }

    /** Starts fetching the URL in the background. */
    public void setUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // execute() blocks, which is why fetch runs on this thread and not the caller's.
                fetch(url);
            }
        }, "download " + fileName).start();
    }

    public void addListener(Handler handler) {
        listeners.add(handler);
    }

    /**
     * Opens the installer for the latest task's file: from Android 7 through the app's
     * FileProvider, as a file:// URI may not leave the app there.
     */
    public static void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(latest.filePath, latest.fileName);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(latest.context, latest.context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        latest.context.startActivity(intent);
    }

    private void fetch(String url) {
        File part = new File(filePath, fileName + ".bin");
        try {
            part.getParentFile().mkdirs();
            // RandomAccessFile "rw" does not truncate, so without this delete, bytes from an
            // older, longer .bin would remain past the new end.
            part.delete();
            Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
            // contentLength is -1 when the server does not send it; then the download uses one
            // stream and listeners only ever get 100.
            long total = response.body().contentLength();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            // Parallel parts need a known length and a server that declares byte ranges; the first
            // response is closed unread and each worker asks again for its own range.
            if (threads > 1 && total > 0 && "bytes".equals(response.header("Accept-Ranges"))) {
                response.close();
                fetchParts(url, part, total);
            } else {
                copy(response, part, 0, total);
            }
            // The final name appears only after every byte has been written, so a file under
            // fileName is complete.
            if (!part.renameTo(new File(filePath, fileName))) {
                throw new IOException("can't rename " + part);
            }
            progress(100);
        } catch (IOException e) {
            // A failure is only logged: listeners get no 100, and the partial .bin stays on disk.
            Log.e("DownloadTask", url, e);
        }
    }

    private void fetchParts(final String url, final File part, final long total) throws IOException {
        final IOException[] failure = new IOException[1];
        Thread[] workers = new Thread[threads];
        // This is a ceiling division. Example: total 1000 with 3 threads gives size 334 and ranges
        // 0-333, 334-667 and 668-999, where the last end is cut to total - 1.
        long size = (total + threads - 1) / threads;
        for (int i = 0; i < threads; i++) {
            final long from = i * size;
            final long to = Math.min(total, from + size) - 1;
            workers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Request request = new Request.Builder().url(url).header("Range", "bytes=" + from + "-" + to).build();
                        Response response = CLIENT.newCall(request).execute();
                        // Only 206 Partial Content means the server honoured the range; a 200
                        // would carry the whole file, written at this part's offset.
                        if (response.code() != 206) {
                            response.close();
                            throw new IOException("HTTP " + response.code() + " for a range");
                        }
                        copy(response, part, from, total);
                    } catch (IOException e) {
                        // Each failing worker overwrites this slot, so only one of several errors
                        // is rethrown.
                        failure[0] = e;
                    }
                }
            });
            workers[i].start();
        }
        try {
            // Every worker must finish before the failure check, or an error that comes late would
            // be missed and the rename would run on an incomplete file.
            for (Thread worker : workers) {
                worker.join();
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private void copy(Response response, File part, long offset, long total) throws IOException {
        // The response, the stream and the file are all closed on success and on error alike.
        try (Response r = response; InputStream in = r.body().byteStream(); RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            // Each part writes at its own start offset, so parts can arrive in any order.
            out.seek(offset);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                if (total > 0) {
                    // 100 is kept for the renamed file
                    progress((int) Math.min(99, received.addAndGet(n) * 100 / total));
                }
            }
        }
    }

    /**
     * This is synchronized because range workers call it concurrently; a percent equal to the last
     * one is not posted again.
     */
    private synchronized void progress(final int p) {
        if (p != percent) {
            percent = p;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Handler handler : listeners) {
                        // Each listener receives the percent as the what field of an empty
                        // Message.
                        handler.sendEmptyMessage(p);
                    }
                }
            });
        }
    }
}
