package com.baidu.cyberplayer.subtitle.api;

/** The outcome of a download: the data (e.g. the saved file's path), or the error. */
public class DownloadResult<T> {
    public SubtitleError error;
    public T data;
}
