/*
 * Supplies the default overlay widgets for an ad's RelativeLayout root: a rounded text badge in
 * the top-right corner that shows remaining seconds, and a centered ProgressBar with default
 * styling. Each create method builds its view, attaches it to the root through CustomViewHelper
 * using a LayoutOption, and returns it so the caller can drive it through the small ICountDownView
 * or IProgressView interface. No custom view or click-action tint views are provided:
 * createCustomView adds nothing and createClickActionTintView returns null.
 */
package com.library.starcor.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.starcor.ad.utils.Tools;

/**
 * 默认提供的信息展示视图，包含跳过倒计时视图，视频加载loading视图
 */
public class DefaultInfoViewFactory implements InfoViewFactory {
    /**
     * The right margin comes from Tools.getPercentWidthSize(96) and the top margin from
     * Tools.getPercentHeightSize(54), both evaluated against the root's context.
     */
    @Override
    public ICountDownView createCountDownView(RelativeLayout rootView) {
        DefaultCountDownView countDownView = new DefaultCountDownView(rootView.getContext());
        int rightMargin = Tools.getPercentWidthSize(96, rootView.getContext());
        int topMargin = Tools.getPercentHeightSize(54, rootView.getContext());
        // The badge is attached before it is returned, so callers receive a view that is already
        // in the root layout.
        CustomViewHelper.addView(countDownView, new LayoutOption.Builder()
                .rightTop()
                .topMargin(topMargin)
                .rightMargin(rightMargin)
                .build(), rootView);

        return countDownView;
    }

    @Override
    public IProgressView createProgressView(RelativeLayout rootView) {
        DefaultProgressView progressView = new DefaultProgressView(rootView.getContext());
        // Centered in the root and visible until dismiss is called, since a new view starts out
        // VISIBLE.
        CustomViewHelper.addView(progressView, new LayoutOption.Builder().center().build(), rootView);
        return progressView;
    }

    /**
     * Adds nothing to the root.
     */
    @Override
    public void createCustomView(RelativeLayout rootView) {

    }

    /**
     * Null, not an empty array, signals that there are no tint views, so callers must handle null.
     */
    @Override
    public View[] createClickActionTintView(RelativeLayout rootView) {
        return null;
    }

    /**
     * 默认进度显示视图
     */
    private static class DefaultProgressView extends ProgressBar implements IProgressView {

        public DefaultProgressView(Context context) {
            super(context);
        }

        public DefaultProgressView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DefaultProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
        public DefaultProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * show and dismiss switch between VISIBLE and GONE, so a dismissed spinner also takes up
         * no layout space.
         */
        @Override
        public void show() {
            setVisibility(VISIBLE);
        }

        @Override
        public void dismiss() {
            setVisibility(GONE);
        }
    }

    /**
     * 默认倒计时显示视图
     */
    private static class DefaultCountDownView extends TextView implements ICountDownView {

        public DefaultCountDownView(Context context) {
            super(context);
            init(context);
        }

        public DefaultCountDownView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public DefaultCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
        public DefaultCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init(context);
        }

        /**
         * Shared setup for all constructors: a GradientDrawable background with rounded corners,
         * padding on all sides, a pixel text size and white centered text.
         */
        private void init(Context context) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#88000000"));
            // The corner radius is in pixels.
            gradientDrawable.setCornerRadius(100.0f);
            // setBackground exists only from API 16; older releases fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(gradientDrawable);
            } else {
                setBackgroundDrawable(gradientDrawable);
            }
            // Padding and font size go through the same Tools percent helpers as the margins, with
            // 44 and 34 on the width basis and 20 on the height basis.
            int horizontalPadding = Tools.getPercentWidthSize(44, context);
            int verticalPadding = Tools.getPercentHeightSize(20, context);
            int fontSize = Tools.getPercentWidthSize(34, context);
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

            // COMPLEX_UNIT_PX makes the computed value a raw pixel size rather than sp.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            setGravity(Gravity.CENTER);
            setTextColor(Color.WHITE);
        }

        @Override
        public void updateLeftTime(int s) {
            // Concatenating an empty string turns the int into text, so 5 shows as "5";
            // setText(int) would instead treat the number as a string resource id.
            setText(s + "");
        }
    }
}
