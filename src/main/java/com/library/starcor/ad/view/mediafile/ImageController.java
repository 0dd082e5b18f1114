/*
 * Shows a still image media file for the file's duration. initView adds a full-size ImageView and
 * a SecondTimer; its ticks go to onTimerUpdate and its end to onStop with STOP_CODE_COMPLETE. show
 * picks the native or remote address and hands it to ImageLoader; a failed or cancelled load ends
 * the file with STOP_CODE_ERROR. The timer is started by the first play after show, so the
 * duration only counts from then.
 */
package com.library.starcor.ad.view.mediafile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.listener.VideoLifeCallBack;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.provider.ImageLoader.ImageLoader;
import com.library.starcor.ad.provider.ImageLoader.ImageViewDrawableItem;
import com.library.starcor.ad.view.time.SecondTimer;
import com.library.starcor.ad.view.time.TimeListener;

class ImageController implements IController {
    private Context context;
    private EventListener eventListener;
    private MediaFilePlayer mediaFilePlayer;
    private SecondTimer timer;
    private boolean isFirstPlay;
    private STCAdInfoBean.Creative curCreative;
    private int curMediaFileIndex;

    private ImageView imageView;

    @Override
    public void initView(MediaFilePlayer parent, EventListener eventListener, VideoLifeCallBack videoLifeCallBack, DataManager dataManager) {
        // Every event, including those from the timer callbacks, goes through the
        // StrictEventFilter wrapper.
        this.eventListener = new StrictEventFilter(eventListener);
        this.mediaFilePlayer = parent;
        context = parent.getContext();
        timer = new SecondTimer();
        timer.setTimeListener(new TimeListener() {
            @Override
            public void time(long l, long l1) {
                ImageController.this.eventListener.onTimerUpdate((int) l, (int) l1);
            }

            @Override
            public void finish(long l, long l1) {
                ImageController.this.eventListener.onStop(EventListener.STOP_CODE_COMPLETE, null);
            }
        });
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // -1 by -1 is MATCH_PARENT in both directions, so the image fills the player.
        parent.addView(imageView, -1, -1);
    }

    @Override
    public void show(STCAdInfoBean.Creative creative, int curMediaFileIndex) {
        this.curCreative = creative;
        this.curMediaFileIndex = curMediaFileIndex;
        // Cleared again by the first play, which then starts the timer for this file.
        isFirstPlay = true;

        STCAdInfoBean.MediaFile mediaFile = creative.mediaFiles.get(curMediaFileIndex);

        String url;

        // An empty or null mediaNativeUrl falls back to mediaUrl; otherwise the native path is
        // loaded with the fixed prefix.
        if (TextUtils.isEmpty(mediaFile.mediaNativeUrl)) {
            url = mediaFile.mediaUrl;
        } else {
            url = "file:///.app/native_file:" + mediaFile.mediaNativeUrl;
        }

        STCAdLog.d("setImgUrl:" + url);
        ImageLoader.getInstance().displayImage(url, new ImageViewDrawableItem(imageView), new ImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Only a 404 carries Img404Exception; other failures carry no exception.
                if (failReason.getErrorCode() == 404) {
                    eventListener.onStop(EventListener.STOP_CODE_ERROR, new Img404Exception());
                } else {
                    eventListener.onStop(EventListener.STOP_CODE_ERROR, null);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The Bitmap callback is used for still images, and it plays or pauses according
                // to whether the player may play right now.
                if (mediaFilePlayer.isCanPlay()) {
                    play();
                } else {
                    pause();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Drawable drawable) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                eventListener.onStop(EventListener.STOP_CODE_ERROR, null);
            }
        });
        eventListener.onStartLoad();
    }

    @Override
    public void release() {
        // Stops the timer and sends STOP_CODE_RELEASE; unlike the GIF controller, it holds no
        // drawable to free.
        timer.stop();
        eventListener.onStop(EventListener.STOP_CODE_RELEASE, null);
    }

    @Override
    public void pause() {
        timer.pause();
        eventListener.onPause();
    }

    @Override
    public void play() {
        // Only the first call after show sends onStart and starts the timer with the file's
        // duration; every call resumes the timer and sends onResume, so a pause followed by play
        // continues the same count.
        if(isFirstPlay){
            isFirstPlay = false;
            eventListener.onStart();
            timer.start(curCreative.mediaFiles.get(curMediaFileIndex).duration);
        }

        timer.resume();
        eventListener.onResume();
    }

    @Override
    public void setVideoLifeCallBack(VideoLifeCallBack videoLifeCallBack) {

    }

    @Override
    public long getVideoProgress() {
        return 0;
    }

}
