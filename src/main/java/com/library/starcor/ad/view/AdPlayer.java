/*
 * Plays one ad by stepping through its creatives in list order inside a MediaFilePlayer child
 * view. playAd stores the ad and the caller's creative-to-media-file index map, resets the
 * once-per-ad flags and starts the iteration. Each media file that completes or fails sends
 * control back into playNextCreativeOrFinish, which moves to the next creative. Callbacks from the
 * media player are relayed to an EventListener: onAdStartLoad and onAdStart fire once per ad, and
 * the impression is reported to the DataManager at the first start. setup must be called before
 * playback, because the start and error paths use the DataManager it supplies.
 */
package com.library.starcor.ad.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.view.mediafile.IController;
import com.library.starcor.ad.view.mediafile.MediaFilePlayer;

import java.util.Iterator;
import java.util.Map;

/**
 * 单个广告播放器，播放一个广告的所有堆叠创意
 */
public class AdPlayer extends FrameLayout {

    /**
     * Created and added in init by every constructor, so it is non-null after construction; all
     * transport calls are forwarded to it.
     */
    private MediaFilePlayer mediaFilePlayer;
    /**
     * Starts as a no-op listener, and setEventListener swaps null back to one, so callbacks can be
     * invoked without null checks.
     */
    private EventListener eventListener = new SimpleEventListener();
    /**
     * Set by playAd and cleared at the first onStart, so onAdStart and the impression report
     * happen once per ad even when several creatives play.
     */
    private boolean isFirstStart;
    /**
     * Same once-per-ad gate, for onAdStartLoad at the first onStartLoad.
     */
    private boolean isFirstStartLoad;

    // adInfoBean start
    private STCAdInfoBean adInfoBean;
    /**
     * Non-null only while an ad is in progress: playAd creates it and the finish branch clears it,
     * and getPlaying tests exactly this.
     */
    private Iterator<STCAdInfoBean.Creative> creativeIter;
    /**
     * Creative currently handed to the media player; error reports and getPlaying both read it.
     */
    private STCAdInfoBean.Creative curIterCreative;
    /**
     * Maps each creative to the index of its chosen entry in creative.mediaFiles; a creative with
     * no key is skipped.
     */
    private Map<STCAdInfoBean.Creative, Integer> selectedCreativeMediaFileMap;
    // adInfoBean end

    private DataManager dataManager;

    /**
     * Set true when a creative is handed to the media player and false when the iterator runs out.
     */
    private boolean isWorking;

    public AdPlayer(@NonNull Context context) {
        super(context);
        init();
    }

    public AdPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    public AdPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Must precede playAd, because impression and error reports go through this DataManager; it is
     * also passed down to the media player.
     */
    public void setup(DataManager dataManager) {
        this.dataManager = dataManager;
        mediaFilePlayer.setup(dataManager);
    }

    public void play() {
        mediaFilePlayer.play();
    }

    public void pause() {
        mediaFilePlayer.pause();
    }

    public void onResume() {
        mediaFilePlayer.onResume();
    }

    public void onPause() {
        mediaFilePlayer.onPause();
    }

    public void close() {
        mediaFilePlayer.close();
    }

    public boolean isWorking() {
        return isWorking;
    }

    @Nullable
    public MediaFilePath getPlaying() {
        // Null when no ad is in progress; otherwise a new snapshot of the ad, the current creative
        // and its selected media index.
        return creativeIter == null ? null : new MediaFilePath(adInfoBean, curIterCreative, selectedCreativeMediaFileMap.get(curIterCreative));
    }

    /**
     * The map is kept by reference and read again each time a creative is chosen.
     */
    public void playAd(STCAdInfoBean adInfoBean, Map<STCAdInfoBean.Creative, Integer> selectedCreativeMediaFileMap) {
        if (adInfoBean == null || selectedCreativeMediaFileMap == null) {
            throw new IllegalArgumentException("adInfoBean or selectedCreativeMediaMap must not null");
        }

        isFirstStart = true;
        isFirstStartLoad = true;

        this.adInfoBean = adInfoBean;
        this.selectedCreativeMediaFileMap = selectedCreativeMediaFileMap;
        // The iterator is the play cursor that playNextCreativeOrFinish advances; creatives play
        // in list order.
        creativeIter = adInfoBean.creatives.iterator();

        playNextCreativeOrFinish();
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener == null ? new SimpleEventListener() : eventListener;
    }

