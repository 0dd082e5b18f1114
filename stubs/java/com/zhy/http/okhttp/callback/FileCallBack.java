/* Stand-in for okhttputils' FileCallBack (see OkHttpUtils): saves the body as destDir/destName. */
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String destDir, destName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileCallBack(String destDir, String destName) {
        this.destDir = destDir;
        this.destName = destName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destDir);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, destName);
        long total = response.body().contentLength(), sum = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                sum += n;
                // Progress is a percentage here, unlike okhttputils, whose FileCallBack passes the
                // fraction of bytes received, from 0 to 1.
                final float progress = sum * 100f / total;
                final long size = total;
                if (total > 0) mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, size, id);
                    }
                });
            }
        }
        return file;
    }
}
