/*
 * Lists the user's favourites fetched from the server and lets the user open one in PlayVideo or
 * delete a selection. requestFavourites builds one GET query for either listing or deleting,
 * chosen by its mode, and its success callback rebuilds the videos list from the response's l.il
 * array. Deleting every row goes through deleteAllFavourites instead, which sends the id "all" and
 * empties the list without fetching it again. Edit mode and selection live in the adapter, and
 * syncDownloadState shows or hides the delete bar to match. The list is requested from initData,
 * from refresh when a web token is stored, and on each onResume.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.FavouriteAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.UiUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class Favourite extends BaseActivity {


    private View favouriteLayout;
    private View titleDelButton;
    private View saveButton;
    /**
     * Rows shown by the adapter; cleared and refilled on each list response, and indexed by click
     * position to pick the video to play.
     */
    private List<VideoInfo> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_favourite);

        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(getResources().getString(R.string.my_favourite));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ListView mListView = (ListView) findViewById(R.id.lv_favourite);
        videos = new ArrayList<>();
        adapter = new FavouriteAdapter(this, videos, false, false);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The clicked VideoInfo is passed to PlayVideo as a Parcelable under the key
                // "video".
                intent.putExtra("video", (Parcelable) videos.get(position));
                intent.setClass(Favourite.this, PlayVideo.class);
                startActivity(intent);
            }
        });

        favouriteLayout = findViewById(R.id.favourite_layout);
        titleDelButton = findViewById(R.id.img_titlebar_del);
        saveButton = findViewById(R.id.tv_save);
        final ClearSelectionListener clearListener = new ClearSelectionListener();
        saveButton.setOnClickListener(clearListener);
        // Sets the initial edit-bar visibility from the adapter's edit mode.
        syncDownloadState();
        titleDelButton.setOnClickListener(clearListener);

        findViewById(R.id.txt_favourite_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the number of selected ids equals the number of rows the whole collection
                // is deleted; otherwise only the selected ids are sent. E.g. 3 of 3 selected
                // deletes all, 2 of 3 sends two ids; with no rows and nothing selected the sizes
                // also match and the delete-all request is sent.
                Set<String> selectedIds = adapter.getSelectedIds();

                if (selectedIds.size() == videos.size()) {
                    deleteAllFavourites();
                } else {
                    requestFavourites(MODE_DELETE);
                }
            }
        });

        findViewById(R.id.txt_favourite_all_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.toggleSelectAll();
            }
        });

        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
    }

    @Override
    public void initData() {
        requestFavourites(MODE_LIST);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The list is requested again only when the stored web token is not an empty string.
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            requestFavourites(MODE_LIST);
        }
    }


    /**
     * true shows the un-check label and false the check label.
     */
    public void updateSelectAllText(boolean selectAll) {
        TextView textView = (TextView) findViewById(R.id.txt_favourite_all_check);
        if (selectAll) {
            textView.setText(getResources().getString(R.string.un_all_check));
        } else {
            textView.setText(getResources().getString(R.string.all_check));
        }

    }

    /**
     * Sets edit-bar visibility: in edit mode the favourite delete bar and the save text show and
     * the title delete icon hides; otherwise the reverse.
     */
    private void syncDownloadState() {
        if (adapter.editMode) {
            titleDelButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            favouriteLayout.setVisibility(View.VISIBLE);

        } else {
            favouriteLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            titleDelButton.setVisibility(View.VISIBLE);
        }

    }

    class ClearSelectionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Edit mode can be toggled only while the list has rows.
            if (videos.size() > 0) {
                adapter.toggleEditMode();
                syncDownloadState();
            }
        }
    }

    /**
     * Request modes for requestFavourites; they serve as case labels in its switch, which needs
     * them to be constant final fields.
     */
    final int MODE_DELETE = 0;
    final int MODE_LIST = 1;

    private FavouriteAdapter adapter;

    private void requestFavourites(final int mode) {

        // The dialog shown here is dismissed at the top of the success callback.
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // URL拼接
        StringBuilder queryUrlBuilder = new StringBuilder();
        queryUrlBuilder.append(MyApplication.getInstance().getN1Entity().getN40_a().getUrl());
        queryUrlBuilder.append(AppConfig.queryWithPrefix);
        queryUrlBuilder.append("&nns_user_id=").append(PrefsStore.loadUserInfoFromAppContext().getUser_id());
        switch (mode) {
            case MODE_DELETE:
                queryUrlBuilder.append("&nns_func=delete_collect_v2");
                // Joins the selected ids with commas and no leading comma, in the set's iteration
                // order; e.g. a, b and c give "a,b,c", and an empty selection sends an empty
                // nns_collect_id.
                Set<String> selectVideoId = adapter.getSelectedIds();
                String selectVideoIdStr = "";
                for (String videoId : selectVideoId) {
                    if (selectVideoIdStr.equals("")) {
                        selectVideoIdStr = videoId;
                    } else {
                        selectVideoIdStr += "," + videoId;
                    }
                }
                queryUrlBuilder.append("&nns_collect_id=").append(selectVideoIdStr);
                break;
            case MODE_LIST:
                queryUrlBuilder.append("&nns_func=get_collect_list_v2");
                break;
            default:
                break;
        }
        // 访问服务器
        HttpClient.getInstance().get(queryUrlBuilder.toString(), new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ProgressDialogHelper.getInstance().dismissProgress();
                // A null response shows the empty view.
                if (null == json) {
                    findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                } else if (json.optJSONObject("result") != null && json.optJSONObject("result").optString("state") != null && json.optJSONObject("result").optString("state").equals("0")) {
                    // Within state 0, the six sub_states 300101 to 300106 log the user out and
                    // navigate away instead of showing data.
                    if (json.optJSONObject("result").optString("sub_state", "").equals("300101") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300102") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300103") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300104") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300105") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300106")) {
                        LoginManager.getInstance().logoutAndNavigate(Favourite.this, true);
                    } else if (json.optJSONObject("l") != null && json.optJSONObject("l").optJSONArray("il") != null) {
                        trackPageView();
                        JSONArray courseJsonArray = json.optJSONObject("l").optJSONArray("il");
                        if (courseJsonArray != null) {
                            videos.clear();
                            for (int i = 0; i < courseJsonArray.length(); i++) {
                                // The video fields come from each entry's arg_list, while the
                                // entry's own id, image and name sit on the entry itself; that
                                // entry id is stored as otherId.
                                JSONObject argListJson = courseJsonArray.optJSONObject(i).optJSONObject("arg_list");
                                VideoInfo videoInfo = new VideoInfo();
                                videoInfo.setId(argListJson.optString("video_id"));
                                videoInfo.setIndex(argListJson.optInt("video_index", 0));
                                videoInfo.setType(argListJson.optString("video_type"));
                                videoInfo.setOtherId(courseJsonArray.optJSONObject(i).optString("id"));
                                videoInfo.setDirector(argListJson.optString("video_director"));
                                videoInfo.setKind(argListJson.optString("video_kind"));
                                // An absent, empty or non-numeric user_score counts as 0.
                                videoInfo.setScore((float) argListJson.optDouble("user_score", 0));
                                // Keeps only the first 11 characters of add_time as the viewing
                                // time.
                                videoInfo.setViewingTime(argListJson.optString("add_time").substring(0, 11));
                                videoInfo.setSets(argListJson.optInt("video_all_index"));
                                // The flag is read under is_show_new_index, or under the same key
                                // with a trailing space when the plain key yields an empty string.
                                String isShowNewIndex = "is_show_new_index";
                                if (argListJson.optString("is_show_new_index").equals("")) {
                                    isShowNewIndex = "is_show_new_index ";
                                }

                                // The update index is 0 when the flag is 0 or the video has at
                                // most one set; otherwise it is video_new_index plus one, e.g. a
                                // new index of 4 gives 5.
                                if (argListJson.optInt(isShowNewIndex) == 0) {
                                    videoInfo.setUpdate_index(0);
                                } else {
                                    if (videoInfo.getSets() <= 1) {
                                        videoInfo.setUpdate_index(0);
                                    } else {
                                        videoInfo.setUpdate_index(argListJson.optInt("video_new_index") + 1);
                                    }
                                }
                                videoInfo.setRoleName(argListJson.optString("video_actor"));
                                videoInfo.setUrl(courseJsonArray.optJSONObject(i).optString("img_v"));
                                videoInfo.setName(courseJsonArray.optJSONObject(i).optString("name"));
                                videos.add(videoInfo);
                            }

                            adapter.notifyDataSetChanged();
                            // The empty view is shown when there are no rows and hidden otherwise.
                            if (videos.size() == 0) {
                                findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.layout_empty).setVisibility(View.GONE);
                            }
                        } else {
                            UiUtils.showToast(getApplicationContext(), json.optJSONObject("result").optString("reason"));
                            findViewById(R.id.layout_empty).setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception e) {
                // A failed request shows a network error toast.
                UiUtils.showToast(getApplicationContext(), getResources().getString(R.string.net_error));
            }
        });
    }

    private void deleteAllFavourites() {

        // Sends one delete request with nns_collect_id=all; on success the list is emptied, edit
        // mode is toggled, the bar is updated and the empty view is shown without requesting the
        // list again.
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // URL拼接
        StringBuilder queryUrlBuilder = new StringBuilder();
        queryUrlBuilder.append(MyApplication.getInstance().getN1Entity().getN40_a().getUrl());
        queryUrlBuilder.append(AppConfig.queryWithPrefix);
        queryUrlBuilder.append("&nns_func=delete_collect_v2");
        queryUrlBuilder.append("&nns_user_id=").append(PrefsStore.loadUserInfoFromAppContext().getUser_id());
        queryUrlBuilder.append("&nns_collect_id=all");
        // 访问服务器，删除全部收藏
        HttpClient.getInstance().get(queryUrlBuilder.toString(), new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ProgressDialogHelper.getInstance().dismissProgress();
                videos.clear();
                adapter.toggleEditMode();
                syncDownloadState();
                adapter.notifyDataSetChanged();
                findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call request, Exception e) {
                UiUtils.showToast(getApplicationContext(), getResources().getString(R.string.net_error));
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng page named "Favourite" that onResume starts, so the names in both methods
        // must stay the same.
        MobclickAgent.onPageEnd("Favourite");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        setPageName("favourite");
        super.onResume();
        MobclickAgent.onPageStart("Favourite");
        MobclickAgent.onResume(this);
        // Requests the list on every resume, so the rows are fetched again whenever the screen
        // returns to the front, for example after the player closes.
        requestFavourites(MODE_LIST);
    }
}
