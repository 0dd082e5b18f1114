/*
 * Builds an animated GIF from a list of bitmaps one frame at a time, then writes the encoder's
 * buffered output to a file in the app's external "gif" folder and reports the outcome through a
 * BooleanMessageListener. start samples at most 31 frames, sets the per-frame delay and posts
 * MSG_FRAME. Each time the handler gets that message it starts a worker thread that shrinks,
 * encodes and recycles frames[frameIndex], then advances the index and posts the message again.
 * When the index reaches the end, writeGifFile runs. The frames, frameIndex, running and worker
 * fields are shared between the handler thread and these workers; the static helpers below scale,
 * read and delete images and files on their own.
 */
package cn.obrinex.kznk.ui.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.obrinex.kznk.callback.BooleanMessageListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class GifCreator {
    /**
     * The only message code the handler acts on: each one either encodes the frame at frameIndex
     * or finishes the run.
     */
    private static final int MSG_FRAME = 100;
    /**
     * Pixel budget for loadScaledBitmap: its loop raises inSampleSize until
     * outHeight*outWidth/inSampleSize is within this many pixels.
     */
    private static final int MAX_PIXELS = 1920 * 1080;
    private static GifCreator instance;
    private Handler handler;
    private com.gif.lib.encoder.GifFrameEncoder encoder;
    private ByteArrayOutputStream output;
    private Context context;
    private String fileName = "";
    /**
     * Frames picked for the current run. start appends to this list without clearing it, and both
     * a finished run and cancel empty it, so a new run expects the previous one to have ended.
     */
    private List<Bitmap> frames = new ArrayList<Bitmap>();
    private int frameIndex = 0;
    /**
     * Set to false by cancel so that the handler neither starts another worker nor writes the
     * file.
     */
    private boolean running = true;
    private int delay = 10;
    private Thread worker;
    private BooleanMessageListener callback;

    /**
     * Lazily creates one shared instance with double-checked locking; the constructor is also
     * public, so other instances can still be made directly.
     */
    public static GifCreator getInstance(){
        if(instance == null){
            synchronized (GifCreator.class){
                if(instance == null){
                    instance = new GifCreator();
                }
            }
        }
        return instance;
    }

    public GifCreator(){
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has a Looper, and handleMessage runs there.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_FRAME:
                        // Continues while frames remain and the run is live; after cancel the list
                        // is empty, so a late message falls through to the else branch and returns
                        // there.
                        if(frameIndex < frames.size() && running){
                            // 在工作线程中压缩当前帧并交给编码器，完成后处理下一帧
                            worker = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap frame = frames.get(frameIndex);

                                        // An already recycled bitmap is skipped, but the index
                                        // still advances below.
                                        if(!frame.isRecycled()){
                                            Bitmap shrunk = shrinkBitmapForScreen(frame, context);

                                            if(!shrunk.isRecycled())
                                                encoder.a(shrunk);
                                            frame.recycle();
                                            shrunk.recycle();
                                        }
                                    } catch (Exception e) {
                                    }

                                    // Runs even if the frame threw, because the catch above
                                    // swallows everything, so one bad frame is skipped rather than
                                    // stalling the chain; the next worker starts only once this
                                    // message is handled, so frames are encoded strictly in order.
                                    frameIndex++;
                                    handler.sendEmptyMessage(MSG_FRAME);
                                    worker.interrupt();
                                }
                            });
                            worker.start();
                        }else{
                            if(!running)
                                return;
                            // Every frame has been consumed: the output is written once and the
                            // list is emptied for the next run.
                            if(worker != null)
                                worker.interrupt();
                            writeGifFile();
                            frames.clear();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Clears the frames and drops queued messages first, so a worker that is still running ends up
     * posting into an empty list with running false, and the handler returns without writing.
     */
    public void cancel(){
        frames.clear();
        handler.removeMessages(MSG_FRAME);
        if(worker != null)
            worker.interrupt();
        running = false;
    }

    /**
     * Precondition: callback is not null, because an empty or null frameList reports false with an
     * empty path right away. The bitmaps in frameList are handed over; the ones that get encoded
     * are recycled by the workers.
     */
    public void start(String name, int total, com.gif.lib.encoder.GifFrameEncoder gifEncoder, ByteArrayOutputStream outputStream, List<Bitmap> frameList, Context context, BooleanMessageListener callback){
        if(frameList == null || frameList.size() == 0){
            callback.onResult(false, "");
            return;
        }

        frameIndex = 0;
        delay = 100;
        running = true;

        encoder = gifEncoder;
        fileName = name;
        output = outputStream;
        this.context = context;
        this.callback = callback;

        //最多只需要31帧图片
        if(frameList.size() <= 31){
            for (int i = 0; i < frameList.size(); i++) {
                frames.add(frameList.get(i));
            }
        }else{
            // Spreads 31 picks evenly over the input. With 100 frames, percent is about 3.226, so
            // rint gives indices 0, 3, 6, 10, … up to 97 for i=30.
            float percent = frameList.size() / 31f;
            int index = 0;
            for (int i = 0; i < 31; i++) {
                index = (int) Math.rint(i * percent);
                if(index < frameList.size())
                    frames.add(frameList.get(index));
            }
        }

        // Integer division splits total evenly across the frames that were kept, for example 3000
        // / 31 = 96; frames is not empty here because frameList had at least one element.
        delay = total / frames.size();
        gifEncoder.a(delay);

        handler.sendEmptyMessage(MSG_FRAME);

        // The caller's list is emptied; bitmaps that were not sampled are removed from it but are
        // not recycled here.
        frameList.clear();
    }

    private void writeGifFile(){
        // Calls encoder.a() before the buffered bytes are copied out, then saves them as
        // <externalFilesDir>/gif/<fileName>.gif, creating only that last folder level if it is
        // missing.
        encoder.a();
        File gifDir = new File(context.getExternalFilesDir("") + "/gif");
        if (!gifDir.exists())
            gifDir.mkdir();
        String gifPath = context.getExternalFilesDir("") + "/gif/" + fileName + ".gif";
        try {
            FileOutputStream outStream = new FileOutputStream(gifPath);
            output.writeTo(outStream);
            output.flush();
            outStream.flush();
            // Resets the shared buffer after copying, so stale bytes are not left in it for a
            // later run.
            output.reset();
            output.close();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Failure is reported with the intended path; success is reported only after both
            // streams close without an IOException.
            callback.onResult(false, gifPath);
            return;
        }
        callback.onResult(true, gifPath);
    }

    /**
     * 清空gif(删除gif文件夹中的所有文件)
     */
    public void clearGifCache() {
        try {
            // File.list returns null when the folder does not exist; the NullPointerException that
            // follows is swallowed by the catch, so a missing folder is a no-op.
            String path = context.getExternalFilesDir("") + "/gif";
            File file = new File(path);
            File temp;
            String[] tempList = file.list();
            for (int i = 0; i < tempList.length; i++) {
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    temp.delete();
                }
                // deleteDirectory empties subfolders but leaves the folders themselves in place.
                if (temp.isDirectory()) {
                    deleteDirectory(temp.getPath());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param filePath
     *            文件路径
     * @return 其中含有子文件夹时为true
     */
    public static boolean deleteDirectory(String filePath) {
        // Ends up true only if at least one subdirectory was met; a missing path or a plain file
        // returns false and deletes nothing.
        boolean flag = false;
        File file = new File(filePath);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (filePath.endsWith(File.separator)) {
                temp = new File(filePath + tempList[i]);
            } else {
                temp = new File(filePath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                deleteDirectory(temp.getPath());// 再删除完里面所有内容
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Re-encodes the bitmap as JPEG, reads back only its bounds, then decodes again with a
     * width-based inSampleSize before recompressBitmap.
     */
    public Bitmap shrinkBitmap(Bitmap b) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            if (baos.toByteArray().length / 1024 > 100) {// 判断如果图片大于100KB，再进行压缩
                baos.reset();
                b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(isBm, null, newOpts);
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            float ww = 480f;// 这里设置宽度为480f
            // 缩放比。只用宽度进行计算
            int be = 1;// be=1表示不缩放
            if (w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                // The ratio is truncated: a width of 1920 gives 4 and 1300 gives 2. The decoder
                // also rounds inSampleSize down to a power of two, so 3 behaves like 2.
                be = (int) (newOpts.outWidth / ww);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;// 设置缩放比例
            // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            isBm = new ByteArrayInputStream(baos.toByteArray());
            b = BitmapFactory.decodeStream(isBm, null, newOpts);
            return recompressBitmap(b);// 压缩好比例大小后再进行质量压缩
        } catch (Exception e) {
            // If anything throws, the original bitmap is recompressed at its full size instead.
            return recompressBitmap(b);
        }
    }

    /**
     * Same pipeline as shrinkBitmap but aiming at about 400 pixels wide; the handler uses it for
     * every frame before it goes to the encoder.
     */
    public Bitmap shrinkBitmapForScreen(Bitmap b, Context ctx) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            if (baos.toByteArray().length / 1024 > 100) {// 判断如果图片大于100KB，再进行压缩
                baos.reset();
                b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(isBm, null, newOpts);
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            float ww = 400f;// 这里设置宽度为400f
            // 缩放比。只用宽度进行计算
            int be = 1;// be=1表示不缩放
            if (w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                // For example, 1280 / 400 truncates to 3, which the decoder treats as 2, so the
                // frame is decoded at 640 wide.
                be = (int) (newOpts.outWidth / ww);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;// 设置缩放比例
            // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            isBm = new ByteArrayInputStream(baos.toByteArray());
            b = BitmapFactory.decodeStream(isBm, null, newOpts);
            return recompressBitmap(b);// 压缩好比例大小后再进行质量压缩
        } catch (Exception e) {
            return recompressBitmap(b);
        }
    }

    /**
     * A round trip through JPEG quality 50 gives a new, lossier bitmap and leaves the input
     * untouched. If an exception is thrown, the input itself is returned, so the caller may get
     * the same object back.
     */
    public Bitmap recompressBitmap(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            return BitmapFactory.decodeStream(isBm, null, null);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Reads the current display metrics, which are in pixels, through the WindowManager service.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    // 把bitmap转成字节数组
    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        // PNG is lossless, so the quality argument of 100 has no effect; recycling after compress
        // is fine because the pixels are already in the stream.
        byte[] data = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            bitmap.recycle();
        }
        data = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * A length of -1 means the whole file. A null name, a missing file or a range past the end
     * returns null; for example, offset 900 with length 200 on a 1000-byte file fails because 1100
     * > 1000.
     */
    public static byte[] readFileBytes(String fname, int offset, int length) {
        byte[] dataBuffer = null;
        if (fname == null) {
            return dataBuffer;
        }

        File ofile = null;
        ofile = new File(fname);
        if (!ofile.exists()) {
            return dataBuffer;
        }

        if (length == -1)
            length = (int) ofile.length();
        if (offset < 0 || length <= 0 || offset + length > (int) ofile.length()) {
            return dataBuffer;
        }
        RandomAccessFile memoryRafFile = null;
        try {
            memoryRafFile = new RandomAccessFile(fname, "r");
            dataBuffer = new byte[length];
            memoryRafFile.seek(offset);
            memoryRafFile.readFully(dataBuffer);
            memoryRafFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataBuffer;
    }

    /**
     * Loads an image scaled to h by w. With shouldCrop it fills the box and centre-crops; without
     * it the whole image fits inside the box.
     */
    public static Bitmap loadScaledBitmap(String imagePath, int h, int w, boolean shouldCrop) {
        Assert.assertTrue(imagePath != null && !imagePath.equals(""));
        Assert.assertTrue(h > 0 && w > 0);

        Bitmap bmp = null;
        try {
            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            double scaleW = 0;
            double scaleH = 0;

            factoryOptions.inJustDecodeBounds = true;
            Bitmap temp = BitmapFactory.decodeFile(imagePath, factoryOptions);
            if (temp != null)
                temp.recycle();
            // scaleW holds the height ratio and scaleH the width ratio. For a 4000x3000 source
            // into 400x400, scaleW = 7.5 and scaleH = 10.
            scaleW = ((double) factoryOptions.outHeight) / h;
            scaleH = ((double) factoryOptions.outWidth) / w;

            // Crop takes the smaller ratio so the image covers the box (7.5, then 7); fit takes
            // the larger so it fits inside (10).
            factoryOptions.inSampleSize = (int) (shouldCrop ? scaleW > scaleH ? scaleH : scaleW : scaleW < scaleH ? scaleH
                    : scaleW);

            if (factoryOptions.inSampleSize <= 1)
                factoryOptions.inSampleSize = 1;

            // Divides by inSampleSize itself, not its square. With a sample of 7, 12,000,000 / 7 ≈
            // 1,714,285 is within the 2,073,600 budget, so the loop does not run.
            while (factoryOptions.outHeight * factoryOptions.outWidth / factoryOptions.inSampleSize > MAX_PIXELS)
                factoryOptions.inSampleSize++;
            int sampleRowWidth = 0, sampleColHeight = 0;
            if (shouldCrop) {
                // For the crop case of the 4000x3000 example, scaleW is not above scaleH, so the
                // width becomes 400*4000/3000 = 533 and the height 400. In the fit case the same
                // image gives 400 by 300.
                if (scaleW > scaleH) {
                    sampleRowWidth = w;
                    sampleColHeight = (int) ((w * 1.0 * factoryOptions.outHeight) / factoryOptions.outWidth);
                } else {
                    sampleRowWidth = (int) ((h * 1.0 * factoryOptions.outWidth) / factoryOptions.outHeight);
                    sampleColHeight = h;
                }
            } else {
                if (scaleW < scaleH) {
                    sampleRowWidth = w;
                    sampleColHeight = (int) ((w * 1.0 * factoryOptions.outHeight) / factoryOptions.outWidth);
                } else {
                    sampleRowWidth = (int) ((h * 1.0 * factoryOptions.outWidth) / factoryOptions.outHeight);
                    sampleColHeight = h;
                }
            }

            factoryOptions.inJustDecodeBounds = false;
            Bitmap bmSource = BitmapFactory.decodeFile(imagePath, factoryOptions);
            if (bmSource == null)
                return null;

            bmp = Bitmap.createScaledBitmap(bmSource, sampleRowWidth, sampleColHeight, true);
            // A source already at the target size comes back as itself and is kept.
            if (bmp != null && bmp != bmSource) {
                bmSource.recycle();
            } else {
                bmp = bmSource;
            }

            if (shouldCrop) {
                // Centre-crops: for 533x400 into 400x400 the offset is ((533-400)>>1, 0) = (66,
                // 0).
                Bitmap bmpTemp = Bitmap.createBitmap(bmp, (bmp.getWidth() - w) >> 1, (bmp.getHeight() - h) >> 1,
                        w, h);
                if (bmpTemp == null) {
                    return bmp;
                }
                if (bmpTemp != bmp) {
                    bmp.recycle();
                }
                bmp = bmpTemp;
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory in any step gives null instead of a partial bitmap.
            bmp = null;
        }
        return bmp;
    }

}
