/*
 * Stand-in for the RollPagerView library's IconHintView (com.example.bigpicscrollview): a row of dots,
 * one per real page, the current one drawn with the focus drawable and the others with the normal one.
 */
package com.example.bigpicscrollview.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconHintView extends LinearLayout {

    private final int focusResId;
    private final int normalResId;

    public IconHintView(Context context, int focusResId, int normalResId) {
        super(context);
        this.focusResId = focusResId;
        this.normalResId = normalResId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    void initView(int count) {
        removeAllViews();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(normalResId);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        setVisibility(count > 1 ? VISIBLE : GONE);
    }

    void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == current ? focusResId : normalResId);
        }
    }
}
