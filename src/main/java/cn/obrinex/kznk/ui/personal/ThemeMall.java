/*
 * Runs the theme store screen. A fixed tile at the top brings back the default skin. initData
 * fetches the category list and keeps only categories whose name starts with "android". It then
 * loads each kept category's themes one request at a time, and each successful load adds a titled
 * ListView section. Every section's adapter goes into the static themeAdapters map under its
 * category id, so syncDownloadState can redraw all of them after a theme change or on resume.
 * loadedCount moves the chain forward, and the progress dialog is dismissed when the chain ends or
 * a request fails.
 */
package cn.obrinex.kznk.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.ThemeAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.ui.Main;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lhl.skinchangerlib.manager.SkinManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题商城
 */
public class ThemeMall extends BaseActivity {

    public static Map<String, Integer> themeIndexMap;
    // 主题目录
    private List<Map<String, String>> categories;
    // 存放各分类的列表
    private LinearLayout ll_theme_mall;
    // 存放每个分类对应的listView的适配器
    private static Map<String, ThemeAdapter> themeAdapters;
    // 已处理的分类数目
    private int loadedCount = 0;
    // 索引接口地址
    private String mallUrl;

    /**
     * 初始化UI控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_theme_mall);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.theme_mall));
        findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));
        ll_theme_mall = (LinearLayout) findViewById(R.id.ll_theme_mall);
        // 设置默认选项
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_default_theme);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is two fifths of the screen width minus 20dp, using integer division. For
        // example, width 1080 and 20dp = 60px gives (1020 / 5) * 2 = 408.
        params.height = (UiUtils.getScreenWidth(this) - UiUtils.dpToPx(this, 20.0F)) / 5 * 2;
        frameLayout.setLayoutParams(params);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            // Restores the built-in skin, clears the saved theme id and the can-use flag, then
            // redraws every adapter so their in-use state updates.
            @Override
            public void onClick(View v) {
                SkinManager.getInstance().restoreDefaultTheme();
                PrefsStore.setOnUsingThemeId(getApplicationContext(), "");
                PrefsStore.setCanUseTheme(getApplicationContext(), false);
                syncDownloadState();
                // Any exception from refreshing Main's tabs is ignored, including one caused by
                // Main.instance being null.
                try {
                    Main.instance.refreshTabStates(true);
                }catch (Exception ignored){}
            }
        });
        themeAdapters = new HashMap<>();
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
    }

    /**
     * 初始化数据信息
     */
    @Override
    public void initData() {
        mallUrl = MyApplication.getInstance().getN1Entity().getN651_a().getUrl();
        // With no URL configured, no request is made and the screen shows only the default tile.
        if (mallUrl != null) {
            loadCategories();
        }
    }

