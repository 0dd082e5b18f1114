/*
 * Backs a ViewPager in which each page is an XListView showing one recommendation column, named by
 * the "recommandID" of a map in recommendClasses. createListViews builds every page up front and
 * starts loadRecommendPage for each one. The reply is parsed as a JSON array, and each entry's
 * data array is stored through PrefsStore under its id. parseRecommendData then reads those stored
 * arrays back through buildPageEntry and loadPageItems, and showPage installs a RecommendAdapter
 * on the UI thread. Pages are matched by their position in listViews, which getCount,
 * instantiateItem and getItemPosition all read.
 */
package cn.obrinex.kznk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.customview.XListView;
import cn.obrinex.kznk.ui.VipRecommendFragment;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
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

/**
 * 推荐界面的Pager的适配器，1个ListView对应一个栏目
 */

public class RecommendPagerAdapter2 extends PagerAdapter {

    private Context                      context;
    private List<Map<String, String>>    recommendClasses; // 栏目
    private VipRecommendFragment         callback;
    /**
     * Pages in column order: position i holds the list for recommendClasses entry i, and these
     * same view objects serve as the pager's page keys.
     */
    private List<XListView>listViews;          // ListView项
    /**
     * Page 0, the only page attachScrollListener touches; setRecommendClasses clears it and
     * createListViews sets it again.
     */
    private XListView                    firstListView;    // 第一项
    private Map<String, XListView>       listViewsById;
    /**
     * Adapters installed by showPage, keyed by the column's "recommandID".
     */
    private Map<String, RecommendAdapter>adaptersById;
    private Set<String>                  loadedIds;        // 已加载的项
    private List<List<Map<String, Object>>> pageLists;
    private List<Map<String, Object>>       recommendItems;

    public RecommendPagerAdapter2(Context context, List<Map<String, String>> recommendClasses, VipRecommendFragment callback) {
        this.recommendClasses = recommendClasses;
        this.callback = callback;
        if (this.recommendClasses == null) {
            this.recommendClasses = new ArrayList<>();
        }
        if (loadedIds == null) {
            loadedIds = new HashSet<>();
        }
        if (listViewsById == null) {
            listViewsById = new HashMap<>();
        }
        if (listViews == null) {
            listViews = new ArrayList<>();
        }
        if (adaptersById == null) {
            adaptersById = new HashMap<>();
        }
        this.context = context;
        createListViews();
    }

    /**
     * Views built earlier are dropped before createListViews builds the new pages. A null list
     * makes size() throw, which createListViews swallows, and no page is added.
     */
    public void setRecommendClasses(List<Map<String, String>> recommendClasses) {
        this.recommendClasses = recommendClasses;
        listViews.clear();
        firstListView = null;
        createListViews();
    }

    public void recycleLoadedViews() {
        for (int i = 0; i < recommendClasses.size(); i++) {
            if (loadedIds.contains(recommendClasses.get(i)) && adaptersById.containsKey(recommendClasses.get(i))) {
                listViewsById.get(recommendClasses.get(i)).stopRefresh();
                listViewsById.remove(recommendClasses.get(i));
                loadedIds.remove(recommendClasses.get(i));
            }
        }
    }

