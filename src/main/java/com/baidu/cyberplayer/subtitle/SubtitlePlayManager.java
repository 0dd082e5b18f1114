/*
 * Public entry point that loads a local subtitle file, or downloads one and then loads it, into a
 * lazily created SubtitleController wired to a SubtitleView. The controller reports cues through a
 * listener that sets them on the view, and the shared SubtitleStyle is registered with the view
 * when the controller is made. The path, delay and initial offset are kept in fields, so seekTo
 * after release can rebuild the controller and apply them again. release sends a statistics
 * record, clears the view and drops the controller.
 */
package com.baidu.cyberplayer.subtitle;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.internal.LogUtils;
import com.baidu.cyberplayer.internal.NetworkUtils;
import com.baidu.cyberplayer.internal.StatisticUtils;
import com.baidu.cyberplayer.internal.Subtitle;
import com.baidu.cyberplayer.internal.SubtitleCue;
import com.baidu.cyberplayer.internal.SubtitleDownloader;
import com.baidu.cyberplayer.subtitle.api.DownloadResult;
import com.baidu.cyberplayer.subtitle.api.SubtitleDownloadCallback;
import com.baidu.cyberplayer.subtitle.api.SubtitleError;
import com.baidu.cyberplayer.subtitle.api.SubtitleErrorListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubtitlePlayManager {
    private Context context;
    private SubtitleController controller;
    private BVideoView videoView;
    private SubtitleView subtitleView;
    private SubtitleErrorListener errorCallback;
    private SubtitleStyle style;
    private volatile boolean visible;
    /**
     * Set only by fetchOnline, and reported on release when the source is ONLINE.
     */
    private String onlineUrl;
    /**
     * The last file loaded. It is kept after release so seekTo can reload it.
     */
    private String subtitlePath;
    /**
     * The last value passed to setDelay. It is applied again on reload and reported on release.
     */
    private int delayOffset;
    private SubtitleSource source;
    /**
     * The offset given with a download. loadSubtitle zeroes it, so callers set it after loading.
     */
    private int initialDelay;

    private enum SubtitleSource {
        ONLINE, LOCAL
    }

    public SubtitlePlayManager(Context context, BVideoView videoView, SubtitleView subtitleView, SubtitleErrorListener errorCallback) {
        this.context = context;
        this.videoView = videoView;
        this.subtitleView = subtitleView;
        this.errorCallback = errorCallback;
    }

    /**
     * Creates the controller at most once. If create returns null, controller stays null and the
     * caller reports the failure.
     */
    private void initSubtitle() {
        if (this.controller != null) {
            LogUtils.w("SubtitlePlayManager", "subtitle has already inited");
            return;
        }
        this.controller = SubtitleController.create(this.context, this.videoView, this.subtitleView, this.errorCallback);
        if (this.controller != null) {
            // Forces the view visible whenever a new controller is made.
            setVisible(true);
            connectViews();
        }
    }

    private void connectViews() {
        // The listener is called from the controller's worker thread as well as from the caller's
        // thread. setCurrentCue uses postInvalidate, which may be called off the UI thread.
        this.controller.setListener(new Subtitle.CueListener() {
            @Override
            public void onCueChanged(SubtitleCue cue) {
                SubtitlePlayManager.this.subtitleView.setCurrentCue(cue);
            }
        });
        // getStyle creates the style on first use, so the view listens to the same instance that
        // callers later change.
        this.subtitleView.registerStyle(getStyle());
    }

    public void loadLocalSubtitle(String subtitlePath) {
        if (TextUtils.isEmpty(subtitlePath)) {
            SubtitleError.report(this.context, "", this.errorCallback, 3002, "subtitlePath must not empty.");
        } else if (hasSubtitleExtension(subtitlePath)) {
            loadSubtitle(subtitlePath, SubtitleSource.LOCAL);
        } else {
            SubtitleError.report(this.context, subtitlePath, this.errorCallback, 3002, "subtitlePath must be end with subtitle type");
        }
    }

    private boolean hasSubtitleExtension(String subtitlePath) {
        subtitlePath = subtitlePath.toLowerCase();
        if (subtitlePath.endsWith(".srt") || subtitlePath.endsWith(".ass") || subtitlePath.endsWith(".ssa")) {
            return true;
        }
        return false;
    }

    private void loadSubtitle(String filePath, SubtitleSource source) {
        this.subtitlePath = filePath;
        this.source = source;
        // Zeroed on each load; fetchOnline and seekTo set it again after this returns.
        this.initialDelay = 0;
        initSubtitle();
        if (this.controller == null) {
            LogUtils.w("SubtitlePlayManager", "init subtitle failed");
            // Error 3001 covers a null controller, which create returns after making its own 3002
            // report.
            SubtitleError.report(this.context, this.subtitlePath, this.errorCallback, 3001, "subtitle init failed");
            return;
        }
        this.controller.start(filePath);
    }

    public void downloadToDir(String url, String subDir, String fileName, int delay, SubtitleDownloadCallback callback) {
        // The network check comes first, so an offline call reports 3006 even when the parameters
        // are also bad.
        if (NetworkUtils.isNetworkConnected(this.context)) {
            if (TextUtils.isEmpty(subDir) || TextUtils.isEmpty(fileName)) {
                SubtitleError.report(this.context, "", this.errorCallback, 3002, "params must not be empty!");
                if (callback != null) {
                    callback.onResult(false, "params must not be empty!");
                }
                return;
            }
            String filePath = buildFilePath(subDir, fileName);
            // buildFilePath has already reported the reason (3013 or 3002), so only the callback
            // is told here.
            if (filePath == null) {
                if (callback != null) {
                    callback.onResult(false, "dir or fileName illegal!");
                    return;
                }
                return;
            }
            fetchOnline(url, filePath, delay, callback);
            return;
        }
        SubtitleError.report(this.context, url, this.errorCallback, 3006, "network not connected!");
        if (callback != null) {
            callback.onResult(false, "network not connected!");
        }
    }

    private void fetchOnline(final String url, String destFile, final int delay, final SubtitleDownloadCallback callback) {
        this.onlineUrl = url;
        new SubtitleDownloader(new SubtitleDownloader.Listener() {
            @Override
            public void onComplete(DownloadResult<String> dResp) {
                if (dResp.error != null) {
                    SubtitleError.report(SubtitlePlayManager.this.context, url, SubtitlePlayManager.this.errorCallback, dResp.error.code, dResp.error.message);
                    if (callback != null) {
                        callback.onResult(false, dResp.error.message);
                        return;
                    }
                    return;
                }
                // dResp.data is loaded as the subtitle file and is also handed to the callback on
                // success.
                SubtitlePlayManager.this.subtitlePath = dResp.data;
                SubtitlePlayManager.this.loadSubtitle(SubtitlePlayManager.this.subtitlePath, SubtitleSource.ONLINE);
                if (SubtitlePlayManager.this.controller == null) {
                    if (callback != null) {
                        callback.onResult(false, "subtitle init failed");
                    }
                    return;
                }
                // Must follow loadSubtitle, which resets initialDelay. The 1006 message is queued
                // after the parse request, so the parse's reset cannot wipe the offset.
                if (delay != 0) {
                    SubtitlePlayManager.this.initialDelay = delay;
                    SubtitlePlayManager.this.controller.setOffset(delay);
                }
                if (callback != null) {
                    callback.onResult(true, dResp.data);
                }
            }
        }).download(url, destFile);
    }

    public void downloadToFile(String url, String fullPath, int delay, SubtitleDownloadCallback callback) {
        if (NetworkUtils.isNetworkConnected(this.context)) {
            if (TextUtils.isEmpty(fullPath)) {
                SubtitleError.report(this.context, "", this.errorCallback, 3002, "fullPath must not be empty!");
                if (callback != null) {
                    callback.onResult(false, "fullPath must not be empty!");
                }
                return;
            }
            // A bare name such as "a.srt" has no parent and is rejected.
            String dirPath = new File(fullPath).getParent();
            if (dirPath == null || !ensureWritableDir(dirPath) || !isValidFileName(fullPath)) {
                String errorMsg = "fullPath not writable or illegal!";
                if (callback != null) {
                    callback.onResult(false, errorMsg);
                    return;
                }
                return;
            }
            fetchOnline(url, fullPath, delay, callback);
            return;
        }
        SubtitleError.report(this.context, "", this.errorCallback, 3006, "network not connected!");
        if (callback != null) {
            callback.onResult(false, "network not connected!");
        }
    }

    /**
     * Statistics are sent first, while source and the paths still hold the last load. subtitlePath
     * is not cleared, so seekTo can bring the subtitle back.
     */
    public void release() {
        reportStatistics();
        if (this.controller != null) {
            this.subtitleView.setCurrentCue(null);
            this.controller.release();
            this.controller = null;
        }
        if (this.style != null) {
            this.style.clearListeners();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.visible) {
            // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the view's space in the
            // layout.
            this.subtitleView.setVisibility(0);
        } else {
            this.subtitleView.setVisibility(4);
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * The sign picks the path: 1500 goes through speedUp and -500 through slowDown. Both set the
     * worker's adjustDelta to the signed value, which is added to the video position. With no
     * controller the call is ignored and delayOffset is not recorded.
     */
    public void setDelay(int millisecond) {
        if (this.controller != null) {
            this.delayOffset = millisecond;
            if (millisecond >= 0) {
                this.controller.speedUp(millisecond);
            } else {
                this.controller.slowDown(millisecond);
            }
        }
    }

    /**
     * After release, the controller is rebuilt from subtitlePath as a local file, so source
     * becomes LOCAL. initialDelay is saved around loadLocalSubtitle because loading zeroes it. If
     * the reload fails, nothing is sought.
     */
    public void seekTo(int milliseconds) {
        if (this.controller == null) {
            if (this.subtitlePath == null) {
                return;
            }
            int savedInitialDelay = this.initialDelay;
            loadLocalSubtitle(this.subtitlePath);
            this.initialDelay = savedInitialDelay;
            if (this.controller == null) {
                return;
            }
            if (this.initialDelay != 0) {
                this.controller.setOffset(this.initialDelay);
            }
            // Runs with the recorded delay even when it is 0, which goes through speedUp.
            setDelay(this.delayOffset);
        }
        this.controller.seekTo(milliseconds);
    }

    public SubtitleStyle getStyle() {
        if (this.style == null) {
            this.style = new SubtitleStyle(this.context, this.errorCallback);
        }
        return this.style;
    }

    /**
     * Example: dir "subs" and name "a.srt" give "subs/a.srt". The directory is created before the
     * name is checked, so a rejected name can still leave a new directory; each check reports its
     * own error before null is returned.
     */
    private String buildFilePath(String dir, String fileName) {
        if (!ensureWritableDir(dir) || !isValidFileName(fileName)) {
            return null;
        }
        if (!dir.endsWith("/")) {
            dir = dir + "/";
        }
        return dir + fileName;
    }

    /**
     * Reports 3002 itself when the name fails.
     */
    private boolean isValidFileName(String name) {
        String extension = getExtension(name);
        if (extension.equalsIgnoreCase("srt") || extension.equalsIgnoreCase("ass") || extension.equalsIgnoreCase("ssa")) {
            return true;
        }
        SubtitleError.report(this.context, "", this.errorCallback, 3002, "file Name must end with subtitle type, fileName: " + name);
        return false;
    }

    private String getExtension(String fileName) {
        String ext = "";
        // 46 is the character '.'. Examples: "a.srt" gives "srt", while "a." and "a" give "",
        // which fails isValidFileName.
        int i = fileName.lastIndexOf(46);
        if (!(i == -1 || i == fileName.length() - 1)) {
            ext = fileName.substring(i + 1);
        }
        return ext;
    }

    private boolean ensureWritableDir(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs returns true only when it created the directory, so an existing path must also be
        // a writable directory.
        if (dir.mkdirs() || (dir.isDirectory() && dir.canWrite())) {
            return true;
        }
        SubtitleError.report(this.context, "", this.errorCallback, 3013, "down dir not writable, dirPath: " + dirPath);
        return false;
    }

    /**
     * A manager that never loaded anything takes the non-ONLINE branch with a null path. On a
     * JSONException nothing is added and the failure is only logged.
     */
    private void reportStatistics() {
        JSONObject statisticObj = new JSONObject();
        try {
            if (this.source == SubtitleSource.ONLINE) {
                statisticObj.put("01", "030102");
                statisticObj.put("04", this.onlineUrl);
            } else {
                statisticObj.put("01", "030101");
                statisticObj.put("04", this.subtitlePath);
            }
            statisticObj.put("05", this.delayOffset);
            StatisticUtils.addStatisticData(this.context, statisticObj);
        } catch (JSONException e) {
            LogUtils.d("SubtitlePlayManager", "add statistic data fail", e);
        }
    }
}
