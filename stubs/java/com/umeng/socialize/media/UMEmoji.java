/*
 * Stand-in for Umeng share's UMEmoji (com.umeng.socialize.media): an animated image (GIF) to share.
 * Nothing is shared here, so what it is given is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMEmoji {

    public UMEmoji(Context context, File file) {
    }

    public void setThumb(UMImage thumb) {
    }
}
