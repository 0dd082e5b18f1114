/*
 * Builds the home screen's pager pages from a list of recommendation entries and fills each list
 * page from the server. Each entry whose "recommandtemplate" is "homepagelist" becomes a
 * pull-to-refresh XListView and each "homepagelive" entry becomes a ChannelListView; other
 * templates get no page, so pager positions and entry indexes can differ. loadPage fetches the
 * entry's init metadata, caches every template's data array in PrefsStore by id, then parseItems,
 * buildItem and buildVideoList rebuild rows from that cache before bindAdapter attaches a
 * RecommendAdapter. loadCatchList fetches a catch list for a logged-in user and pushes it into
 * every bound adapter, so it may arrive before or after a page's adapter exists.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.ChannelListView;
import cn.obrinex.kznk.customview.XListView;
import cn.obrinex.kznk.entity.CatchEntity;
import cn.obrinex.kznk.ui.HomeRecommendFragment;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePagerAdapter extends PagerAdapter {

    /**
     * Entries read by the keys "recommandtemplate" and "recommandID"; replaced wholesale by
     * updateList.
     */
    private List<Map<String, String>> recommendList;
    /**
     * One view per entry with a known template, in entry order; a view's index here is its pager
     * position.
     */
    private List<View> pageViews;
    private Context context;
    private Set<String> loadedIds;
    private Map<String, XListView> listViews;
    private List<List<Map<String, Object>>> entries;
    /**
     * RecommendAdapters keyed by the entry's recommandID; a reload of the same entry replaces the
     * earlier adapter.
     */
    private Map<String, RecommendAdapter> adapters;
    /**
     * Null until loadCatchList succeeds; bindAdapter hands whatever is here to each new adapter.
     */
    private CatchEntity catchEntity;
    private HomeRecommendFragment homeCallback;
    private List<Map<String, Object>> currentItems;
    /**
     * The list built for entry 0, set only when that entry is a "homepagelist"; its scroll
     * listener drives the continue tip.
     */
    private XListView mainListView;

    public HomePagerAdapter(Context context, List<Map<String, String>> list,
        HomeRecommendFragment homeCallback) {
        super();
        this.recommendList = list;
        this.homeCallback = homeCallback;
        if (recommendList == null) {
            recommendList = new ArrayList<Map<String, String>>();
        }

        if (loadedIds == null) {
            loadedIds = new HashSet<>();
        }
        if (listViews == null) {
            listViews = new HashMap<>();
        }
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }
        if (adapters == null) {
            adapters = new HashMap<>();
        }

        // context must be set before buildPages, which creates views and reads resources from it.
        this.context = context;
        buildPages();
        // Starts the catch-list request; it finishes later and updates whichever adapters are
        // bound by then.
        loadCatchList();
    }

    public void updateList(List<Map<String, String>> list) {
        this.recommendList = list;
        // Old views are discarded and rebuilt, so the first list page is requested again by
        // buildPages.
        pageViews.clear();
        buildPages();
        notifyDataSetChanged();
    }

    public void releaseStaleViews() {
        for (int i = 0; i < recommendList.size(); i++) {
            if (loadedIds.contains(recommendList.get(i)) && adapters
                .containsKey(recommendList.get(i))) {
                listViews.get(recommendList.get(i)).stopRefresh();
                listViews.remove(recommendList.get(i));
                loadedIds.remove(recommendList.get(i));
            }
        }
    }

    /**
     * A null template or a null recommendList throws NullPointerException, which ends the loop and
     * keeps only the pages built so far.
     */
    private void buildPages() {
        try {
            for (int i = 0; i < recommendList.size(); i++) {
                String template = recommendList.get(i).get("recommandtemplate");
                if (template.equals("homepagelist")) {
                    final XListView listView = new XListView(context);
                    final int index = i;
                    listView.setCacheColorHint(context.getResources().getColor(R.color.trans));
                    listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
                    listView.setDividerHeight(0);
                    listView.setSelector(new ColorDrawable(0x00000000));
                    listView.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    listView.setHorizontalScrollBarEnabled(false);
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setPullLoadEnable(false);
                    listView.setPullRefreshEnable(true);
                    listView.setPadding(0, 0, 0, UiUtils.dpToPx(context, 30.0F));
                    // The tag records the entry index, which ensurePageLoaded reads back because
                    // pages skip entries that build no view.
                    listView.setTag(index);
                    listView.setXListViewListener(new XListView.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A refresh reloads the catch list and this page; on the main list it
                            // also hides the continue tip and drops the listener set by
                            // bindScrollListener. Any failure is swallowed.
                            try {
                                loadCatchList();
                                loadPage(index, recommendList.get(index), listView);
                                if (mainListView == listView) {
                                    homeCallback.hideContinueTip();
                                    mainListView.setOnScrollListener(null);
                                }
                            }
                            catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLoadMore() {

                        }
                    });
                    pageViews.add(listView);
                    // Only the first entry is requested here; other list pages wait for
                    // ensurePageLoaded.
                    if (i == 0) {
                        mainListView = listView;
                        loadPage(i, recommendList.get(i), listView);
                    }
                    // loadPage only starts the request, so this stop does not wait for the
                    // response; parseResponse and onError stop the refresh again when the call
                    // ends.
                    listView.stopRefresh();
                    notifyDataSetChanged();
                }
                else if (template.equals("homepagelive")) {
                    pageViews.add(new ChannelListView(context));
                }
            }
        }
        catch (NullPointerException e) {
            Log.e("", "");
        }
        catch (IndexOutOfBoundsException e) {
            Log.e("", "");
        }
    }

    /**
     * Has an effect only when mainListView exists; the listener fires once the first visible row
     * index reaches 1, hides the tip, then removes itself from page 0.
     */
    public void bindScrollListener() {
        if (mainListView != null) {
            mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {
                    if (firstVisibleItem == 1) {
                        homeCallback.hideContinueTip();
                        if (pageViews.get(0) instanceof XListView) {
                            ((XListView) pageViews.get(0)).setOnScrollListener(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in pageViews so instantiateItem can add it again.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are kept and reused, so the view is removed first; addView fails for a view that
        // still has a parent.
        container.removeView(pageViews.get(position));
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    /**
     * tempMap supplies "recommandID"; a null tempMap leaves the id empty, yet the request is still
     * sent.
     */
    public void loadPage(final int pageIndex,
        Map<String, String> tempMap, final XListView listView) {
        String baseUrl = MyApplication.getInstance().getN1Entity().getN36_a().getUrl();
        String tempId;

        try {
            tempId = tempMap.get("recommandID");
        }
        catch (NullPointerException e) {
            listView.stopRefresh();
            tempId = "";
        }

        // A null base URL ends the load with an error toast, closing the progress dialog and any
        // refresh.
        if (baseUrl == null) {
            listView.stopRefresh();
            ProgressDialogHelper.getInstance().dismissProgress();
            UiUtils.showToast(context,
                context.getString(R.string.request_error));
        }
        else {
            // Example: an id of 12 appends "&nns_instance_id=12&nns_func=get_init_meta_data" to
            // the base URL plus AppConfig.queryWithPrefix.
            String url = baseUrl + AppConfig.queryWithPrefix +
                "&nns_instance_id=" + tempId +
                "&nns_func=get_init_meta_data";

            LogUtils.error("mainH", "requestTime");

            OkHttpUtils.get().url(url).tag(context).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    @Override
                    public void onError(Call request, Exception e, int id) {
                        listView.stopRefresh();
                        ProgressDialogHelper.getInstance().dismissProgress();
                        LogUtils.error("mainH", "onErrorTime");
                        UiUtils.showToast(context,
                            context.getString(R.string.net_error));

                    }

                    // 缓存各模板数据后解析第一页的推荐列表
                    public void parseResponse(String response, int id) {

                        // The refresh is stopped before parsing, so even a bad response ends the
                        // pull-to-refresh state.
                        listView.stopRefresh();

                        LogUtils.error("mainH", "startTime");

                        JSONArray json = null;
                        try {
                            json = new JSONArray(response);
                        }
                        catch (JSONException e) {
                        }
                        // A body that is not a JSON array leaves json null and ends with an error
                        // toast.
                        if (json == null) {
                            ProgressDialogHelper.getInstance().dismissProgress();
                            UiUtils.showToast(context,
                                context.getString(R.string.request_error));
                            LogUtils.error("mainH", "endTime");
                        }
                        else {
                            int length = json.length();
                            // Earlier cached template data is cleared before the new set is
                            // stored, so buildItem reads only this response.
                            PrefsStore.clearSecRecommend(context);
                            for (int i = 0; i < length; i++) {
                                try {
                                    JSONObject item = json.optJSONObject(i);
                                    String id_f = item.optString("id", "");
                                    JSONArray data = item.optJSONArray("data");
                                    // Entries without an id or a "data" array are skipped; each
                                    // stored array is keyed by its id for buildItem and
                                    // buildVideoList.
                                    if (!id_f.equals("") && null != data) {
                                        PrefsStore.putRecommend(context, id_f, data.toString());
                                    }
                                }
                                catch (NullPointerException e) {
                                }
                            }
                            // The rows always come from the first element's first "data" entry,
                            // whatever pageIndex is; any missing level throws and leaves the list
                            // as it was.
                            try {
                                JSONArray data = json.optJSONObject(0).
                                    optJSONArray("data").optJSONObject(0).optJSONArray("data");
                                parseItems(pageIndex, data, listView);
                            }
                            catch (Exception e) {

                            }

                        }

                    }

                });
        }
    }

    /**
     * Reads the rows starting at index 1, so the first element of data is skipped. Each row's
     * "data" object parsed as "recommendClassify" must yield "template_id" and
     * "template_instance_id" for buildItem. Any exception skips bindAdapter, leaving the previous
     * adapter in place.
     */
    private void parseItems(int pageIndex, JSONArray data, XListView listView) {
        try {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            int tam = data.length();
            for (int i = 1; i < tam; i++) {
                JSONObject dt = data.optJSONObject(i)
                    .optJSONObject("data");
                Map<String, String> tempMap = ActionParser.getInstance().parseTemplateArgs(
                    dt, "recommendClassify");

                if (null != tempMap && tempMap.size() > 0) {
                    Map<String, Object> item = buildItem(tempMap);
                    // buildItem returns an empty map when its lookup fails, so such rows are
                    // dropped here.
                    if (null != item && item.size() > 0) {
                        items.add(item);
                    }

                }
            }
            bindAdapter(pageIndex, items, listView);
        }
        catch (Exception e) {

        }

    }

    private void bindAdapter(int pageIndex, List<Map<String, Object>> item, XListView listView) {
        // A new adapter is made on each load rather than updating the old one.
        RecommendAdapter adapter = new RecommendAdapter(context, item, listView);
        // May be null if the catch list has not arrived yet; loadCatchList's onSuccess sets it
        // later.
        adapter.setCatchEntity(catchEntity);
        listView.setAdapter(adapter);
        adapters.put(recommendList.get(pageIndex).get("recommandID"), adapter);
        notifyDataSetChanged();
        ProgressDialogHelper.getInstance().dismissProgress();
    }

    private void loadCatchList() {
        // Runs only for a user with a non-empty id.
        if (!PrefsStore.loadUserInfoFromAppContext().getUser_id()
            .equals("")) {

            String baseUrl = MyApplication.getInstance().getN1Entity().getN40_a().getUrl();
            baseUrl += "?nns_func=get_catch_list_v2";

            HttpClient.getInstance().getString(baseUrl, new HttpClient.NetCallback() {
                @Override
                public void onSuccess(String s) {
                    catchEntity = new Gson().fromJson(s, CatchEntity.class);
                    // Every XListView page with an adapter is given the new entity; the cast
                    // relies on those adapters being RecommendAdapter instances, as bindAdapter
                    // sets.
                    for (View view : pageViews) {
                        if (view instanceof XListView) {
                            if (((XListView) view).getSetedAdapter() != null) {
                                ((RecommendAdapter) ((XListView) view).getSetedAdapter()).
                                    setCatchEntity(catchEntity);
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call request, Exception e) {
                }
            });
        }
    }

    /**
     * Looks up the cached array for "template_id", finds the entries for "template_instance_id"
     * and parses the first one's "data" as "recommendPageList" for the row header. The row is
     * filled only if buildVideoList also returns entries; otherwise, or on a JSON or null failure,
     * the map stays empty.
     */
    private Map<String, Object> buildItem(Map<String, String> tempMap) {
        Map<String, Object> item = new HashMap<String, Object>();
        JSONArray data;
        try {
            data = new JSONArray(
                PrefsStore.getRecommend(context, tempMap.get("template_id")));

            JSONArray array = ActionParser.getInstance()
                .findDataById(data, tempMap.get("template_instance_id"));
            Map<String, String> itemMap = ActionParser.getInstance().parseTemplateArgs(
                array.optJSONObject(0).optJSONObject("data"), "recommendPageList");
            if (null != itemMap && itemMap.size() > 0) {
                List<Map<String, String>> items = buildVideoList(tempMap);
                if (null != items && items.size() > 0) {
                    item.putAll(itemMap);
                    // The first parsed video entry is dropped; with five entries that parse,
                    // "data" holds four.
                    items.remove(0);
                    item.put("action",
                        array.optJSONObject(0).optJSONObject("data").optString("action", ""));
                    item.put("name", array.optJSONObject(0).optString("name", ""));
                    item.put("img_default", array.optJSONObject(0).optString("img_default", ""));
                    item.put("template_id", tempMap.get("template_id"));
                    item.put("bottom_height", itemMap.get("bottom_height"));
                    item.put("data", items);
                }
            }

        }
        catch (JSONException e) {

        }
        catch (NullPointerException e) {
        }
        return item;
    }

    /**
     * Parses each entry's "data" using that entry's own "action" string as the template name and
     * adds action, name and img_default. A null within an entry stops the loop and keeps the
     * entries collected so far; a failure before the loop returns null.
     */
    private List<Map<String, String>> buildVideoList(Map<String, String> tempMap) {
        JSONArray data;
        JSONArray array;
        int length;
        List<Map<String, String>> items;
        try {
            data = new JSONArray(
                    PrefsStore.getRecommend(context, tempMap.get("template_id")));

            array = ActionParser.getInstance()
                    .findDataById(data, tempMap.get("template_instance_id"));
            length = array.length();
            items = new ArrayList<Map<String, String>>();
            for (int i = 0; i < length; i++) {
                Map<String, String> itemMap;
                try {
                    itemMap = ActionParser.getInstance().parseTemplateArgs(
                            array.optJSONObject(i).optJSONObject("data"),
                            array.optJSONObject(i).optJSONObject("data")
                                    .optString("action", ""));
                    // A null result from parseTemplateArgs throws here and is handled like any
                    // other null, ending the loop.
                    if (itemMap.size() > 0) {
                        itemMap.put("action",
                                array.optJSONObject(i).optJSONObject("data")
                                        .optString("action", ""));
                        itemMap.put("name", array.optJSONObject(i).optString("name", ""));
                        itemMap.put("img_default",
                                array.optJSONObject(i).optString("img_default", ""));
                        items.add(itemMap);
                    }
                }
                catch (NullPointerException e) {
                    break;
                }
            }
        }
        catch (JSONException e) {
            return null;
        }
        catch (NullPointerException e) {
            return null;
        }
        return items;
    }

    /**
     * pageIndex must be a valid pager position, or the get throws. A list with no child views
     * counts as not yet loaded; live pages are ignored.
     */
    public void ensurePageLoaded(int pageIndex) {
        if (pageViews.get(pageIndex) instanceof XListView) {
            XListView listView = (XListView) pageViews.get(pageIndex);
            if (listView.getChildCount() == 0) {
                // The list's tag is its entry index in recommendList; pages skip entries that
                // build no view, so pageIndex may point at another entry.
                int entryIndex = (Integer) listView.getTag();
                loadPage(entryIndex, recommendList.get(entryIndex), listView);
                listView.stopRefresh();
                notifyDataSetChanged();
            }
        }
    }
}
