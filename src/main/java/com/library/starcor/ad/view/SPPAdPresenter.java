/*
 * Works like the pause presenter but drives a SimpleAdListPlayer, with two differences. When the
 * list ends on its own, the listener receives onAdClose with type 2. Every close that actually
 * ends playback also posts a delayed message to start caching splash ads. loadAdAndPlay fetches
 * ads through DataManager and plays them, and play, pause, close and the lifecycle calls go
 * straight to the player. Close type 1 marks a close by the caller, or an old list being replaced
 * by a new one.
 */
package com.library.starcor.ad.view;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.External.bean.STCAdType;
import com.library.starcor.ad.listener.AdListener;
import com.library.starcor.ad.listener.STCAdAction;
import com.library.starcor.ad.listener.SimpleAdListener;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.provider.loader.AdRequest;
import com.library.starcor.ad.utils.Action2;
import com.library.starcor.xul.message.XulMessageCenter;

import java.util.List;

public class SPPAdPresenter implements Presenter {

    private static final String TAG = SPPAdPresenter.class.getSimpleName();
    private SimpleAdListPlayer simpleAdListPlayer;
    private DataManager dataManager;
    private STCAdAction adAction;
    /**
     * A no-op default that setAdListener also restores on null, so every callback can be invoked
     * without a null check.
     */
    private AdListener adListener = new SimpleAdListener() {
    };

    public SPPAdPresenter(final SimpleAdListPlayer simpleAdListPlayer, DataManager dataManager) {
        this.simpleAdListPlayer = simpleAdListPlayer;
        this.dataManager = dataManager;
        init();
    }


    public void loadAdAndPlay(AdRequest request, String... params) {
        STCAdLog.d(TAG + " loadAdAndPlay");

        // A non-null FailReason means failure: onAdError is sent with code 1 and nothing plays.
        // Otherwise onAdLoad is sent before playback starts.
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
        // Reports close type 1 for a list still working before the new one replaces it.
        _close(1);
        // An empty list finishes at once, so the listener gets onAdClose with type 2 and the cache
        // message is posted even though nothing was shown.
        simpleAdListPlayer.playAds(adInfoBeans);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener == null ? new SimpleAdListener() {
        } : adListener;
    }


    @Override
    public void play() {
        simpleAdListPlayer.play();
    }

    @Override
    public void pause() {
        simpleAdListPlayer.pause();
    }

    @Override
    public void skip() {

    }

    @Override
    public void close() {
        //主动取消广告加载
        dataManager.cancelLoadAd();
        _close(1);
    }

    @Override
    public void onResume() {
        simpleAdListPlayer.onResume();
    }

    @Override
    public void onPause() {
        simpleAdListPlayer.onPause();
    }

    @Override
    public SimpleAdPlayer getSimpleAdPlayer() {
        return simpleAdListPlayer;
    }

    /**
     * 不对外暴露
     */
    private void _close(int closeType) {
        // The close callback and the cache post both depend on isWorking, so closing an idle
        // player sends and posts nothing.
        if (simpleAdListPlayer.isWorking()) {
            adListener.onAdClose(adAction, closeType);
            //关闭结束启动开屏广告缓存
            STCAdLog.d(TAG + " adListener callback: onAdClose " + closeType);

            startCacheSplashAd();
        }
        simpleAdListPlayer.close();
    }

    /**
     * 开屏广告缓存  延后10秒
     */
    private void startCacheSplashAd() {
        // The payload is a one-element array holding the splash ad type's value, posted under tag
        // 4097 for whichever receiver handles that tag.
        XulMessageCenter.buildMessage().setDelay(10000).setData(new String[]{STCAdType.SPLASH_AD.getValue()}).setTag(4097).post();
    }

    private void init() {
        // Closes any list the passed-in player was already running, reporting type 1, before the
        // player's event listener is replaced.
        _close(1);
        simpleAdListPlayer.setEventListener(new SimpleAdListPlayer.EventListener() {

            @Override
            public void onAdListStart() {
                adListener.onAdShow(adAction);
            }

            // When this fires, the player has already set isWorking to false, so _close(2) below
            // only closes the player. That is why the onAdClose(2) callback and the cache post are
            // made here explicitly.
            @Override
            public void onAdListComplete() {
                adListener.onAdClose(adAction, 2);
                _close(2);
                startCacheSplashAd();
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

            // The listener's onAdStart follows each media file start, not each ad start.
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

            // The listener's boolean click result is passed back to the player as is.
            @Override
            public boolean onAdClick(String clickUrl) {
                return adListener.onAdClick(adAction, clickUrl);
            }
        });
    }


}
