/*
 * Wraps an AdPlayer that fills this layout and turns one chosen remote key into an ad click.
 * Lifecycle and playback calls pass straight to the AdPlayer, while play and pause only set a flag
 * that is combined with the web page state. On a click, the click action of the creative now
 * playing is first offered to the EventListener. If the listener declines and the action is an
 * http or https address, the page opens in a full-screen WebView and the ad stays paused until
 * BACK closes it. setup must run before any click, because the click is reported through the
 * DataManager it stores.
 */
package com.library.starcor.ad.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.log.STCAdLog;

import java.util.Map;

public class SimpleAdPlayer extends RelativeLayout {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();

    private AdPlayer adPlayer;
    private View.OnKeyListener onKeyListener;
    /**
     * The default listener returns false from onAdClick, so http and https actions are opened here
     * until another listener is set; passing null to setEventListener brings this default back.
     */
    private EventListener eventListener = new SimpleEventListener();
    /**
     * Starts true and isWebViewShow starts false, so the AdPlayer is only paused once pause() is
     * called or a web page is opened.
     */
    private boolean isPlayCalled = true;
    private boolean isWebViewShow;
    /**
     * With DPAD_CENTER, clicks arrive through the OnClickListener; with any other code, the key
     * listener detects the key itself.
     */
    private int clickKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
    /**
     * Views from the factory that are shown or hidden together by setShowActionRelaViews; null
     * until the factory setup runs.
     */
    private View[] actionRelaViews;
    private DataManager dataManager;
    private InfoViewFactory.ICountDownView countDownView;
    private InfoViewFactory.IProgressView progressView;

    public SimpleAdPlayer(@NonNull Context context) {
        super(context);
        init();
    }

    public SimpleAdPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleAdPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SimpleAdPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The views made here stay null under the other setup, and then the countdown, progress and
     * action-view calls do nothing. The AdPlayer is given the DataManager before any factory view
     * is made.
     */
    public void setup(InfoViewFactory infoViewFactory, DataManager dataManager) {
        adPlayer.setup(dataManager);

        this.dataManager = dataManager;
        countDownView = infoViewFactory.createCountDownView(this);

        infoViewFactory.createCustomView(this);//暂时不处理

        actionRelaViews = infoViewFactory.createClickActionTintView(this);

        progressView = infoViewFactory.createProgressView(this);
    }

    /**
     * Leaves countDownView, actionRelaViews and progressView null, so setCountDownTime,
     * setShowActionRelaViews and the progress calls do nothing.
     */
    public void setup(DataManager dataManager) {
        adPlayer.setup(dataManager);
        this.dataManager = dataManager;
    }

    /**
     * Only records the request; syncAdPlayerPlayState decides, so play() while a web page is open
     * leaves the AdPlayer paused until the page closes.
     */
    public void play() {
        setPlayCalled(true);
    }

    public void pause() {
        setPlayCalled(false);
    }

    /**
     * Passed straight to the AdPlayer and kept apart from the play and pause flags used here.
     */
    public void onResume() {
        adPlayer.onResume();
    }

    public void onPause() {
        adPlayer.onPause();
    }

    public void close() {
        adPlayer.close();
    }

    public boolean isWorking() {
        return adPlayer.isWorking();
    }

    public void playAd(STCAdInfoBean ad, Map<STCAdInfoBean.Creative, Integer> adCreativeMap) {
        adPlayer.playAd(ad, adCreativeMap);
    }

    /**
     * Stores the listener instead of installing it. The internal key listener passes keys on to it
     * only when the click key is DPAD_CENTER and the key pressed is another one.
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        onKeyListener = l;
    }

    /**
     * Listeners are only rebuilt while visible; when hidden, the new key takes effect at the next
     * setShowAndHandleKeyClickEvent(true).
     */
    public void setClickKey(int keyCode) {
        this.clickKeyCode = keyCode;
        if (getVisibility() == View.VISIBLE) {
            setClickAndKeyListener(true);
        }
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = (null != listener ? listener : new SimpleEventListener());
    }

    public void setCountDownTime(int leftTime) {
        if(countDownView!=null){
            countDownView.updateLeftTime(leftTime);
        }
    }

    public void setShowCountDownTime(boolean b) {
    }

