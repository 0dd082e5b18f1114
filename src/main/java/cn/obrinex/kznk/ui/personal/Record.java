/*
 * Shows the user's viewing history from the server as a list, opens a tapped entry in PlayVideo,
 * and offers an edit mode for deleting entries. requestPlaylist builds one GET URL either to fetch
 * the list (type 1) or to delete the selected ids (type 0), and both replies go through the same
 * parser, which rebuilds the videos list in place. That list is shared with VideoRecordAdapter, so
 * it is mutated and then notifyDataSetChanged is called. Edit mode lives in the adapter, and
 * syncDownloadState copies it onto the title-bar buttons and the bottom bar after each toggle.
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
import cn.obrinex.kznk.adapter.VideoRecordAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.UserCenterFragment;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Record extends BaseActivity {

    /**
     * Owned by this activity but handed to the adapter by reference, so it is only cleared and
     * refilled, never reassigned, or the adapter would keep showing the old list.
     */
    private List<VideoInfo> videos;

    private VideoRecordAdapter adapter;
    final int modeNormal = 0;
    final int modeEdit = 1;
    /**
     * Bottom action bar, the title-bar delete icon and the save text; syncDownloadState shows
     * either the delete icon or the save text plus the bottom bar.
     */
    private View recordLayout, delButton, saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_record);
        TextView back = (TextView) findViewById(R.id.tv_title);
        back.setText(getResources().getString(R.string.history));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_record);
        videos = new ArrayList<>();

        //第一值作用未知
        adapter = new VideoRecordAdapter(this, videos, false, false);
        // The adapter reads the same list object, so later clear/add calls followed by
        // notifyDataSetChanged are enough to redraw.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The entry is passed as a Parcelable extra under "video", which relies on
                // VideoInfo being Parcelable; position indexes the shared list, which matches the
                // rows while the list is unchanged.
                intent.putExtra("video", (Parcelable) videos.get(position));
                intent.setClass(Record.this, PlayVideo.class);
                startActivity(intent);
            }
        });
        recordLayout = findViewById(R.id.record_layout);
        delButton = findViewById(R.id.img_titlebar_del);
        saveButton = findViewById(R.id.tv_save);
        // One listener instance serves both the save text and the delete icon, so either one flips
        // edit mode.
        DeleteClickListener deleteClickListener = new DeleteClickListener();
        //切换编辑模式
        saveButton.setOnClickListener(deleteClickListener);

        // Sets the first visibility of the buttons and bottom bar from the adapter's current edit
        // flag before any toggle happens.
        syncDownloadState();
        delButton.setOnClickListener(deleteClickListener);
        findViewById(R.id.txt_record_del).setOnClickListener(new View.OnClickListener() { //删除
            @Override
            public void onClick(View view) {
                // If every entry is selected, one request with the id "all" replaces a comma list;
                // for example 3 entries with 3 selected go to deleteAll.
                if (adapter.getSelectedIds().size() == videos.size()) { //全选直接删除
                    deleteAll();
                } else {
                    requestPlaylist(0);//0：代表删除请求
                }
            }
        });
        findViewById(R.id.txt_record_all_check).setOnClickListener(new View.OnClickListener() { //全选

            @Override
            public void onClick(View view) {
                adapter.toggleSelectAll();
            }
        });
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
    }

    @Override
    public void initData() {
        requestPlaylist(1);//1：代表获取数据的请求
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reloads only when the stored web token is non-empty.
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            requestPlaylist(1);
        }
    }

    /**
     * Switches the select-all label: true shows the un-all-check text, false the all-check text.
     */
    public void updateSelectAllText(boolean all) {
        TextView selectAll = (TextView) findViewById(R.id.txt_record_all_check);
        if (all) {
            selectAll.setText(getResources().getString(R.string.un_all_check));
        } else {
            selectAll.setText(getResources().getString(R.string.all_check));
        }
    }

    /**
     * Edit mode hides the delete icon and shows the save text and bottom bar; normal mode does the
     * reverse, so exactly one of the two title-bar views is visible.
     */
    private void syncDownloadState() {
        if (adapter.editMode) {
            delButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            delButton.setVisibility(View.VISIBLE);
        }
    }

    private void requestPlaylist(int type) {
        // The progress dialog is shown before the URL is built and is dismissed in onSuccess.
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // Base URL from the application's config entity, then the shared query prefix and the
        // current user id; the function name and extra parameters are appended per type.
        String url = MyApplication.getInstance().getN1Entity().getN40_a().getUrl() + AppConfig.queryWithPrefix +
                "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        switch (type) {
            case 0://删除
                url += "&nns_func=delete_playlist_v2";
                String selectIds = "";
                // Joins the selected ids with commas and no leading comma: ids 12, 15, 20 give
                // "12,15,20".
                for (Object id : adapter.getSelectedIds()) {
                    if (selectIds.equals("")) {
                        selectIds = id.toString();
                    } else {
                        selectIds += "," + id;
                    }
                }
                url += "&nns_playlist_id=" + selectIds;
                break;
            case 1:
                url += "&nns_func=get_playlist_v2";
                break;
        }
        // Delete and fetch replies share this handler, so a delete reply is parsed as a playlist
        // too.
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ProgressDialogHelper.getInstance().dismissProgress();

                if (response == null) {
                    findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                } else {
                    trackPageView();

                    // Only state "0" or "10001" is processed further; any other state leaves the
                    // list and empty view as they were.
                    if (response.optJSONObject("result").optString("state").equals("0")
                            || response.optJSONObject("result").optString("state").equals("10001")) {
                        // The listed sub_state codes log the user out and navigate away instead of
                        // showing the list.
                        if (response.optJSONObject("result").optString("sub_state", "").equals("300101") ||
                                response.optJSONObject("result").optString("sub_state", "").equals("300102") ||
                                response.optJSONObject("result").optString("sub_state", "").equals("300103") ||
                                response.optJSONObject("result").optString("sub_state", "").equals("300104") ||
                                response.optJSONObject("result").optString("sub_state", "").equals("300105") ||
                                response.optJSONObject("result").optString("sub_state", "").equals("300106")) {
                            LoginManager.getInstance().logoutAndNavigate(Record.this, true);
                        } else {
                            // The entries sit under l.il; each element holds display fields at top
                            // level and details under arg_list.
                            JSONArray array = response.optJSONObject("l").optJSONArray("il");
                            // When il is missing, the reply's reason is toasted and the empty view
                            // is shown, with the old entries left in the list.
                            if (array != null) {
                                // Cleared only after a valid array arrives, so a reply without il
                                // does not wipe the list.
                                videos.clear();
                                for (int j = 0; j < array.length(); j++) {

                                    JSONObject object0 = array.optJSONObject(j).optJSONObject("arg_list");
                                    VideoInfo movieinfo = new VideoInfo();
                                    movieinfo.setId(object0.optString("video_id"));
                                    movieinfo.setIndex(object0.optInt("video_index", 0));
                                    movieinfo.setType(object0.optString("video_type"));
                                    // The playlist record id (not video_id) is kept as otherId.
                                    movieinfo.setOtherId(array.optJSONObject(j).optString("id"));
                                    movieinfo.setDirector(object0.optString("video_director"));
                                    movieinfo.setKind(object0.optString("video_kind"));
                                    // user_score should be a numeric string; when it is absent
                                    // or not numeric, 0 is used.
                                    movieinfo.setScore((float) object0.optDouble("user_score", 0));
                                    // played_time_len is read as a long and narrowed to int.
                                    movieinfo.setViewingProgress((int) object0.optLong("played_time_len"));
                                    movieinfo.setSets(object0.optInt("video_all_index"));
                                    // 服务器有时返回带尾随空格的键名
                                    if (object0.optString("is_show_new_index").equals("")) {
                                        if (object0.optString("is_show_new_index ").equals("0")) {
                                            movieinfo.setUpdate_index(0);
                                        } else {
                                            // A flag other than "0" still gives 0 for
                                            // single-episode items; with 10 episodes and
                                            // video_new_index 4 the update index becomes 5.
                                            if (movieinfo.getSets() <= 1) {
                                                movieinfo.setUpdate_index(0);
                                            } else {
                                                movieinfo.setUpdate_index(object0.optInt("video_new_index") + 1);
                                            }
                                        }
                                    } else {
                                        if (object0.optString("is_show_new_index").equals("0")) {
                                            movieinfo.setUpdate_index(0);
                                        } else {
                                            if (movieinfo.getSets() <= 1) {
                                                movieinfo.setUpdate_index(0);
                                            } else {
                                                movieinfo.setUpdate_index(object0.optInt("video_new_index") + 1);
                                            }
                                        }
                                    }
                                    movieinfo.setRoleName(object0.optString("video_actor"));
                                    movieinfo.setUrl(array.optJSONObject(j).optString("img_v"));
                                    movieinfo.setName(array.optJSONObject(j).optString("name"));

                                    videos.add(movieinfo);
                                }
                                adapter.notifyDataSetChanged();
                                // Shows the empty placeholder when the parsed array had no
                                // elements, and hides it otherwise.
                                if (videos.size() == 0) {
                                    findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.layout_empty).setVisibility(View.GONE);
                                }
                            } else {
                                UiUtils.showToast(Record.this.getApplicationContext(), response.optJSONObject("result").optString("reason"));
                                findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception exception) {
                // A failed request only shows a network-error toast; the list is not changed.
                UiUtils.showToast(Record.this.getApplicationContext(), getResources().getString(R.string.net_error));
            }
        });
    }

    private void deleteAll() {
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // Sends the literal id "all" so every history entry is removed in one call.
        String url = MyApplication.getInstance().getN1Entity().getN40_a().getUrl() + AppConfig.queryWithPrefix +
                "&nns_func=delete_playlist_v2" + "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() +
                "&nns_playlist_id=all";
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply body is not inspected; any reply that reaches onSuccess clears the
                // local list.
                ProgressDialogHelper.getInstance().dismissProgress();
                videos.clear();
                // Flips edit mode, which was on because the delete bar is only visible in edit
                // mode, and then syncs the buttons.
                adapter.toggleEditMode();
                syncDownloadState();
                adapter.notifyDataSetChanged();
                findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call request, Exception exception) {
                UiUtils.showToast(Record.this.getApplicationContext(), getResources().getString(R.string.net_error));
            }
        });
    }

    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // With an empty list, pressing either button does nothing, so edit mode cannot be
            // entered with nothing to select.
            if (videos.size() > 0) {
                try {
                    // Flags the user center to reload its playlist; any exception from the call is
                    // ignored so the mode toggle still runs.
                    UserCenterFragment.setNeedPlaylistReload(true);
                } catch (Exception e) {
                }

                adapter.toggleEditMode();
                syncDownloadState();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same name.
        MobclickAgent.onPageEnd("Record");
    }

    @Override
    protected void onResume() {
        // The page name is set before super.onResume runs.
        setPageName("record");
        super.onResume();
        MobclickAgent.onPageStart("Record");
        // Reloads the history each time the screen resumes, so changes made elsewhere appear on
        // return.
        requestPlaylist(1);
    }
}
