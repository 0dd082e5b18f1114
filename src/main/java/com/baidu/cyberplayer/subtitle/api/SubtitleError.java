package com.baidu.cyberplayer.subtitle.api;

import android.content.Context;

import com.baidu.cyberplayer.internal.LogUtils;

/** A subtitle error: a code and a message. */
public class SubtitleError {
    public final int code;
    public final String message;

    public SubtitleError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Logs the error with the subtitle path or URL it concerns and tells the listener, if any. */
    public static void report(Context context, String path, SubtitleErrorListener listener, int code, String message) {
        LogUtils.e("SubtitleError", code + " " + message + " (" + path + ")");
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