    /**
     * 创建ListView项
     */
    private void createListViews() {
        // Each pass builds a page, registers its refresh handler and sends its request at once. A
        // null list or a null entry ends the loop through the caught exceptions, so only the pages
        // already added remain.
        try {
            for (int i = 0; i < recommendClasses.size(); i++) {
                // Copied into a final local so the refresh listener can reload this same column
                // later.
                final int index = i;
                // 创建ListView
                final XListView listView = new XListView(context);
                listView.setCacheColorHint(context.getResources().getColor(R.color.trans));
                listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
                listView.setDividerHeight(0);
                listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listView.setHorizontalScrollBarEnabled(false);
                listView.setVerticalScrollBarEnabled(false);
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(true);
                listView.setTag(Integer.valueOf(i));
                // 配置下拉刷新监听
                listView.setXListViewListener(new XListView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            // A pull-to-refresh reloads the column at this page's position; on the
                            // first page it also removes the scroll listener set by
                            // attachScrollListener.
                            loadRecommendPage(index, recommendClasses.get(index), listView);
                            if (firstListView == listView) {
                                firstListView.setOnScrollListener(null);
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onLoadMore() {

                    }
                });
                listViews.add(listView);
                if (i == 0) {
                    firstListView = listView;
                }
                // The request is asynchronous, so the list is still empty when stopRefresh runs;
                // showPage fills it when the reply arrives.
                loadRecommendPage(i, recommendClasses.get(i), listView);
                listView.stopRefresh();
                // Called on every pass so the pager's count follows listViews as pages are added.
                notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public void attachScrollListener() {
        if (firstListView != null) {
            firstListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The listener does nothing else: once item 1 reaches the top of the first
                    // page, it removes itself.
                    if (firstVisibleItem == 1) {
                        listViews.get(0).setOnScrollListener(null);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Views no longer in listViews, such as those dropped by setRecommendClasses, return
        // POSITION_NONE so the pager destroys them after notifyDataSetChanged; a view still
        // present reports its current index.
        int position = listViews.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page views are kept and reused rather than recreated. Each one is first removed in case
        // it is still attached, because a view cannot be added to a second parent.
        container.removeView(listViews.get(position));
        container.addView(listViews.get(position));
        return listViews.get(position);
    }

    /**
     * 加载推荐界面，传入Recommend的其中一项Map
     */
    public void loadRecommendPage(final int index, final Map<String, String> recommendClass, final XListView listView) {
        // The base address comes from the application's getN1Entity().getN36_a(). A null address
        // stops the refresh, dismisses any progress dialog and shows a request-error toast without
        // sending anything.
        String pageUrl = MyApplication.getInstance().getN1Entity().getN36_a().getUrl();
        String id = "";
        // If recommendClass is null, the refresh is stopped but id stays empty, and the request
        // still goes out with an empty nns_instance_id.
        try {
            id = recommendClass.get("recommandID");
        } catch (NullPointerException e) {
            listView.stopRefresh();
        }

        if (pageUrl == null) {
            listView.stopRefresh();
            ProgressDialogHelper.getInstance().dismissProgress();
            UiUtils.showToast(context, context.getString(R.string.request_error));
            return;
        }

        // The query adds a fixed user agent, tag 29, JSON output, the column id as nns_instance_id
        // and the get_init_meta_data function to the base address.
        StringBuilder temp = new StringBuilder();
        temp.append(pageUrl);
        temp.append("?nns_user_agent=");
        temp.append("nn_phone/android_phone/1.0.0");
        temp.append("&nns_tag=");
        temp.append(29);
        temp.append("&nns_output_type=json");
        temp.append("&nns_instance_id=");
        temp.append(id);
        temp.append("&nns_func=get_init_meta_data");

        final String requestUrl = temp.toString();
        LogUtils.error("mainH", "requestTime");
        OkHttpUtils
                .get()
                .url(requestUrl)
                .tag(context)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listView.stopRefresh();
                        LogUtils.error("mainH", "onErrorTime");
                        UiUtils.showToast(context, context.getString(R.string.net_error));
                    }

                    public void parseResponse(String response, int id) {
                        // The indicator stops before parsing, so it ends even when the reply is
                        // not a JSON array.
                        listView.stopRefresh();
                        LogUtils.error("mainH", "startTime");

                        JSONArray jsonArray1 = null;
                        try {
                            jsonArray1 = new JSONArray(response);
                        } catch (JSONException e) {
                        }
                        if (jsonArray1 == null) {
                            UiUtils.showToast(context, context.getString(R.string.request_error));
                            LogUtils.error("mainH", "endTime");
                            return;
                        }
                        int num = jsonArray1.length();
                        JSONObject json;
                        String recommendId;
                        JSONArray recommendData;
                        // clearSecRecommend runs before this reply's entries are written. Entries
                        // with no id or no data array are skipped, and a null element is passed
                        // over through the caught exception. buildPageEntry and loadPageItems
                        // later read these arrays back by template_id, so they must be stored
                        // before parseRecommendData runs.
                        PrefsStore.clearSecRecommend(context);
                        for (int i = 0; i < num; i++) {
                            try {
                                json = jsonArray1.optJSONObject(i);
                                recommendId = json.optString("id", "");
                                recommendData = json.optJSONArray("data");
                                if (recommendId.equals("") || recommendData == null) {
                                    continue;
                                }
                                PrefsStore.putRecommend(context, recommendId, recommendData.toString());
                            } catch (NullPointerException e) {
                            }
                        }
                        // 解析数据
                        try {
                            // The page's column list is the "data" array of the first element of
                            // the first entry's "data" array. If any level is missing, the call
                            // throws and is swallowed, and the page stays empty.
                            JSONArray jsonData = jsonArray1.optJSONObject(0).optJSONArray("data").optJSONObject(0).optJSONArray("data");

                            parseRecommendData(index, jsonData, listView);
                        } catch (Exception e) {
                        }
                    }
                });
        // 这里使用OkHttp来请求数据
    }

    /**
     * 把JSONArray数据的所有栏目显示在ListView中
     */
    private void parseRecommendData(final int index, final JSONArray jsonData, final XListView listView) {
        try {
            List<Map<String, Object>> items = new ArrayList<>();
            int num = jsonData.length();
            // The loop starts at 1, so element 0 of the column list never becomes a column. Each
            // other element's "data" is parsed with the "recommendClassify" template and kept only
            // when both that parse and buildPageEntry give non-empty maps.
            for (int i = 1; i < num; i++) {
                Map<String, String> map = ActionParser.getInstance().parseTemplateArgs(jsonData.optJSONObject(i).optJSONObject("data"), "recommendClassify"); // 得到某个栏目的所有数据
                if (map != null && map.size() > 0) {
                    // 构建推荐界面栏目
                    Map<String, Object> item = buildPageEntry(map); // 构建栏目Map（包括动作，栏目数据，显示名等）
                    if (item != null && item.size() > 0) {
                        items.add(item);
                    }
                }
            }
            showPage(index, items, listView);
        } catch (Exception e) {
        }
    }

    // 展示第X个ListView页面
    private void showPage(final int index, final List<Map<String, Object>> items, final XListView listView) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reply can arrive after setRecommendClasses has rebuilt the pages, so the
                // result is dropped unless this list is still the page at index.
                if (index >= listViews.size() || listViews.get(index) != listView) {
                    return;
                }
                RecommendAdapter adapter = new RecommendAdapter(context, items, listView);
                listView.setAdapter(adapter);
                // The key is the recommandID that recommendClasses holds at this index when the
                // reply is shown.
                adaptersById.put(recommendClasses.get(index).get("recommandID"), adapter);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 构建一个栏目的数据（栏目头+多列体）
     */
    private Map<String, Object> buildPageEntry(Map<String, String> item) {
        // Returns an empty map whenever the stored array, the head or the items are missing, or a
        // parse step throws; parseRecommendData skips such empty results.
        Map<String, Object> pageEntry = new HashMap<>();
        try {
            // Reads the array that parseResponse stored under the column's template_id, then takes
            // the part matching template_instance_id; element 0 of that part supplies the head
            // texts, action, name and img_default.
            JSONArray jsonArray = new JSONArray(PrefsStore.getRecommend(context, item.get("template_id")));
            // 找到实例栏目数据
            JSONArray jsonPageData = ActionParser.getInstance().findDataById(jsonArray, item.get("template_instance_id"));
            Map<String, String> pageHead = ActionParser.getInstance().parseTemplateArgs(jsonPageData.optJSONObject(0).optJSONObject("data"), "recommendPageList"); // 得到栏目头里面的多列Item的文本
            // 是否正常数据
            if (pageHead != null && pageHead.size() > 0) {
                List<Map<String, String>> pageDataList = loadPageItems(item); // 解析栏目多列体
                if (pageDataList != null && pageDataList.size() > 0) {
                    pageEntry.putAll(pageHead); // 放入栏目头item的所有文本
                    // Drops the first parsed item, so "data" holds only the items after it; four
                    // parsed items leave three.
                    pageDataList.remove(0);
                    // 放入栏目Action
                    pageEntry.put("action", jsonPageData.optJSONObject(0).optJSONObject("data").optString("action", ""));
                    // 放入栏目名字
                    pageEntry.put("name", jsonPageData.optJSONObject(0).optString("name", ""));
                    // 放入图片默认地址
                    pageEntry.put("img_default", jsonPageData.optJSONObject(0).optString("img_default", ""));
                    // 放入模板ID
                    pageEntry.put("template_id", item.get("template_id"));
                    pageEntry.put("data", pageDataList);
                }
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return pageEntry;
    }

    // 获取一个推荐栏目的所有项（多列体），解析出错时返回已解析的部分
    private List<Map<String, String>> loadPageItems(Map<String, String> pageEntry) {
        JSONArray jsonPageData;
        int num;
        List<Map<String, String>> data;
        try {
            // Same lookup as buildPageEntry, but a JSON error or a missing piece returns null
            // instead of an empty result.
            JSONArray jsonArray = new JSONArray(PrefsStore.getRecommend(context, pageEntry.get("template_id")));
            jsonPageData = ActionParser.getInstance().findDataById(jsonArray, pageEntry.get("template_instance_id"));
            num = jsonPageData.length();
            data = new ArrayList<>();
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
        for (int i = 0; i < num; i++) {
            try {
                // Each item is parsed with its own "action" value as the template name and kept
                // only when that gives at least one field; its action, name and img_default are
                // then added to those fields.
                Map<String, String> temp = ActionParser.getInstance().parseTemplateArgs(jsonPageData.optJSONObject(i).optJSONObject("data"), jsonPageData.optJSONObject(i).optJSONObject("data").optString("action", ""));
                if (temp.size() > 0) {
                    temp.put("action", jsonPageData.optJSONObject(i).optJSONObject("data").optString("action", ""));
                    temp.put("name", jsonPageData.optJSONObject(i).optString("name", ""));
                    temp.put("img_default", jsonPageData.optJSONObject(i).optString("img_default", ""));// 图片链接
                    data.add(temp);
                }
            } catch (NullPointerException e) {
                // A null element ends the loop, so items after it are not read.
                break;
            }
        }
        return data;
    }

    /**
     * 刷新第X个推荐栏目
     */
    public void refreshPage(int position) {
        // Only a page with no child views is reloaded, so a page already showing content is left
        // alone; position must lie within listViews.
        XListView view = listViews.get(position);
        if (view.getChildCount() == 0) {
            loadRecommendPage(position, recommendClasses.get(position), view);
            view.stopRefresh();
            notifyDataSetChanged();
        }
    }
}
