/*
 * Places a view in a RelativeLayout by the rules and margins of a LayoutOption.
 */
package com.library.starcor.ad.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CustomViewHelper {

    /**
     * Adds the view, wrapping its content, where the option says.
     */
    public static void addView(View view, LayoutOption option, RelativeLayout rootView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rules are added in builder order. rightTop() plus topMargin(20) puts the view in the
        // top-right corner, 20 pixels below the top.
        for (int rule : option.rules) {
            params.addRule(rule);
        }
        params.topMargin = option.topMargin;
        params.rightMargin = option.rightMargin;
        // Only the top and right margins are carried over, and the left and bottom stay 0.
        rootView.addView(view, params);
    }
}
