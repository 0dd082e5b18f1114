package cn.obrinex.kznk.ui.takephoto;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片: writes a Bitmap as a JPEG to filePath/fileName and tells the callback whether it
 * worked.
 */
public class ImageDownload {

    public interface SaveImageCallback {
        void onImageSaved(boolean success);
    }

    private String filePath;
    private String fileName;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void saveImage(Bitmap bitmap, SaveImageCallback callback) {
        boolean saved = false;
        if (bitmap != null) {
            File dir = new File(filePath);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        callback.onImageSaved(saved);
    }
}
