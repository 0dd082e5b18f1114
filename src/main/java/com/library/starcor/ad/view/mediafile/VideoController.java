/*
 * Plays one media file of a creative in a TextureView. initView builds the view and player, and
 * show asynchronously fetches a play URL from AdAuthCenter and hands it to the player. Player
 * callbacks then drive the events, while a SecondTimer counts the file's declared duration
 * alongside. Whichever ends first, the timer's finish or the player's completion, releases the
 * player and reports stop code 2. Errors and a missing URL report code 1 with
 * VideoReport400Exception, and release reports code 0. All events pass through StrictEventFilter,
 * and initView must precede show because it creates mediaPlayer and the timer.
 */
package com.library.starcor.ad.view.mediafile;

import android.content.Context;
import android.media.TimedText;
import android.net.Uri;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.STCAd;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.listener.STCVideoAction;
import com.library.starcor.ad.listener.VideoLifeCallBack;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.player.IMediaPlayer;
import com.library.starcor.ad.player.IMediaPlayerCallBack;
import com.library.starcor.ad.player.MediaPlayerFactory;
import com.library.starcor.ad.player.auth.AdAuthCenter;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.view.time.SecondTimer;
import com.library.starcor.ad.view.time.TimeListener;

/**
 * 播放媒资前通过 getMediaFilePlayUrl 获取可播放的 url，再交给播放器播放
 */
class VideoController implements IController {
    private static final String TAG = "VideoController";
    private Context context;
    private MediaFilePlayer mediaFilePlayer;
    private IController.EventListener eventListener;
    private IMediaPlayer mediaPlayer;
    private SecondTimer timer;
    private View playerView;
    /**
     * Declared duration of the current media file, cast to int; the timer starts with it on the
     * first onPlay after each prepare.
     */
    private int duration;
    private VideoLifeCallBack videoLifeCallBack;
    private STCVideoAction videoAction;
    private STCAdInfoBean.Creative curCreative;
    private int curMediaFileIndex;
    /**
     * Volatile so that the value set by release is seen by the URL callback on whatever thread
     * runs it.
     */
    private volatile boolean released;

    @Override
    public void initView(MediaFilePlayer mediaFilePlayer, EventListener eventListener,
                         VideoLifeCallBack videoLifeCallBack, DataManager dataManager) {
        this.eventListener = new StrictEventFilter(eventListener);
        this.videoLifeCallBack = videoLifeCallBack;
        this.mediaFilePlayer = mediaFilePlayer;
        this.context = this.mediaFilePlayer.getContext();

        timer = new SecondTimer();
        timer.setTimeListener(new TimeListener() {
            @Override
            public void time(long current, long duration) {
                // Forwards timer ticks as onTimerUpdate, casting the millisecond values to int.
                VideoController.this.eventListener.onTimerUpdate((int)current, (int)duration);
            }

            @Override
            public void finish(long current, long duration) {
                // Fires when the declared duration elapses even if the player has not completed,
                // so the player is released here.
                mediaPlayer.release();
                videoLifeCallBack.onVideoCompleted(videoAction);
                VideoController.this.eventListener.onStop(2,null);
            }
        });
        createView(mediaFilePlayer);
    }

    @Override
    public void show(STCAdInfoBean.Creative creative, final int curMediaFileIndex) {
        this.curCreative = creative;
        this.curMediaFileIndex = curMediaFileIndex;
        this.released = false;
        this.duration = this.curCreative == null ? 0 : (int)this.curCreative.mediaFiles.get(this.curMediaFileIndex).duration;


        // The last argument passes whether this is the first media file of the creative.
        AdAuthCenter.get().getMediaFilePlayUrl(creative.mediaFiles, curMediaFileIndex == 0, new AdAuthCenter.MediaFileCallback(creative.mediaFiles.get(curMediaFileIndex)) {
            @Override
            public void call(Pair<String, String> data, FailReason failReason) {
                // release can arrive before the URL resolves; this check stops a released
                // controller from loading.
                if (released) {
                    return;
                }
                // onStartLoad is sent first because the filter drops onStop unless a startLoad
                // preceded it.
                if (data == null || data.second == null) {
                    eventListener.onStartLoad();
                    eventListener.onStop(1,new IController.VideoReport400Exception());
                    return;
                }
                STCAdLog.d("VideoController show call() called with: videoId = [" + data.first + "], playUrl = [" + data.second + "]");
                Uri playUri = Uri.parse(data.second);
                mediaPlayer.setPlayURI(playUri);
                videoLifeCallBack.onVideoStart(videoAction);
                // Only startLoad is sent here; start and resume follow later from onPlay once the
                // player actually plays.
                eventListener.onStartLoad();
            }
        });
    }

