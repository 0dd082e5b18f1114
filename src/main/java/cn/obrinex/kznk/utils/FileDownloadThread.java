/*
 * Downloads one URL on its own thread into the app's external files directory under the given file
 * name, then records it as an advert. After a complete HTTP 200 download, it saves the URL as the
 * last ad image URL in PrefsStore. It then inserts an advert row combining that URL and file name
 * with the link, time, name and position id held in PrefsStore and the advId given here. Failures
 * are caught and logged or ignored, so callers get no result back.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.obrinex.kznk.data.AppDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadThread extends Thread {
    private String url;
    private Context context;
    private String fileName;
    /**
     * Read timeout in milliseconds; no connect timeout is set.
     */
    private final int timeout = 3000;
    private static final int MESSAGE_WHAT = 1;
    private String advId = "";

    public FileDownloadThread(Context context, String url, String fileName, String advId) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.advId = advId;
    }

    @Override
    public void run() {
        try {
            Message msg = new Message();
            msg.what = MESSAGE_WHAT;

            File imgFile = new File(context.getExternalFilesDir("") + "/" + fileName);
            Log.e("tag", "文件路径是:" + imgFile.toString());
            downloadFile(url, imgFile);
        } catch (Exception e) {
            Log.e("", "AdvImgDownUtils catch Exception:", e);
        }
    }

    /**
     * 下载文件到sdcard
     */
    private void downloadFile(String urlStr, File localImgFile) {
        try {
            HttpURLConnection conn =
                    (HttpURLConnection) new URL(urlStr).openConnection();

            if (conn != null) {
                conn.setReadTimeout(timeout);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                // Any other response code writes no file and leaves prefs and database unchanged.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//该条件下才有数据
                    Log.e("tag", "开始下载了");
                    InputStream inputStream = conn.getInputStream();
                    // FileOutputStream replaces an existing file of the same name.
                    FileOutputStream fos = new FileOutputStream(localImgFile);

                    byte[] buffer = new byte[1024];
                    int size;
                    int saved_size = 0;
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((size = inputStream.read(buffer)) != -1) {
                        saved_size += size;
                        fos.write(buffer, 0, size);
                    }
                    fos.flush();
                    fos.close();
                    inputStream.close();

                    // Prefs and database are updated only after the file is fully written and
                    // closed, so a stored entry names a complete file; an exception during the
                    // copy skips both.
                    PrefsStore.setAdvLastImgUrl(context, urlStr);
                    //把广告信息写入到数据库
                    AppDatabase.getInstance().insertAdvert(urlStr, fileName, PrefsStore.getAdvImgLink(context), "" + PrefsStore.getAdvImgTime(context), PrefsStore.getAdvImgName(context), PrefsStore.getAdvPosId(context), advId);
                    Log.e("tag", "完成下载");
                }
            }
        } catch (Exception e) {

        }
    }
}
