/*
 * Builds a centred row of a small spinner and a loading text in code. It holds no state, so
 * XRefreshView only shows or hides it.
 */
package cn.obrinex.kznk.customview.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obrinex.kznk.R;

/**
 * XRefreshView's footer: a spinner and "loading" while the next page loads.
 */
public class XRefreshViewFooter extends LinearLayout {

    public XRefreshViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        // Uses the same string resource as the header.
        text.setText(R.string.xlistview_header_hint_loading);
        addView(text);
    }
}
