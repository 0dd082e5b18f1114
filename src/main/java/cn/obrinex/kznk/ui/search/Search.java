/*
 * Implements a search screen that reads a category id from a stored recommendation JSON and builds
 * a search URL from the application entity. It shows saved history and server hot words until the
 * user searches, then swaps to a paged result list. search() resets paging and clears results;
 * requestSearchResult() fetches page pageIndex and appends the parsed VideoInfo items; the scroll
 * listener increments pageIndex to fetch the next page. Every view registers its own new
 * SearchListener instance, so that class's fields (lastVisibleItem, measured) are per instance and
 * never shared between listeners. Emptying the input switches back to the history view.
 */
package cn.obrinex.kznk.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.SearchResultAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.WrapLinearLayout;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.ProgressDialogHelper;

import com.veldadex.statistics.proto.ProtoMessages;
import com.veldadex.statistics.model.ReportData;
import com.veldadex.statistics.core.ReportSender;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索.
 */
public class Search extends BaseActivity {
    private EditText searchEdit;
    private WrapLinearLayout hotWordLayout, historyLayout;
    private LinearLayout historyContainer, historyListContainer, hotWordContainer;
    private ImageView moreHistoryButton, clearButton;
    private InputMethodManager inputMethodManager;
    private ScrollView historyScroll;
    private ListView resultList;
    //搜索的影片类别、搜索url、页数、总页数
    private String categoryId = "", searchUrl;
    /**
     * pageIndex is the page most recently requested and starts at 0 for every new search;
     * pageCount comes from the response's count_pages and bounds further paging in
     * onScrollStateChanged.
     */
    private int pageIndex = 0, pageCount = 0;
    /**
     * The trimmed query captured by search(); later pages reuse it even if the input box has been
     * edited since.
     */
    private String searchKey = "";
    /**
     * The adapter reads this same collection, so every clear or add is followed by
     * notifyDataSetChanged to keep the list in step.
     */
    private Entities results = new Entities();
    private SearchResultAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The category must be parsed before initViews runs, because initViews encodes categoryId
        // into searchUrl; views are also wired up before super.onCreate is called.
        setContentView(R.layout.ui_search);
        //解析搜索的影片类别
        try {
            // Walks first element, data, first element, data, arg_list; any missing link yields
            // null and the NullPointerException is caught, leaving categoryId as the empty string.
            JSONArray array = new JSONArray(PrefsStore.getRecommend(this, "4.0search"))
                    .optJSONObject(0).optJSONArray("data").optJSONObject(0)
                    .optJSONObject("data").optJSONArray("arg_list");
            for (int i = 0; i < array.length(); i++) {
                // The first entry whose k is search_range wins, and its v becomes the category id.
                if (array.optJSONObject(i).optString("k", "").equals("search_range")) {
                    categoryId = array.optJSONObject(i).optString("v", "");
                    break;
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        initViews();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        String hotWord = MyApplication.getInstance().getN1Entity().getN21_a().getUrl();
        // Fetches only when the hot-word layout is still empty, so the repeated calls from
        // afterTextChanged do not refetch words that are already shown.
        if (hotWord != null && !hotWord.equals("") && hotWordLayout != null && hotWordLayout.getChildCount() == 0) {
            loadHotWords(hotWord + AppConfig.queryWithPrefix + "&nns_func=hot_word_list");
        }
    }

    public void initViews() {
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_titlebar_search));
        //返回按钮
        findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));

        //搜索相关
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setText(searchEdit.getText().toString());
        // Each registration below builds a fresh SearchListener, so the scroll, layout and click
        // listeners keep separate state.
        searchEdit.setOnEditorActionListener(new SearchListener());
        searchEdit.addTextChangedListener(new SearchListener());
        historyScroll = (ScrollView) findViewById(R.id.sv_history_n_hot_word);
        clearButton = (ImageView) findViewById(R.id.search_del);
        clearButton.setOnClickListener(new SearchListener());
        findViewById(R.id.tv_search).setOnClickListener(new SearchListener());
        findViewById(R.id.iv_search_history_delete).setOnClickListener(new SearchListener());
        historyContainer = (LinearLayout) findViewById(R.id.ll_search_history);
        historyListContainer = (LinearLayout) findViewById(R.id.ll_search_history_list);
        historyLayout = (WrapLinearLayout) findViewById(R.id.wll_search_history);
        moreHistoryButton = (ImageView) findViewById(R.id.iv_more_history);
        moreHistoryButton.setOnClickListener(new SearchListener());
        // Needs historyLayout, historyContainer, historyListContainer and moreHistoryButton, which
        // must already be assigned above because the layout listener it registers touches them.
        showSearchHistory();
        hotWordContainer = (LinearLayout) findViewById(R.id.ll_hot_word);
        hotWordLayout = (WrapLinearLayout) findViewById(R.id.wll_hot_word);

        //搜索结果
        resultList = (ListView) findViewById(R.id.lv_search_result);
        adapter = new SearchResultAdapter(this, results);
        resultList.setAdapter(adapter);
        resultList.setOnScrollListener(new SearchListener());

        //获得搜索url
        if (MyApplication.getInstance().getN1Entity().getN39_a() != null) {
            searchUrl = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
            try {
                searchUrl += AppConfig.queryWithPrefix + "&nns_func=search_media_assets_item_v2&nns_media_assets_category_id="
                        + URLEncoder.encode(categoryId, "UTF-8")
                        + "&nns_page_size=18&nns_video_type=0&nns_search_type=name_likechar|pinyin_likechar|en_likechar|name_alias";
            } catch (UnsupportedEncodingException e) {
                // A null URL makes every later search() call refuse with request_error.
                searchUrl = null;
            }
        }
    }

    private void showSearchHistory() {
        //搜索记录
        historyLayout.removeAllViews();
        // All history is stored as one string joined by a fixed separator; an empty string means
        // there is no history and the container stays as it was.
        String history = PrefsStore.getSearchHistory(this);
        if (!history.equals("")) {
            historyContainer.setVisibility(View.VISIBLE);
            String[] splitSearchWords = history.split("split\uff5ekys\uff5esplit");
            // Arrays.asList is backed by the array, so reversing the list reverses
            // splitSearchWords in place; for example a stored "a<sep>b" is shown as b then a, so
            // the last-stored word comes first.
            Collections.reverse(Arrays.asList(splitSearchWords));
            for (String s : splitSearchWords) {
                View thisChild = LayoutInflater.from(this).inflate(R.layout.item_search_history, null);
                ((TextView) thisChild.findViewById(R.id.tv_search_word)).setText(s);
                historyLayout.addView(thisChild);
                thisChild.setOnClickListener(new SearchListener());
            }
            // The new listener's measured flag starts false, so each call measures the freshly
            // added rows once and may cap the box at three rows.
            historyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new SearchListener());
        }
    }

    private void search() {
        //检查输入后开始搜索
        if (searchEdit.getText().toString().trim().equals("")) {
            UiUtils.showToast(this, getString(R.string.search_edit));
        } else if (searchUrl == null) {
            UiUtils.showToast(this, getString(R.string.request_error));
        } else {
            // A new query resets paging and clears old results before the first page is requested.
            pageIndex = 0;
            pageCount = 0;
            results.clear();
            adapter.notifyDataSetChanged();
            //搜索
            searchKey = searchEdit.getText().toString().trim();
            // The request is asynchronous, so the switch to the result list below happens
            // immediately and the list fills in when the response arrives.
            requestSearchResult();

            //显示结果
            historyScroll.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            //隐藏键盘
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null && inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void loadHotWords(String url) {//热词获取
        if (url != null) {
            // The page index is left empty here, so hot words are always fetched without a
            // concrete page.
            url += "&nns_page_index=";
            HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
                @Override
                public void onSuccess(JSONObject jo) {
                    JSONArray ja;
                    int length;
                    try {
                        // optJSONArray returns null when the key is missing, so length() throws
                        // and the catch returns early, leaving any earlier hot words untouched.
                        ja = jo.optJSONArray("hot_word_list");
                        length = ja.length();
                    } catch (NullPointerException e) {
                        return;
                    }

                    //存在热词时显示热词条目
                    if (length > 0) {
                        // Only ever shows the container; nothing here hides it again when the list
                        // is empty.
                        hotWordContainer.setVisibility(View.VISIBLE);
                    }

                    //先移除之前添加的所有热词view再添加
                    hotWordLayout.removeAllViews();
                    boolean hasSetHint = false;
                    for (int i = 0; i < length; i++) {
                        String oneHotWord = ja.optJSONObject(i).optString("name", "");
                        if (!oneHotWord.equals("")) {
                            // The hint becomes the first non-empty name.
                            if (!hasSetHint) { //在热词中设置默认的搜索关键字（hint），显示第一个热词
                                searchEdit.setHint(oneHotWord);
                                hasSetHint = true;
                            }

                            View thisChild = LayoutInflater.from(Search.this).inflate(R.layout.item_search_hot_word, null);
                            ((TextView) thisChild.findViewById(R.id.tv_search_word)).setText(oneHotWord);
                            // i counts raw entries, including skipped empty names; if entry 0 has
                            // no name, only entries 1 and 2 get the icon.
                            if (i < 3) { //给前三个热词加上惹眼的小图标
                                thisChild.findViewById(R.id.iv_hot_word).setVisibility(View.VISIBLE);
                            }
                            // These clicks fall into onClick's default branch, which copies
                            // tv_search_word into the input and searches.
                            thisChild.setOnClickListener(new SearchListener());
                            hotWordLayout.addView(thisChild);
                        }
                    }
                }

                @Override
                public void onFailure(Call request, Exception e) {
                }
            });
        }
    }

    private void requestSearchResult() {
        String encodedCategory;
        try {
            // The category is encoded again for every page; if encoding fails, the toast replaces
            // the request and no progress dialog is shown.
            encodedCategory = URLEncoder.encode(categoryId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            UiUtils.showToast(this, getString(R.string.request_error));
            return;
        }

        ProgressDialogHelper.getInstance().showProgress(this, true);
        // Each page request sends its own page index and the saved searchKey, not the current text
        // of the input box.
        HttpClient.getInstance().get(searchUrl + "&nns_media_assets_category_id=" + encodedCategory + "&nns_page_index=" + pageIndex
                + "&nns_search_key=" + TimeFormatter.getInstance().urlEncode(searchKey), new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                //解析数据前，先停止加载动画
                ProgressDialogHelper.getInstance().dismissProgress();

                // 日志收集分析，上报搜索数据
                if (pageIndex == 0) {
                    ReportData data = new ReportData();
                    data.setEventType(ProtoMessages.EventType.EVENT_CLICK_SEARCH);
                    data.setDataType(ProtoMessages.DataType.DATA_SEARCH);
                    data.setSeatId(TimeFormatter.getInstance().urlEncode(searchKey));
                    ReportSender.getInstance().sendReport(data);
                }

                if (jo == null) {
                    UiUtils.showToast(Search.this, getString(R.string.request_error));
                } else {
                    int length;
                    try {
                        // count_pages defaults to 1 when absent, which allows paging up to
                        // pageIndex 1.
                        pageCount = jo.optInt("count_pages", 1);
                        // A missing item array throws here; because addSearchHistory comes after
                        // this line, the keyword is recorded only when the response has an item
                        // array.
                        length = jo.optJSONArray("item").length();
                        PrefsStore.addSearchHistory(Search.this, searchKey);
                    } catch (NullPointerException e) {
                        UiUtils.showToast(Search.this, getString(R.string.request_error));
                        return;
                    }
                    // Every field falls back to an empty string or zero, so a sparse item still
                    // becomes a displayable entry.
                    for (int i = 0; i < length; i++) {
                        VideoInfo info = new VideoInfo();
                        JSONObject jsonObject = jo.optJSONArray("item").optJSONObject(i);
                        info.setName(jsonObject.optString("name", ""));
                        info.setDirector(jsonObject.optString("director", ""));
                        info.setRoleName(jsonObject.optString("actor", ""));
                        info.setDesc(jsonObject.optString("desc", ""));
                        info.setThumb(jsonObject.optString("img_normal", ""));
                        info.setId(jsonObject.optString("video_id", ""));
                        info.setType(jsonObject.optString("video_type", ""));
                        info.setCategoryId(jsonObject.optString("category_id", ""));
                        info.setAssetsId(jsonObject.optString("media_assets_id", ""));
                        info.setIndex(TimeFormatter.parseIntOrZero(jsonObject.optString("video_index", "0")));
                        info.setScore(TimeFormatter.parseFloatOrZero(jsonObject.optString("user_score", "0")));
                        info.setSets(TimeFormatter.parseIntOrZero(jsonObject.optString("all_index", "0")));
                        info.setImg_top_left(jsonObject.optString("corner_mark_img_1", ""));
                        info.setImg_top_right(jsonObject.optString("corner_mark_img_2", ""));
                        info.setOnline_time(jsonObject.optString("online_time", ""));
                        // Single-episode items get update index 0; otherwise it is new_index plus
                        // one, e.g. all_index 20 and new_index 11 give 12.
                        if (info.getSets() <= 1) {
                            info.setUpdate_index(0);
                        } else {
                            info.setUpdate_index(TimeFormatter.parseIntOrZero(jsonObject.optString("new_index", "0")) + 1);
                        }
                        // Items are appended, so successive pages build up in one list.
                        results.addEntity(info);
                    }
                    adapter.setSearchKey(searchKey);
                    adapter.notifyDataSetChanged();
                    // Checks the total built up so far, so the toast appears only when the first
                    // page came back empty.
                    if (results.size() == 0) {
                        UiUtils.showToast(Search.this, getString(R.string.no_search_result));
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception e) {
                // Failure also hides the progress dialog; pageIndex was already advanced by the
                // scroll listener, so that page is not retried automatically.
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showToast(Search.this, getString(R.string.net_error));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page-end and pause pair with the page-start and resume calls in onResume for the
        // analytics session.
        MobclickAgent.onPageEnd("Search");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        setPageName("search");
        super.onResume();
        MobclickAgent.onPageStart("Search");
        MobclickAgent.onResume(this);
    }

    private class SearchListener implements
            TextWatcher, View.OnClickListener, ViewTreeObserver
                    .OnGlobalLayoutListener, AbsListView.OnScrollListener, TextView.OnEditorActionListener {
        /**
         * Written by onScroll and read by onScrollStateChanged on the same instance, the one
         * registered on resultList.
         */
        private int lastVisibleItem;
        /**
         * Makes onGlobalLayout act only on its first callback for this listener, since later
         * layouts would otherwise measure the already-capped height.
         */
        private boolean measured = false;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_search_history_delete:
                    PrefsStore.clearSearchHistory(Search.this);
                    historyContainer.setVisibility(View.GONE);
                    moreHistoryButton.setVisibility(View.GONE);
                    break;
                // Lifts the three-row cap set in onGlobalLayout: -1 and -2 are MATCH_PARENT and
                // WRAP_CONTENT.
                case R.id.iv_more_history:
                    moreHistoryButton.setVisibility(View.GONE);
                    historyListContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    break;
                case R.id.search_del:
                    // Clearing the text fires afterTextChanged with an empty string, which hides
                    // results and restores the history view.
                    searchEdit.clearFocus();
                    searchEdit.setText("");
                    searchEdit.requestFocus();
                    break;
                case R.id.tv_search:
                    search();
                    break;
                // Reached by history and hot-word item views, which all contain a tv_search_word
                // text view.
                default:
                    //先更改输入框中的内容，再搜索
                    searchEdit.setText(((TextView) view.findViewById(R.id.tv_search_word)).getText());
                    search();
                    break;
            }
        }

        @Override
        public void onGlobalLayout() {
            if (!measured) {
                measured = true;
                // One row is estimated as the first history item's height plus 10; e.g. items 40
                // high give 50, and a container taller than 150 is capped to 150 with the more
                // button shown.
                int minHeight = historyLayout.getChildAt(0).getHeight() + 10;
                if (historyListContainer.getHeight() > minHeight * 3) {
                    historyListContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, minHeight * 3));
                    moreHistoryButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent ev) {
            // Returning true consumes the keyboard search action; other actions fall through to
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only an exactly empty string counts here, so a box holding spaces keeps the results
            // visible.
            if (s.toString().equals("")) {
                if (resultList.getVisibility() == View.VISIBLE) {
                    resultList.setVisibility(View.GONE);
                    historyScroll.setVisibility(View.VISIBLE);
                    showSearchHistory();
                    // A still-hidden hot-word container means no words have been shown yet, so
                    // loadData tries to fetch them again.
                    if (hotWordContainer.getVisibility() == View.GONE) {
                        loadData();
                    }
                }
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                }
            } else {
                if (clearButton.getVisibility() == View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Fires when the list settles with its last item visible; e.g. with 18 results,
                // lastVisibleItem 17 reaches 18 - 1.
                if (lastVisibleItem >= adapter.getCount() - 1) {
                    // pageIndex advances even when no request follows; with pageCount 2, requests
                    // go out for pageIndex 1 and 2, and from 3 on only the toast shows.
                    pageIndex++;
                    if (pageIndex > pageCount || searchEdit.getText().toString().trim().equals("")) {
                        //不满足请求条件
                        UiUtils.showToast(Search.this, getString(R.string.videolist_no_more));
                    } else {
                        requestSearchResult();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                totalItemCount) {
            // Index of the last visible row: first visible plus visible count minus one, e.g. 10 +
            // 8 - 1 = 17.
            lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        }
    }
}
