/*
 * Drives a pause-screen ad player from a data source: loadAdAndPlay asks DataManager for ads and,
 * on success, hands the list to the PauseAdListPlayer. Play, pause, close and the lifecycle calls
 * are forwarded to that same player. init turns the player's events into AdListener callbacks,
 * each carrying the adAction field. Before a new list starts, and on close, the presenter reports
 * onAdClose with type 1, but only while the player is still working, and then closes the player.
 */
package com.library.starcor.ad.view;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.listener.AdListener;
import com.library.starcor.ad.listener.STCAdAction;
import com.library.starcor.ad.listener.SimpleAdListener;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.provider.loader.AdRequest;
import com.library.starcor.ad.utils.Action2;

import java.util.List;

public class PauseAdPresenter implements Presenter {

    private static final String TAG = PauseAdPresenter.class.getSimpleName();
    private PauseAdListPlayer pauseAdListPlayer;
    private DataManager dataManager;
    private STCAdAction adAction;
    /**
     * Starts as a no-op listener, and setAdListener turns null back into one, so callbacks are
     * made without null checks.
     */
    private AdListener adListener = new SimpleAdListener() {
    };

    public PauseAdPresenter(final PauseAdListPlayer pauseAdListPlayer, DataManager dataManager) {
        this.pauseAdListPlayer = pauseAdListPlayer;
        this.dataManager = dataManager;
        // init must run after both fields are set, because it closes the player and replaces the
        // player's event listener.
        init();
    }


    public void loadAdAndPlay(AdRequest request, String... params) {
        STCAdLog.d(TAG + " loadAdAndPlay");

        // The callback gets either a failure reason or the ad list. A non-null FailReason wins:
        // onAdError is sent with code 1 and nothing is played.
        dataManager.loadAd(request, new Action2<List<STCAdInfoBean>, FailReason>() {
            @Override
            public void call(List<STCAdInfoBean> stcAdInfoBeans, FailReason failReason) {
                if (failReason != null) {
                    adListener.onAdError(adAction, 1);
                } else {
                    adListener.onAdLoad(adAction);
                    playAds(stcAdInfoBeans);
                }
            }
        }, params);
    }

    public void playAds(List<STCAdInfoBean> adInfoBeans) {
        // Ends a list that is still playing first, so the listener hears onAdClose with type 1
        // before the new list replaces it.
        _close(1);
        pauseAdListPlayer.playAds(adInfoBeans);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener == null ? new SimpleAdListener() {
        } : adListener;
    }


    @Override
    public void play() {
        pauseAdListPlayer.play();
    }

    @Override
    public void pause() {
        pauseAdListPlayer.pause();
    }

    @Override
    public void skip() {

    }

    @Override
    public void close() {
        // The pending load is cancelled before the close, so a load still in flight is dropped
        // along with the list already playing.
        dataManager.cancelLoadAd();
        _close(1);
    }

    @Override
    public void onResume() {
        pauseAdListPlayer.onResume();
    }

    @Override
    public void onPause() {
        pauseAdListPlayer.onPause();
    }

    @Override
    public SimpleAdPlayer getSimpleAdPlayer() {
        return pauseAdListPlayer;
    }

    /**
     * 不对外暴露
     */
    private void _close(int closeType) {
        // isWorking gates the callback, so closing an idle player, as init does at construction,
        // sends nothing.
        if (pauseAdListPlayer.isWorking()) {
            adListener.onAdClose(adAction, closeType);
            STCAdLog.d(TAG + " adListener callback: onAdClose " + closeType);

        }
        pauseAdListPlayer.close();
    }

    private void init() {
        _close(1);
        pauseAdListPlayer.setEventListener(new SimpleAdListPlayer.EventListener() {

            @Override
            public void onAdListStart() {
                adListener.onAdShow(adAction);
            }

            // Left empty, so a pause ad list that ends on its own sends no onAdClose. The player
            // has already cleared isWorking by then, so a later close() sends none either.
            @Override
            public void onAdListComplete() {

            }

            @Override
            public void onAdStartLoad() {
                STCAdLog.d(TAG + " onAdStartLoad");
            }

            @Override
            public void onAdStart() {
                STCAdLog.d(TAG + " onAdStart");

            }

            @Override
            public void onMediaFileStartLoad() {
                STCAdLog.d(TAG + " onMediaFileStartLoad");

            }

            // The listener's onAdStart is tied to each media file starting, not to the player's
            // onAdStart, so it fires once per file played.
            @Override
            public void onMediaFileStart() {
                STCAdLog.d(TAG + " onMediaFileStart");
                adListener.onAdStart(adAction);

            }

            @Override
            public void onMediaFileStop() {
                STCAdLog.d(TAG + " onMediaFileStop");
                adListener.onAdStop();
            }

            @Override
            public void onPause() {
                STCAdLog.d(TAG + " onPause");
                adListener.onAdPause();
            }

            @Override
            public void onResume() {
                STCAdLog.d(TAG + " onResume");
                adListener.onAdResume();
            }

            @Override
            public void onAdComplete() {
                STCAdLog.d(TAG + " onAdComplete");

            }

            // Click handling is delegated, and the boolean the listener returns goes back to the
            // player unchanged.
            @Override
            public boolean onAdClick(String clickUrl) {
                return adListener.onAdClick(adAction, clickUrl);
            }
        });
    }
}
