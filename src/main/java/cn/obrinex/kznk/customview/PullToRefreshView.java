/*
 * Wraps one scrollable child between a header inflated in the constructor and a footer added after
 * inflation, and turns drags past the child's edges into refresh requests. All movement goes
 * through the header's top margin. At minus the header height the header is hidden. Raising the
 * margin toward zero reveals the header. Lowering it past minus header-plus-footer height pushes
 * the content up far enough to show the footer. Touches go to the child until isPullable finds it
 * at an edge; then this layout intercepts, and onTouchEvent moves the margin and decides on
 * release whether to refresh. A started refresh blocks further pulls until the caller runs
 * resetHeader or resetFooter.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obrinex.kznk.R;

/**
 * PullToRefreshView can respond to both pull up and pull down action.
 */

public class PullToRefreshView extends LinearLayout {

    private static final String TAG = "PullToRefreshView";

    /**
     * Raw screen Y of the last touch used. It is set on ACTION_DOWN during interception and
     * advanced on each handled move, so each move applies only the distance since the previous
     * one.
     */
    private int lastTouchY;
    private ImageView headerArrow;
    private ImageView headerLoadingImage;
    private ImageView footerLoadingImage;
    private ImageView footerArrow;
    private TextView headerText;
    private TextView footerText;
    private TextView headerUpdatedAt;

    /**
     * Once a pull changes them, these hold STATE_NORMAL, STATE_READY or STATE_REFRESHING. Arrows
     * animate only when a state actually changes, so repeated moves inside one zone do not restart
     * the flip.
     */
    private int headerState;
    private int footerState;

    /**
     * One rotation shared by the header and footer loading images, started once in the constructor
     * and attached to both images with setAnimation.
     */
    private Animation loadingAnimation;

    /**
     * Quarter-second half turns about the arrow's centre. Fill-after keeps the arrow at its end
     * angle, so flipUp leaves it reversed until flipDown turns it back.
     */
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private static final int STATE_NORMAL = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_REFRESHING = 4;

    private LayoutInflater inflater;

    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    private AdapterView<?> adapterView;
    private ScrollView scrollView;

    /**
     * Set by isPullable when it lets this layout take over a drag. onTouchEvent and moveHeaderBy
     * use it to tell whether the drag works the header or the footer.
     */
    private static final int PULL_UP = 0;
    private static final int PULL_DOWN = 1;
    private int pullDirection;

    private boolean touchLocked;

    /**
     * Natural heights measured at inflation, which fix every threshold. For example, with a 100px
     * header and 80px footer, the header is hidden at margin -100, ready at 0, and the footer is
     * fully shown at -180.
     */
    private View header;
    private View footer;
    private int headerHeight;
    private int footerHeight;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        loadingAnimation.start();

