/*
 * Hosts one controller for each media type and plays media files through it. playMediaFile checks
 * the file, keeps the current controller when the type is unchanged or makes a new one, sizes this
 * layout to the file and shows it. Playback runs only while both isPlayCalled and isResume are
 * true, and each change to either flag is pushed to the controller. The DataManager, event
 * listener and video callback reach a controller only in initView, so they should be set before
 * playMediaFile; close returns to the empty controller.
 */
package com.library.starcor.ad.view.mediafile;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.listener.SimpleVideoLifeCallBack;
import com.library.starcor.ad.listener.VideoLifeCallBack;

public class MediaFilePlayer extends FrameLayout {
    private DataManager dataManager;
    private IController.EventListener eventListener;
    /**
     * Both flags start true, so a loaded file plays at once unless pause or onPause was called
     * first.
     */
    private boolean isPlayCalled = true;
    private boolean isResume = true;

    private VideoLifeCallBack videoLifeCallBack = new SimpleVideoLifeCallBack() {
    };

    /**
     * A do-nothing placeholder, so calls never meet null; hasAdShow also relies on it.
     */
    private IController controller = new EmptyController();


    public MediaFilePlayer(Context context) {
        super(context);
    }

    public MediaFilePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaFilePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MediaFilePlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setup(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * After close, the next playMediaFile always builds a new controller, because EmptyController
     * is none of the types it checks.
     */
    public void close() {
        controller.release();
        controller = new EmptyController();

        removeAllViews();
    }

    /**
     * Read by the controllers when their media finishes loading, to decide between play and pause.
     */
    boolean isCanPlay() {
        return isPlayCalled && isResume;
    }

    public void pause() {
        setPlayCalled(false);
    }

    public void play() {
        setPlayCalled(true);
    }

    public void onPause() {
        setResume(false);
    }

    public void onResume() {
        setResume(true);
    }

    /**
     * Null becomes an empty callback. The callback goes to the current controller now and to later
     * controllers through initView.
     */
    public void setVideoLifeCallBack(VideoLifeCallBack videoLifeCallBack) {
        this.videoLifeCallBack = videoLifeCallBack != null ? videoLifeCallBack
                : new SimpleVideoLifeCallBack() {
        };
        controller.setVideoLifeCallBack(this.videoLifeCallBack);
    }

    /**
     * Also true for the controller used for NONE; false only at start or after close.
     */
    public boolean hasAdShow() {
        return !(controller instanceof EmptyController);
    }

    /**
     * Given to a controller only in initView, so a reused controller keeps the listener it was
     * created with.
     */
    public void setEventListener(IController.EventListener eventListener) {
        this.eventListener = eventListener;
    }

    private void setPlayCalled(boolean playCalled) {
        isPlayCalled = playCalled;
        syncControllerPlayState();
    }

    private void setResume(boolean resume) {
        isResume = resume;
        syncControllerPlayState();
    }

    /**
     * Example: pause() after onResume() pauses; onResume() while pause is set still pauses.
     */
    private void syncControllerPlayState() {
        if (isCanPlay()) {
            controller.play();
        } else {
            controller.pause();
        }
    }

    public void playMediaFile(STCAdInfoBean.Creative creative, int curMediaFileIndex) {
        // Stays null when the current controller already matches the file's type, and then
        // replaceView stays false.
        IController controller = null;

        // A negative index is not checked here; List.get then throws IndexOutOfBoundsException.
        if (curMediaFileIndex >= creative.mediaFiles.size()) {
            throw new IllegalArgumentException("Out of mediaFiles bounds");
        }
        if (creative.mediaFiles.get(curMediaFileIndex).duration <= 0) {
            throw new AssertionError("assert media file duration > 0");
        }

        boolean replaceView = false;

        // Example: two images in a row keep one ImageController and its ImageView, while an image
        // followed by a video builds a new VideoController. A null mediaType makes this switch
        // throw NullPointerException.
        switch (creative.mediaFiles.get(curMediaFileIndex).mediaType) {
            case Image:
                if (!(this.controller instanceof ImageController)) {
                    controller = new ImageController();
                    replaceView = true;
                }
                break;
            case Video:
                if (!(this.controller instanceof VideoController)) {
                    controller = new VideoController();
                    replaceView = true;
                }
                break;
            case Gif:
                if (!(this.controller instanceof GifController)) {
                    controller = new GifController();
                    replaceView = true;
                }
                break;
            case Text:
                if (!(this.controller instanceof TextController)) {
                    controller = new TextController();
                    replaceView = true;
                }
                break;
            case NONE:
                if (!(this.controller instanceof NoneController)) {
                    controller = new NoneController();
                    replaceView = true;
                }
                break;
        }
        // Runs even when the controller is kept, so its timer stops and onStop with
        // STOP_CODE_RELEASE is sent for the file before.
        this.controller.release();
        // Each file gets its own size, also when it keeps the controller of the file before.
        setLayoutParams(setPlayerLayoutParams(creative.mediaFiles.get(curMediaFileIndex)));
        if (replaceView) {
            // Must run before initView, because initView adds the new controller's view and doing
            // it the other way round would remove that view.
            removeAllViews();
            this.controller = controller;
            this.controller.initView(this, eventListener, videoLifeCallBack, dataManager);
        }
        this.controller.show(creative, curMediaFileIndex);
    }

    /**
     * 根据广告真实大小设置所占空间
     */
    private LayoutParams setPlayerLayoutParams(STCAdInfoBean.MediaFile mediaFile) {
        LayoutParams params;
        if (mediaFile != null) {
            // Sizes are capped at 1440 by 780 and centered: a 1920 by 1080 file gets 1440 by 780,
            // and an 800 by 600 file keeps its size.
            int width = Math.min(mediaFile.mediaWidth, 1440);
            int height = Math.min(mediaFile.mediaHeight, 780);
            params = new LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
        } else {
            params = new LayoutParams(0, 0);
        }
        return params;
    }


    /**
     * Comes from the current controller; the image, GIF and empty controllers always return 0.
     */
    public long getVideoProgress() {
        return controller.getVideoProgress();
    }
}
