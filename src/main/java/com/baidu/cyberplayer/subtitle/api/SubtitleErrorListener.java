package com.baidu.cyberplayer.subtitle.api;

/** Told of each subtitle error: its code (3001 init, 3002 bad parameter, 3003 parse, ...) and text. */
public interface SubtitleErrorListener {
    void onError(int code, String message);
}
