/*
 * Creates download tasks for one context and keeps the last one made. newTask builds a
 * DownloadTask, which also becomes the task install() uses, and sets its file name. The caller
 * then adds listeners (directly or through addListener) and calls setUrl on the returned task to
 * start it.
 */
package com.example.downloadlibrary.progress;

import android.content.Context;
import android.os.Handler;

import com.example.downloadlibrary.DownloadTask;

/** Makes the download library's tasks and hands their progress to handlers. */
public class Downloader {
    private final Context context;
    private DownloadTask task;

    public Downloader(Context context) {
        this.context = context;
    }

    /** A task saving fileName in the external files directory; it starts once given its URL. */
    public DownloadTask newTask(String fileName) {
        // Each call replaces the stored task, so getTask returns only the newest.
        task = new DownloadTask(context);
        task.setFileName(fileName);
        return task;
    }

    /** The task made last. */
    public DownloadTask getTask() {
        return task;
    }

    public void addListener(DownloadTask task, Handler handler) {
        // Delegates to the task, so the handler receives that task's percentages.
        task.addListener(handler);
    }
}
