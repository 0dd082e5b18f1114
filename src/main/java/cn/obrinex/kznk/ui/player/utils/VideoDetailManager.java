/*
 * Runs the detail area of the video player screen. It fetches a video's metadata from service URLs
 * read off the application's config entity and fills the shared lists behind the preview,
 * related-video and comment views. It also wraps the other service calls (play auth, playlist,
 * favorites, scores, likes, comments, follow) as GET requests whose JSON goes back through the
 * small callback interfaces at the end. One shared instance holds the root view, context, current
 * video, adapters and comment page, so initDetailView must run first for methods that read
 * rootView, the adapters or currentVideo. On a successful detail response, initDetailView triggers
 * the banner ad, two preview lists, the first comment page and the follow lookup. Every request
 * URL is a base URL, then AppConfig.queryWithPrefix, then "&nns_func=..." with its parameters.
 */
package cn.obrinex.kznk.ui.player.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.CommentAdapter;
import cn.obrinex.kznk.adapter.PlayVideoListAdapter;
import cn.obrinex.kznk.adapter.RoundVideoRecyclerAdapter;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.CommentInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.UserCenterFragment;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;

import okhttp3.Call;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailManager {

    /**
     * Lazily created shared instance returned by getInstance; it is public, so other code can also
     * read or replace it directly.
     */
    public static VideoDetailManager instance = null;
    /**
     * Detail layout stored by initDetailView; every view lookup inside request callbacks goes
     * through it, so those callbacks rely on initDetailView having stored a non-null view first.
     */
    private View rootView;
    /**
     * Context stored by initDetailView and used to inflate comment rows, build adapters, show
     * toasts and start activities; comment code casts it to PlayVideo.
     */
    private Context context;
    /**
     * Service base URLs, refreshed from the config entity at the start of most requests; a null
     * value, an empty string or the literal text "null" makes the matching request method return
     * early.
     */
    private String vodUrl = "";
    private String authUrl = "";
    private String collectUrl = "";
    private String scoreUrl = "";
    private String commentUrl = "";
    /**
     * Video whose details are shown, set after a successful detail response; the index, preview,
     * comment, follow and catch requests read its id and type from here.
     */
    private VideoInfo currentVideo;
    /**
     * Adapter for prevueVideos (preview type 4); roundAdapter below serves roundVideos (preview
     * type 3).
     */
    private PlayVideoListAdapter prevueAdapter;
    private RoundVideoRecyclerAdapter roundAdapter;
    /**
     * Layout that receives the comment rows inflated by addCommentView; it is filled separately
     * from commentRecyclerView, which shows the comments list through commentAdapter.
     */
    private LinearLayout commentContainer;
    private CommentAdapter commentAdapter;
    private RecyclerView commentRecyclerView;
    /**
     * Backing lists for the three adapters; initDetailView replaces them with new lists before it
     * builds the adapters, so each adapter and its field share one list object that parsing code
     * fills in place.
     */
    private List<VideoInfo> prevueVideos = new ArrayList<VideoInfo>();
    private List<VideoInfo> roundVideos = new ArrayList<VideoInfo>();
    private List<CommentInfo> comments = new ArrayList<CommentInfo>();
    /**
     * Zero-based index of the newest comment page requested; loadNextCommentPage raises it before
     * asking, and loadCommentList lowers it again when a page fails or comes back empty.
     */
    private int commentPage = 0;
    /**
     * Play-record database instance taken once, when the shared manager is first created.
     */
    private AppDatabase playRecordStore = AppDatabase.getInstance();


    /**
     * Locks on the class object for each call so two threads cannot both see null and build two
     * managers; after the first call the same object is returned every time.
     */
    public static VideoDetailManager getInstance() {
        synchronized (VideoDetailManager.class) {
            if (instance == null) {
                instance = new VideoDetailManager();
            }
        }

        return instance;
    }

    /**
     * Fetches get_video_info_v3 for the given video and copies the parsed fields into that same
     * VideoInfo object, which then becomes currentVideo; unlike initDetailView it touches no
     * views. When the vod URL is unusable it returns without calling the callback at all.
     */
    public void loadVideoDetail(Context context, final VideoInfo videoInfo, final VideoInfoCallback callback) {
        this.vodUrl = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
        if (this.vodUrl == null || this.vodUrl.equals("") || this.vodUrl.equals("null"))
            return;
        // Id and type are appended as they are, without encoding; for id "123" and type "0" the
        // query is "&nns_func=get_video_info_v3&nns_video_id=123&nns_video_type=0".
        String query = "&nns_func=get_video_info_v3&nns_video_id=" + videoInfo.getId() + "&nns_video_type=" + videoInfo.getType();
        String url = this.vodUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                // Network errors reach the caller with the original Call and exception; callback
                // is used here without a null check, unlike the success path.
                callback.onFailure(request, error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // A null response and a non-"200" state are both reported as onFailure(null,
                // null).
                if (json == null) {
                    callback.onFailure(null, null);
                    return;
                } else {
                    // The "result" object is read without a null check, and only the exact string
                    // "200" counts as success.
                    String state = json.optJSONObject("result").optString("state", "");
                    if (!state.equals("200")) {
                        callback.onFailure(null, null);
                        return;
                    }

                }
                // The video sits under "i"; img_v goes to the thumb and img_h to the horizontal
                // thumb, and the descriptive fields come from arg_list.vod_info.
                JSONObject videoJSON = json.optJSONObject("i");
                videoInfo.setName(videoJSON.optString("name", ""));
                videoInfo.setThumb(videoJSON.optString("img_v", ""));
                videoInfo.setThumbH(videoJSON.optString("img_h", ""));
                JSONObject vodInfoJSON = videoJSON.optJSONObject("arg_list").optJSONObject("vod_info");
                videoInfo.setZoom(vodInfoJSON.optString("area", ""));
                videoInfo.setRoleName(vodInfoJSON.optString("actor", ""));
                videoInfo.setDesc(vodInfoJSON.optString("summary", ""));
                videoInfo.setDirector(vodInfoJSON.optString("director", ""));
                videoInfo.setKind(vodInfoJSON.optString("kind", ""));
                videoInfo.setUpdateTime(vodInfoJSON.optString("show_time", ""));
                // Counts arrive as strings and go through Integer.parseInt: a missing key falls
                // back to "0" and gives 0, while a non-numeric value throws NumberFormatException
                // inside this callback.
                videoInfo.setSets(Integer.parseInt(vodInfoJSON.optString("index_count", "0")));
                videoInfo.setPlayNum(Integer.parseInt(vodInfoJSON.optString("play_count", "0")));
                videoInfo.setFocus(vodInfoJSON.optString("watch_focus", ""));
                // Score rule: the text "null" or a negative number gives 0.0, anything else is
                // parsed; "7.5" gives 7.5 and "-1" gives 0.0. A missing "point" reads as "" in the
                // first test and "0" in the second, so it ends at 0.0 through the else branch.
                if (vodInfoJSON.optString("point", "").equals("null") ||
                        Float.parseFloat(vodInfoJSON.optString("point", "0")) < 0) {
                    videoInfo.setScore(0.0F);
                } else {
                    videoInfo.setScore(Float.parseFloat(vodInfoJSON.optString("point", "0")));
                }

                // Asset and category ids come from the first asset entry only when either id is
                // still empty on the incoming video, so ids the caller already set are kept; both
                // getters must return non-null strings for these equals calls.
                if (videoInfo.getAssetsId().equals("") || videoInfo.getCategoryId().equals("")) {
                    if (vodInfoJSON.optJSONObject("asset_list") != null && vodInfoJSON.optJSONObject("asset_list").optJSONArray("asset") != null && vodInfoJSON.optJSONObject("asset_list").optJSONArray("asset").length() > 0)
                    {
                        JSONObject assetJSON = vodInfoJSON.optJSONObject("asset_list").optJSONArray("asset").optJSONObject(0);
                        videoInfo.setAssetsId(assetJSON.optString("asset_id", ""));
                        videoInfo.setCategoryId(assetJSON.optString("category_id", ""));

                    }
                }

                // Stored as the shared currentVideo before the callback runs, so later calls such
                // as loadPreviewList or addCatch work on this video.
                currentVideo = videoInfo;

                if (callback != null)
                {
                    callback.onSuccess(currentVideo);
                }
            }
        });
    }

    /**
     * Resets the comment page and the three lists, refreshes the five service URLs where their
     * config entries exist, wires the three RecyclerViews, then requests the video's details. A
     * null rootView stops it right after the URL refresh, and an unusable vod URL stops it before
     * any view is touched. Every failure path shows the same net_timeout toast and skips the
     * callback.
     */
    public void initDetailView(Context context, final View rootView, final VideoInfo currentVideo, final VideoInfoCallback callback) {
        // The lists are replaced before the adapters are built, so the new adapters get the fresh
        // empty lists and no items from a previous video.
        commentPage = 0;
        prevueVideos = new ArrayList<VideoInfo>();
        roundVideos = new ArrayList<VideoInfo>();
        comments = new ArrayList<CommentInfo>();

        // Unlike the single-request methods, each URL field changes only when its config entry and
        // URL are both non-null; otherwise the field keeps its previous value.
        if (MyApplication.getInstance().getN1Entity().getN39_a() != null &&
                MyApplication.getInstance().getN1Entity().getN39_a().getUrl() != null) {
            this.vodUrl = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
        }
        if (MyApplication.getInstance().getN1Entity().getN51_a() != null &&
                MyApplication.getInstance().getN1Entity().getN51_a().getUrl() != null) {
            this.authUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
        }
        if (MyApplication.getInstance().getN1Entity().getN40_a() != null &&
                MyApplication.getInstance().getN1Entity().getN40_a().getUrl() != null) {
            this.collectUrl = MyApplication.getInstance().getN1Entity().getN40_a().getUrl();
        }
        if (MyApplication.getInstance().getN1Entity().getN40_c() != null &&
                MyApplication.getInstance().getN1Entity().getN40_c().getUrl() != null) {
            this.scoreUrl = MyApplication.getInstance().getN1Entity().getN40_c().getUrl();
        }
        if (MyApplication.getInstance().getN1Entity().getN40_j() != null &&
                MyApplication.getInstance().getN1Entity().getN40_j().getUrl() != null) {
            this.commentUrl = MyApplication.getInstance().getN1Entity().getN40_j().getUrl();
        }
        // Returns before storing, so a null view leaves the earlier rootView and context in place.
        if (rootView == null) return;
        this.rootView = rootView;
        this.context = context;
        if (this.vodUrl == null || this.vodUrl.equals("") || this.vodUrl.equals("null"))
            return;

        // The adapters wrap the same list objects that parsePreviewList appends to, so calling
        // notifyDataSetChanged after parsing is enough to show new items.
        prevueAdapter = new PlayVideoListAdapter(this.context, prevueVideos);
        roundAdapter = new RoundVideoRecyclerAdapter(this.context, roundVideos);
        commentContainer = (LinearLayout) rootView.findViewById(R.id.linearlayout_list_comment);
        // The preview and related-video strips use horizontal linear layouts; the comment list
        // below is vertical.
        RecyclerView prevueRecyclerView = (RecyclerView) rootView.findViewById(R.id.prevue_video_list);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.context);
        layoutManager2.setOrientation(RecyclerView.HORIZONTAL);
        prevueRecyclerView.setLayoutManager(layoutManager2);
        prevueRecyclerView.setAdapter(prevueAdapter);
        RecyclerView roundRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_round_video);
        LinearLayoutManager roundLayoutManager = new LinearLayoutManager(this.context);
        roundLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        roundRecyclerView.setLayoutManager(roundLayoutManager);
        roundRecyclerView.setAdapter(roundAdapter);

        commentAdapter = new CommentAdapter(this.context, comments, currentVideo);
        commentRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_comment);
        // Fixed size tells the RecyclerView that adapter changes do not change its own size, and
        // turning off nested scrolling lets the list move with the surrounding scrolling layout.
        commentRecyclerView.setHasFixedSize(true);
        commentRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this.context);
        layoutManager3.setOrientation(RecyclerView.VERTICAL);
        commentRecyclerView.setLayoutManager(layoutManager3);
        commentRecyclerView.setAdapter(commentAdapter);
        commentRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        String query = "&nns_func=get_video_info_v3&nns_video_id=" + currentVideo.getId() + "&nns_video_type=" + currentVideo.getType();
        String url = this.vodUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                UiUtils.showToast(context, context.getResources().getString(R.string.net_timeout));
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    UiUtils.showToast(context, context.getResources().getString(R.string.net_timeout));
                    return;
                } else {
                    // Same "200" success rule as loadVideoDetail; a null body and any other state
                    // both end with the timeout toast.
                    String state = json.optJSONObject("result").optString("state", "");
                    if (!state.equals("200")) {
                        UiUtils.showToast(context, context.getResources().getString(R.string.net_timeout));
                        return;
                    }
                }
                JSONObject videoJSON = json.optJSONObject("i");
                currentVideo.setName(videoJSON.optString("name", ""));
                currentVideo.setThumb(videoJSON.optString("img_v", ""));
                currentVideo.setThumbH(videoJSON.optString("img_h", ""));
                JSONObject vodInfoJSON = videoJSON.optJSONObject("arg_list").optJSONObject("vod_info");
                currentVideo.setZoom(vodInfoJSON.optString("area", ""));
                currentVideo.setRoleName(vodInfoJSON.optString("actor", ""));
                currentVideo.setDesc(vodInfoJSON.optString("summary", ""));
                currentVideo.setDirector(vodInfoJSON.optString("director", ""));
                currentVideo.setKind(vodInfoJSON.optString("kind", ""));
                currentVideo.setUpdateTime(vodInfoJSON.optString("show_time", ""));
                currentVideo.setSets(Integer.parseInt(vodInfoJSON.optString("index_count", "0")));
                currentVideo.setPlayNum(Integer.parseInt(vodInfoJSON.optString("play_count", "0")));
                // Two keys differ from loadVideoDetail: focus comes from "abstract" and the score
                // from "user_score" instead of "watch_focus" and "point"; the same "null" and
                // negative rule sets the score to 0.0.
                currentVideo.setFocus(vodInfoJSON.optString("abstract", ""));
                if (vodInfoJSON.optString("user_score", "").equals("null") ||
                        Float.parseFloat(vodInfoJSON.optString("user_score", "0")) < 0) {
                    currentVideo.setScore(0.0F);
                } else {
                    currentVideo.setScore(Float.parseFloat(vodInfoJSON.optString("user_score", "0")));
                }

                if (currentVideo.getAssetsId().equals("") || currentVideo.getCategoryId().equals("")) {
                    if (vodInfoJSON.optJSONObject("asset_list") != null && vodInfoJSON.optJSONObject("asset_list").optJSONArray("asset") != null && vodInfoJSON.optJSONObject("asset_list").optJSONArray("asset").length() > 0)
                    {
                        JSONObject assetJSON = vodInfoJSON.optJSONObject("asset_list").optJSONArray("asset").optJSONObject(0);
                        currentVideo.setAssetsId(assetJSON.optString("asset_id", ""));
                        currentVideo.setCategoryId(assetJSON.optString("category_id", ""));
                    }
                }
                // The parameter shadows the field, so the explicit VideoDetailManager.this is what
                // stores it as the shared current video.
                VideoDetailManager.this.currentVideo = currentVideo;

                // These follow-up requests start only after a successful detail response, because
                // all of them read currentVideo: the banner ad, related videos (type 3) and
                // previews (type 4) from page 0, the first comment page, and the follow state.
                bindAdBanner();

                loadPreviewList(3, 0, null);
                loadPreviewList(4, 0, null);
                // Uses the commentPage value reset to 0 at the top of this method, with comment
                // type "1".
                loadCommentList(VideoDetailManager.this.context, currentVideo.getId(), "1", commentPage, null);
                loadFollowStatus();

                if (callback != null) {
                    callback.onSuccess(VideoDetailManager.this.currentVideo);
                }
            }
        });
    }

    /**
     * Loads ads for the AppConfig.advPlayerBannerTable position and the current video, picks one
     * ad and one of its media files at random, and shows the banner layout once the image is set.
     * Every exception in setup and parsing is caught and ignored, so the detail screen goes on
     * without a banner.
     */
    private void bindAdBanner() {
        try {
            if (currentVideo == null) return;
            // Corners are rounded by 6 dp converted to pixels, and FIT_XY stretches the image to
            // the view's exact bounds.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(UiUtils.dpToPx(context, 6.0F));
            final SimpleDraweeView imgBanner = (SimpleDraweeView) rootView.findViewById(R.id.img_adv_banner);
            imgBanner.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            imgBanner.getHierarchy().setRoundingParams(roundingParams);
            String[] adPos = {AppConfig.advPlayerBannerTable};
            AdManager.getInstance().loadAdWithCallback(context, adPos, currentVideo, new AdManager.AdDataListener() {
                @Override
                public void onSuccess(JSONArray adInfoList) {
                    try {
                        AdManager.getInstance().parseAdList(adInfoList, false, new AdManager.AdInfoListener() {
                            @Override
                            public void onAdInfo(int index, String targetId, String targetName, String targetNameIm, int pos, int videoIndex, String videoId, String advName, String assetId, JSONArray adInfos, List<String> show, List<String> error, List<String> click) {
                                final JSONArray adInfoList = adInfos;
                                // Random index in the range 0 to length minus 1, so three ads give
                                // index 0, 1 or 2; an empty array makes nextInt throw
                                // IllegalArgumentException, which the surrounding catch absorbs.
                                JSONObject adInfo = adInfoList.optJSONObject(new Random().nextInt(adInfoList.length()));
                                JSONArray mediaFiles = adInfo.optJSONArray("mediaFiles");
                                // The same random pick among the chosen ad's media files; its
                                // mediaUrl is both the image to load and the URL sent with an
                                // error report.
                                final JSONObject mediaFile = mediaFiles.optJSONObject(new Random().nextInt(mediaFiles.length()));
                                final List<String> showUrls = show;
                                final List<String> errorUrls = error;
                                final String errorUrl = mediaFile.optString("mediaUrl", "");
                                final int adIndex = index;
                                final String adName = advName;
                                String imgUrl = mediaFile.optString("mediaUrl", "");
                                UiUtils.loadImage(imgBanner, imgUrl, new BaseControllerListener(){

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        super.onFailure(id, throwable);
                                        // A failed image load reports to the error tracking URLs
                                        // with code "401", a fixed message and the media URL; the
                                        // banner layout stays as it was.
                                        AdManager.getInstance().reportWithRetry(adIndex, errorUrls, "401", "本地文件加载失败", errorUrl, "");
                                    }

                                    @Override
                                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                        // The banner section becomes visible only here, after a
                                        // successful image load.
                                        rootView.findViewById(R.id.layout_banner).setVisibility(View.VISIBLE);

                                        // The impression is reported once the image is set, using
                                        // the show tracking URLs.
                                        AdManager.getInstance().reportWithRetry(adIndex, showUrls, "", "", "", "");
                                        try {
                                            final String adAction = adInfo.optJSONObject("adActions").optString("clickAction", "");
                                            // clickTracking holds a JSON array of URL strings
                                            // inside a string field, which Gson turns into a
                                            // List<String>.
                                            final List<String> clickTracking = new Gson().fromJson(adInfo.optJSONObject("adActions").optString("clickTracking", ""),
                                                    new TypeToken<List<String>>() {
                                                    }.getType());
                                            // With no clickAction the banner gets no click
                                            // listener; a bad clickTracking value throws into the
                                            // catch below, which also skips the listener.
                                            if (!adAction.equals("")) {
                                                imgBanner.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // A tap first reports the click tracking URLs and
                                                        // then opens JsWebview with the action URL, the
                                                        // source "play_video", the tag "banner-detail" and
                                                        // the ad name.
                                                        AdManager.getInstance().reportWithRetry(adIndex, clickTracking, "", "", "", "");
                                                        Intent intent = new Intent();
                                                        intent.putExtra("url", adAction);
                                                        intent.putExtra("from", "play_video");
                                                        intent.putExtra("tag", "banner-detail");
                                                        intent.putExtra("adv_name", adName);
                                                        intent.setClass(context, JsWebview.class);
                                                        context.startActivity(intent);
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Requests up to 500 episode index entries for currentVideo. An unusable vod URL reports
     * onFailure(null, null) at once, and a null body does the same. On success the download button
     * icon changes before the callback receives the whole response.
     */
    public void loadVideoIndexList(List<Map<String, Object>> sets, final VideoIndexCallback callback) {
        this.vodUrl = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
        if (this.vodUrl == null || this.vodUrl.equals("") || this.vodUrl.equals("null")) {
            callback.onFailure(null, null);
            return;
        }

        // A page size of 500 asks for every index entry of the video in one page.
        String query = "&nns_func=get_video_index_list&nns_page_size=500&nns_video_id=" + currentVideo.getId();
        String url = this.vodUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                if (callback != null) callback.onFailure(request, error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    if (callback != null) callback.onFailure(null, null);
                    return;
                }

                // This chain only checks that il.i.index_list exists: a missing "il", "i" or
                // "index_list" throws NullPointerException into the catch, which passes it to
                // onFailure; a missing or empty "index" array returns null or an empty array and
                // still counts as success.
                try {
                    // Throws NullPointerException when the index list is missing
                    json.optJSONObject("il").optJSONObject("i").optJSONObject("index_list").optJSONArray("index");
                    ImageView btnPlayDownload = (ImageView) rootView.findViewById(R.id.play_download);
                    btnPlayDownload.setImageResource(R.drawable.downl_b_ico);

                    if (callback != null) callback.onSuccess(json);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    if (callback != null) callback.onFailure(null, ex);
                }

            }
        });
    }

    /**
     * Requests up to 18 preview entries for currentVideo and page pageIndex. Type 4 feeds
     * prevueVideos and the preview section; type 3 feeds roundVideos and the related section. Page
     * 0 clears the list first, so later pages append. Needs currentVideo and rootView from
     * initDetailView.
     */
    public void loadPreviewList(final int previewType, final int pageIndex, final VideoListCallback callback) {
        String query = "&nns_func=get_preview_list_by_video_id&nns_page_size=18&nns_video_id=" + currentVideo.getId() + "&nns_preview_type=" + previewType + "&nns_page_index=" + pageIndex;
        String url = this.vodUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                // On failure the section for that type is hidden; any other type leaves every view
                // alone.
                if (previewType == 4) {
                    rootView.findViewById(R.id.layout_prevue_video).setVisibility(View.GONE);
                }
                if (previewType == 3) {
                    rootView.findViewById(R.id.layout_round_video).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    if (previewType == 4) {
                        rootView.findViewById(R.id.layout_prevue_video).setVisibility(View.GONE);
                    }
                    if (previewType == 3) {
                        rootView.findViewById(R.id.layout_round_video).setVisibility(View.GONE);
                    }
                    return;
                }

                try {
                    // Clearing only on page 0 lets later pages extend what is shown: a full page 0
                    // gives 18 items, and a full page 1 then gives 36.
                    if (pageIndex == 0) {
                        if (previewType == 4) {
                            prevueVideos.clear();
                        }
                        if (previewType == 3) {
                            roundVideos.clear();
                        }
                    }
                    // A missing "l" throws NullPointerException here; a missing "il" passes null
                    // to parsePreviewList, whose length call throws the same way. Both end in the
                    // catch below, which hides the section.
                    JSONArray videoList = json.optJSONObject("l").optJSONArray("il");
                    // Without a callback the parsed items only feed the adapters; with one, the
                    // callback receives the same shared list object the adapter shows.
                    if (callback == null) {
                        parsePreviewList(videoList, previewType);
                    } else {
                        callback.onVideoList(parsePreviewList(videoList, previewType));
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    if (previewType == 4) {
                        rootView.findViewById(R.id.layout_prevue_video).setVisibility(View.GONE);
                    }
                    if (previewType == 3) {
                        rootView.findViewById(R.id.layout_round_video).setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Space below the player is the screen height minus a 16:9 area at full screen width, minus
     * the status bar. For 1080 by 1920 with a 60 px status bar, 1080 * 9 / 16 = 607 after integer
     * division, so 1920 - 607 - 60 = 1253. A taller measured root view shows the scroll hint;
     * nothing here hides it again.
     */
    private void updateScrollHint() {
        int width = UiUtils.getScreenWidth(context);
        int height = ((UiUtils.getScreenHeight(context) - width * 9 / 16) - UiUtils.getStatusBarHeight(context));
        if (rootView.getMeasuredHeight() > height) {
            // Show scroll hint when content exceeds available area
            rootView.findViewById(R.id.img_scroll_bottom).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one VideoInfo per entry and appends it to the list for the type. Then it shows the
     * section if that list is non-empty and refreshes its adapter. It returns the live shared list
     * for types 3 and 4; any other type gets a new empty list, and its parsed items are not kept.
     */
    private List<VideoInfo> parsePreviewList(JSONArray previewList, final int previewType) {
        for (int i = 0; i < previewList.length(); i++) {
            JSONObject videoItemJSON = previewList.optJSONObject(i);
            // An entry without "arg_list" gives null here, and the optString call on it throws
            // NullPointerException out to loadPreviewList's catch; entries parsed before it stay
            // in the list, but the adapter refresh after the loop does not run.
            JSONObject argListJSON = videoItemJSON.optJSONObject("arg_list");
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setId(videoItemJSON.optString("id", ""));
            videoInfo.setName(videoItemJSON.optString("name", ""));
            videoInfo.setThumb(videoItemJSON.optString("img_v", ""));
            videoInfo.setThumbH(videoItemJSON.optString("img_h", ""));
            // img_h and img_v are each stored twice, under both setter naming styles, so either
            // getter finds the image.
            videoInfo.setThumb_h(videoItemJSON.optString("img_h", ""));
            videoInfo.setThumb_s(videoItemJSON.optString("img_s", ""));
            videoInfo.setThumb_v(videoItemJSON.optString("img_v", ""));
            videoInfo.setDesc(videoItemJSON.optString("info", ""));
            videoInfo.setType(argListJSON.optString("preview_type", ""));
            videoInfo.setIndex(argListJSON.optInt("video_index", 0));
            videoInfo.setPlayNum(argListJSON.optInt("play_count", 0));
            videoInfo.setLength(argListJSON.optString("time_len", "0"));
            videoInfo.setFocus(argListJSON.optString("watch_focus", ""));
            if (previewType == 4) {
                this.prevueVideos.add(videoInfo);
            }
            if (previewType == 3) {
                this.roundVideos.add(videoInfo);
            }
        }

        List<VideoInfo> videoList;
        if (previewType == 4) {
            // A non-empty list makes the section visible; an empty one leaves its visibility
            // unchanged, so a section hidden after an earlier failure stays hidden.
            if (prevueVideos.size() > 0) {
                rootView.findViewById(R.id.layout_prevue_video).setVisibility(View.VISIBLE);
            }
            // The adapter is refreshed after every parsed page.
            prevueAdapter.notifyDataSetChanged();
            videoList = prevueVideos;
        } else if (previewType == 3) {
            if (roundVideos.size() > 0) {
                rootView.findViewById(R.id.layout_round_video).setVisibility(View.VISIBLE);
            }
            // The adapter is refreshed after every parsed page.
            roundAdapter.notifyDataSetChanged();
            videoList = roundVideos;
        } else {
            videoList = new ArrayList<VideoInfo>();
        }

        return videoList;
    }

    /**
     * Calls check_auth_by_media with the stored user id and web token, and
     * MyApplication.MAC_ADDRESS as both device id and mac id. The response goes to callback.onJson
     * without a null check, network failures make no callback, and an unusable auth URL returns
     * silently.
     */
    public void checkAuth(Context context, String videoId, String videoType, String videoIndex, final ResultCallback callback) {
        this.authUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
        if (this.authUrl == null || this.authUrl.equals("") || this.authUrl.equals("null"))
            return;

        String query = "&nns_func=check_auth_by_media&nns_video_id=" + videoId + "&nns_video_type=" + videoType;
        query += "&nns_video_index=" + videoIndex;
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        query += "&nns_device_id=" + MyApplication.MAC_ADDRESS;
        query += "&nns_mac_id=" + MyApplication.MAC_ADDRESS;
        // Client data is fixed to "nud=0" here; checkAuthAndGetMedia sends "nud=" with no value,
        // and applyPreviewPlay appends MyApplication.nud.
        query += "&nns_clt_data=nud=0";
        String url = this.authUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {

            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onJson(json);
            }
        });
    }

    /**
     * Sends the same user and device parameters as checkAuth to check_auth_and_get_media_by_media
     * and forwards both outcomes unchanged; an unusable auth URL triggers onFailure(null, null).
     */
    public void checkAuthAndGetMedia(Context context, String videoId, String videoType, String videoIndex, final AuthMediaCallback callback) {
        this.authUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
        if (this.authUrl == null || this.authUrl.equals("") || this.authUrl.equals("null")) {
            callback.onFailure(null, null);
        }

        String query = "&nns_func=check_auth_and_get_media_by_media&nns_video_id=" + videoId + "&nns_video_type=" + videoType;
        query += "&nns_video_index=" + videoIndex;
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        query += "&nns_device_id=" + MyApplication.MAC_ADDRESS;
        query += "&nns_mac_id=" + MyApplication.MAC_ADDRESS;
        query += "&nns_clt_data=nud=";
        String url = this.authUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                callback.onFailure(request, error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onSuccess(json);
            }
        });
    }

    /**
     * Calls apply_preview_play and gives the callback a ready-to-play URL. result.state must be
     * "0" and video.index.media.url must be non-empty, otherwise onFailure(null, null). A missing
     * intermediate object throws NullPointerException and is reported the same way.
     */
    public void applyPreviewPlay(final Context context, String videoId, String videoType, String videoIndex, final PreviewPlayCallback callback) {
        this.authUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
        if (this.authUrl == null || this.authUrl.equals("") || this.authUrl.equals("null")) {
            callback.onFailure(null, null);
        }

        String query = "&nns_func=apply_preview_play&nns_video_id=" + videoId + "&nns_video_type=" + videoType;
        query += "&nns_video_index=" + videoIndex;
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        query += "&nns_device_id=" + MyApplication.MAC_ADDRESS;
        query += "&nns_mac_id=" + MyApplication.MAC_ADDRESS;
        query += "&nns_clt_data=nud=" + MyApplication.nud;
        String url = this.authUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                callback.onFailure(request, error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    callback.onFailure(null, null);
                    return;
                }
                try {
                    if (!json.optJSONObject("result").optString("state", "").equals("0") || json.optJSONObject("video").optJSONObject("index").optJSONObject("media").optString("url", "").equals("")) {
                        callback.onFailure(null, null);
                    } else {
                        String playUrl = json.optJSONObject("video").optJSONObject("index").optJSONObject("media").optString("url");
                        // Replace a trailing "ts" extension with "m3u8"
                        if (!playUrl.substring(playUrl.length() - 2, playUrl.length()).equals("ts")) {
                        } else {
                            playUrl = playUrl.substring(0, playUrl.length() - 2) + "m3u8";
                        }
                        callback.onSuccess(playUrl);
                    }
                } catch (NullPointerException ex) {
                    callback.onFailure(null, null);
                }
            }
        });
    }

    /**
     * Records playback, whatever the name says. It upserts the video in the given store: it
     * updates when getPlayRecord finds a record with a non-empty id, and saves otherwise. Then it
     * stores the video in PrefsStore and sends add_playlist_v2. A successful response marks the
     * user center playlist for reload. An unusable collect URL returns before any local write.
     */
    public void addCollect(Context context, VideoInfo videoInfo, AppDatabase playRecordStore) {
        this.collectUrl = MyApplication.getInstance().getN1Entity().getN40_a().getUrl();
        if (this.collectUrl == null || this.collectUrl.equals("") || this.collectUrl.equals("null")) {
            return;
        }

        if (videoInfo.getId() != null) {
            // getPlayRecord must return non-null; an id that is null or empty means the video has
            // no record yet, so it is saved instead of updated.
            if (playRecordStore.getPlayRecord(videoInfo).getId() != null && !playRecordStore.getPlayRecord(videoInfo).getId().equals("")) {
                playRecordStore.updatePlayRecord(videoInfo);
            } else {
                playRecordStore.savePlayRecord(videoInfo);
            }
        }
        PrefsStore.saveVideoRecord(context, videoInfo);
        // The video type is sent as 0 whatever the video's own type is, while index, asset,
        // category and played time come from the VideoInfo.
        String query = "&nns_func=add_playlist_v2&nns_video_id=" + videoInfo.getId() + "&nns_video_type=0";
        query += "&nns_video_index=" + videoInfo.getIndex();
        query += "&nns_media_asset_id=" + videoInfo.getAssetsId();
        query += "&nns_category_id=" + videoInfo.getCategoryId();
        query += "&nns_played_time_len=" + videoInfo.getViewingProgress();
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        String url = this.collectUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
                    @Override
                    public void onFailure(Call request, Exception error) {
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        UserCenterFragment.setNeedPlaylistReload(true);
                    }
                }
        );
    }

    /**
     * Fetches get_collect_list_v2 for the stored user; it returns silently when the collect URL is
     * unusable or the stored web token is empty, and network failures make no callback.
     */
    public void loadCollectList(Context context, final CollectListCallback callback) {
        this.collectUrl = MyApplication.getInstance().getN1Entity().getN40_a().getUrl();
        if (this.collectUrl == null || this.collectUrl.equals("") || this.collectUrl.equals("null") ||
                PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals(""))
            return;
        String query = "&nns_func=get_collect_list_v2";
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        // The user agent parameter is sent with an empty value.
        query += "&nns_user_agent=";
        String url = this.collectUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onJson(json);
            }
        });
    }

    /**
     * Adds a favorite through add_collect_v2, with the same empty-token guard as loadCollectList.
     * A network failure shows the add_favorite_faild toast, and any response, including an error
     * state, goes raw to the callback.
     */
    public void addCollect(final Context context, VideoInfo videoInfo, final CollectAddCallback callback) {
        this.collectUrl = MyApplication.getInstance().getN1Entity().getN40_a().getUrl();
        if (this.collectUrl == null || this.collectUrl.equals("") || this.collectUrl.equals("null") ||
                PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals(""))
            return;
        String query = "&nns_func=add_collect_v2&nns_video_id=" + videoInfo.getId() + "&nns_video_type=0";
        query += "&nns_video_index=" + videoInfo.getIndex();
        query += "&nns_media_asset_id=" + videoInfo.getAssetsId();
        query += "&nns_category_id=" + videoInfo.getCategoryId();
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        String url = this.collectUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                UiUtils.showToast(context, context.getResources().getString(R.string.add_favorite_faild));
            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onJson(json);
            }
        });
    }

    /**
     * Deletes a favorite by its collect id; unlike adding and listing, it has no empty-token
     * guard. A network failure shows the del_favorite_faild toast.
     */
    public void deleteCollect(final Context context, String collectId, final CollectDeleteCallback callback) {
        this.collectUrl = MyApplication.getInstance().getN1Entity().getN40_a().getUrl();
        if (this.collectUrl == null || this.collectUrl.equals("") || this.collectUrl.equals("null")) return;
        String query = "&nns_func=delete_collect_v2&nns_collect_id=" + collectId;
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        String url = this.collectUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                UiUtils.showToast(context, context.getResources().getString(R.string.del_favorite_faild));
            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onJson(json);
            }
        });
    }

    /**
     * Fetches get_video_score_list from the score URL for the video and user; network failures
     * make no callback.
     */
    public void loadScoreList(Context context, VideoInfo videoInfo, final ScoreListCallback callback) {
        this.scoreUrl = MyApplication.getInstance().getN1Entity().getN40_c().getUrl();
        if (this.scoreUrl == null || this.scoreUrl.equals("") || this.scoreUrl.equals("null"))
            return;
        String query = "&nns_func=get_video_score_list&nns_video_id=" + videoInfo.getId();
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        String url = this.scoreUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onJson(json);
            }
        });
    }

    /**
     * Sends set_video_score with the score string as given; both outcomes go to the caller,
     * failures with the original Call and exception.
     */
    public void setScore(Context context, VideoInfo videoInfo, String score, final ScoreResultCallback callback) {
        this.scoreUrl = MyApplication.getInstance().getN1Entity().getN40_c().getUrl();
        if (this.scoreUrl == null || this.scoreUrl.equals("") || this.scoreUrl.equals("null"))
            return;
        String query = "&nns_func=set_video_score&nns_video_id=" + videoInfo.getId();
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        query += "&nns_score=" + score;
        String url = this.scoreUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                callback.onFailure(request, error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onSuccess(json);
            }
        });
    }

    /**
     * Sends set_video_zan to the score URL; the score argument becomes nns_zan, and network
     * failures make no callback.
     */
    public void setZan(Context context, VideoInfo videoInfo, String score, final ResultCallback callback) {
        this.scoreUrl = MyApplication.getInstance().getN1Entity().getN40_c().getUrl();
        if (this.scoreUrl == null || this.scoreUrl.equals("") || this.scoreUrl.equals("null"))
            return;
        String query = "&nns_func=set_video_zan&nns_video_id=" + videoInfo.getId();
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        query += "&nns_zan=" + score;
        String url = this.scoreUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onJson(json);
            }
        });
    }

    /**
     * Fetches get_video_zan_list for the video and user from the score URL; network failures make
     * no callback.
     */
    public void loadZanList(Context context, VideoInfo videoInfo, final ResultCallback callback) {
        this.scoreUrl = MyApplication.getInstance().getN1Entity().getN40_c().getUrl();
        if (this.scoreUrl == null || this.scoreUrl.equals("") || this.scoreUrl.equals("null"))
            return;
        String query = "&nns_func=get_video_zan_list&nns_video_id=" + videoInfo.getId();
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        String url = this.scoreUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onJson(json);
            }
        });
    }

    /**
     * Requests get_dy_data_by_video_id with this one video's id in the plural nns_video_ids
     * parameter; a null callback is allowed, and failures make no callback.
     */
    public void loadDyData(Context context, VideoInfo videoInfo, final ResultCallback callback) {
        this.vodUrl = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
        if (this.vodUrl == null || this.vodUrl.equals("") || this.vodUrl.equals("null"))
            return;
        String query = "&nns_func=get_dy_data_by_video_id&nns_video_ids=" + videoInfo.getId();
        String url = this.vodUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (callback != null) {
                    callback.onJson(json);
                }
            }
        });
    }

    /**
     * Posts a new comment. commentUrl is set only by initDetailView, so before that runs with the
     * config entry present this returns silently. On result state "0" it builds a local
     * CommentInfo from the stored user info and puts it first in comments and at the top of
     * commentContainer. The callback sees the JSON before that update, and any other response
     * shows comment_failed.
     */
    public void addComment(final Context context, final VideoInfo videoInfo, String thirdId, String type, final String commentText, final ResultCallback callback) {
        if (this.commentUrl == null || this.commentUrl.equals("") || this.commentUrl.equals("null")) return;
        String query = "&nns_func=add_review_content&nns_third_id=" + thirdId;
        query += "&nns_type=" + type;
        // The video name and comment text are encoded, so spaces and symbols survive in the query;
        // the ids and type are appended as they are.
        query += "&nns_name=" + encodeParam(videoInfo.getName());
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_content=" + encodeParam(commentText);
        String url = this.commentUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (callback != null) {
                    callback.onJson(json);
                }
                if (json != null && json.optJSONObject("result") != null && json.optJSONObject("result").optString("state", "").equals("0")) {
                    CommentInfo comment = new CommentInfo();
                    comment.setNns_user_id(PrefsStore.loadUserInfoFromAppContext().getUser_id());
                    comment.setNns_content(commentText);
                    comment.setNns_good_count("0");
                    comment.setNns_bad_count("0");
                    comment.setNns_user_name(PrefsStore.loadUserInfoFromAppContext().getLogin_name());
                    comment.setNns_user_headimgurl(PrefsStore.loadUserInfoFromAppContext().getHeader());
                    // Inserted at index 0 in the list and at the top of the row container, so the
                    // newest comment appears first in both.
                    comments.add(0, comment);
                    addCommentView(comment, true);
                } else {
                    UiUtils.showCenteredToast(context, context.getResources().getString(R.string.comment_failed));
                }
            }
        });
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding, so it does not
     * throw.
     */
    private static String encodeParam(String value) {
        // Spaces stay %20, as they were sent before the text was encoded.
        return TimeFormatter.getInstance().urlEncode(String.valueOf(value)).replace("+", "%20");
    }

    /**
     * Posts a reply to the comment whose id is parentId through add_review_reply, with the same
     * encoding as addComment. It only shows a success or failure toast and changes no list or
     * view.
     */
    public void addCommentReply(final Context context, final VideoInfo videoInfo, String thirdId, String type, String parentId, final String commentText, final ResultCallback callback) {
        if (this.commentUrl == null || this.commentUrl.equals("") || this.commentUrl.equals("null")) return;
        String query = "&nns_func=add_review_reply&nns_third_id=" + thirdId;
        query += "&nns_type=" + type;
        query += "&nns_review_id=" + parentId;
        query += "&nns_name=" + encodeParam(videoInfo.getName());
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_content=" + encodeParam(commentText);
        String url = this.commentUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (callback != null) {
                    callback.onJson(json);
                }
                if (json != null && json.optJSONObject("result") != null && json.optJSONObject("result").optString("state", "").equals("0")) {
                    UiUtils.showCenteredToast(context, context.getResources().getString(R.string.comment_success));
                } else {
                    UiUtils.showCenteredToast(context, context.getResources().getString(R.string.comment_failed));
                }
            }
        });
    }

    /**
     * Raises the page before requesting it; when that page fails or comes back empty,
     * loadCommentList lowers it again. From page 0, an empty page 1 goes 0 to 1 to 0, so the next
     * call asks for page 1 again.
     */
    public void loadNextCommentPage() {
        commentPage++;
        loadCommentList(this.context, currentVideo.getId(), "1", commentPage, null);
    }

    /**
     * Requests one page of 10 comments sorted by time. Each parsed comment is added as a row at
     * the bottom of commentContainer and appended to comments, and page 0 first clears the list.
     * Page 0 can also start the hot-comment request, and a non-zero total is shown on the
     * PlayVideo screen.
     */
    public void loadCommentList(Context context, String videoId, String type, final int page, final ResultCallback callback) {
        if (this.commentUrl == null || this.commentUrl.equals("") || this.commentUrl.equals("null"))
            return;
        if (page == 0) {
            comments.clear();
        }
        String query = "&nns_func=get_review_list&nns_page_size=10&nns_sort_type=time";
        query += "&nns_third_id=" + videoId;
        query += "&nns_type=" + type;
        query += "&nns_page_index=" + page;
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        String url = this.commentUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
                // Any failed or empty response lowers commentPage by one, so the failed page is
                // requested again next time.
                commentPage--;
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (json == null || json.optJSONObject("l") == null || json.optJSONObject("l").optJSONArray("il") == null) {
                    commentPage--;
                    return;
                }
                JSONArray commentList = json.optJSONObject("l").optJSONArray("il");
                if (commentList.length() == 0) {
                    commentPage--;
                } else {
                    for (int i = 0; i < commentList.length(); i++) {

                        JSONObject commentJSON = commentList.optJSONObject(i);
                        CommentInfo comment = new CommentInfo();
                        comment.setNns_id(commentJSON.optString("nns_id", ""));
                        comment.setNns_third_id(commentJSON.optString("nns_third_id", ""));
                        comment.setNns_type(commentJSON.optString("nns_type", ""));
                        comment.setNns_name(commentJSON.optString("nns_name", ""));
                        comment.setNns_user_id(commentJSON.optString("nns_user_id", ""));
                        comment.setNns_content(commentJSON.optString("nns_content", ""));
                        comment.setNns_status(commentJSON.optString("nns_status", ""));
                        comment.setNns_good_count(commentJSON.optString("nns_good_count", ""));
                        comment.setNns_bad_count(commentJSON.optString("nns_bad_count", ""));
                        comment.setNns_create_time(commentJSON.optString("nns_create_time", ""));
                        comment.setNns_user_name(commentJSON.optString("nns_user_name", ""));
                        comment.setNns_user_headimgurl(commentJSON.optString("nns_user_headimgurl", ""));
                        comment.setNns_score(commentJSON.optString("nns_score", ""));
                        if (commentJSON.optJSONArray("nns_review_reply") != null) {
                            comment.setNns_review_reply(commentJSON.optJSONArray("nns_review_reply"));
                        }
                        // The row is added before the list entry; addCommentView skips rows whose
                        // status is "0", but those comments still go into the list.
                        addCommentView(comment, false);
                        comments.add(comment);
                    }

                    // Hot comments load only from page 0 and only above 30 in total: a total_count
                    // of 31 triggers them, 30 does not.
                    if (json.optJSONObject("l").optJSONObject("page_ctrl").optInt("total_count", 0) > 30 && page == 0) {
                        loadHotComments(VideoDetailManager.this.context, videoId, "1", null);
                    }

                    // The count is pushed through the context argument, which must be a PlayVideo;
                    // a total of 0 leaves the shown count unchanged.
                    if (json.optJSONObject("l").optJSONObject("page_ctrl").optInt("total_count", 0) == 0) {
                    } else {
                        ((PlayVideo) context).setCommentCount(json.optJSONObject("l").optJSONObject("page_ctrl").optString("total_count", ""));
                    }
                }
            }
        });
    }

    /**
     * Inflates one comment row and skips comments whose status is "0". It masks 11-character user
     * names and fills in name, time, text, reply count, like count and avatar. It wires the reply
     * and like taps, hides both actions for a comment without an id, and adds the row at the top
     * or bottom of commentContainer.
     */
    public void addCommentView(CommentInfo commentInfo, boolean atTop) {
        if (commentInfo.getNns_status().equals("0")) return;
        final View commentView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
        final TextView userName = (TextView) commentView.findViewById(R.id.txt_user_name);
        final TextView timeLabel = (TextView) commentView.findViewById(R.id.txt_time);
        final TextView commentDesc = (TextView) commentView.findViewById(R.id.txt_comment_desc);
        final TextView commentTimes = (TextView) commentView.findViewById(R.id.txt_comment_times);
        final TextView commentPraise = (TextView) commentView.findViewById(R.id.txt_praise_times);
        final SimpleDraweeView imgHeader = (SimpleDraweeView) commentView.findViewById(R.id.img_header);
        imgHeader.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        LinearLayout layoutComment = (LinearLayout) commentView.findViewById(R.id.layout_comment);
        final LinearLayout layoutPraise = (LinearLayout) commentView.findViewById(R.id.layout_praise);
        final ImageView imgPraise = (ImageView) commentView.findViewById(R.id.img_praise);
        // Mask the middle digits of 11-character user names
        if (commentInfo.getNns_user_name().length() == 11) {
            // Keeps characters 0 to 2 and 7 to 10 and puts four asterisks in between, so
            // "abcdefghijk" becomes "abc****hijk". The result is written back into the CommentInfo
            // and is still 11 characters, so masking it again gives the same text.
            commentInfo.setNns_user_name(commentInfo.getNns_user_name().substring(0, 3) + "****" + commentInfo.getNns_user_name().substring(7, 11));
        }
        userName.setText(commentInfo.getNns_user_name());
        timeLabel.setText(commentInfo.getNns_create_time());
        commentDesc.setText(commentInfo.getNns_content());
        // The reply count is set only when a reply array exists; otherwise the view keeps its
        // layout default.
        if (commentInfo.getNns_review_reply() != null) {
            commentTimes.setText("" + commentInfo.getNns_review_reply().length());
        }
        commentPraise.setText(commentInfo.getNns_good_count());
        UiUtils.loadImage(imgHeader, commentInfo.getNns_user_headimgurl());

        // A tap on the comment area asks the PlayVideo screen to open the reply view for this
        // comment.
        layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayVideo) context).showCommentReply(commentInfo);
            }
        });
        layoutPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a non-empty stored web token; without one, logoutAndNavigate runs
                // with true instead.
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    // Sends a like with type "1" and value "1". On state "0" the icon changes, and
                    // the shown count becomes the stored good count plus one ("4" shows 5). The
                    // stored count is not raised, so each successful tap shows that same number
                    // again.
                    VideoDetailManager.getInstance().likeComment(context, currentVideo.getId(), "1", commentInfo.getNns_id(), "1",
                            new ResultCallback() {
                                @Override
                                public void onJson(JSONObject json) {
                                    try {
                                        if (json.optJSONObject("result").optString("state", "").equals("0")) {
                                            imgPraise.setImageResource(R.drawable.like);
                                            int count = Integer.parseInt(commentInfo.getNns_good_count()) + 1;
                                            commentPraise.setText("" + count);
                                        }
                                    } catch (NullPointerException ex) {

                                    }
                                }
                            });
                } else {
                    LoginManager.getInstance().logoutAndNavigate(context, true);
                }
            }
        });


        // A comment without an id cannot be replied to or liked, so both actions are hidden.
        if (commentInfo.getNns_id().equals("")) {
            layoutComment.setVisibility(View.GONE);
            layoutPraise.setVisibility(View.GONE);
        }

        if (atTop) {
            commentContainer.addView(commentView, 0);
        } else {
            commentContainer.addView(commentView);
        }
    }

    /**
     * Fetches the 5 most clicked comments, with no paging. They are shown through a new
     * CommentAdapter in the hot-comment RecyclerView, and the hot section is made visible. A null
     * body or missing list returns before any view changes, and network failures are ignored.
     */
    public void loadHotComments(Context context, String videoId, String type, final ResultCallback callback) {
        if (this.commentUrl == null || this.commentUrl.equals("") || this.commentUrl.equals("null")) return;
        String query = "&nns_func=get_review_list&nns_page_size=5&nns_sort_type=click";
        query += "&nns_third_id=" + videoId;
        query += "&nns_type=" + type;
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        String url = this.commentUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                List<CommentInfo> hotComments = new ArrayList<CommentInfo>();
                if (json == null || json.optJSONObject("l") == null || json.optJSONObject("l").optJSONArray("il") == null) {
                    return;
                }
                JSONArray commentList = json.optJSONObject("l").optJSONArray("il");
                for (int i = 0; i < commentList.length(); i++) {

                    JSONObject commentJSON = commentList.optJSONObject(i);
                    CommentInfo comment = new CommentInfo();
                    comment.setNns_id(commentJSON.optString("nns_id", ""));
                    comment.setNns_third_id(commentJSON.optString("nns_third_id", ""));
                    comment.setNns_type(commentJSON.optString("nns_type", ""));
                    comment.setNns_name(commentJSON.optString("nns_name", ""));
                    comment.setNns_user_id(commentJSON.optString("nns_user_id", ""));
                    comment.setNns_content(commentJSON.optString("nns_content", ""));
                    comment.setNns_status(commentJSON.optString("nns_status", ""));
                    comment.setNns_good_count(commentJSON.optString("nns_good_count", ""));
                    comment.setNns_bad_count(commentJSON.optString("nns_bad_count", ""));
                    comment.setNns_create_time(commentJSON.optString("nns_create_time", ""));
                    comment.setNns_user_name(commentJSON.optString("nns_user_name", ""));
                    comment.setNns_user_headimgurl(commentJSON.optString("nns_user_headimgurl", ""));
                    comment.setNns_score(commentJSON.optString("nns_score", ""));
                    if (commentJSON.optJSONArray("nns_review_reply") != null) {
                        comment.setNns_review_reply(commentJSON.optJSONArray("nns_review_reply"));
                    }
                    hotComments.add(comment);
                }

                // Each call builds a new adapter and layout manager and adds another divider to
                // the same RecyclerView.
                CommentAdapter adapter = new CommentAdapter(VideoDetailManager.this.context, hotComments, currentVideo);
                RecyclerView commentRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_hot_comment);
                commentRecyclerView.setHasFixedSize(true);
                commentRecyclerView.setNestedScrollingEnabled(false);
                LinearLayoutManager layoutManager3 = new LinearLayoutManager(VideoDetailManager.this.context);
                layoutManager3.setOrientation(RecyclerView.VERTICAL);
                commentRecyclerView.setLayoutManager(layoutManager3);
                commentRecyclerView.setAdapter(adapter);
                commentRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
                rootView.findViewById(R.id.layout_hot_comment).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends add_zan_or_cai_on_review for one comment, with zanOrCai passed through as given
     * (addCommentView sends "1"); network failures make no callback.
     */
    public void likeComment(Context context, String videoId, String type, String commentId, String zanOrCai, final ResultCallback callback) {
        if (this.commentUrl == null || this.commentUrl.equals("") || this.commentUrl.equals("null")) return;
        String query = "&nns_func=add_zan_or_cai_on_review&nns_third_id=" + videoId;
        query += "&nns_type=" + type;
        query += "&nns_review_id=" + commentId;
        query += "&nns_zan_or_cai=" + zanOrCai;
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        String url = this.commentUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (callback != null) {
                    callback.onJson(json);
                }
            }
        });
    }

    /**
     * Runs only when a user id is stored. It fetches get_catch_list_v2 as a raw string, joined
     * with "?" instead of queryWithPrefix and with no user parameters. A list entry for the
     * current video tags the follow button with that entry's id and switches its icon. The config
     * entry and URL are read without null checks.
     */
    private void loadFollowStatus() {
        if (!PrefsStore.loadUserInfoFromAppContext().getUser_id().equals("")) {
            HttpClient.getInstance().getString(MyApplication.getInstance().getN1Entity().getN40_a().getUrl() + "?nns_func=get_catch_list_v2", new HttpClient.NetCallback() {
                @Override
                public void onSuccess(String result) {
                    ImageView btnFollow = (ImageView) rootView.findViewById(R.id.play_floow);
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray followList = json.optJSONObject("l").optJSONArray("il");
                        for (int i = 0; i < followList.length(); i++) {
                            JSONObject follow = followList.getJSONObject(i);
                            // When several entries match the current video, the last one's id ends
                            // up in the tag.
                            if (follow.optJSONObject("arg_list").optString("video_id", "").equals(currentVideo.getId())) {
                                btnFollow.setTag(follow.optString("id", ""));
                            }
                        }
                        // The icon depends on the button's tag, not on a match in this response,
                        // so a tag set earlier also switches it.
                        if (btnFollow.getTag() != null) {
                            btnFollow.setImageResource(R.drawable.floow_ico);
                        }
                    } catch (NullPointerException nullEx) {

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call request, Exception ex) {

                }
            });
        }
    }

    /**
     * Sends add_catch_v2 with the stored user id and currentVideo's type and id; no web token goes
     * with it, and failures make no callback.
     */
    public void addCatch(Context context, final ResultCallback callback) {
        this.collectUrl = MyApplication.getInstance().getN1Entity().getN40_a().getUrl();
        if (this.collectUrl == null || this.collectUrl.equals("") || this.collectUrl.equals("null")) return;
        String query = "&nns_func=add_catch_v2";
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_video_type=" + currentVideo.getType();
        query += "&nns_video_id=" + currentVideo.getId();
        String url = this.collectUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (callback != null) {
                    callback.onJson(json);
                }
            }
        });
    }

    /**
     * Sends delete_catch_v2 for currentVideo, with collectId passed as nns_catch_id; failures make
     * no callback.
     */
    public void deleteCatch(Context context, String collectId, final ResultCallback callback) {
        this.collectUrl = MyApplication.getInstance().getN1Entity().getN40_a().getUrl();
        if (this.collectUrl == null || this.collectUrl.equals("") || this.collectUrl.equals("null")) return;
        String query = "&nns_func=delete_catch_v2";
        query += "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id();
        query += "&nns_video_type=" + currentVideo.getType();
        query += "&nns_video_id=" + currentVideo.getId();
        query += "&nns_catch_id=" + collectId;
        String url = this.collectUrl + AppConfig.queryWithPrefix + query;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(Call request, Exception error) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (callback != null) {
                    callback.onJson(json);
                }
            }
        });
    }

    //定义callback的接口
    public interface VideoInfoCallback {
        /**
         * Receives the VideoInfo that was updated in place, which is also the manager's
         * currentVideo.
         */
        public void onSuccess(VideoInfo videoInfo);

        /**
         * Network errors pass their Call and exception; a null body or a state other than "200"
         * passes two nulls.
         */
        public void onFailure(Call request, Exception error);
    }

    public interface ResultCallback {
        /**
         * Receives the raw response JSON; most of the simpler requests use it and make no callback
         * on network failure.
         */
        public void onJson(JSONObject json);
    }

    public interface ScoreResultCallback {
        /**
         * Used by setScore, which forwards both the response and network failures.
         */
        public void onSuccess(JSONObject json);

        public void onFailure(Call request, Exception error);
    }

    public interface JsonResultCallback {
        public void onJson(JSONObject json);
    }


    //定义callback的接口
    public interface VideoIndexCallback {
        /**
         * Receives the whole index response once the il.i.index_list structure is present.
         */
        public void onSuccess(JSONObject json);

        /**
         * Gets two nulls for an unusable URL or a null body, null plus the NullPointerException
         * for a missing index structure, and the Call plus exception for network errors.
         */
        public void onFailure(Call request, Exception error);
    }

    public interface AuthMediaCallback {
        public void onSuccess(JSONObject json);

        public void onFailure(Call request, Exception error);
    }

    public interface PreviewPlayCallback {
        /**
         * Receives the play URL with a trailing "ts" already rewritten to "m3u8".
         */
        public void onSuccess(String url);

        public void onFailure(Call request, Exception error);
    }

    public interface VideoListCallback {
        /**
         * Receives the live shared preview list, so later pages and a reset of page 0 change the
         * same object.
         */
        public void onVideoList(List<VideoInfo> videoList);
    }

    public interface CollectListCallback {
        public void onJson(JSONObject json);
    }

    public interface CollectAddCallback {
        public void onJson(JSONObject json);
    }

    public interface CollectDeleteCallback {
        public void onJson(JSONObject json);
    }

    public interface ScoreListCallback {
        public void onJson(JSONObject json);
    }

    /**
     * Passes the given id to both preview adapters as their selected item; both adapters come from
     * initDetailView, so it must have run first.
     */
    public void setSelectedVideoId(String userToken) {
        this.roundAdapter.setSelectedId(userToken);
        this.prevueAdapter.setSelectedId(userToken);
    }
}