        // initAnimations also inflates and adds the header, so the header becomes child 0 before
        // any children from XML are added.
        initAnimations();
    }

    public PullToRefreshView(Context context) {
        super(context);

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        loadingAnimation.start();

        initAnimations();
    }

    private void initAnimations() {
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(250);
        flipDownAnimation.setFillAfter(true);

        // The inflater must exist before initHeader runs, which is why the header is created at
        // the end of this method.
        inflater = LayoutInflater.from(getContext());

        initHeader();
    }

    private void initHeader() {
        // Inflating with this layout as parent but not attaching gives the header layout params
        // from its XML root, which measureView then reads.
        header = inflater.inflate(R.layout.refresh_header, this, false);

        headerArrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);

        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerUpdatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);

        headerLoadingImage = (ImageView) header
                .findViewById(R.id.img_refresh_header);

        // Measured by hand because no layout pass has run yet, and the height is needed now for
        // the hiding margin.
        measureView(header);

        headerHeight = header.getMeasuredHeight();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);

        // A negative top margin equal to the header's height puts it just above the visible area.
        // This is the resting position that resets return to.
        params.topMargin = -(headerHeight);

        headerLoadingImage.setAnimation(loadingAnimation);

        addView(header, params);
    }

    private void initFooter() {
        footer = inflater.inflate(R.layout.refresh_footer, this, false);

        footerArrow = (ImageView) footer.findViewById(R.id.pull_to_load_image);
        footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);

        measureView(footer);
        footerHeight = footer.getMeasuredHeight();

        // The footer gets no negative margin. It sits after the content and comes into view when
        // the header margin is pushed below -headerHeight.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                footerHeight);
        footerLoadingImage = (ImageView) footer.findViewById(R.id.img_refresh_footer);
        footerLoadingImage.setAnimation(loadingAnimation);
        // Added after the XML children, so it is the last child; findScrollableView relies on
        // that.
        addView(this.footer, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Order matters here. The footer must be added before findScrollableView counts children,
        // since that check needs header, content and footer, so at least three.
        initFooter();
        findScrollableView();
    }

    private void findScrollableView() {

        int childCount = getChildCount();
        if (childCount < 3) {
            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }

        // The last child is the footer and is skipped. If several children qualify, the last
        // AdapterView and the last ScrollView found are kept, and both fields may end up set.
        for (int i = 0; i < childCount - 1; i++) {
            View view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) view;
            }
            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
            }
        }

        if (adapterView == null && scrollView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout!");
        }
    }

    /**
     * Measures a view that is not attached yet. Width comes from its layout params with no parent
     * limit. Height is exact when the params give a positive size and unconstrained otherwise, so
     * MATCH_PARENT or WRAP_CONTENT heights yield the content's natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // Fallback when the view carries no params: full width, wrapping height.
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断移动过程中操作的类型
                int deltaY = y - lastTouchY;
                if (isPullable(deltaY)) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Handles the gesture once intercepted. A move shifts the header margin by a damped delta and
     * updates the arrow state. Release or cancel either starts a refresh or snaps back to the
     * hidden header position.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchLocked) {
            return true;
        }

        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:

                int deltaY = y - lastTouchY;
                // 如果下拉，并且处于顶部，则移动下拉控件
                if (pullDirection == PULL_DOWN) {
                    Log.i(TAG, " pull down!parent view move!");
                    updateHeaderArrow(deltaY);
                } else if (pullDirection == PULL_UP) {
                    Log.i(TAG, "pull up!parent view move!");
                    updateFooterArrow(deltaY);
                }
                // Advancing the reference point keeps each delta incremental; without it the
                // distance from the down point would be re-added on every move.
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int top = getHeaderTopMargin();
                if (pullDirection == PULL_DOWN) {
                    // A margin of 0 or more means the header is fully visible.
                    if (top >= 0) {
                        startHeaderRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }

                } else if (pullDirection == PULL_UP) {
                    // With a 100px header and 80px footer, a release at margin -180 or lower
                    // starts loading, while a release at -150 springs back to -100.
                    if (Math.abs(top) >= headerHeight + footerHeight) {
                        startFooterRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }

                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Decides from the child's scroll position and the drag direction whether this layout takes
     * over, and records pullDirection as a side effect. A zero delta, a refresh in progress or an
     * AdapterView with no child views never qualifies.
     */
    private boolean isPullable(int deltaY) {
        boolean pullable = false;
        if (headerState == STATE_REFRESHING || footerState == STATE_REFRESHING) {
            return false;
        }
        if (adapterView != null) {
            if (deltaY > 0) {
                // 完全显示
                View child = adapterView.getChildAt(0);

                if (child == null) {
                    // 如果子视图为空,则表示不需要拦截事件
                    return pullable;
                }

                if (adapterView.getFirstVisiblePosition() == 0
                        && child.getTop() == 0) {
                    // 列表已滚动到顶部,交由父控件处理下拉
                    pullable = true;
                    pullDirection = PULL_DOWN;
                    return pullable;
                }

                // Allows a gap of up to 8px from the top padding. For example, paddingTop 10 and
                // first child top 15 differ by 5, so the pull is accepted.
                int top = child.getTop();
                int padding = adapterView.getPaddingTop();
                if (adapterView.getFirstVisiblePosition() == 0
                        && Math.abs(top - padding) <= 8) {
                    pullable = true;
                    pullDirection = PULL_DOWN;
                    return pullable;
                }
            } else if (deltaY < 0) {
                View lastChild = adapterView.getChildAt(adapterView
                        .getChildCount()
                        - 1);
                if (lastChild == null) {
                    // 如果子视图为空,则表示不需要拦截事件
                    return pullable;
                }

                // The bottom counts as reached only when the adapter's last item is visible and
                // its view ends within this layout's height.
                if (lastChild.getBottom() <= getHeight()
                        && adapterView.getLastVisiblePosition() == adapterView
                        .getCount() - 1) {
                    pullDirection = PULL_UP;
                    pullable = true;
                    return true;
                }
            }
        }

        // Also reached when the AdapterView check above did not accept the drag.
        if (scrollView != null) {
            View child = scrollView.getChildAt(0);
            // Top means scrollY 0. Bottom means the content height is at most the visible height
            // plus scrollY; for example, 1200px of content, 800px height and scrollY 400.
            if (deltaY > 0 && scrollView.getScrollY() == 0) {
                pullDirection = PULL_DOWN;
                return true;
            } else if (deltaY < 0
                    && child.getMeasuredHeight() <= getHeight()
                    + scrollView.getScrollY()) {
                pullDirection = PULL_UP;
                pullable = true;
                return pullable;
            }
        }
        return pullable;
    }

    /**
     * Moves the header, then flips the arrow when the margin crosses 0. It flips up once on
     * reaching ready, and back down when dragged below 0 while still above the hidden position.
     */
    private void updateHeaderArrow(int deltaY) {
        int curTopMargin = moveHeaderBy(deltaY);

        if (curTopMargin >= 0
                && headerState != STATE_READY) {
            headerArrow.clearAnimation();

            headerArrow.startAnimation(flipUpAnimation);

            headerState = STATE_READY;

        } else if (curTopMargin < 0 && curTopMargin > -headerHeight
                && headerState == STATE_READY) {
            headerArrow.clearAnimation();

            headerArrow.startAnimation(flipDownAnimation);

            headerState = STATE_NORMAL;
        }

    }

    // 上拉时更新footer的状态
    public void updateFooterArrow(int deltaY) {
        // The same header margin drives the footer. Ready begins once the header is pushed a full
        // footer height past its hidden position, and the hint text changes with the arrow.
        int curTopMargin = moveHeaderBy(deltaY);

        if (Math.abs(curTopMargin) >= headerHeight + footerHeight
                && footerState != STATE_READY) {
            footerText.setText(R.string.xlistview_footer_hint_ready);
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipUpAnimation);
            footerState = STATE_READY;
        } else if (Math.abs(curTopMargin) < headerHeight
                + footerHeight && footerState == STATE_READY) {
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipDownAnimation);
            footerText.setText(R.string.xlistview_footer_hint_normal);
            footerState = STATE_NORMAL;
        }
    }

    /**
     * Shifts the header margin by 30% of the finger movement and returns the resulting margin. For
     * example, margin -100 with deltaY 50 becomes -85.
     */
    private int moveHeaderBy(int deltaY) {
        LayoutParams layoutParams = (LayoutParams) header
                .getLayoutParams();

        int to = (int) (layoutParams.topMargin + deltaY * 0.3f);

        // During a pull-up, downward drags are ignored while the header is at or inside its hidden
        // margin, so a pull-up gesture cannot reveal the header.
        if (deltaY > 0 && pullDirection == PULL_UP && Math.abs(layoutParams.topMargin) <= headerHeight) {
            return layoutParams.topMargin;
        }

        // In a pull-down, upward drags stop once the header is fully hidden, so it cannot slide
        // past its resting place into the footer range.
        if (deltaY < 0 && pullDirection == PULL_DOWN && Math.abs(layoutParams.topMargin) >= headerHeight) {
            return layoutParams.topMargin;
        }
        layoutParams.topMargin = to;
        header.setLayoutParams(layoutParams);
        invalidate();
        return layoutParams.topMargin;
    }

    /**
     * Pins the header fully open and sets REFRESHING, which makes isPullable refuse all drags
     * until resetHeader runs.
     */
    private void startHeaderRefresh() {
        headerState = STATE_REFRESHING;
        setHeaderTopMargin(0);
        headerArrow.setVisibility(View.GONE);
        headerArrow.clearAnimation();
        // Clearing the drawable leaves only the loading image visible; resetHeader restores the
        // arrow image.
        headerArrow.setImageDrawable(null);

        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }

    /**
     * Pins the margin at the position where the footer is fully shown and reports loading through
     * the footer text.
     */
    private void startFooterRefresh() {
        footerState = STATE_REFRESHING;
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerArrow.setVisibility(View.GONE);
        footerArrow.clearAnimation();
        footerArrow.setImageDrawable(null);
        footerText.setText(R.string.xlistview_header_hint_loading);
        if (footerListener != null) {
            footerListener.onFooterRefresh(this);
        }
    }

    /**
     * Jumps straight to the given margin, with no animation.
     */
    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = topMargin;
        header.setLayoutParams(params);
        invalidate();
    }

    /**
     * Returns the header to its hidden margin and NORMAL state, which reopens pulls. Callers run
     * this, or onHeaderRefreshComplete, when their refresh work ends.
     */
    public void resetHeader() {
        setHeaderTopMargin(-headerHeight);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.refresh_down);

        headerState = STATE_NORMAL;

    }

    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);

        resetHeader();
    }

    public void resetFooter() {
        // Setting the margin back to -headerHeight both keeps the header hidden and slides the
        // footer back out of view.
        setHeaderTopMargin(-headerHeight);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.refresh_up);
        footerText.setText(R.string.xlistview_footer_hint_normal);
        footerState = STATE_NORMAL;
    }

    public void setLastUpdated(CharSequence lastUpdated) {
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        return params.topMargin;
    }

    /**
     * Listeners are optional. A refresh with none set still changes state and still needs a reset
     * from the caller.
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
        this.footerListener = footerListener;
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }
}
