/*
 * Callback for ScrollView scroll events with new and old offsets, plus a separate reset
 * notification.
 */
package cn.obrinex.kznk.callback;

import android.widget.ScrollView;

public interface ScrollListener {
    void onReset();

    void onScroll(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
