/*
 * Shows a grid of items for the channel set through setInstanceId, loaded from the URL in the
 * application's N36_a entry. loadLocalData sends the request with the channel id. parseResponse
 * stores each section's data array in PrefsStore under that section's id, then fills localItems
 * from the first section's first entry and attaches a new LocalVideoAdapter. resetId and the
 * emptiness of localItems decide whether loadData fetches again. onResume can clear the list and
 * start handler polling that retries until UserStateManager permits loading.
 */
package cn.obrinex.kznk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import okhttp3.Call;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.LocalVideoAdapter;
import cn.obrinex.kznk.base.BaseFragment;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.ui.personal.MyDownloadVideo;
import cn.obrinex.kznk.ui.search.Search;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UserStateManager;

import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalFragment extends BaseFragment {
    Intent intent;
    private GridView localGrid;
    /**
     * Items shown in the grid. An empty list is the signal for loadData and setInstanceId to
     * fetch.
     */
    private List<JSONObject> localItems = new ArrayList<JSONObject>();
    // 当前频道id
    public String instanceId = "";
    /**
     * True when the channel id is new or a refresh was forced. loadData fetches only while it is
     * set.
     */
    private boolean resetId = true;

    /**
     * Handles polling tick 10000. onResume posts it and retryWhenReady reposts it every 500 ms;
     * each tick acts only while needsRefresh stays set.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    if (UserStateManager.getInstance().needsRefresh) {
                        retryWhenReady();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 设置频道id
     *
     * @param instanceId
     */
    public void setInstanceId(String instanceId) {
        // A new id only marks a reload as needed, without fetching. The same id fetches at once if
        // nothing is shown; otherwise it stops loadData from fetching again.
        if (!this.instanceId.equals(instanceId)) {
            this.instanceId = instanceId;
            resetId = true;
        } else {
            if (localItems != null && localItems.size() == 0) {
                loadLocalData();
            } else {
                resetId = false;
            }
        }
    }

    /**
     * 加载本地数据
     */
    @Override
    public void loadData() {
        // Fetches only when the grid is empty, an id is set, and resetId allows it.
        if (localItems == null || localItems.size() == 0) {
            if (instanceId != null && !instanceId.equals("")) {
                if (instanceId != null && !instanceId.equals("") && resetId) {
                    loadLocalData();
                }
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentLayout(R.layout.ui_local);
    }

    /**
     * 初始化
     */
    @Override
    public void initView() {
        // Guarded so the views are looked up and listeners bound only once, even if initView runs
        // again.
        if (localGrid == null) {
            localGrid = (GridView) findChildView(R.id.grid_local);
            findChildView(R.id.function).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getHostContext(), Search.class);
                    startActivity(intent);
                }
            });
            // 顶部条状栏
            findChildView(R.id.title_layout).setVisibility(View.GONE);
            findChildView(R.id.tv_title).setVisibility(View.GONE);
            findChildView(R.id.iv_logo).setVisibility(View.VISIBLE);
            findChildView(R.id.iv_back).setVisibility(View.GONE);
            findChildView(R.id.img_search).setVisibility(View.VISIBLE);
            UiUtils.adjustForStatusBar(findChildView(R.id.ui_titlebar_red));
            findChildView(R.id.img_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //  跳转至搜索
                    Intent intent = new Intent(getHostContext(), Search.class);
                    startActivity(intent);
                }
            });
            findChildView(R.id.download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getHostContext(), MyDownloadVideo.class);
                    startActivity(intent);
                }
            });
            findChildView(R.id.img_game).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the game page in JsWebview with from=Local appended to the URL, a
                    // title and a from extra.
                    Intent intent = new Intent(getHostContext(),
                            JsWebview.class).putExtra("url", AppConfig.gameIndexUrl + "?from=Local")
                            .putExtra("title", getResources().getString(R.string.koznak_game))
                            .putExtra("from", "local");
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * 加载本地数据
     */
    public void loadLocalData() {
        // The dialog is shown first, so every path below must close it: a missing URL, a request
        // error, or a parsed response.
        ProgressDialogHelper.getInstance().showProgress(getHostContext(), true);
        // A missing N36_a entry or a null URL ends here with a request-error toast, and no request
        // is sent.
        if (MyApplication.getInstance().getN1Entity().getN36_a() == null
                || MyApplication.getInstance().getN1Entity().getN36_a().getUrl() == null) {
            ProgressDialogHelper.getInstance().dismissProgress();
            UiUtils.showToast(
                    getHostContext(),
                    getHostContext().getResources()
                            .getString(R.string.request_error));
        } else {
            String url = MyApplication.getInstance().getN1Entity().getN36_a()
                    .getUrl()
                    + "?nns_user_agent=nn_phone/android_phone/1.0.0&nns_tag=29&nns_output_type=json&nns_instance_id="
                    + instanceId + "&nns_func=get_init_meta_data";
            OkHttpUtils.get().url(url)
                    .tag(getHostContext())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            parseResponse(response, id);
                        }


                        @Override
                        public void onError(Call request, Exception e,
                                            int id) {
                            ProgressDialogHelper.getInstance().dismissProgress();
                            LogUtils.error("mainH", "onErrorTime");
                            UiUtils.showToast(
                                    getHostContext(),
                                    getHostContext().getResources()
                                            .getString(R.string.net_error));
                        }

                        /**
                         * 解析返回的数据, 缓存推荐数据并刷新列表
                         * @param response
                         * @param id
                         */
                        public void parseResponse(String response, int id) {
                            ProgressDialogHelper.getInstance().dismissProgress();
                            reportPage();
                            LogUtils.error("mainH", "startTime");
                            JSONArray local = null;
                            try {
                                // A body that is not a JSON array leaves local null and leads to
                                // the request-error toast below.
                                local = new JSONArray(response);
                            } catch (JSONException e) {
                            }
                            if (local == null) {
                                UiUtils.showToast(
                                        getHostContext(),
                                        getHostContext()
                                                .getResources()
                                                .getString(
                                                        R.string.request_error)
                                );
                                LogUtils.error("mainH", "endTime");
                            } else {
                                int sendCount = local.length();
                                // Clears earlier stored recommendations before storing new ones.
                                // Each section with a non-empty id and a data array is saved as
                                // its JSON text; other sections are skipped, and a null section's
                                // NullPointerException is swallowed.
                                PrefsStore.clearSecRecommend(getHostContext());
                                for (int i = 0; i < sendCount; i++) {
                                    try {
                                        JSONObject aMap = local.optJSONObject(i);
                                        String id2 = aMap.optString("id",
                                                "");
                                        JSONArray datas = aMap.optJSONArray("data");
                                        if (!id2.equals("") && datas != null)
                                            PrefsStore.putRecommend(
                                                    getHostContext(), id2,
                                                    datas.toString());
                                    } catch (NullPointerException e) {
                                    }

                                }
                                try {
                                    // Grid items come from local[0].data[0].data. If any level is
                                    // missing, the catch leaves the grid as it was.
                                    JSONArray localSendData = local.optJSONObject(0).optJSONArray(
                                            "data").optJSONObject(0)
                                            .optJSONArray("data");
                                    if (localItems == null) {
                                        localItems = new ArrayList<JSONObject>();
                                    }
                                    localItems.clear();
                                    int totalCount = localSendData.length();
                                    // Starts at 1, so the first entry is never shown: five entries
                                    // give four items.
                                    for (int i = 1; i < totalCount; i++) {
                                        localItems.add(localSendData.optJSONObject(i));
                                    }
                                    // A new adapter is built on every load and bound to
                                    // localItems.
                                    LocalVideoAdapter gridAdapter = new LocalVideoAdapter(localItems, getHostContext());
                                    localGrid.setAdapter(gridAdapter);

                                    // Clears the flags that trigger onResume's reload and the
                                    // handler polling.
                                    UserStateManager.getInstance().configChecked = false;
                                    UserStateManager.getInstance().clearNeedsRefresh();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        }
    }

    public void retryWhenReady() {
        // Loads only when abilityChecked is false and configChecked is true. Otherwise it checks
        // again in 500 ms.
        if (!UserStateManager.getInstance().abilityChecked && UserStateManager.getInstance().configChecked) {
            loadLocalData();
        } else {
            handler.sendEmptyMessageDelayed(10000, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Local");
    }

    @Override
    public void onResume() {
        setPageName("Local");
        super.onResume();
        MobclickAgent.onPageStart("Local");
        // Either flag clears the list and sets resetId so the next load fetches again, then posts
        // a tick. The tick itself acts only while needsRefresh is set.
        if (UserStateManager.getInstance().needsRefresh || UserStateManager.getInstance().configChecked) {
            localItems = new ArrayList<JSONObject>();
            resetId = true;
            handler.sendEmptyMessage(10000);
        }
    }
}