    /**
     * 加载主题目录
     */
    private void loadCategories() {
        // 容错处理
        if (mallUrl == null || mallUrl.equals("")){
            mallUrl = MyApplication.getInstance().getN1Entity().getN651_a().getUrl();
            if (mallUrl == null || mallUrl.equals("")){
                return;
            }
        }
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // MAC_ADDRESS is sent as the nns_version parameter.
        HttpClient.getInstance().get(mallUrl + "?nns_func=get_theme_category_list&nns_output_type=json&nns_version=" + MyApplication.MAC_ADDRESS, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    JSONObject jsonObject1 = response.optJSONObject("result");
                    String state = jsonObject1.optString("state", "");
                    if (state.equals("0")) {
                        JSONObject jsonObject2 = response.optJSONObject("l");
                        JSONArray categoryArray = jsonObject2.optJSONArray("il");
                        if (categoryArray != null) {
                            int len = categoryArray.length();
                            if (len > 0) {
                                for (int i = 0; i < len; i++) {
                                    String nns_category_name = categoryArray.optJSONObject(i).optString("category_name", "");
                                    // Only names with the "android" prefix are kept, and the
                                    // prefix is stripped: "androidSummer" is stored as id plus
                                    // name "Summer".
                                    if (nns_category_name.length() > 6 && nns_category_name.substring(0, 7).equals("android")) {
                                        Map<String, String> map = new HashMap<>();
                                        String nns_category_id = categoryArray.optJSONObject(i).optString("category_id", "");
                                        map.put("id", nns_category_id);
                                        map.put("name", nns_category_name.substring(7));
                                        if (categories == null) {
                                            categories = new ArrayList<>();
                                        }
                                        categories.add(map);
                                        // The first accepted category starts the load chain; later
                                        // ones are reached through loadedCount as the chain
                                        // continues.
                                        if (categories.size() == 1) {
                                            loadThemes(nns_category_id, nns_category_name.substring(7));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // When nothing usable came back, no chain was started, so the progress dialog is
                // closed here.
                if (categories == null || categories.size() == 0) {
                    ProgressDialogHelper.getInstance().dismissProgress();
                }
            }

            @Override
            public void onFailure(Call request, Exception ex) {
                ProgressDialogHelper.getInstance().dismissProgress();
            }
        });
    }

    /**
     * 根据主题目录树依次加载主题列表
     *
     * @param categoryId   目录ID
     * @param categoryName 目录名字
     */
    private void loadThemes(final String categoryId, final String categoryName) {
        // 容错处理
        if ((mallUrl == null || mallUrl.equals(""))){
            // With an empty URL this call only reloads it and sends no request, so the chain does
            // not move on during this call.
            mallUrl = MyApplication.getInstance().getN1Entity().getN651_a().getUrl();
        }else {
            // Asks for up to 1000 themes in one page, so each category is loaded in a single
            // request.
            HttpClient.getInstance().get(mallUrl + "?nns_func=get_theme_list&nns_ids=" + categoryId + "&nns_output_type=json&nns_page_index=0&nns_page_size=1000&nns_version=" + MyApplication.MAC_ADDRESS, new HttpClient.JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    trackPageView();
                    boolean added = false;
                    if (response != null) {
                        JSONObject jsonObject1 = response.optJSONObject("result");
                        String state = jsonObject1.optString("state", "");
                        if (state.equals("0")) {
                            try {
                                JSONObject jsonObject2 = response.optJSONObject("l");
                                JSONArray themeArray = jsonObject2.optJSONArray("il");
                                if (themeArray != null) {
                                    int len = themeArray.length();
                                    List<Map<String, String>> list = new ArrayList<>();
                                    // Each theme becomes a map holding its id and cover image URL,
                                    // which ThemeAdapter receives along with the category id.
                                    for (int i = 0; i < len; i++) {
                                        Map<String, String> map = new HashMap<>();
                                        String id = themeArray.optJSONObject(i).optString("theme_id", "");
                                        String cover = themeArray.optJSONObject(i).optString("theme_cover_img", "");
                                        map.put("themeId", id);
                                        map.put("themeCoverImg", cover);
                                        list.add(map);
                                    }
                                    ThemeAdapter adapter = new ThemeAdapter(ThemeMall.this, list, categoryId);
                                    View view = LayoutInflater.from(ThemeMall.this).inflate(R.layout.item_theme_mall, null);
                                    TextView textView = (TextView) view.findViewById(R.id.tv_theme_name);
                                    textView.setText(categoryName);
                                    ListView listView = (ListView) view.findViewById(R.id.lv_theme);
                                    listView.setAdapter(adapter);
                                    ll_theme_mall.addView(view);
                                    // 标记各个适配器
                                    themeAdapters.put(categoryId, adapter);
                                    // loadedCount is both the number of categories handled and the
                                    // index of the next category. Because requests are chained,
                                    // sections appear in category order.
                                    ++loadedCount;
                                    added = true;
                                    // 继续加载下一个主题列表
                                    if (loadedCount < categories.size()) {
                                        loadThemes(categories.get(loadedCount).get("id"), categories.get(loadedCount).get("name"));
                                    } else {
                                        ProgressDialogHelper.getInstance().dismissProgress();
                                    }
                                }
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // A category that gave no section still counts. For example, with three
                    // categories where the second fails to parse, loadedCount goes 1, 2, 3 and the
                    // chain ends normally.
                    if (!added) {
                        ++loadedCount;
                        if (loadedCount < categories.size()) {
                            loadThemes(categories.get(loadedCount).get("id"), categories.get(loadedCount).get("name"));
                        } else {
                            ProgressDialogHelper.getInstance().dismissProgress();
                        }
                    }
                }

                @Override
                public void onFailure(Call request, Exception ex) {
                    // A network failure closes the progress dialog and stops the chain, so later
                    // categories are not loaded.
                    ProgressDialogHelper.getInstance().dismissProgress();
                }
            });
        }
    }

    /**
     * 同步下载状态
     */
    public static void syncDownloadState() {
        // Redraws every registered section so each one shows its current download and usage state.
        for (Map.Entry<String, ThemeAdapter> entry : themeAdapters.entrySet()) {
            entry.getValue().notifyDataSetChanged();
        }
    }

    /**
     * 统计页面相关
     */
    @Override
    protected void onResume() {
        setPageName("themeMall");
        super.onResume();
        // Redraws the adapters each time the screen returns, so state changed on other screens
        // appears.
        syncDownloadState();
        MobclickAgent.onPageStart("ThemeMall");
        MobclickAgent.onResume(this);
    }

    /**
     * 统计页面相关
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeMall");
        MobclickAgent.onPause(this);
    }
}