    public void setShowActionRelaViews(boolean show) {
        if (null != actionRelaViews) {
            for (View v : actionRelaViews) {
                v.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    /**
     * <pre>
     *     显示广告播放界面,并且处理点击事件(该类的特殊性)
     * </pre>
     */
    public void setShowAndHandleKeyClickEvent(boolean show) {
        // Focus is needed for key events to reach this view's key listener.
        if (show) {
            setVisibility(View.VISIBLE);

            setClickAndKeyListener(true);

            setFocusableInTouchMode(true);
            requestFocus();
        } else {
            // Removing both listeners lets keys pass through while the player is hidden.
            setVisibility(View.GONE);
            setClickAndKeyListener(false);
        }
    }

    @Nullable
    public AdPlayer.MediaFilePath getPlaying() {
        return adPlayer.getPlaying();
    }

    /**
     * When the click key is DPAD_CENTER, the key listener leaves that key unconsumed so the View's
     * own key handling turns it into a click on the OnClickListener. For any other click key there
     * is no click listener, so the key listener handles it instead.
     */
    private void setClickAndKeyListener(boolean on) {
        if (!on) {
            setOnClickListener(null);
            super.setOnKeyListener(null);
        } else {
            setOnClickListener(clickKeyCode == KeyEvent.KEYCODE_DPAD_CENTER ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClickAction();
                }
            } : null);

            super.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consume = false;

                    if (clickKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        //如果clickKeyCode是确定键,则只处理非确定的键
                        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                            // Counts as consumed only when an outside listener exists and returns
                            // true.
                            consume = onKeyListener != null && onKeyListener.onKey(v, keyCode, event);
                        }
                    } else {
                        //只处理clickKeyCode这一个键
                        if (keyCode == clickKeyCode) {
                            // Both the down and up events of the click key are consumed, but the
                            // click runs only on ACTION_DOWN, so one press gives one click. Other
                            // keys return false and are not passed to onKeyListener.
                            consume = true;

                            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    handleClickAction();
                                }
                            }
                        }
                    }

                    return consume;
                }
            });
        }
    }

    private void handleClickAction() {
        STCAdLog.d(TAG + " handleClickAction");
        AdPlayer.MediaFilePath mediaFilePath = getPlaying();

        if (null != mediaFilePath) {
            String clickAction = getClickAction(mediaFilePath);

            //交给eventListener处理
            if (!eventListener.onAdClick(clickAction)) {
                if (clickAction.startsWith("http://") || clickAction.startsWith("https://")) {
                    openUrl(clickAction);
                }
            }

            if (!TextUtils.isEmpty(clickAction)) {
                dataManager.reportClick(mediaFilePath.adInfoBean, mediaFilePath.creative, mediaFilePath.mediaFileIndex);
            }
        }
    }

    private void openUrl(String url) {
        // The page covers the whole root view; the root view must be a ViewGroup or the cast
        // throws ClassCastException.
        WebView webView = new WebView(getContext());
        ((ViewGroup) getRootView()).addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The WebView takes focus so that BACK reaches its key listener and not this player.
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();

        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consume = false;
                // Both the down and up events of BACK are consumed, so BACK does not also reach
                // the screen behind. The page is removed on ACTION_DOWN, which resumes the ad and
                // gives focus back to this player. Other keys stay unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        ViewParent parent = v.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(v);

                            setWebViewShow(false);
                            requestFocus();
                        }
                    }
                    consume = true;
                }
                return consume;
            }
        });
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        // Setting the flag pauses the AdPlayer while the page covers it.
        setWebViewShow(true);
    }

    @NonNull
    private String getClickAction(AdPlayer.MediaFilePath mediaFilePath) {
        String action = "";
        try {
            action = mediaFilePath.creative.adActions.clickAction;
        } catch (Exception e) {
            //ignore
        }
        return !(action == null) ? action : "";
    }

    private void setPlayCalled(boolean b) {
        isPlayCalled = b;
        syncAdPlayerPlayState();
    }

    private void setWebViewShow(boolean show) {
        isWebViewShow = show;
        syncAdPlayerPlayState();
    }

    private void syncAdPlayerPlayState() {
        //当前盖了一层web时,暂停adPlayer的播放
        if (isPlayCalled && !isWebViewShow) {
            adPlayer.play();
        } else {
            adPlayer.pause();
        }
    }

    /**
     * Each forwarded event reads the eventListener field at the moment it fires, so a listener set
     * later still receives events. The progress view is shown when a media file starts loading and
     * dismissed when it starts playing.
     */
    private void init() {
        adPlayer = new AdPlayer(getContext());
        addView(adPlayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adPlayer.setEventListener(new AdPlayer.EventListener() {
            @Override
            public void onAdStartLoad() {
                eventListener.onAdStartLoad();
            }

            @Override
            public void onAdStart() {
                eventListener.onAdStart();
            }

            @Override
            public void onMediaFileStartLoad() {
                eventListener.onMediaFileStartLoad();
                if(progressView!=null){
                    progressView.show();
                }
            }

            @Override
            public void onMediaFileStart() {
                eventListener.onMediaFileStart();
                if(progressView!=null){
                    progressView.dismiss();
                }
            }

            @Override
            public void onMediaFileStop() {
                eventListener.onMediaFileStop();
            }

            @Override
            public void onPause() {
                eventListener.onPause();
            }

            @Override
            public void onResume() {
                eventListener.onResume();
            }

            @Override
            public void onAdComplete() {
                eventListener.onAdComplete();
            }
        });
    }

    /**
     * Returning true only stops the internal URL opening; a non-empty action is still reported to
     * the DataManager.
     */
    public interface EventListener extends AdPlayer.EventListener {
        /**
         * 如果true,交给外部处理这些事件,false,由内部处理。
         */
        boolean onAdClick(String clickAction);
    }

    /**
     * Declines every click, so http and https actions are opened by SimpleAdPlayer itself.
     */
    public static class SimpleEventListener extends AdPlayer.SimpleEventListener implements EventListener {

        @Override
        public boolean onAdClick(String clickAction) {
            return false;
        }
    }
}
