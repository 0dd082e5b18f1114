/*
 * ScrollView that reports to one OnScrollListener every vertical position change, the start and
 * end of scrolling, and reaching the bottom. lastScrollTime is -1 while idle. The first change
 * reports state 1 and starts scrollEndChecker, and each later change refreshes the timestamp. The
 * checker reports state 0 once more than 100 ms pass without a change.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Description: 用于ScrollView中获取到滑动的Y值
 */
public class MyScrollView extends ScrollView {

    // 滚动状态变化监听器
    private OnScrollListener scrollListener;

    // 滚动停止检测间隔
    private long scrollIdleDelay = 100;

    // 上次滚动的时间
    private long lastScrollTime = -1;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);

        // 实现位置滚动监听
        if (scrollListener != null) {
            // Receives the new top offset on every change, before the start and end handling.
            scrollListener.onScrollPositionChanged(top);
        }
        // 首次滚动时分发滚动开始，并开始检测滚动停止
        if (lastScrollTime == -1) {
            dispatchScrollStart();
            // Only the first change after idle schedules the checker, and it keeps reposting
            // itself until the end, so at most one check chain runs at a time.
            postDelayed(scrollEndChecker, scrollIdleDelay);
        }

        // 记录每次滚动的时间
        lastScrollTime = System.currentTimeMillis();


        // 实现到底部监听事件
        if (getScrollY() + getHeight() == computeVerticalScrollRange()) {
            // The bottom test needs scroll offset plus height to equal the scroll range exactly,
            // and it fires again on each change that lands there.
            if (scrollListener != null)
                scrollListener.onReachBottom(2);
        }
    }

    // 分发滚动开始事件，状态为1
    private void dispatchScrollStart() {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(1);
        }
    }

    // 分发滚动结束事件，状态为0
    private void dispatchScrollEnd() {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(0);
        }
    }

    // 滚动停止检测
    private Runnable scrollEndChecker = new Runnable() {
        @Override
        public void run() {
            // Say the last change was at 1000 ms. A check at 1100 sees 100, which is not more than
            // the delay, so it reposts. The check at 1200 ends the scroll.
            if (System.currentTimeMillis() - lastScrollTime > scrollIdleDelay) {
                // Resetting to -1 before dispatching lets the next change start a fresh cycle.
                lastScrollTime = -1;
                dispatchScrollEnd();
            } else {
                postDelayed(this, scrollIdleDelay);
            }
        }
    };

    // 滑动回调
    public interface OnScrollListener {

        // 滚动位置变化的回调
        void onScrollPositionChanged(int y);

        // 滚动状态变化的回调
        void onScrollStateChanged(int state);

        // 到达底部的回调
        void onReachBottom(int state);
    }
}
