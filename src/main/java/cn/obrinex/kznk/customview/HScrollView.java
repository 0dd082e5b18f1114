/*
 * Horizontal strip of selectable child views held in one horizontal LinearLayout inside the scroll
 * view. setViews replaces the children and gives each one a click listener. That listener records
 * the selection, tells the OnCheckedListener the previous and new view, and scrolls toward the
 * pick. defaultChecked comes from the XML attribute or setDefault_check. It picks the initial
 * selection during setViews and the initial scroll in onLayout, so it must be set before those
 * run.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.obrinex.kznk.R;

import java.util.List;

/**
 * 水平滚动条中横向排列、可选中的一组view
 */
public class HScrollView extends HorizontalScrollView {

    private LinearLayout container;

    private OnCheckedListener onCheckedListener;

    private View selectedView;
    private View lastCheckedView;

    /**
     * Values -1 to -4 are the named constants below. A value above 0 is a child index that
     * onLayout scrolls to without selecting it.
     */
    private int defaultChecked = -1;

    public static final int NO_DEFAULT = -1;
    public static final int SELECT_FIRST = -2;
    public static final int SELECT_LAST = -3;
    public static final int SCROLL_TO_END = -4;

    public HScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HScrollView);
            // Reads the first attribute of the HScrollView styleable; without attributes the value
            // stays NO_DEFAULT.
            defaultChecked = a.getInt(0, defaultChecked);
            a.recycle();
        }

        setHorizontalFadingEdgeEnabled(false);
        setScrollbarFadingEnabled(false);
        setHorizontalScrollBarEnabled(false);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        container.setPadding(left, top, right, bottom);
    }

    public void setDefault_check(int position) {
        defaultChecked = position;
    }

    public void setViews(List<View> viewList) {
        container.removeAllViews();

        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            view.setOnClickListener(new ItemClickListener());
            container.addView(view);
            // && binds tighter than ||, so this clicks only the first view for SELECT_FIRST or the
            // last view for SELECT_LAST. performClick goes through the item listener, so
            // onCheckedChanged fires for that view.
            if (defaultChecked == SELECT_FIRST && i ==  0 || defaultChecked == SELECT_LAST && i ==  viewList.size() - 1)
                view.performClick();
        }
    }

    public void setLastCheckedView(View view) {
        // Marks a view as selected without notifying the listener; a later click on that same view
        // is then ignored.
        lastCheckedView = selectedView = view;
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.onCheckedListener = listener;
    }

    public View getSelectedView() {
        return selectedView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout. Scrolling to the container width clamps at the right end. Index 0
        // is left at the start, because the check below is > 0.
        if (defaultChecked == SCROLL_TO_END || defaultChecked == SELECT_LAST) {
            scrollTo(container.getWidth(), 0);
        } else if (defaultChecked > 0) {
            scrollTo((int) container.getChildAt(defaultChecked).getX(), 0);
        }
    }

    class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A click on a view that is not in the container, or on the current selection, does
            // nothing.
            if (container.indexOfChild(v) > -1 && lastCheckedView != v) {
                selectedView = v;
                if (onCheckedListener != null){
                    // lastCheckedView is null on the first selection.
                    onCheckedListener.onCheckedChanged(lastCheckedView, selectedView);
                }
                if (null != lastCheckedView) {
                    // Places the new item one previous-item width from the left edge: an item at x
                    // 600 after a 200 px item scrolls to 400. This is skipped on the first
                    // selection.
                    smoothScrollTo((int) selectedView.getX() - lastCheckedView.getWidth(), 0);
                }
                lastCheckedView = selectedView;
            }
        }
    }

    public interface OnCheckedListener {
        void onCheckedChanged(View lastChecked, View view);
    }
}
