/*
 * A ListView with a pull-down header and a pull-up footer. onTouchEvent turns vertical drags at
 * the top into header height and drags at the bottom into footer bottom margin. On release it
 * decides whether to refresh or load more and animates back through the Scroller, which
 * computeScroll applies each frame, with scrollMode choosing header or footer. The view registers
 * itself as the framework scroll listener to track totalItemCount and forwards scroll events to
 * the listener given to setOnScrollListener. Refresh and load-more requests go to the
 * RefreshListener, and callers end them with stopRefresh and stopLoadMore.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.obrinex.kznk.R;

/**
 * A ListView that supports pull down to refresh and pull up to loadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means no touch is being tracked; the next event sets it from its raw Y.
     */
    private float lastY = -1;
    private Scroller scroller;// 用于自动滑动
    private OnScrollListener scrollListener;//滚动监听

    private XListViewHeader header;
    private RelativeLayout headerContent;
    private XListViewFooter footer;

    private RefreshListener listViewListener;

    private boolean enablePullRefresh = true;
    private boolean refreshing = false;
    private boolean footerAdded = false;
    private boolean enablePullLoad;
    private boolean pullLoading;

    /**
     * Read once on the first layout; pulling the header taller than this arms a refresh.
     */
    private int headerContentHeight; // content's height
    private int totalItemCount; // total item count in the listview
    private int SCROLL_DURATION = 400; // scroll back duration
    private int PULL_LOAD_THRESHOLD = 50; // when pull up > 50px
    private int SCROLL_BACK_HEADER = 0;
    private int SCROLL_BACK_FOOTER = 1;
    /**
     * Tells computeScroll whether the running Scroller drives the header height or the footer
     * margin.
     */
    private int scrollMode;

    private TextView headerTime;
    private TextView footerHint;

    private ListAdapter adapter;
    private Context context;

    /**
     * Finger movement is divided by this, so a 90px drag opens the header by 50px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        scroller = new Scroller(context, new DecelerateInterpolator());
        // XListView need the scroll event, and it will be dispatch to the
        // user's listener (as a proxy)
        super.setOnScrollListener(this);
        header = new XListViewHeader(context);
        headerContent = (RelativeLayout) header
                .findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        addHeaderView(header);
        footer = new XListViewFooter(context);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);

        // headerContent has no height until it is laid out, so its height is read on the first
        // global layout. A refresh requested earlier through setRefreshing(true) is started then,
        // and the listener removes itself so this runs only once.
        header.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerContentHeight = headerContent.getHeight();
                        if (refreshing) triggerRefresh();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // add the footer view only once.
        if (!footerAdded) {
            // Adding the footer before super.setAdapter lets ListView wrap the adapter with it;
            // the flag stops later calls from adding it again.
            footerAdded = true;
            addFooterView(footer);
        }
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enablePullRefresh) { // disable, hide the content
            header.setOnClickListener(null);
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
            header.setOnClickListener(null);
        }
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enablePullLoad) {
            footer.hideContent();
            footer.setOnClickListener(null);
        } else {
            // Enabling ends any pending load and puts the footer back in its normal state; a tap
            // on the footer also starts a load.
            pullLoading = false;
            footer.showContent();
            footer.setState(XListViewFooter.STATE_NORMAL);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        // refreshing is cleared first, so resetHeaderHeight animates the header to 0 instead of
        // holding it at content height.
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footer.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setLoadMoreTime(String time) {
        footerHint.setText(time);
    }

    private void notifyPullScrolled() {
        // Only a listener that implements PullScrollListener is told about header movement.
        if (scrollListener instanceof PullScrollListener) {
            ((PullScrollListener) scrollListener).onPullScrolled(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        // Each step is capped at the width_60 dimension, so one fast move cannot open the header
        // by more than that.
        if (delta > context.getResources().getDimension(R.dimen.width_60)) delta = context.getResources().getDimension(R.dimen.width_60);
        // Negative steps shrink the header, and setVisiableHeight stops it at 0.
        header.setVisiableHeight((int) delta + header.getVisiableHeight());
        if (enablePullRefresh && !refreshing) { // 未处于刷新状态，更新箭头
            // Past the content height the header shows the release hint; below it, the normal
            // hint.
            if (header.getVisiableHeight() > headerContentHeight) {
                header.setState(XListViewHeader.STATE_READY);
            } else {
                header.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list on its first row while the header is pulled.
        setSelection(0); // scroll to top each time
    }

    /**
     * reset header view's height.
     */
    private void resetHeaderHeight() {
        // The height is read from the header's last layout.
        int height = header.getVisiableHeight();
        if (height == 0) return; // not visible.
        // refreshing and header isn't shown fully. do nothing.
        if (refreshing && height <= headerContentHeight) return;
        // Example: while refreshing, with height 120 and content 80, it scrolls from 120 by -40 to
        // 80; when not refreshing it scrolls from 120 to 0.
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && height > headerContentHeight) {
            finalHeight = headerContentHeight;
        }
        scrollMode = SCROLL_BACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        // invalidate leads to computeScroll, which advances the animation.
        invalidate(); // trigger computeScroll
    }

    private void updateFooterHeight(float delta) {
        // A step above width_60 is replaced by the width_45 dimension.
        if (delta > context.getResources().getDimension(R.dimen.width_60)) delta = context.getResources().getDimension(R.dimen.width_45);
        int height = footer.getBottomMargin() + (int) delta;
        if (enablePullLoad && !pullLoading) {
            // PULL_LOAD_THRESHOLD is in pixels; a bottom margin of 51 or more arms load more.
            if (height > PULL_LOAD_THRESHOLD) { // height enough to trigger load more.
                footer.setState(XListViewFooter.STATE_READY);
            } else {
                footer.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        // setBottomMargin ignores negative values, so a push past zero leaves the previous margin
        // in place.
        footer.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footer.getBottomMargin();
        // Nothing to animate while the footer is not stretched.
        if (bottomMargin > 0) {
            scrollMode = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // pullLoading stays true until stopLoadMore, and while it is true updateFooterHeight
        // leaves the footer state alone.
        pullLoading = true;
        footer.setState(XListViewFooter.STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            // After a release lastY is -1, so a move with no down before it measures from its own
            // position and gives a zero delta.
            if (lastY == -1) lastY = ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float deltaY = ev.getRawY() - lastY;
                    lastY = ev.getRawY();
                    // The header goes first: it changes while the first row is visible and it is
                    // already open or the finger moves down. Otherwise, at the last row, the
                    // footer grows, with the sign flipped so an upward drag gives a positive
                    // margin.
                    if (getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                        updateHeaderHeight(deltaY / OFFSET_RATIO);
                        notifyPullScrolled();
                    } else if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                        updateFooterHeight(-deltaY / OFFSET_RATIO);
                    }
                    break;
                default:
                    // Every action other than down or move, including up and cancel, ends the
                    // gesture.
                    lastY = -1; // reset
                    if (getFirstVisiblePosition() == 0) { // invoke refresh
                        // A release with the header taller than its content starts a refresh only
                        // if a listener is set and none is running; the loading state is shown
                        // either way.
                        if (enablePullRefresh && header.getVisiableHeight() > headerContentHeight) {
                            if (listViewListener != null && !refreshing) {
                                setRefreshing(true);
                                listViewListener.onRefresh();
                            }
                            header.setState(XListViewHeader.STATE_LOADING);
                        }
                        // The header then animates to its content height while refreshing, or to 0
                        // otherwise.
                        resetHeaderHeight();
                    }
                    if (getLastVisiblePosition() == totalItemCount - 1) { // invoke load more.
                        if (enablePullLoad && footer.getBottomMargin() > PULL_LOAD_THRESHOLD)
                            startLoadMore();
                        resetFooterHeight();
                    }
                    break;
            }
            // The list's own scrolling runs for every event; any exception during handling is
            // swallowed and the event is reported as unhandled.
            handled = super.onTouchEvent(ev);
        } catch (Exception e) {
            // errors during touch handling are ignored
        }
        return handled;
    }

    public void setRefreshing(Boolean param) {
        // Only sets the flag; if called before the first layout, onGlobalLayout turns it into a
        // visible refresh.
        refreshing = param;
    }

    public void triggerRefresh() {
        // Sets the header one pixel taller than its content height, marks refreshing and shows the
        // loading state before resetHeaderHeight runs.
        header.setVisiableHeight(headerContentHeight + 1);
        refreshing = true;
        header.setState(XListViewHeader.STATE_LOADING);
        resetHeaderHeight();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame writes its current Y into the header height or the
        // footer margin, as scrollMode says, and posts another redraw.
        if (scroller.computeScrollOffset()) {
            if (scrollMode == SCROLL_BACK_HEADER) {
                header.setVisiableHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyPullScrolled();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of registering it; the framework keeps calling this
        // view, which forwards each event.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The count includes header and footer rows, so comparing it with getLastVisiblePosition
        // detects when the footer row is in view.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void setXListViewListener(RefreshListener l) {
        listViewListener = l;
    }

    /**
     * A scroll listener that is also called on each header pull or animation step through
     * notifyPullScrolled.
     */
    public interface PullScrollListener extends OnScrollListener {
        /**
         * 下拉布局被拉出之后的各次同步回调
         *
         * @param xListView 下啦的布局
         */
        public void onPullScrolled(View xListView);
    }

    /**
     * Receives refresh and load-more requests; the list stays in its loading state until
     * stopRefresh or stopLoadMore is called.
     */
    public interface RefreshListener {

        void onRefresh();

        void onLoadMore();
    }

    public ListAdapter getSetedAdapter() {
        // Returns the adapter as it was passed in, not the header/footer wrapper that ListView
        // uses.
        return adapter;
    }

}