    @Override
    public void release() {
        released = true;
        mediaPlayer.release();
        // Code 0 reaches the listener only if a startLoad happened and no stop has been passed
        // yet.
        eventListener.onStop(0,null);
    }

    @Override
    public void play() {
        // Before preparation this does nothing; onPrepared then decides between play and pause
        // from the container's state.
        if(mediaPlayer.isPrepared()){
            mediaPlayer.play();
        }
    }

    @Override
    public void pause() {
        // Acts only while playing, and pauses the timer too so it stays in step with the video.
        if(mediaPlayer.isPlaying()){
            timer.pause();
            mediaPlayer.pause();

            //播放中如果暂停播放,需要调用暂停
            videoLifeCallBack.onVideoPaused(videoAction);
            eventListener.onPause();
        }
    }

    @Override
    public void setVideoLifeCallBack(VideoLifeCallBack videoLifeCallBack) {
        this.videoLifeCallBack = videoLifeCallBack;
    }

    @Override
    public long getVideoProgress() {
        return mediaPlayer.getCurrentPosition();
    }

    private void createView(ViewGroup parent){
        playerView = new TextureView(this.context);
        // -1 equals MATCH_PARENT, so the texture view fills the container.
        parent.addView(playerView,-1,-1);
        // 默认使用类型 0 的播放器，配置为 1 时使用类型 1 的播放器
        int playerType = 0;
        // Only the value 1 selects player type 1; every other value keeps type 0.
        switch (STCAd.getInitData().getMediaPlayerLib()){
            case 1:
                playerType = 1;
                break;
            default:
                break;
        }
        STCAdLog.d(TAG + ": use " + playerType + " player.");
        mediaPlayer = MediaPlayerFactory.newInstance(this.context, playerType, null);

        mediaPlayer.setPlayerView(playerView);
        this.videoAction = new STCVideoAction(mediaPlayer, playerView);
        mediaPlayer.setPlayerEventCallBack(new IMediaPlayerCallBack() {
            // Set on each prepare, so only the first onPlay after it starts the timer and sends
            // onStart.
            private boolean isFirstPlay;

            @Override
            public void onPrepared(IMediaPlayer mp) {
                STCAdLog.d("VideoController onPrepared() called");
                isFirstPlay = true;
                if (mediaFilePlayer.isCanPlay()) {
                    play();
                } else {
                    pause();
                }
                videoLifeCallBack.onVideoPrepared(videoAction);
            }

            @Override
            public void onViewCreated() {

            }

            @Override
            public void onViewChanged(int width, int height, int stretchMode) {

            }

            @Override
            public void onViewDestroyed() {

            }

            @Override
            public void onPlay(IMediaPlayer player) {
                if(isFirstPlay){
                    isFirstPlay = false;
                    timer.start(duration);
                    eventListener.onStart();
                }

                // Straight after start the timer is already running and resume does nothing; on
                // later onPlay calls it restarts a paused timer.
                timer.resume();
                eventListener.onResume();
            }

            @Override
            public boolean onError(IMediaPlayer player, int what, int extra) {
                timer.stop();
                videoLifeCallBack.onVideoError(videoAction);
                eventListener.onStop(1,new IController.VideoReport400Exception());
                return false;
            }

            @Override
            public void onTimedText(IMediaPlayer player, TimedText media) {

            }

            @Override
            public void onCompletion(IMediaPlayer player) {
                // Stopping the timer first keeps its finish from firing after completion has
                // already been handled.
                timer.stop();
                mediaPlayer.release();
                videoLifeCallBack.onVideoCompleted(videoAction);
                eventListener.onStop(2,null);
            }

            @Override
            public void onBufferStart(IMediaPlayer mp) {

            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {

            }

            @Override
            public void onBufferEnd(IMediaPlayer mp) {

            }

            @Override
            public void onSeekComplete(IMediaPlayer player) {

            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                return false;
            }

            @Override
            public void onProgressInSecond() {
                // Progress reported here comes from the player's own position and duration, not
                // from the timer.
                videoLifeCallBack.onVideoUpdate(videoAction, (int) mediaPlayer.getCurrentPosition(), (int) mediaPlayer.getDuration());
            }
        });
    }

}
