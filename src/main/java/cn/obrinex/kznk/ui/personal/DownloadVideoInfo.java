/*
 * Shows the downloaded episodes of one video, named by intent extras, as a list of row maps loaded
 * from AppDatabase, and keeps that list, the database and M3u8Downloader in step as the user
 * starts, pauses, deletes or plays items. Each row map carries a "downloadSucceed" state string
 * and a "videoIndex", and list clicks branch on the state the adapter puts in the row view's first
 * tag. Progress events arrive through onValue from DownloadNotifier and are passed to the adapter
 * only when they belong to this video. Edit mode and selection live in the adapter, and
 * updateEditBar derives the delete bar's visibility from adapter.editMode. Tapping a row in state
 * 0 asks the server for a play URL, writes a fresh database row and queues the download.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.DownloadVideoInfoAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.StringPairIntListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.ui.player.FullScreenPlay;
import cn.obrinex.kznk.utils.DownloadNotifier;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.M3u8Downloader;
import cn.obrinex.kznk.utils.FileUtils;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.UiUtils;

import okhttp3.Call;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载信息列表
 */
public class DownloadVideoInfo extends BaseActivity implements StringPairIntListener {

    /**
     * 基地请求路径
     */
    public String baseUrl = "";
    /**
     * Id of the video whose episodes are listed; it is read from the intent and compared in
     * onValue to drop progress events for other videos.
     */
    public String videoId;
    private String videoName;
    private String videoImg;
    /**
     * Rows for videoId loaded in onCreate; null until then, which onDownloadSucceeded checks
     * before touching them.
     */
    private List<Map<String, Object>> downloadItems;
    private DownloadVideoInfoAdapter adapter;


