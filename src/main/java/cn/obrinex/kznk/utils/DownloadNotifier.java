/*
 * Fans download events out through one shared instance. Progress goes to every registered
 * StringPairIntListener, and completion goes to a single StringPairListener. M3u8Downloader calls
 * both, passing a tag of 0 when a task starts, -1 on failure, and otherwise the segment count
 * reached.
 */
package cn.obrinex.kznk.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.obrinex.kznk.callback.StringPairIntListener;
import cn.obrinex.kznk.callback.StringPairListener;

/**
 * 下载通知观察者
 */

public class DownloadNotifier {
    public static DownloadNotifier instance;

    public static DownloadNotifier getInstance() {
        if (instance == null) {
            instance = new DownloadNotifier();
        }
        return instance;
    }
    /**
     * Copy-on-write means each notifyProgress loop walks a snapshot, so an observer may add or
     * remove observers from inside onValue.
     */
    private List<StringPairIntListener> observers = new CopyOnWriteArrayList<>();

    public void addObserver(StringPairIntListener listener) {
        observers.add(listener);
    }

    public void removeObserver(StringPairIntListener listener) {
        if (observers.contains(listener)) {
            observers.remove(listener);
        }
    }

    public void notifyProgress(String videoId, String videoIndex, int tag) {
        for (StringPairIntListener r : observers) {
            r.onValue(videoId, videoIndex, tag);
        }
    }

    private StringPairListener listener;

    public void setListener(StringPairListener listener) {
        this.listener = listener;
    }

    /**
     * Any exception from the listener is swallowed, including the one raised when no listener was
     * set, so download bookkeeping goes on regardless.
     */
    public void reportStatus(String videoId, String videoIndex) {
        try {
            listener.onValue(videoId, videoIndex);
        } catch (Exception ignored) {

        }
    }
}