    private void init() {
        mediaFilePlayer = new MediaFilePlayer(getContext());
        // The listener below is the only path that advances to the next creative, through onStop.
        addView(mediaFilePlayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mediaFilePlayer.setEventListener(new IController.EventListener() {
            @Override
            public void onStartLoad() {
                STCAdLog.d("AdPlayer: onStartLoad");
                // Only the first load of an ad signals onAdStartLoad; every load, including those
                // of later creatives, signals onMediaFileStartLoad.
                if (isFirstStartLoad) {
                    isFirstStartLoad = false;
                    eventListener.onAdStartLoad();
                }
                eventListener.onMediaFileStartLoad();
            }

            @Override
            public void onStart() {
                STCAdLog.d("AdPlayer: onStart");
                // For example, an ad with three playable creatives yields one onAdStart, one
                // impression report and three onMediaFileStart calls.
                if (isFirstStart) {
                    isFirstStart = false;
                    eventListener.onAdStart();
                    //notify data manager to report impress
                    dataManager.reportImpress(adInfoBean);
                }
                eventListener.onMediaFileStart();
            }

            @Override
            public void onPause() {
                STCAdLog.d("AdPlayer: onPause");
                eventListener.onPause();
            }

            @Override
            public void onResume() {
                STCAdLog.d("AdPlayer: onResume");
                eventListener.onResume();
            }

            @Override
            public void onTimerUpdate(int totalSecond, int progressSecond) {
                // ignore
            }

            @Override
            public void onStop(int reason, Exception e) {
                STCAdLog.d("AdPlayer: onStop: " + reason);
                // Every stop is relayed before the reason is checked; codes other than 1 and 2 do
                // not advance, so nothing further plays until playAd is called again.
                eventListener.onMediaFileStop();

                // notify data manager
                switch (reason) {
                    case 1: { // error
                        // The report carries the failing creative, its media index and the
                        // player's progress; the ad then continues with its next creative instead
                        // of ending.
                        dataManager.reportError(adInfoBean, curIterCreative, selectedCreativeMediaFileMap.get(curIterCreative), mediaFilePlayer.getVideoProgress(), e);
                        playNextCreativeOrFinish();
                        break;
                    } case 2: { // complete
                        playNextCreativeOrFinish();
                        break;
                    } default: break;
                }
            }
        });
    }

    private void playNextCreativeOrFinish() {
        // Recursion skips unplayable creatives; each skip uses up one iterator step, so the depth
        // is bounded by the number of creatives.
        if (creativeIter.hasNext()) {
            // have another creative
            curIterCreative = creativeIter.next();
            if (!selectedCreativeMediaFileMap.containsKey(curIterCreative)) {
                // no media file selected for this creative, skip it
                playNextCreativeOrFinish();
            } else {
                // play next creative
                int mediaFileIndex = selectedCreativeMediaFileMap.get(curIterCreative);
                // The map's index must be a valid position in this creative's mediaFiles list.
                STCAdInfoBean.MediaFile mediaFile = curIterCreative.mediaFiles.get(mediaFileIndex);
                // A chosen file with zero or negative duration is skipped like a missing
                // selection; for example, creatives A (duration 0) and B (duration 15) play only
                // B.
                if (mediaFile.duration <= 0) {
                    playNextCreativeOrFinish();
                    return;
                }
                isWorking = true;
                // Playback then runs on its own; an onStop with reason 1 or 2 re-enters this
                // method.
                mediaFilePlayer.playMediaFile(curIterCreative, mediaFileIndex);
            }
        } else {
            // finish
            isWorking = false;
            // Clearing the iterator makes getPlaying return null; onAdComplete is fired last,
            // after the state is reset.
            creativeIter = null;
            curIterCreative = null;
            eventListener.onAdComplete();
        }
    }

    /**
     * Callbacks relayed to the owner: ad-level ones once per playAd, media-file ones once per
     * creative.
     */
    public interface EventListener {

        void onAdStartLoad();

        void onAdStart();

        void onMediaFileStartLoad();

        void onMediaFileStart();

        void onMediaFileStop();

        void onPause();

        void onResume();

        void onAdComplete();
    }

    /**
     * No-op base so listeners override only what they need; it is also the default when none is
     * set.
     */
    public static class SimpleEventListener implements EventListener {

        @Override
        public void onAdStartLoad() {

        }

        @Override
        public void onAdStart() {

        }

        @Override
        public void onMediaFileStartLoad() {

        }

        @Override
        public void onMediaFileStart() {

        }

        @Override
        public void onMediaFileStop() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onAdComplete() {

        }
    }

    /**
     * Snapshot returned by getPlaying that identifies which media file of which creative of which
     * ad is playing.
     */
    public static final class MediaFilePath {
        public STCAdInfoBean adInfoBean;
        public STCAdInfoBean.Creative creative;
        public int mediaFileIndex;

        public MediaFilePath(STCAdInfoBean adInfoBean, STCAdInfoBean.Creative creative, int mediaFileIndex) {
            this.adInfoBean = adInfoBean;
            this.creative = creative;
            this.mediaFileIndex = mediaFileIndex;
        }
    }
}
