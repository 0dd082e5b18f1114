/*
 * Lets the user pick more episodes of one video to download. initData reads the video id, name and
 * image from the intent and the auth and index URLs from the application entity, then loadEpisodes
 * fetches the episode index and fills a grid with DownloadIndexAdapter. Tapping an episode in
 * state "0" calls queueDownload, which asks the auth endpoint for the media, stores a download row
 * in AppDatabase and hands the URL to M3u8Downloader. The activity is registered with
 * DownloadNotifier, and onValue refreshes the grid's states for this video. Leaving the screen
 * reopens DownloadVideoInfo with the same extras.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.DownloadIndexAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.StringPairListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.utils.DownloadNotifier;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.M3u8Downloader;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadMoreVideo extends BaseActivity implements StringPairListener {
    /**
     * videoId, videoName and videoImage come from the intent in initData and are reused in the
     * download row and in the extras sent back on exit.
     */
    private String videoId, videoName, indexUrl,videoImage, authUrl;
    private AppDatabase downloadManager;
    private DownloadIndexAdapter episodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_download_more_video);

        // From here on, download updates arrive through onValue.
        DownloadNotifier.getInstance().setListener(this);

        // The usual back arrow is hidden and img_filter is reused as the close button.
        findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.img_filter)).setImageResource(R.drawable.cancel);
        findViewById(R.id.img_filter).setVisibility(View.VISIBLE);
        findViewById(R.id.img_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.choose_series));
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));

        downloadManager = AppDatabase.getInstance();
    }

    @Override
    public void onBackPressed() {
        // super runs first, and then DownloadVideoInfo is started with the same three extras, so
        // leaving always reopens that screen.
        super.onBackPressed();
        startActivity(new Intent(this, DownloadVideoInfo.class)
                .putExtra("videoId", videoId).putExtra("videoName", videoName).putExtra("videoImg",videoImage));
    }

    private void initIndexUrl(){
        indexUrl = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
    }

    //加载集数信息并显示
    private void loadEpisodes(){
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // The page size of 500 is the most episodes asked for in this one request.
        String url = indexUrl + AppConfig.queryWithPrefix + "&nns_func=get_video_index_list"
                +"&nns_page_size=500&nns_video_id="+videoId;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ProgressDialogHelper.getInstance().dismissProgress();
                if (json == null)
                    UiUtils.showToast(DownloadMoreVideo.this, getString(R.string.net_timeout));
                else {
                    trackPageView();
                    // A missing il, i or index_list object makes optJSONObject return null, and
                    // the NullPointerException is caught, leaving the grid without an adapter.
                    try {
                        JSONArray array = json.optJSONObject("il").optJSONObject("i")
                                .optJSONObject("index_list").optJSONArray("index");
                        GridView mGridView = (GridView)findViewById(R.id.mGridView);
                        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The adapter stores the state in the view's tag and the episode
                                // index under first_tag; states other than "0", "1" and "2" do
                                // nothing.
                                String state = view.getTag().toString();
                                String index = view.getTag(R.id.first_tag).toString();
                                switch (state){
                                    case "0"://未下载状态
                                        queueDownload(index);
                                        UiUtils.showToast(DownloadMoreVideo.this,getString(R.string.add_download_queue));
                                        break;
                                    case "1"://等待下载与下载中同一对待
                                    case "2":
                                        UiUtils.showToast(DownloadMoreVideo.this,getString(R.string.in_download_queue));
                                        break;
                                }
                            }
                        });
                        // refreshStates and onValue both rely on this adapter, which stays null
                        // until this reply arrives.
                        episodeAdapter = new DownloadIndexAdapter(DownloadMoreVideo.this, array, videoId);
                        mGridView.setAdapter(episodeAdapter);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception e) {
                // A network failure only closes the dialog; no message is shown.
                ProgressDialogHelper.getInstance().dismissProgress();
            }
        });
    }

    //向服务器发起下载请求
    private void queueDownload(final String indexId){
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // The same MAC_ADDRESS value is sent as both nns_device_id and nns_mac_id.
        String url = authUrl + AppConfig.queryWithPrefix + "&nns_func=check_auth_and_get_media_by_media"
                +"&nns_video_id="+videoId+"&nns_video_type=0&nns_video_index="+indexId
                +"&nns_user_id="+ PrefsStore.loadUserInfoFromAppContext().getUser_id()
                +"&nns_webtoken="+PrefsStore.loadUserInfoFromAppContext().getWeb_token()
                +"&nns_device_id="+ MyApplication.MAC_ADDRESS
                +"&nns_mac_id="+MyApplication.MAC_ADDRESS;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ProgressDialogHelper.getInstance().dismissProgress();
                if (json != null) {
                    try {
                        // State "0" is the only case that creates a download.
                        if (json.optJSONObject("result").optString("state","").equals("0")) {
                            JSONArray array = json.optJSONObject("video").optJSONObject("index").optJSONArray("metadata");
                            // Times are kept in milliseconds: an entry of type "1" with end "95"
                            // gives endTime 95000, and type "2" with begin "10" gives beginTime
                            // 10000. Missing entries leave 0, and a later entry of the same type
                            // overrides an earlier one.
                            int beginTime = 0, endTime = 0;
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.optJSONObject(i);
                                    if (o.optString("type", "").equals("1"))
                                        endTime = Integer.parseInt(o.optString("end", "0")) * 1000;
                                    else if (o.optString("type", "").equals("2"))
                                        beginTime = Integer.parseInt(o.optString("begin", "0")) * 1000;
                                }
                            }
                            String url = json.optJSONObject("video").optJSONObject("index").optJSONObject("media").optString("url");
                            // A URL such as ".../1.ts" is turned into ".../1.m3u8" before it is
                            // stored and queued; replace changes every ".ts" in the string, not
                            // only the end.
                            if (url.endsWith(".ts"))
                                url = url.replace(".ts", ".m3u8");
                            String index = json.optJSONObject("video").optJSONObject("index").optString("index_num");
                            // The row is keyed by videoId and the index_num from the reply, so the
                            // same episode is not queued twice.
                            if (!AppDatabase.getInstance().isDownloadExist(videoId,index)) {
                                // Argument order is index, 0, endTime, then beginTime, with the
                                // end time before the begin time.
                                downloadManager.insertDownloadVideo(index, 0, endTime, beginTime,
                                        new String[]{videoId, videoName, videoImage,url});
                                M3u8Downloader.enqueue(url,videoId,index);
                                // The grid's states are refreshed at once so the tapped episode
                                // stops reporting state "0".
                                episodeAdapter.refreshStates(true);
                            } else
                                UiUtils.showToast(DownloadMoreVideo.this, getString(R.string.in_download_queue));
                        }else if(json.optJSONObject("result").optString("state").equals("9") || json.optJSONObject("result").optString("state").equals("38")){
                            // States "9" and "38" log the user out with redirect before the toast
                            // is shown.
                            LoginManager.getInstance().logoutWithRedirect(DownloadMoreVideo.this,false,true);
                            UiUtils.showToast(DownloadMoreVideo.this,getString(R.string.login_again));
                        }else
                            UiUtils.showToast(DownloadMoreVideo.this, getString(R.string.player_error));
                    } catch (NullPointerException e) {
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception e) {
                ProgressDialogHelper.getInstance().dismissProgress();
            }
        });
    }

	@Override
	public void initData() {
		videoId = getIntent().getStringExtra("videoId");
		videoName = getIntent().getStringExtra("videoName");
		videoImage = getIntent().getStringExtra("videoImg");
		// authUrl must be set before any tap, because queueDownload builds its query from it.
		authUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
		initIndexUrl();
        // Runs after initIndexUrl because loadEpisodes builds its URL from indexUrl.
        loadEpisodes();
	}

    @Override
    public void onValue(String videoId, String indexId) {
        // Updates for other videos are ignored, as are updates that arrive before the episode list
        // has loaded.
        if (episodeAdapter != null && this.videoId.equals(videoId)){
            episodeAdapter.refreshStates(true);
            episodeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        setPageName("downloadMoreVideo");
        super.onResume();
    }
}
