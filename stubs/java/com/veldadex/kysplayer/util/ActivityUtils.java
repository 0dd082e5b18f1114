/*
 * Stand-in for the kysplayer library's ActivityUtils (com.veldadex.kysplayer.util): finds the Activity
 * behind a view's context.
 */
package com.veldadex.kysplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
