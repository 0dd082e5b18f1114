/*
 * Downloads one URL to a file on a worker thread and reports the outcome once through an optional
 * callback. When the thread runs, it creates the target directory and skips the download if the
 * target file already exists. Otherwise it streams the response into a ".tmp" sibling and renames
 * that to the target only when the server answered 200. The shared fileStatus field carries either
 * the HTTP response code or one of the negative constants from downloadFile back to run, which
 * passes it to the callback.
 */
package com.library.starcor.ad.provider.cacheStratege;

import android.text.TextUtils;

import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 文件下载辅助类
 */
public class FileDownloader extends Thread {

    private static final String TAG = FileDownloader.class.getSimpleName();

    /**
     * Negative codes cannot clash with HTTP response codes, so both kinds can share fileStatus and
     * the callback's serverStatus argument.
     */
    public static final int FILE_ERROR = -1;
    public static final int SOCKET_TIMEOUT = -2;
    public static final int FILE_NOT_FOUND = -3;
    public static final int FILE_EXIST = -4;
    public static final int OUT_OF_MEMORY = -5;

    private String downloadUrl;// 下载链接地址
    private String saveDir;// 保存目录
    private String fileName;// 文件名称
    private String filePath;// 文件路径

    /**
     * Holds the last response code or negative error code; downloadFile resets it to FILE_ERROR at
     * the start of each call.
     */
    private int fileStatus = -1;// 文件下载的状态

    private CallBack callBack;// 下载监听器

    public FileDownloader(String downloadUrl, String saveDir, String fileName) {
        this.downloadUrl = downloadUrl;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.filePath = getFilePath(saveDir, fileName);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The callback is cleared before the interrupt so that any later onFinish call reports
     * nothing.
     */
    public void cancel() {
        callBack = null;
        interrupt();
    }

    @Override
    public void run() {
        STCAdLog.d(TAG, "start to download file: " + downloadUrl);

        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(filePath);

        // An existing target counts as success and is reported with FILE_EXIST instead of an HTTP
        // code.
        if (checkFileExist(file)) {
            onFinish(true, downloadUrl, filePath, "文件已经存在，不用下载", FILE_EXIST);
            return;
        }

        // Writing into a ".tmp" file means the target path only ever appears through the rename,
        // never while the download is still in progress.
        File tmpFile = new File(filePath + ".tmp");
        deleteFileIfExists(tmpFile);

        try {
            // 下载文件
            downloadFile(downloadUrl, tmpFile);
            // A response such as 206 or 304 that finishes without an exception still ends here as
            // a failure, because only 200 is accepted.
            if (fileStatus == HttpURLConnection.HTTP_OK) {
                if (renameFile(tmpFile, file)) {
                    STCAdLog.d(TAG, "文件下载成功，url：" + downloadUrl + "，新文件：" + filePath);
                    onFinish(true, downloadUrl, filePath, "文件下载成功", fileStatus);
                } else {
                    onFinish(false, downloadUrl, null, "重命名文件失败", fileStatus);
                }
            } else {
                onFinish(false, downloadUrl, null, "下载文件失败", fileStatus);
            }

        } catch (Exception e) {
            STCAdLog.e(TAG, fileStatus + "：error in downloadFile file: " + downloadUrl + ", tmpFile: " + tmpFile);
            onFinish(false, downloadUrl, null, "下载文件失败, error: " + Tools.getStackTrace(e), fileStatus);
        } catch (Error e) {
            STCAdLog.e(TAG, fileStatus + "：error in downloadFile file: " + downloadUrl + ", tmpFile: " + tmpFile);
            onFinish(false, downloadUrl, null, "下载文件失败, error: " + Tools.getStackTrace(e), fileStatus);
        }

        // After a successful rename the temporary file no longer exists; on every other path this
        // removes the partial data.
        tmpFile.delete();
    }

    private boolean renameFile(File tmpFile, File file) {
        return tmpFile.renameTo(file);
    }

    /**
     * 下载文件
     * 结果保存在 fileStatus 中：服务器响应码（200 为成功），
     * 或 -1 下载失败、-2 SOCKET TIME OUT、-3 文件不存在、-5 内存不足
     *
     * @param strUrl  String
     * @param tmpFile File
     */
    private void downloadFile(String strUrl, File tmpFile) throws Exception {
        FileOutputStream fos = null;
        InputStream is = null;
        // Starting at FILE_ERROR lets the FileNotFoundException handler tell whether the response
        // code was already read.
        fileStatus = -1;

        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);
            // 不应用压缩编码
            conn.setRequestProperty("Accept-Encoding", "");
            conn.connect();
            // The code is stored before the body is read, so a 404 that makes getInputStream throw
            // keeps 404 rather than becoming FILE_NOT_FOUND.
            fileStatus = conn.getResponseCode();
            is = conn.getInputStream();
            fos = new FileOutputStream(tmpFile);
            byte[] buff = new byte[1024];
            int i;
            while ((i = is.read(buff)) != -1) {
                fos.write(buff, 0, i);
            }
            fos.flush();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Each handler logs and rethrows after setting the status, so run's catch blocks
            // report the failure with the code set here.
            fileStatus = SOCKET_TIMEOUT;
            throw e;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // FILE_NOT_FOUND is used only when no response code was obtained; otherwise the
            // server's code is kept.
            if(fileStatus == FILE_ERROR){
                fileStatus = FILE_NOT_FOUND;
            }
            throw e;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            fileStatus = OUT_OF_MEMORY;
            throw e;
        } finally {
            // 关闭资源
            try {
                // A failure closing the input is caught by the same handler, which then skips
                // closing the output stream.
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除文件
     *
     * @param file 要删除的文件
     */
    public static void deleteFileIfExists(File file) {
        if (file != null && file.exists()) {
            STCAdLog.d(TAG, "删除文件：" + file.getName());
            file.delete();
        }
    }

    /**
     * Adds a separator only when one is missing: "/data/ad" with "a.mp4" and "/data/ad/" with
     * "a.mp4" both give "/data/ad/a.mp4", while an empty saveDir gives "/a.mp4".
     */
    private static String getFilePath(String saveDir, String fileName) {
        if (!TextUtils.isEmpty(saveDir) && saveDir.endsWith(File.separator)) {
            return saveDir + fileName;
        } else {
            return saveDir + File.separator + fileName;
        }
    }

    /**
     * 检查文件是否已经存在
     *
     * @param file 文件
     * @return 文件是否存在
     */
    private static boolean checkFileExist(File file) {
        return file != null && file.exists();
    }

    /**
     * Every outcome of run passes through here, so a null or cleared callback silently drops the
     * result.
     */
    private void onFinish(boolean success, String downloadUrl, String filePath, String message, int state) {
        if (callBack != null) {
            callBack.onFinish(success, downloadUrl, filePath, message, state);
        }
    }

    public interface CallBack {
        /**
         * 文件下载回调
         *
         * @param success      下载是否成功
         * @param downloadUrl  文件的下载链接
         * @param filePath     文件的路径
         * @param message      下载状态描述
         * @param serverStatus 服务器的状态码
         */
        void onFinish(boolean success, String downloadUrl, String filePath, String message, int serverStatus);
    }
}
