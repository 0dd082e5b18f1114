/*
 * Builds one pager page per recommendation template: "homepagelist" templates become
 * pull-to-refresh XListViews filled over HTTP, "homepagelive" templates become ChannelListViews,
 * and templates of any other type add no page. A list page's data flows from requestPageData
 * through handleResponse, which stores each returned instance's array in PrefsStore. It then goes
 * to parseRecommendList, whose sections are resolved against those stored arrays by
 * parseRecommendItem and parseItemList, and finally to showRecommendList, which attaches or
 * refills a RecommendAdapter on the UI thread. pageViews backs the pager itself, while the
 * key-based collections are the state that resetData renews and recycleLoadedViews reads.
 */
package cn.obrinex.kznk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.customview.ChannelListView;
import cn.obrinex.kznk.customview.XListView;
import cn.obrinex.kznk.ui.SecRecommend;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.UiUtils;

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

public class RecommendPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Each map is one template; the keys read here are "recommandtemplate" (the page type) and
     * "recommandID" (sent as nns_instance_id and used as the adaptersByKey key).
     */
    private List<Map<String, String>> recommendTemplates;
    /**
     * Pages in template order, with unsupported template types skipped, so a page index can be
     * lower than its template index; each list page's tag keeps its template index.
     */
    private List<View> pageViews;
    /**
     * The list built for template index 0, set only when that first template is a list; its scroll
     * listener is cleared on its refresh.
     */
    private XListView firstListView;
    private SecRecommend host;
    private List<List<Map<String, Object>>> sectionItems;
    private Set<String> requestedKeys;
    private Map<String, XListView> listViewsByKey;
    private Map<String, RecommendAdapter> adaptersByKey;

    public RecommendPagerAdapter(Context context,
                                 List<Map<String, String>> recommendTemplates, SecRecommend fragment) {
        this.host = fragment;
        this.recommendTemplates = recommendTemplates;
        // A null list becomes empty so buildPages loops zero times and getCount returns 0.
        if (this.recommendTemplates == null) {
            this.recommendTemplates = new ArrayList<Map<String, String>>();
        }
        if (requestedKeys == null) {
            requestedKeys = new HashSet<String>();
        }
        if (listViewsByKey == null) {
            listViewsByKey = new HashMap<String, XListView>();
        }
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }
        if (adaptersByKey == null) {
            adaptersByKey = new HashMap<String, RecommendAdapter>();
        }
        // Must be set before buildPages, which creates views and resources from it.
        this.context = context;
        buildPages();
    }

    /**
     * pageViews is not cleared here, so pages built from the new templates are appended after the
     * existing ones, and each new list page starts its own request; resetData clears the
     * collections first.
     */
    public void setData(List<Map<String, String>> recommendTemplates) {
        this.recommendTemplates = recommendTemplates;
        buildPages();
    }

    public void resetData(List<Map<String, String>> recommendTemplates) {
        // Fresh collections drop every page, list and adapter of the previous templates before the
        // rebuild.
        requestedKeys = new HashSet<String>();
        listViewsByKey = new HashMap<String, XListView>();
        pageViews = new ArrayList<View>();
        adaptersByKey = new HashMap<String, RecommendAdapter>();
        for (int i = 0; i < recommendTemplates.size(); i++) {
            this.recommendTemplates = recommendTemplates;
        }
        buildPages();
    }

    /**
     * For each template found in both requestedKeys and adaptersByKey, stops that list's refresh
     * indicator and forgets it in listViewsByKey and requestedKeys; the adaptersByKey entry is
     * kept.
     */
    public void recycleLoadedViews() {
        for (int i = 0; i < recommendTemplates.size(); i++) {
            if (requestedKeys.contains(recommendTemplates.get(i))) {
                if (adaptersByKey.containsKey(recommendTemplates.get(i))) {

                    XListView listView = listViewsByKey.get(recommendTemplates.get(i));
                    listView.stopRefresh();

                    listViewsByKey.remove(recommendTemplates.get(i));
                    requestedKeys.remove(recommendTemplates.get(i));
                }

            }
        }
    }

    private void buildPages() {
        // The catch wraps the whole loop, so a NullPointerException, such as a template without
        // "recommandtemplate", stops building at that template and keeps the pages already added.
        try {
            for (int i = 0; i < recommendTemplates.size(); i++) {
                final String recommendType = recommendTemplates.get(i).get(
                        "recommandtemplate");
                if (recommendType.equals("homepagelist")) {
                    final XListView listView = new XListView(context);
                    listView.setCacheColorHint(context.getResources().getColor(
                            R.color.trans));
                    // A zero-alpha ColorDrawable and zero divider height hide dividers and the
                    // pressed selector.
                    listView.setDivider(new ColorDrawable(0));
                    listView.setDividerHeight(0);
                    listView.setSelector(new ColorDrawable(0));
                    listView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    listView.setHorizontalScrollBarEnabled(false);
                    listView.setVerticalScrollBarEnabled(false);
                    // Only pull-to-refresh is enabled, which is why onLoadMore is empty.
                    listView.setPullLoadEnable(false);
                    listView.setPullRefreshEnable(true);
                    // The tag holds the template index for refreshPage. Example: templates
                    // ["banner", "homepagelist"] yield a single page at index 0 whose tag is 1.
                    listView.setTag(i);
                    final int position = i;
                    listView.setXListViewListener(new XListView.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            requestPageData(position, recommendTemplates.get(position), listView);
                            // Identity comparison limits this to the first template's list.
                            if (firstListView == listView) {
                                firstListView.setOnScrollListener(null);
                            }
                        }

                        @Override
                        public void onLoadMore() {
                        }
                    });
                    pageViews.add(listView);
                    if (i == 0) {
                        firstListView = listView;
                    }
                    // Every list page requests its data as soon as it is built, so N list
                    // templates start N requests.
                    requestPageData(i, recommendTemplates.get(i), listView);
                } else if (recommendType.equals("homepagelive")) {
                    ChannelListView clv = new ChannelListView(context);
                    // Live pages get no request from this adapter.
                    pageViews.add(clv);
                }
            }
        } catch (NullPointerException e) {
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
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View instance is returned on every call; removing it first avoids adding a View
        // that still has a parent, which Android rejects.
        container.removeView(pageViews.get(position));
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    /**
     * 请求当前页面数据
     */
    public void requestPageData(int position, Map<String, String> recommend,
                                final XListView inListView) {
        // A null URL from the application entity takes the error branch below instead of sending a
        // request.
        String path = MyApplication.getInstance().getN1Entity().getN36_a()
                .getUrl();
        String id = "";
        // If recommend is null, the refresh indicator is stopped but id stays empty and the code
        // continues.
        try {
            id = recommend.get("recommandID");
        } catch (NullPointerException e) {
            inListView.stopRefresh();
        }
        if (path == null) {
            inListView.stopRefresh();
            ProgressDialogHelper.getInstance().dismissProgress();
            UiUtils.showToast(context,
                    context.getString(R.string.request_error));
        } else {
            // Only nns_instance_id varies between pages; the other query parameters are fixed.
            String url = path
                    + "?nns_user_agent=nn_phone/android_phone/1.0.0&nns_tag=29&nns_output_type=json&nns_instance_id="
                    + id + "&nns_func=get_init_meta_data";
            LogUtils.error("mainH", "requestTime");
            // Tagging with the context groups the call so OkHttpUtils can cancel it by that tag.
            OkHttpUtils
                    .get()
                    .url(url)
                    .tag(context)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed request only stops the refresh and shows a toast; the list
                            // keeps its current adapter and items.
                            inListView.stopRefresh();
                            LogUtils.error("mainH", "onErrorTime");
                            UiUtils.showToast(context, context.getString(R.string.net_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        // Expects a top-level JSON array whose elements each carry an "id" and a
                        // "data" array.
                        public void handleResponse(String result, int i) {
                            inListView.stopRefresh();
                            LogUtils.error("mainH", "startTime");
                            JSONArray jData = null;
                            try {
                                jData = new JSONArray(result);
                            } catch (JSONException e) {
                            }
                            // A body that is not a JSON array leaves jData null and only shows a
                            // toast.
                            if (jData == null) {
                                UiUtils.showToast(context,
                                        context.getString(R.string.request_error));
                                LogUtils.error("mainH", "endTime");
                            } else {
                                int sectionCount = jData.length();
                                // The store is cleared before writing, so it holds only instances
                                // from this response; elements with an empty id or no "data" array
                                // are not stored.
                                PrefsStore.clearSecRecommend(context);
                                for (int i1 = 0; i1 < sectionCount; i1++) {
                                    try {
                                        JSONObject dataObj = jData.optJSONObject(i1);
                                        String instanceId = dataObj.optString("id", "");
                                        JSONArray sections = dataObj.optJSONArray("data");
                                        if (!instanceId.equals("")
                                                && sections != null) {
                                            PrefsStore.putRecommend(context,
                                                    instanceId, sections.toString());
                                        }
                                    } catch (NullPointerException e) {
                                    }

                                }
                                try {
                                    // The section list sits at jData[0].data[0].data; a missing
                                    // level throws, is swallowed, and leaves the list as it was.
                                    JSONArray recommendSection = jData
                                            .optJSONObject(0).optJSONArray("data")
                                            .optJSONObject(0).optJSONArray("data");
                                    // Parsing must follow the storing loop, because
                                    // parseRecommendItem and parseItemList read the arrays just
                                    // stored.
                                    parseRecommendList(position, recommendSection,
                                            inListView);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        }
    }

    private void parseRecommendList(int position, JSONArray recommendSection,
                                    XListView inListView) {
        try {
            List<Map<String, Object>> sections = new ArrayList<Map<String, Object>>();
            int sectionCount = recommendSection.length();
            // Starts at 1, skipping element 0. Example: 4 elements parse indices 1 to 3.
            for (int i = 1; i < sectionCount; i++) {
                JSONObject sectionData = recommendSection.optJSONObject(i)
                        .optJSONObject("data");
                // The "recommendClassify" args supply template_id and template_instance_id, which
                // parseRecommendItem looks up in the stored arrays.
                Map<String, String> templateArgs = ActionParser.getInstance()
                        .parseTemplateArgs(sectionData, "recommendClassify");
                if (templateArgs != null && templateArgs.size() > 0) {
                    Map<String, Object> parsedRecommend = parseRecommendItem(templateArgs);
                    // parseRecommendItem returns an empty map on failure, so the size check drops
                    // that section.
                    if (parsedRecommend != null && parsedRecommend.size() > 0) {
                        sections.add(parsedRecommend);
                    }
                }
            }
            // Runs even when no section parsed, so the list is then shown or refilled with an
            // empty list.
            showRecommendList(position, sections, inListView);
        } catch (Exception e) {
        }
    }

    private void showRecommendList(final int position,
                                   final List<Map<String, Object>> sections, final XListView inListView) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first response creates the adapter and registers it under the template's
                // recommandID; later ones only swap the items.
                if (inListView.getAdapter() == null) {
                    RecommendAdapter adapter = new RecommendAdapter(context,
                            sections, inListView);
                    inListView.setAdapter(adapter);
                    adaptersByKey
                            .put(recommendTemplates.get(position).get("recommandID"),
                                    adapter);
                    // Notifies the pager, not the list.
                    notifyDataSetChanged();
                } else {
                    ((RecommendAdapter) inListView.getAdapter())
                            .setItems(sections);
                    inListView.stopRefresh();
                }
            }
        });
    }

    /**
     * Loads the stored array for template_id, finds the entry matching template_instance_id, and
     * reads "recommendPageList" args from that entry's first element; the result is those args
     * plus "data" and "template_id", or an empty map if any step yields nothing or throws.
     */
    private Map<String, Object> parseRecommendItem(Map<String, String> item) {
        Map<String, Object> cache = new HashMap<String, Object>();
        try {
            JSONArray _sectionData = new JSONArray(
                    PrefsStore.getRecommend(context,
                            item.get("template_id")));
            JSONArray sectionData = ActionParser
                    .getInstance().findDataById(_sectionData,
                            item.get("template_instance_id"));
            Map<String, String> pageListTemplate = ActionParser
                    .getInstance().parseTemplateArgs(
                            sectionData.optJSONObject(0).optJSONObject("data"),
                            "recommendPageList");
            if (pageListTemplate != null && pageListTemplate.size() > 0) {
                List<Map<String, String>> _items = parseItemList(item);
                if (_items != null && _items.size() > 0) {
                    cache.putAll(pageListTemplate);
                    // Drops the first parsed item. Example: items [a, b, c] are stored under
                    // "data" as [b, c].
                    _items.remove(0);
                    cache.put("data", _items);
                    cache.put("template_id", item.get("template_id"));
                }
            }
        } catch (JSONException | NullPointerException e) {
        }
        return cache;
    }

    private List<Map<String, String>> parseItemList(Map<String, String> item) {
        // Stays null if the stored array or the instance cannot be found, since the exception
        // comes before the list is created.
        List<Map<String, String>> items = null;
        try {
            JSONArray _items_data = new JSONArray(
                    PrefsStore.getRecommend(context,
                            item.get("template_id")));
            JSONArray items_data = ActionParser
                    .getInstance().findDataById(_items_data,
                            item.get("template_instance_id"));
            int dataLength = items_data.length();
            items = new ArrayList<Map<String, String>>();
            for (int j = 0; j < dataLength; j++) {
                // Each entry's own "action" string chooses which template args are parsed for it.
                Map<String, String> _item = ActionParser
                        .getInstance().parseTemplateArgs(
                                items_data.optJSONObject(j).optJSONObject("data"),
                                items_data.optJSONObject(j).optJSONObject("data")
                                        .optString("action", ""));
                // A null result throws here; the catch is outside the loop, so the items collected
                // so far are returned.
                if (_item.size() > 0) {
                    // action, name and img_default are added on top of the parsed args, replacing
                    // any entries under the same keys.
                    _item.put("action",
                            items_data.optJSONObject(j).optJSONObject("data")
                                    .optString("action", ""));
                    _item.put("name",
                            items_data.optJSONObject(j).optString("name", ""));
                    _item.put("img_default",
                            items_data.optJSONObject(j)
                                    .optString("img_default", ""));
                    items.add(_item);
                }
            }
        } catch (JSONException | NullPointerException e) {
        }
        return items;
    }

    /**
     * Reloads only a list page that has no child views yet. stopRefresh runs right after the
     * asynchronous request starts, so no refresh indicator stays visible. The position indexes
     * pageViews, and the list's tag gives its index in recommendTemplates.
     */
    public void refreshPage(int position) {
        if (pageViews.get(position) instanceof XListView) {
            XListView tarelistView = (XListView) pageViews.get(position);
            if (tarelistView.getChildCount() == 0) {
                int templateIndex = (Integer) tarelistView.getTag();
                requestPageData(templateIndex, recommendTemplates.get(templateIndex),
                        tarelistView);
                tarelistView.stopRefresh();
                notifyDataSetChanged();
            }
        }
    }
}
