/*
 * Downloads one URL to a file on its own thread. run builds the target path and makes the folder
 * if it is absent. downloadFile then issues a GET and copies the body in 1 KB chunks. The callback
 * runs on the download thread. It gets true and the file after a full copy, and false on a non-200
 * status or any exception.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends Thread {

    /**
     * Receives the outcome together with the target file, whether or not the download worked.
     */
    public interface DownloadCallback {
        void onDownloadFinished(boolean isSuccess, File file);
    }

    private String url;
    private Context context;
    /**
     * Applied only as the read timeout; the connection has no connect timeout set here.
     */
    private final int TIMEOUT_MS = 5 * 1000;
    private DownloadCallback callback;
    private String fileName;
    private final static int MSG_WHAT = 1;
    private String dirPath;


    public FileDownloader(Context context, String url,String dirPath, String fileName, DownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.callback = callback;
        this.dirPath=dirPath;
    }

    @Override
    public void run() {
        File file = null;
        try {
            Message msg = new Message();
            msg.what = MSG_WHAT;
            //  创建文件的路径
            file = new File(dirPath + fileName);
            // The path is joined as plain strings, so dirPath must end with a separator;
            // "/data/x/" plus "a.apk" gives /data/x/a.apk, while "/data/x" gives /data/xa.apk.
            File file1 = new File(dirPath);
            //  创建文件夹
            if (!file1.exists()) {
                // mkdir creates only the last folder and its result is not checked. If the parent
                // is missing, opening the output stream fails, and the callback reports false.
                file1.mkdir();
            }

            Log.e("tag", "文件路径是:" + file.toString());
            downloadFile(url, file);
        } catch (Exception e) {
            callback.onDownloadFinished(false, file);
        }
    }

    private void downloadFile(String url, final File file) {
        try {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
            if (httpUrlConnection == null) return;
            httpUrlConnection.setReadTimeout(TIMEOUT_MS);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.connect();
            // Only HTTP 200 is downloaded. Any other status reports failure through the callback.
            if (httpUrlConnection.getResponseCode() == 200) {
                Log.e("tag", "开始下载了");
                InputStream is = httpUrlConnection.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte buf[] = new byte[1024];
                int total = 0;
                // Copies until read returns -1 at end of stream, writing only numread bytes so a
                // short final read adds no stale buffer bytes.
                do {
                    int numread = is.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    total += numread;
                    fos.write(buf, 0, numread);
                } while (true);
                fos.flush();
                fos.close();
                is.close();
                Log.e("tag", "完成下载");
                // Success is reported only after the output is flushed and both streams are
                // closed.
                callback.onDownloadFinished(true, file);
            } else {
                callback.onDownloadFinished(false, file);
            }
        } catch (Exception e) {
            // Any URL, IO or timeout error reports false; bytes already written stay in the file.
            callback.onDownloadFinished(false, file);
        }
    }
}
