/*
 * Stand-in for Umeng share's UMImage (com.umeng.socialize.media): an image to share, from a resource or
 * a file. Nothing is shared here, so it keeps nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, File file) {
    }
}
