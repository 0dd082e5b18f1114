/*
 * A footer whose inner content block shows the pull-to-load state. XListView stretches it by
 * setting the content's bottom margin and reads that margin back to decide when to load. setState
 * switches between the ready hint, a progress indicator and the normal hint. hideContent and
 * showContent collapse or restore the content height when loading is disabled or enabled, and
 * every method relies on the views that init looks up.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;

public class XListViewFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private Context context;

    private View progressBar;
    private TextView hintText;
    private View contentView;


    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setState(int state) {
        // Everything is hidden first and only the parts for the requested state are shown; any
        // value other than READY or LOADING is treated as NORMAL.
        hintText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintText.setVisibility(INVISIBLE);
        if (state == STATE_READY) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setBottomMargin(int height) {
        // Negative heights are ignored, so the margin never goes below zero through this method.
        if (height < 0) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        // XListView compares this margin with its load threshold.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * normal status
     */
    public void showHint() {
        // Unlike setState, which uses INVISIBLE, these use GONE, so the hidden view gives up its
        // space.
        hintText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    /**
     * loading status
     */
    public void showProgress() {
        hintText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideContent() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Zero height collapses the content while the footer row stays in the list.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void showContent() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    private void init(Context context) {

        this.context = context;
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(
                this.context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        // After adding, the inflated layout is set to fill the width and wrap its content height.
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }


}
