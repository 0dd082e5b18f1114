/*
 * Downloads a URL to a named file in the app's external files download folder using an
 * asynchronous OkHttp call, and reports through DownloadCallback. The shared instance holds one
 * OkHttpClient that every download reuses. On a response, the body is streamed in 2 KB chunks to
 * the file, with a percentage reported after each chunk, and then onComplete is called. Connection
 * failures, non-success HTTP codes and I/O errors before completion end in onError. The callbacks
 * run on OkHttp's background thread, not the caller's, so UI work must be posted back to the main
 * thread.
 */
package cn.obrinex.kznk.download;

import android.content.Context;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader {
    public interface DownloadCallback {
        void onComplete();
        void onProgress(int progress);
        void onError();
    }

    private final OkHttpClient client;

    private FileDownloader() {
        client = new OkHttpClient();
    }

    private static FileDownloader instance = null;

    /**
     * The instance is created on the first call and the same one is returned on every later call.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }

        return instance;
    }

    public void download(Context context, String link, final String saveName, final DownloadCallback callback) {
        // The path is built from getExternalFilesDir(""), so files land in a download subfolder of
        // the app-specific external directory.
        final String DOWNLOAD_FILE_PATH = context.getExternalFilesDir("") + "/download/";
        Request request = new Request.Builder().url(link).build();

        // 与目标服务器建立连接，准备下载文件
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError();
                // Logs the exception message after the callback has already been told about the
                // failure.
                Log.e("downloadFailed", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                long total = 0;
                long downloadedSize = 0;
                byte[] buff = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                boolean success = false;

                try {
                    is = response.body().byteStream();
                    // A non-2xx status is turned into an IOException so that it reaches the catch
                    // below and reports onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    // Taken from the response, this content length is the denominator of every
                    // progress percentage below.
                    total = response.body().contentLength();

                    // 创建本地要保存文件的父目录
                    File file = new File(DOWNLOAD_FILE_PATH);
                    // mkdirs creates every missing parent folder in one call.
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // 创建本地保存文件
                    File mPackageFile = new File(DOWNLOAD_FILE_PATH, saveName);
                    // Any existing file with the same name is deleted first, so each download
                    // starts from an empty file rather than appending to old data.
                    if (mPackageFile.exists()) {
                        mPackageFile.delete();
                    }
                    mPackageFile.createNewFile();

                    fos = new FileOutputStream(mPackageFile);

                    while ((len = is.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                        downloadedSize += len;
                        // This is the cumulative percentage after each chunk: 4096 of 10240 bytes
                        // gives 0.4 * 100 = 40. It is reported once per read, so the same value
                        // may repeat across several chunks.
                        int progress = (int) (downloadedSize * 1.0f
                                / total * 100);

                        callback.onProgress(progress);
                    }

                    fos.flush();
                    // The flag is set before onComplete, so an exception thrown by the completion
                    // callback itself is swallowed without also firing onError.
                    success = true;
                    // 下载完成
                    callback.onComplete();
                } catch (Exception e) {
                    if (!success) {
                        callback.onError();
                    }
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the file stream be closed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {

                    }
                }
            }
        });
    }

}
