/*
 * Stand-in for Umeng share's UMShareAPI (com.umeng.socialize): there is no QQ / WeChat / Weibo app to
 * sign in with here, so every sign-in answers cancelled.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** Action code of a sign-in. */
    private static final int ACTION_AUTH = 0;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onCancel(platform, ACTION_AUTH);
    }

    /** No sign-in screen was opened, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