    /**
     * Runs the default back handling and then opens MyDownloadVideo explicitly instead of relying
     * on whatever lies below in the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MyDownloadVideo.class));
    }

    private View delLayout;
    private View titleDelButton;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_download_video_info);
        // Registers for the progress callback onValue. This
        // must stay paired with removeObserver in onDestroy. It runs before downloadItems is
        // loaded, so callbacks can arrive while the list is still null.
        DownloadNotifier.getInstance().addObserver(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoId = getIntent().getStringExtra("videoId");
        videoName = getIntent().getStringExtra("videoName");
        videoImg = getIntent().getStringExtra("videoImg");
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(videoName);
        // The rows are loaded once here; later state changes are applied to this list and to the
        // database side by side rather than by reloading.
        downloadItems = AppDatabase.getInstance().getDownloadVideos(videoId);
        ListView mListView = (ListView) findViewById(R.id.mListView);
        adapter = new DownloadVideoInfoAdapter(this, downloadItems);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The second tag holds the episode index that is passed on to the player or to
                // requestPlayUrl.
                String firsttag = view.getTag(R.id.first_tag).toString();
                String secondtag = view.getTag(R.id.second_tag).toString();//videoIndex
                String thirdtag = view.getTag(R.id.third_tag).toString();
                // States -1, 2 and 3 only toggle the row through the adapter; 1 opens the
                // full-screen player for this episode and closes this screen; 0 first requests the
                // play URL so the download can be queued, then toggles the row.
                switch (firsttag) {
                    case "-1":
                        adapter.toggleDownload(position);
                        break;
                    case "2":
                        adapter.toggleDownload(position);
                        break;
                    case "1":
                        // The player gets the video id, the episode index from the second tag and
                        // the name, with isBack set to false; finish() then removes this screen so
                        // it is not left under the player.
                        Intent intent = new Intent(DownloadVideoInfo.this, FullScreenPlay.class);
                        intent.putExtra("videoId", videoId);
                        intent.putExtra("videoIndex", secondtag);
                        intent.putExtra("videoName", videoName);
                        intent.putExtra("isBack", false);
                        startActivity(intent);
                        finish();
                        break;
                    case "0":
                        requestPlayUrl(secondtag);
                        adapter.toggleDownload(position);
                        break;
                    case "3":
                        adapter.toggleDownload(position);
                        break;
                }
                // Redraws the list after whichever branch ran, including a state value that
                // matched no case and changed nothing.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the same id, name and image this screen received, then finishes this
                // screen.
                Intent downloadMoreIntent = new Intent(DownloadVideoInfo.this, DownloadMoreVideo.class);
                downloadMoreIntent.putExtra("videoId", videoId);
                downloadMoreIntent.putExtra("videoName", videoName);
                downloadMoreIntent.putExtra("videoImg", videoImg);
                startActivity(downloadMoreIntent);
                finish();
            }
        });
        delLayout = findViewById(R.id.del_layout);
        titleDelButton = findViewById(R.id.img_titlebar_del);
        saveButton = findViewById(R.id.tv_save);
        // One listener serves both the save text and the title delete icon, because both only flip
        // edit mode.
        final ClearSelectionListener clearListener = new ClearSelectionListener();
        saveButton.setOnClickListener(clearListener);
        // Sets the initial edit-bar visibility from the adapter's edit mode before any click.
        updateEditBar();
        titleDelButton.setOnClickListener(clearListener);

        findViewById(R.id.txt_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection holds episode indexes, which are matched below against each row's
                // videoIndex; with nothing selected the click does nothing.
                final Set<String> selectedIds = adapter.getSelectedIndexes();
                if (selectedIds.isEmpty()) {
                    return;
                }
                MyDownloadVideo.editMode = true;
                ProgressDialogHelper.getInstance().showProgress(DownloadVideoInfo.this, true);
                // Each selected episode is removed in four places: its database row, its
                // downloader task, its ts segment directory and its m3u8 playlist file, both named
                // videoId&index under the download root; e.g. video 42, episode 3 uses ts/42&3 and
                // m3u8/42&3.m3u8.
                for (String downloadVideoIndex : selectedIds) {
                    AppDatabase.getInstance().deleteDownloadVideo(videoId, downloadVideoIndex);
                    M3u8Downloader.cancelTask(videoId, downloadVideoIndex);
                    FileUtils.deleteFileOrDirectory(MyApplication.downloadPathBae + "/ts/" + videoId + "&" + downloadVideoIndex);
                    FileUtils.deleteFileOrDirectory(MyApplication.downloadPathBae + "/m3u8/" + videoId + "&" + downloadVideoIndex + ".m3u8");
                    // Only the first row whose videoIndex matches is removed, and the scan stops
                    // at once, so the loop index is never used after the removal shifts the list.
                    for (int i = 0; i < downloadItems.size(); i++) {
                        Map<String, Object> downloadVideo = downloadItems.get(i);
                        String videoIndex = downloadVideo.get("videoIndex").toString();
                        if (videoIndex.equals(downloadVideoIndex)) {
                            downloadItems.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                // Once every selected item is processed, the dialog closes, edit mode is toggled
                // through the adapter and the bar visibility is refreshed to match.
                ProgressDialogHelper.getInstance().dismissProgress();
                adapter.toggleEditMode();
                updateEditBar();
            }
        });

        findViewById(R.id.txt_all_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select-all button's label is set separately by syncDownloadState from
                // adapter.allSelected.
                adapter.toggleSelectAll();
            }
        });

        // Both buttons get their own instance of the same listener class, which branches on the
        // clicked view's id.
        findViewById(R.id.start_all_download_rl).setOnClickListener(new DownloadAllListener());
        findViewById(R.id.stop_all_download_rl).setOnClickListener(new DownloadAllListener());

        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
    }

    /**
     * 将等待中和下载中的条目标记为暂停
     */
    public void onDownloadSucceeded() {
        // Skips everything if the rows are not loaded yet. Rows in states -1 and 2 become 3, and
        // every other state is left unchanged; only the in-memory rows change, not the database.
        if (downloadItems != null) {
            for (int i = 0; i < downloadItems.size(); i++) {
                Map<String, Object> downloadVideo = downloadItems.get(i);
                if (downloadVideo.get("downloadSucceed").toString().equals("-1") || downloadVideo.get("downloadSucceed").toString().equals("2")) {
                    downloadVideo.put("downloadSucceed", "3");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onValue(String obj1, String obj2, int progress) {
        String downloadingVideoId = obj1;
        String downloadingVideoIndex = obj2;
        if(videoId.equals(downloadingVideoId)){
            adapter.updateProgress(downloadingVideoIndex, progress);
        }
    }

    /**
     * Shows the un-check label while the adapter reports every row selected, and the check label
     * otherwise.
     */
    public void syncDownloadState() {

        TextView textView = (TextView) findViewById(R.id.txt_all_check);
        if (adapter.allSelected) {
            textView.setText(getResources().getString(R.string.un_all_check));
        } else {
            textView.setText(getResources().getString(R.string.all_check));
        }

    }

    /**
     * In edit mode the delete bar and the save text show and the title delete icon hides; outside
     * edit mode the reverse.
     */
    private void updateEditBar() {
        if (adapter.editMode) {
            titleDelButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            delLayout.setVisibility(View.VISIBLE);

        } else {
            delLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            titleDelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles edit mode only when there is at least one row, so an empty list never enters edit
     * mode.
     */
    class ClearSelectionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (downloadItems.size() > 0) {
                adapter.toggleEditMode();
                updateEditBar();
            }
        }
    }

    /**
     * 根据指定视频index获取其在服务器上的播放地址
     *
     * @param videoIndex 视频index
     */
    private void requestPlayUrl(String videoIndex) {
        // The query starts from baseUrl, set in initData, followed by AppConfig.queryWithPrefix;
        // the stored user id and web token identify the user, and the MAC address is sent as both
        // the device id and the mac id.
        StringBuilder queryUrl = new StringBuilder();
        queryUrl.append(baseUrl);
        queryUrl.append(AppConfig.queryWithPrefix);
        queryUrl.append("&nns_func=check_auth_and_get_media_by_media");
        queryUrl.append("&nns_video_id=").append(videoId);
        queryUrl.append("&nns_video_type=").append("0");
        queryUrl.append("&nns_video_index=").append(videoIndex);
        queryUrl.append("&nns_user_id=").append(PrefsStore.loadUserInfoFromAppContext().getUser_id());
        queryUrl.append("&nns_webtoken=").append(PrefsStore.loadUserInfoFromAppContext().getWeb_token());
        queryUrl.append("&nns_device_id=").append(MyApplication.MAC_ADDRESS);
        queryUrl.append("&nns_mac_id=").append(MyApplication.MAC_ADDRESS);

        HttpClient.getInstance().get(queryUrl.toString(), new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null response is ignored with no message to the user.
                if (null != json) {
                    trackPageView();
                    try {
                        // State 0 carries the media; state 9 or 38 logs the user out with a toast
                        // asking to log in again; any other state shows a player error toast.
                        if (json.optJSONObject("result").optString("state", "").equals("0")) {
                            // type 1 给出结束时间，type 2 给出开始时间（秒）
                            JSONArray metadatas = json.optJSONObject("video").optJSONObject("index").optJSONArray("metadata");
                            // Both offsets stay 0 when no metadata entry has type 1 or 2, and a
                            // later matching entry overwrites an earlier one; e.g. an end of "120"
                            // gives endTime 120000 milliseconds.
                            int startTime = 0, endTime = 0;
                            if (metadatas.length() > 0) {
                                for (int i = 0; i < metadatas.length(); i++) {
                                    JSONObject temp = metadatas.optJSONObject(i);
                                    if (temp.optString("type", "").equals("1")) {
                                        endTime = Integer.parseInt(temp.optString("end", "0")) * 1000;
                                    } else if (temp.optString("type", "").equals("2")) {
                                        startTime = Integer.parseInt(temp.optString("begin", "0")) * 1000;
                                    }
                                }
                            }
                            String videoUrl = json.optJSONObject("video").optJSONObject("index").optJSONObject("media").optString("url");
                            // For a URL ending in .ts, every ".ts" in the string becomes ".m3u8";
                            // e.g. a/b.ts becomes a/b.m3u8.
                            if (videoUrl.endsWith(".ts")) {
                                videoUrl = videoUrl.replace(".ts", ".m3u8");
                            }
                            // The index stored and queued is the server's index_num, not the
                            // videoIndex argument the request was sent with.
                            String videoIndex = json.optJSONObject("video").optJSONObject("index").optString("index_num");
                            // Deleting before inserting keeps a single row for this video and
                            // index when the same episode is requested again.
                            AppDatabase.getInstance().deleteDownloadVideo(videoId, videoIndex); // 先删除此视频索引
                            AppDatabase.getInstance().insertDownloadVideo(videoIndex, 0, endTime, startTime, new String[]{videoId, videoName, videoImg, videoUrl});
                            M3u8Downloader.enqueue(videoUrl, videoId, videoIndex);

                        } else if (json.optJSONObject("result").optString("state").equals("9") || json.optJSONObject("result").optString("state").equals("38")) {
                            LoginManager.getInstance().logoutWithRedirect(DownloadVideoInfo.this, false, true);
                            UiUtils.showToast(DownloadVideoInfo.this, getString(R.string.login_again));
                        } else {
                            UiUtils.showToast(DownloadVideoInfo.this, getString(R.string.player_error));
                        }
                    } catch (NullPointerException e) {

                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception e) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        setPageName("downloadVideoInfo");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops progress events from reaching this screen once it is destroyed.
        DownloadNotifier.getInstance().removeObserver(this);
    }

    @Override
    public void initData() {
        // 获取基地请求路径
        if (MyApplication.getInstance().getN1Entity().getN51_a() != null && MyApplication.getInstance().getN1Entity().getN51_a().getUrl() != null) {
            // baseUrl keeps its default when the config entry or its URL is null.
            baseUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
        }

    }
    /**
     * Start-all resumes only rows in state 3: each becomes -1 and is queued again with its stored
     * videoUrl. Stop-all moves every row not in state 0 or 1 to state 3 and stops its task. In
     * both cases the database gets the same state change in bulk after the in-memory pass.
     */
    class DownloadAllListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_all_download_rl:
                    Map<String, Object> downloadVideo;

                    for (int i = 0; i < downloadItems.size(); i++) {
                        downloadVideo = downloadItems.get(i);

                        if (downloadVideo.get("downloadSucceed").toString().equals("3")) {
                            downloadVideo.put("downloadSucceed", "-1");

                            M3u8Downloader.enqueue(downloadVideo.get("videoUrl").toString(), videoId, downloadVideo.get("videoIndex").toString());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Only the database rows of this video in state 3 are set to -1, matching the
                    // rows changed in memory above.
                    AppDatabase.getInstance().updateDownloadSucceed("videoId=? and downloadSucceed=?", new String[]{videoId, "3"}, "-1");

                    break;
                case R.id.stop_all_download_rl:
                    Map<String, Object> downloadVideo2;
                    for (int i = 0; i < downloadItems.size(); i++) {

                        downloadVideo2 = downloadItems.get(i);
                        if (!downloadVideo2.get("downloadSucceed").toString().equals("0") && !downloadVideo2.get("downloadSucceed").toString().equals("1")) {
                            downloadVideo2.put("downloadSucceed", "3");
                            M3u8Downloader.stopTask(videoId, downloadVideo2.get("videoIndex").toString());

                        }
                    }
                    M3u8Downloader.startNext();
                    adapter.notifyDataSetChanged();
                    // Two bulk updates set this video's database rows in states -1 and 2 to 3,
                    // matching the stop applied to those rows in memory.
                    AppDatabase.getInstance().updateDownloadSucceed("videoId=? and downloadSucceed=?", new String[]{videoId, "-1"}, "3");
                    AppDatabase.getInstance().updateDownloadSucceed("videoId=? and downloadSucceed=?", new String[]{videoId, "2"}, "3");
                    break;
            }
        }
    }
}
