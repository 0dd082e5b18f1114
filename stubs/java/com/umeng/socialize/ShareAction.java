/*
 * Stand-in for Umeng share's ShareAction (com.umeng.socialize): there is no platform app to share to
 * here, so a share answers cancelled, and the share board, closed with no platform chosen, tells its
 * first listener it was cancelled for the first platform shown.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener[] listenerList = new UMShareListener[0];

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Umeng keeps the media for share(); this stub and both overloads below drop it.
     */
    public ShareAction withMedia(UMWeb media) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withMedia(UMEmoji media) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        listenerList = listeners;
        return this;
    }

    /**
     * Umeng tells this listener the picked platform; here it is never kept or called.
     */
    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
            callback.onCancel(platform);
        }
    }

    public void open() {
        if (listenerList.length > 0 && displayList.length > 0) {
            listenerList[0].onCancel(displayList[0]);
        }
    }
}
