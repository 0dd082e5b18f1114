/*
 * The same spinner and text row as the footer, plus a listener that hears of each visibility
 * change.
 */
package cn.obrinex.kznk.customview.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obrinex.kznk.R;

/**
 * XRefreshView's header: a spinner and "loading" while a refresh runs. The listener hears when it
 * shows (a) and goes (b).
 */
public class XRefreshViewHeader extends LinearLayout {

    public interface a_2 {
        void a();

        void b();
    }

    private final a_2 listener;

    public XRefreshViewHeader(Context context, a_2 listener) {
        super(context);
        this.listener = listener;
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText(R.string.xlistview_header_hint_loading);
        addView(text);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Without a listener the visibility changes but no callback runs.
        if (listener != null) {
            // There is no check against the current state: VISIBLE set twice calls a() twice, and
            // both INVISIBLE and GONE call b().
            if (visibility == VISIBLE) {
                listener.a();
            } else {
                listener.b();
            }
        }
    }
}
