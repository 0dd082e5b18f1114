/*
 * Stand-in for the Baidu cyberplayer's subtitle downloader: fetches a URL into a file through
 * okhttp3 and tells its listener on the main thread (3007 with the reason when it fails).
 */
package com.baidu.cyberplayer.internal;

import android.os.Handler;
import android.os.Looper;

import com.baidu.cyberplayer.subtitle.api.DownloadResult;
import com.baidu.cyberplayer.subtitle.api.SubtitleError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SubtitleDownloader {
    public interface Listener {
        void onComplete(DownloadResult<String> result);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Listener listener;

    public SubtitleDownloader(Listener listener) {
        this.listener = listener;
    }

    public void download(String url, final String destPath) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        finish(null, "HTTP " + r.code());
                        return;
                    }
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(new File(destPath))) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    finish(null, e.toString());
                    return;
                }
                finish(destPath, null);
            }
        });
    }

    private void finish(String path, String error) {
        final DownloadResult<String> result = new DownloadResult<>();
        result.data = path;
        result.error = error == null ? null : new SubtitleError(3007, "download failed: " + error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
    }
}
