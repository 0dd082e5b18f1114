/*
 * A vertical LinearLayout that treats its one child that is neither header nor footer as the
 * scrolling content. Touches go to the content until a vertical move passes the touch slop while
 * the content cannot scroll any further that way; then this view takes the gesture and the content
 * follows the finger at half speed. On release a refresh or a load starts through the listener.
 * The refreshing and loading flags block a second request until g() or h() clears them.
 */
package cn.obrinex.kznk.customview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh frame around one scrolling view (the hot feed's list): pulling down at the top
 * shows the header and asks for a refresh (a), pulling up at the end shows the footer and asks for
 * the next page (b). g() ends a refresh, h() ends a load.
 */
public class XRefreshView extends LinearLayout {

    /** Listener; override a(isSilence) for refresh and b(isSilence) for load more. */
    public static class a_2 {
        public void a(boolean isSilence) {
        }

        public void b(boolean isSilence) {
        }
    }

    /**
     * All three switches are on by default.
     */
    private boolean pullRefreshEnable = true, pullLoadEnable = true, canScrollLayout = true;
    private boolean refreshing, loading;
    private View header, footer;
    private a_2 listener;
    /**
     * Smallest move in pixels that counts as a drag.
     */
    private final int touchSlop;
    /**
     * Y of the last ACTION_DOWN; shared by onInterceptTouchEvent and onTouchEvent.
     */
    private float downY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** Whether the list moves with the finger while pulling. */
    public void setCanScrollLayout(boolean canScroll) {
        canScrollLayout = canScroll;
    }

    public void setCustomHeaderView(View view) {
        header = view;
        header.setVisibility(GONE);
        // Index 0 puts the header above the content, while the footer is appended last, giving the
        // order header, content, footer.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCustomFooterView(View view) {
        footer = view;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setXRefreshViewListener(a_2 listener) {
        this.listener = listener;
    }

    /** Ends a refresh: the header goes. */
    public void g() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    /** Ends loading the next page: the footer goes. */
    public void h() {
        loading = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child that is neither header nor footer; null when there is none.
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private boolean canRefresh(float dy) {
        View content = content();
        // canScrollVertically(-1) being false means the content is at its top. With a slop of 8 at
        // the top, dy 20 qualifies and dy 5 does not.
        return dy > touchSlop && pullRefreshEnable && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    private boolean canLoad(float dy) {
        View content = content();
        // canScrollVertically(1) being false means the content is at its end; dy must be below
        // minus the slop.
        return dy < -touchSlop && pullLoadEnable && !loading && content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Screen y grows downward, so a positive dy is a pull down.
            float dy = event.getY() - downY;
            // Returning true takes the rest of the gesture away from the content, and later events
            // come to onTouchEvent; downY was already set by the DOWN seen here.
            return canRefresh(dy) || canLoad(dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Worked out before the switch; for ACTION_DOWN it is meaningless, and downY is reset.
        float dy = event.getY() - downY;
        View content = content();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canScrollLayout && content != null) {
                    // The content moves half the finger's distance: a 100 px pull shifts it 50 px.
                    content.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    // On up or cancel the content snaps back to its place.
                    content.setTranslationY(0);
                }
                // A cancel never starts a request, and nothing starts without a listener. The
                // checks are made again with the final dy, so a finger moved back inside the slop
                // starts nothing.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    if (canRefresh(dy)) {
                        refreshing = true;
                        if (header != null) {
                            header.setVisibility(VISIBLE);
                        }
                        listener.a(false);
                    } else if (canLoad(dy)) {
                        loading = true;
                        if (footer != null) {
                            footer.setVisibility(VISIBLE);
                        }
                        listener.b(false);
                    }
                }
                return true;
        }
        // Other actions are left to LinearLayout.
        return super.onTouchEvent(event);
    }
}
