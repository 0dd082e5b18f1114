package com.baidu.cyberplayer.subtitle.api;

/** Told whether a subtitle download loaded, with the saved path or the reason it failed. */
public interface SubtitleDownloadCallback {
    void onResult(boolean success, String message);
}
