/*
 * Contract for building the overlay views an ad player places on its RelativeLayout root, plus the
 * two minimal controls they expose: show or hide progress, and update the remaining seconds.
 */
package com.library.starcor.ad.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 展示信息视图接口，包含 进度显示视图， 倒计时显示视图， 自定义视图，点击交互意图示视图
 */

public interface InfoViewFactory {
    ICountDownView createCountDownView(RelativeLayout rootView);

    IProgressView createProgressView(RelativeLayout rootView);

    void createCustomView(RelativeLayout rootView);

    View[] createClickActionTintView(RelativeLayout rootView);

    interface IProgressView {
        void show();

        void dismiss();
    }

    interface ICountDownView {
        void updateLeftTime(int s);
    }
}
