/*
 * ScrollView that forwards each scroll offset change to one ScrollListener, passing itself with
 * the new and old x and y.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.obrinex.kznk.callback.ScrollListener;

/**
 * Description: 将ScrollView的滚动变化回调给监听器
 */

public class ObservableScrollView extends ScrollView {
    // ScrollView监听器
    private ScrollListener scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 设置ScrollView监听器
    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scrolling behaves as a plain ScrollView; setScrollViewListener
        // replaces any earlier listener.
        if (scrollViewListener != null) {
            scrollViewListener.onScroll(this, x, y, oldx, oldy);
        }
    }

}
