/*
 * Shows a grid of videos for one media asset, with category, sort-type and label-filter rows above
 * it, loaded through a chain of HTTP requests. loadIntentData starts the chain: the category
 * response is rendered, then the label-filter request is sent, then syncDownloadState requests one
 * page of the list, and renderVideoList fills the shared Entities that the grid adapter reads. One
 * inner listener class handles clicks, row selections, pull-to-refresh and scrolling. Every filter
 * or sort change collects the selected label ids into labelId and reloads page zero. Paging state
 * (pageIndex, appendMode, loadingMore, refreshing, itemCount) is shared between that listener and
 * the response handlers, and it is rolled back when a request fails.
 */
package cn.obrinex.kznk.ui.videolist;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.VideoListAdapter2;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.FlagListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.HScrollView;
import cn.obrinex.kznk.customview.PullToRefreshView;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UserConfigLoader;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListActivity extends BaseActivity {

    /**
     * Server address taken from the application entity. After loadIntentData it also carries
     * AppConfig.queryWithPrefix, and the category and filter requests are built on it.
     */
    private String baseUrl = "";
    private String mediaAssetId = "";
    /**
     * Ids of the selected filter labels joined with "|" and sent as nns_video_label_id. It stays
     * empty until a filter is chosen.
     */
    private String labelId = "";
    /**
     * Used by the category and filter requests, with "1000" when the intent gives none. The list
     * request instead reads the tag of the selected category view.
     */
    private String categoryId = "1000";
    private GridView videoGrid;
    private PullToRefreshView refreshView;
    private HScrollView sortTypeScroll, categoryScroll;
    private LinearLayout openFilterLayout, allFilterLayout;
    private LinearLayout filterTitleLayout, filterContentLayout;
    /**
     * These are compile-time constants, which is what lets requestData and onCheckedChanged use
     * them as switch labels. Each one names both a request and a listener role.
     */
    private final String TYPE_CATEGORY = "request_type_category", TYPE_FILTER = "request_type_filter", TYPE_LIST = "request_type_list";
    /**
     * Zero-based page of the list request. It is incremented when the grid is scrolled to its end
     * and stepped back when a later page fails.
     */
    private int pageIndex = 0;
    /**
     * refreshing is set by a pull-down refresh so that the header is reset when the response
     * arrives. loadingMore blocks further page loads while a request is in flight.
     */
    private boolean refreshing = false, loadingMore = false;
    /**
     * The adapter reads this same object, so filling it and calling notifyDataSetChanged is how
     * the grid gets new items.
     */
    private Entities entities = new Entities();
    private VideoListAdapter2 adapter;
    /**
     * Number of items in the last parsed page. A value of 18, the page size, is taken to mean that
     * more pages may exist.
     */
    private int itemCount = 0;
    /**
     * When true, a response is appended to entities. When false, it replaces them and the grid
     * scrolls back to the top.
     */
    private boolean appendMode = false;
    /**
     * Highest page index requested so far.
     */
    private int maxPageIndex = 0;
    /**
     * Set on any touch of the grid and cleared when page zero is requested, so scrolling caused by
     * a reload does not fold the filter panel.
     */
    private boolean userTouched = false;

    @Override
    public void initData() {
        // The layout must be set before bindViews looks up its views, and bindViews must create
        // the adapter and scroll rows before loadIntentData's responses use them.
        setContentView(R.layout.ui_video_list);
        bindViews();
        loadIntentData();
    }

    private void bindViews() {
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_titlebar_white));
        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh_view);
        // The header and footer listeners are separate instances with no requestType; they only
        // use the refresh callbacks.
        refreshView.setOnHeaderRefreshListener(new VideoListListener());
        refreshView.setOnFooterRefreshListener(new VideoListListener());

        filterTitleLayout = (LinearLayout) findViewById(R.id.ll_filter_title);
        filterContentLayout = (LinearLayout) findViewById(R.id.ll_filter_content);
        categoryScroll = (HScrollView) findViewById(R.id.hsv_category);
        categoryScroll.setContentPadding(UiUtils.dpToPx(this, 2.0F), 0, UiUtils.dpToPx(this, 12.0F), 0);
        List<View> categoryViews = new ArrayList<View>();
        // The tags "click" and "time" are sent as nns_sort_type. syncDownloadState falls back to
        // "time" while nothing is selected.
        categoryViews.add(createCategoryView(getResources().getString(R.string.hot), "click"));
        categoryViews.add(createCategoryView(getResources().getString(R.string.the_new), "time"));
        sortTypeScroll = (HScrollView) findViewById(R.id.hsv_sort_type);
        sortTypeScroll.setOnCheckedListener(new VideoListListener(TYPE_CATEGORY));
        sortTypeScroll.setViews(categoryViews);
        sortTypeScroll.setContentPadding(UiUtils.dpToPx(this, 2.0F), 0, UiUtils.dpToPx(this, 12.0F), 0);

        openFilterLayout = (LinearLayout) findViewById(R.id.ll_open_filter);
        allFilterLayout = (LinearLayout) findViewById(R.id.ll_all_filter);
        openFilterLayout.setOnClickListener(new VideoListListener());

        videoGrid = (GridView) findViewById(R.id.gv_video_list);
        adapter = new VideoListAdapter2(this, entities);
        videoGrid.setAdapter(adapter);
        videoGrid.setOnScrollListener(new VideoListListener());
        videoGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the grid, so scrolling still works; this
                // listener only records that the user touched it.
                userTouched = true;
                return false;
            }
        });
    }

    private View createCategoryView(String title, String value) {
        // The tag set below holds the value sent to the server for this entry, and
        // syncDownloadState reads it back from the selected view.
        View view = LayoutInflater.from(this).inflate(R.layout.item_video_list_gray_bg_tv, null);
        ((TextView) view.findViewById(R.id.tv_video_list_category)).setText(title);
        view.setTag(value);
        return view;
    }

    private void loadIntentData() {
        // If this url is null, or the intent has no media_asset_id, no request is sent at all.
        baseUrl = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
        mediaAssetId = getIntent().getStringExtra("media_asset_id");
        categoryId = getIntent().getStringExtra("nns_category_id");
        if (categoryId == null) {
            categoryId = "1000";
        }
        String videoListTitle = "";
        if (getIntent().getStringExtra("title") != null) {
            videoListTitle = getIntent().getStringExtra("title");
        }
        ((TextView) findViewById(R.id.tv_title)).setText(videoListTitle);

        findViewById(R.id.iv_back).setOnClickListener(new VideoListListener());

        //send request
        if (baseUrl != null && mediaAssetId != null) {
            baseUrl = baseUrl + AppConfig.queryWithPrefix;
            // queryWithPrefix is appended once here, and the filter request reuses this baseUrl.
            // The progress dialog stays up until the list response or a failure dismisses it.
            ProgressDialogHelper.getInstance().showProgress(this, true);
            requestData(TYPE_CATEGORY,
                    baseUrl
                            + "&nns_func=get_media_assets_info_v2"
                            + "&nns_media_assets_id="
                            + mediaAssetId
                            + "&nns_category_id="
                            + categoryId);
        }
    }

    private void renderCategories(JSONObject response) {
        JSONArray il;
        int ilLength;
        // optJSONObject returns null for a missing key, so an absent arg_list surfaces as a
        // NullPointerException at il.length() and is reported as a network error.
        try {
            il = response
                    .optJSONObject("arg_list")
                    .optJSONArray("category_list");
            ilLength = il.length();
        } catch (NullPointerException e) {
            UiUtils.showToast(VideoListActivity.this, getResources().getString(R.string.net_error));
            return;
        }
        // The category row becomes visible only if at least one category came back.
        if (ilLength > 0) {
            findViewById(R.id.ll_all_category_view).setVisibility(View.VISIBLE);
        }

        // the "all" entry comes first, followed by the returned categories
        List<View> views = new ArrayList<View>();
        // Index -1 adds the "all" entry, tagged with the current categoryId so that choosing it
        // requests the whole category. Example: with categories A and B the list is all, A, B, and
        // after the reverse it is B, A, all.
        for (int i = -1; i < ilLength; i++) {
            if (i == -1) {
                views.add(createCategoryView(getResources().getString(R.string.filter_all), categoryId));
            } else {
                views.add(createCategoryView(il.optJSONObject(i).optString("subname", ""), il.optJSONObject(i).optString("id", "")));
            }
        }
        Collections.reverse(views);
        categoryScroll.setOnCheckedListener(new VideoListListener(TYPE_CATEGORY));
        categoryScroll.setViews(views);
    }

    private void renderFilters(JSONObject response) {
        JSONArray labelJSONArray;
        int labelLength;
        // Reads l.il. An empty array returns before the filter area is shown, and a missing object
        // is reported as a network error.
        try {
            labelJSONArray = response
                    .optJSONObject("l").optJSONArray("il");
            labelLength = labelJSONArray.length();
            if (labelLength == 0) {
                return;
            }
        } catch (NullPointerException e) {
            UiUtils.showToast(VideoListActivity.this, getResources().getString(R.string.net_error));
            return;
        }
        findViewById(R.id.ll_filter).setVisibility(View.VISIBLE);
        // Each group that parses adds one title view and one HScrollView. onClick() looks up the
        // scroll view by the group's position in filterContentLayout.
        for (int i = 0; i < labelLength; i++) {
            // If a group lacks the arg_list.label_list.il path, the exception comes before either
            // of its views is added, so the group is skipped and the layouts gain no half-built
            // pair.
            try {
                View titleView = LayoutInflater.from(this).inflate(R.layout.item_video_list_filter_title, null);
                ((TextView) titleView.findViewById(R.id.tv_filter_item_title)).setText(
                        labelJSONArray.optJSONObject(i).optString("name", ""));
                // filterIndex is the child count before this group is added, which is the index
                // its HScrollView gets at addView below. Example: after two parsed groups, the
                // third gets index 2.
                titleView.findViewById(R.id.ll_filter_item_all).setOnClickListener(new VideoListListener(TYPE_FILTER, filterContentLayout.getChildCount()));
                JSONArray contentJSONArray = labelJSONArray.optJSONObject(i)
                        .optJSONObject("arg_list")
                        .optJSONObject("label_list")
                        .optJSONArray("il");
                int contentLength = contentJSONArray.length();
                HScrollView scrollView = new HScrollView(this);
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 35.0F)));
                // The group's "all" item starts as the checked view, so the first real pick has a
                // previous view to dim.
                scrollView.setLastCheckedView(titleView.findViewById(R.id.ll_filter_item_all));
                scrollView.setDefault_check(-4);
                List<View> views = new ArrayList<View>();
                for (int j = 0; j < contentLength; j++) {
                    View contentView = LayoutInflater.from(this).inflate(R.layout.item_video_list_filter_content, null);
                    ((TextView) contentView.findViewById(R.id.tv_filter_item_content)).setText(
                            contentJSONArray.optJSONObject(j).optString("name", ""));
                    // This tag is the label id that collectFilterTags joins into labelId.
                    contentView.setTag(contentJSONArray.optJSONObject(j).optString("id", ""));
                    views.add(contentView);
                }
                Collections.reverse(views);
                scrollView.setViews(views);
                filterTitleLayout.addView(titleView);
                filterContentLayout.addView(scrollView);
                scrollView.setOnCheckedListener(new VideoListListener(TYPE_FILTER));
            } catch (NullPointerException e) {
            }
        }
    }

    private void renderVideoList(JSONObject response) {
        // The flags are cleared first, so a failed parse still allows later loads and still ends
        // the header animation.
        loadingMore = false;
        stopRefreshing();

        if (response == null) {
            // Rolling back means the next scroll to the end asks for the same page again. Example:
            // page 2 fails, pageIndex returns to 1, and the next scroll to the end increments it
            // to 2.
            if (pageIndex != 0) {
                pageIndex--;
            }
            UiUtils.showToast(VideoListActivity.this, getResources().getString(R.string.request_error));
            return;
        }

        JSONArray item = null;
        try {
            // A missing "item" array gives null here and a NullPointerException at length().
            item = response.optJSONArray("item");
            itemCount = item.length();
        } catch (NullPointerException e) {
            if (pageIndex != 0) {
                pageIndex--;
            }
            UiUtils.showToast(VideoListActivity.this, getResources().getString(R.string.request_error));
            return;
        }

        // In append mode the new page extends entities; otherwise the page replaces them.
        if (!appendMode) {
            entities.clear();
        }
        for (int i = 0; i < itemCount; i++) {

            JSONObject videoJSON = item.optJSONObject(i);
            VideoInfo info = new VideoInfo();

            info.setName(videoJSON.optString("name", ""));
            info.setThumb(videoJSON.optString("img_normal", ""));
            info.setId(videoJSON.optString("video_id", ""));
            info.setType(videoJSON.optString("video_type", ""));
            info.setCategoryId(videoJSON.optString("category_id", ""));
            info.setAssetsId(videoJSON.optString("media_assets_id", ""));
            // A video_index of -1 is stored as 0.
            if (TimeFormatter.parseIntOrZero(videoJSON.optString("video_index", "0")) == -1) {
                info.setIndex(0);
            } else {
                info.setIndex(TimeFormatter.parseIntOrZero(videoJSON.optString("video_index", "0")));
            }
            info.setScore(TimeFormatter.parseFloatOrZero(videoJSON.optString("user_score", "0")));
            info.setSets(TimeFormatter.parseIntOrZero(videoJSON.optString("all_index", "0")));
            info.setImg_top_left(videoJSON.optString("corner_mark_img_1", ""));
            info.setImg_top_right(videoJSON.optString("corner_mark_img_2", ""));
            // Items with at most one set get update index 0; otherwise the update index is
            // new_index plus one. Example: all_index "20" and new_index "4" give update index 5.
            if (info.getSets() <= 1) {
                info.setUpdate_index(0);
            } else {
                info.setUpdate_index(TimeFormatter.parseIntOrZero(videoJSON.optString("new_index", "0")) + 1);
            }
            entities.addEntity(info);
        }


        adapter.notifyDataSetChanged();
        if (!appendMode) {
            // Only a replaced list scrolls to the top; appended pages keep the current position.
            videoGrid.smoothScrollToPosition(0);
        }
        if (entities == null || entities.size() == 0) {
            UiUtils.showToast(VideoListActivity.this, getResources().getString(R.string.videolist_no));
        }
    }

    public void syncDownloadState() {
        // Builds and sends the list request from n3_a_d and the current selections. The other
        // branch runs when n3_a_d is null or empty.
        if (MyApplication.getInstance().n3_a_d != null && !MyApplication.getInstance().n3_a_d.equals("")) {
            // This local shadows the categoryId field. It is the tag of the selected category
            // view, or "1000" when none is selected.
            String categoryId = categoryScroll.getSelectedView() == null ? "1000" : categoryScroll.getSelectedView().getTag() + "";
            String sortType = sortTypeScroll.getSelectedView() == null ? "time" : sortTypeScroll.getSelectedView().getTag() + "";
            // Every '?' in queryWithPrefix becomes '&' before it is joined to n3_a_d. The page
            // size is fixed at 18, which matches the check in onScrollStateChanged.
            String url = MyApplication.getInstance().n3_a_d
                    + AppConfig.queryWithPrefix.replace('?', '&')
                    + "&nns_video_type=0"
                    + "&nns_func=get_media_assets_item_by_labels"
                    + "&nns_page_size=18"
                    + "&nns_page_index=" + pageIndex
                    + "&nns_category_id=" + categoryId
                    + "&nns_sort_type=" + sortType
                    + "&nns_video_label_id=" + labelId
                    + "&nns_media_assets_id=" + mediaAssetId;
            if (pageIndex == 0) {
                // A first-page request clears userTouched, so the grid's own scroll back to the
                // top does not fold the filter panel.
                userTouched = false;
            }
            requestData(TYPE_LIST, url);
        } else {
            // Without the list address, it is fetched first (n3) and the request is retried only
            // if that succeeds.
            UserConfigLoader.getInstance().fetchN3Info(new FlagListener() {
                @Override
                public void onToggle(boolean flag) {
                    if (flag) {
                        // A successful fetch reruns this method, which checks n3_a_d again before
                        // choosing a branch.
                        syncDownloadState();
                    } else {
                        ProgressDialogHelper.getInstance().dismissProgress();
                        UiUtils.showToast(VideoListActivity.this,
                                VideoListActivity.this.getResources().getString(R.string.request_error));
                    }
                }
            });
        }
    }

    private void requestData(final String type, String url) {
        // The type chooses the handler. The category and filter handlers each start the next
        // request even when their response is rejected, so the list is always requested after
        // them.
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // trackPageView runs on every successful response, whatever its type.
                trackPageView();
                switch (type) {
                    case TYPE_CATEGORY:
                        // The category response counts only with result.state "200", while the
                        // filter response below needs "0".
                        if (response != null
                                && response.optJSONObject("result") != null
                                && response.optJSONObject("result")
                                .optString("state", "").equals("200")) {
                            renderCategories(response);
                        }
                        requestData(TYPE_FILTER, baseUrl
                                + "&nns_func=get_media_assets_bind_labels_v2"
                                + "&nns_category_id=" + categoryId
                                + "&nns_media_assets_id=" + mediaAssetId);
                        break;
                    case TYPE_FILTER:
                        if (response != null
                                && response.optJSONObject("result") != null
                                && response.optJSONObject("result")
                                .optString("state", "").equals("0")) {
                            renderFilters(response);
                        }
                        syncDownloadState();
                        break;
                    case TYPE_LIST:
                        if (response != null) {
                            renderVideoList(response);
                        } else {
                            UiUtils.showToast(VideoListActivity.this,
                                    VideoListActivity.this.getResources().getString(R.string.net_error));
                        }
                        // The progress dialog shown in loadIntentData is dismissed only here or in
                        // onFailure, so it covers the whole chain.
                        ProgressDialogHelper.getInstance().dismissProgress();
                        break;
                }
            }

            @Override
            public void onFailure(Call req, Exception error) {
                // Same cleanup as a failed parse: the flags are cleared, the header is reset and
                // the page is rolled back so it can be requested again.
                loadingMore = false;
                stopRefreshing();
                ProgressDialogHelper.getInstance().dismissProgress();
                if (pageIndex != 0) {
                    pageIndex--;
                }
                UiUtils.showToast(VideoListActivity.this, getResources().getString(R.string.net_error));
            }
        });
    }

    private void stopRefreshing() {
        // Posting runs resetHeader on the UI thread after the current work. The flag is cleared at
        // once, so a second call does nothing.
        if (refreshing) {
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.resetHeader();
                }
            });
            refreshing = false;
        }
    }

    private void startRefreshing() {
        // Unlike stopRefreshing, this runs unconditionally and resets the footer.
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                refreshView.resetFooter();
            }
        });
    }

    private class VideoListListener implements View.OnClickListener,
            HScrollView.OnCheckedListener,
            PullToRefreshView.OnFooterRefreshListener,
            PullToRefreshView.OnHeaderRefreshListener,
            AbsListView.OnScrollListener {

        /**
         * requestType picks the behaviour for row checks and filter clicks. filterIndex is the
         * position in filterContentLayout of the group that an "all" item belongs to.
         */
        private String requestType;
        private int filterIndex;

        VideoListListener() {
        }

        VideoListListener(String requestType) {
            this.requestType = requestType;
        }

        VideoListListener(String requestType, int filterIndex) {
            this.requestType = requestType;
            this.filterIndex = filterIndex;
        }

        private void collectFilterTags() {
            int LLCount = filterContentLayout.getChildCount();
            StringBuilder filterTag = new StringBuilder();
            // Joins the tags of each group's selected view in layout order with "|". Groups with
            // no selection or no tag are left out. Example: tags "12", none and "34" give labelId
            // "12|34".
            for (int i = 0; i < LLCount; i++) {
                View selectedView = ((HScrollView) filterContentLayout.getChildAt(i)).getSelectedView();
                if (selectedView != null && selectedView.getTag() != null) {
                    if (filterTag.toString().equals("")) {
                        filterTag.append(
                                ((HScrollView) filterContentLayout.getChildAt(i)).getSelectedView().getTag());
                    } else {
                        filterTag.append("|").append(
                                ((HScrollView) filterContentLayout.getChildAt(i)).getSelectedView().getTag());
                    }
                }
            }
            labelId = filterTag.toString();
        }

        private void reloadList() {
            // Resets paging to a fresh first page that replaces the list, then requests it.
            stopRefreshing();
            startRefreshing();
            refreshing = false;
            pageIndex = 0;
            loadingMore = false;
            appendMode = false;
            syncDownloadState();
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            // Back and open-filter clicks come from instances without requestType, so they return
            // after this switch.
            switch (v.getId()) {
                case R.id.iv_back:
                    VideoListActivity.this.onBackPressed();
                    break;

                case R.id.ll_open_filter:
                    allFilterLayout.setVisibility(View.VISIBLE);
                    openFilterLayout.setVisibility(View.GONE);
                    break;
            }
            if (requestType == null || !requestType.equals(TYPE_FILTER)) {
                return;
            }
            // A filter item whose text already has the selected colour is the current choice, so
            // clicking it again does nothing.
            if (((TextView) v.findViewById(R.id.tv_filter_item_content)).getCurrentTextColor()
                    == ContextCompat.getColor(VideoListActivity.this, R.color.gray_4a4a4a)) {
                return;
            }
            ((TextView) v.findViewById(R.id.tv_filter_item_content)).setTextColor(ContextCompat.getColor(VideoListActivity.this, R.color.gray_4a4a4a));
            ((TextView) ((HScrollView) filterContentLayout.getChildAt(filterIndex)).getSelectedView()
                    .findViewById(R.id.tv_filter_item_content)).setTextColor(ContextCompat.getColor(VideoListActivity.this, R.color.gray_A0A0A0));
            ((HScrollView) filterContentLayout.getChildAt(filterIndex)).setLastCheckedView(v);
            collectFilterTags();
            reloadList();
        }

        @Override
        public void onCheckedChanged(View lastCheckedView, View currentView) {
            switch (requestType) {
                case TYPE_CATEGORY:
                    // The checked category or sort entry grows to 15sp and darkens, and the
                    // previous one shrinks to 12sp and turns grey.
                    TextView currentTextView = ((TextView) currentView.findViewById(R.id.tv_video_list_category));
                    currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    currentTextView.setTextColor(ContextCompat.getColor(VideoListActivity.this, R.color.gray_4a4a4a));
                    if (lastCheckedView != null) {
                        TextView lastTextView = ((TextView) lastCheckedView.findViewById(R.id.tv_video_list_category));
                        lastTextView.setTextColor(ContextCompat.getColor(VideoListActivity.this, R.color.gray_A0A0A0));
                        lastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    }
                    break;
                case TYPE_FILTER:
                    ((TextView) lastCheckedView.findViewById(R.id.tv_filter_item_content))
                            .setTextColor(ContextCompat.getColor(VideoListActivity.this, R.color.gray_A0A0A0));
                    ((TextView) currentView.findViewById(R.id.tv_filter_item_content))
                            .setTextColor(ContextCompat.getColor(VideoListActivity.this, R.color.gray_4a4a4a));
                    // labelId is collected again before the reload below, so the request carries
                    // the new label.
                    collectFilterTags();
                    break;
            }
            // the initial category check has no previous view and does not reload
            if (requestType.equals(TYPE_CATEGORY) && lastCheckedView == null) {
                return;
            }
            // Any other check reloads page zero with the new selection.
            reloadList();
        }


        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // A footer pull only resets the footer; paging is driven by onScrollStateChanged.
            startRefreshing();
        }

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // refreshing lets renderVideoList or onFailure reset the header. loadingMore blocks
            // paging at the end of the grid until the response arrives.
            refreshing = true;
            pageIndex = 0;
            // The refreshed first page replaces the list, also after pages were appended.
            appendMode = false;
            loadingMore = true;
            syncDownloadState();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Nothing happens before n3_a_d is known.
            if (MyApplication.getInstance().n3_a_d == null) {
                return;
            }
            // Only scrolling that follows a user touch folds the filter panel back to its opener.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && userTouched) {
                if (openFilterLayout.getVisibility() == View.GONE) {
                    openFilterLayout.setVisibility(View.VISIBLE);
                    allFilterLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }
            // Reaching the last item while idle either requests the next page or reports that
            // there are no more.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (loadingMore) {
                    return;
                }
                // a full page (18 items) means more pages may follow
                if (itemCount == 18) {
                    appendMode = true;
                    // Example: after page 0 returns 18 items, pageIndex becomes 1 and maxPageIndex
                    // becomes 1, and appendMode makes the response extend the list.
                    pageIndex++;
                    loadingMore = true;
                    syncDownloadState();
                    if (pageIndex > maxPageIndex) {
                        maxPageIndex = pageIndex;
                    }
                } else {
                    // A page with fewer than 18 items was the last one, so no request is sent and
                    // the header is reset.
                    stopRefreshing();
                    if (pageIndex == maxPageIndex) {
                        pageIndex--;
                    }
                    UiUtils.showToast(VideoListActivity.this, getResources().getString(R.string.videolist_no_more));
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    @Override
    public void onResume() {
        // The page name is set before the base resume runs. The analytics agent's resume here
        // pairs with its pause in onPause.
        setPageName("videoList");
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
