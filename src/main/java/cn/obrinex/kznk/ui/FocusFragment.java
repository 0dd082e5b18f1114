/*
 * Shows a paged vertical list of recommended videos, with one shared PlayController that moves
 * between a list cell, a floating small window and a fullscreen PopupWindow. onActivityCreated
 * must run before initView, because it creates the empty item list that the adapter wraps.
 * loadVideoList fetches a page of 12 items and inserts ad entries, then hands the page to the
 * adapter; loadVideoDetails then fetches counts for the collected video ids and refreshes the
 * matching rows. Scroll-idle events and the player listener callbacks re-parent the player
 * depending on whether the playing row is on screen, and a switch to landscape shows the
 * fullscreen popup. pageIndex and advPosIndex are shared by every load and are reset to 0 on
 * pull-to-refresh.
 */
package cn.obrinex.kznk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.HotRecommendAdapter;
import cn.obrinex.kznk.base.BaseFragment;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.refreshview.XRefreshView;
import cn.obrinex.kznk.customview.refreshview.XRefreshViewFooter;
import cn.obrinex.kznk.customview.refreshview.XRefreshViewHeader;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.MediaAseetListEntity;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.utils.VideoDetailManager;
import cn.obrinex.kznk.ui.search.Search;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UserStateManager;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import okhttp3.Call;

import com.google.gson.Gson;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;

import java.util.ArrayList;

import kys.player.controller.PlayController;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class FocusFragment extends BaseFragment implements View.OnClickListener {

    private String cacheKey = "";
    /**
     * Comma-prefixed ids of the latest page, built by loadVideoList and sent by loadVideoDetails;
     * for example, ids 11 and 12 give ",11,12".
     */
    private String videoIds = "";
    /**
     * Zero-based page number sent as nns_page_index; a load-more raises it before the request, and
     * each path that yields no page lowers it again, so the same page is asked for next time.
     */
    private int pageIndex = 0;
    /**
     * Its inner list first backs the adapter's initial data; after each successful load it is
     * replaced by the latest page alone.
     */
    private MediaAseetListEntity videoListEntity = new MediaAseetListEntity();

    private PlayController player;
    private IjkVideoView videoView;
    private RecyclerView recyclerView;
    private PopupWindow fullscreenPopup;
    private PlayController.PlayerListener playerListener;
    private HotRecommendAdapter adapter;
    private XRefreshView refreshView;
    private FrameLayout smallPlayerLayout;
    private ImageView smallPlayerClose;

    /**
     * Next index into MyApplication.Hot_Adv_PosId; each inserted ad advances it, so ad ids are
     * used in order, and only once until a refresh resets it to 0.
     */
    private int advPosIndex = 0;
    private AppDatabase userDataManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentLayout(R.layout.ui_focus);
        userDataManager = AppDatabase.getInstance();
        // Builds an empty L with an empty item list, so initView can give the adapter a non-null
        // list and reloadIfEmpty sees a size of 0.
        videoListEntity.setL(new MediaAseetListEntity.LBean());
        videoListEntity.getL().setIl(new ArrayList<MediaAseetListEntity.LBean.IlBean>());
    }

    /**
     * 列表为空时才加载数据
     */
    public void reloadIfEmpty(String videoId) {
        // Any null level or a zero-size item list triggers a load of the page at the current
        // pageIndex; the videoId argument does not enter the test.
        if (videoListEntity == null || videoListEntity.getL() == null || videoListEntity.getL().getIl() == null || videoListEntity.getL().getIl().size() == 0) {
            loadVideoList();
        }
    }

    private RelativeLayout smallPlayerParent;
    protected IPageData pageData;
    private IPlayData playData;

    @Override
    public void initView() {
        // Once the RecyclerView is bound, later calls return at once, so the player, listeners and
        // adapter are built a single time.
        if (recyclerView != null) return;
        int screenWidth = UiUtils.getScreenWidth(getHostContext());
        // The small window is two fifths of the screen width at 16:9, using integer division; for
        // a width of 1080, 1080/5*2 = 432 and 432/16*9 = 243.
        int smallPlayerWidth = screenWidth / 5 * 2;
        int smallPlayerHeight = smallPlayerWidth / 16 * 9;
        // -1 is MATCH_PARENT for the width; the height comes from UiUtils.getBarHeight.
        findChildView(R.id.iv_bottom).setLayoutParams(new LinearLayout.LayoutParams(-1, UiUtils.getBarHeight(getHostContext())));
        smallPlayerParent = (RelativeLayout) findChildView(R.id.small_player_parent);

        smallPlayerLayout = (FrameLayout) findChildView(R.id.layout_small_player);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallPlayerLayout.getLayoutParams();
        params.width = smallPlayerWidth;
        params.height = smallPlayerHeight;
        smallPlayerLayout.setLayoutParams(params);
        smallPlayerLayout.setOnClickListener(this);
        smallPlayerClose = (ImageView) findChildView(R.id.img_small_player_close);
        smallPlayerClose.setOnClickListener(this);

        // This single PlayController is reused across the list cell, the small window and the
        // fullscreen popup; the listener below decides where it sits.
        player = new PlayController(getHostContext());
        playerListener = new PlayController.PlayerListener() {
            @Override
            public void onBack() {
                // Acts only in landscape: it returns to portrait, drops the fullscreen flag, takes
                // the player out of the popup and puts it back where it came from.
                if (((Activity) getHostContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ((Activity) getHostContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // Removing all children of the current parent detaches the player, since a
                    // View can have only one parent when it is added elsewhere.
                    if (player.getParent() != null) ((FrameLayout) player.getParent()).removeAllViews();
                    // showFullscreenPopup does not change the recorded parent layout, so it still
                    // names the container the player had before fullscreen.
                    if (player.getParentLayout() == smallPlayerLayout) {
                        player.getParentLayout().addView(player);
                        smallPlayerParent.setVisibility(View.VISIBLE);
                        //小窗模式
                        player.setControllerMode(10002);
                    } else {
                        try {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager instanceof LinearLayoutManager) {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                //获取最后一个可见view的位置
                                int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                                //获取第一个可见view的位置
                                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                                //通过adapter的tag为FrameLayout的tag对比使用匹配的FrameLayout添加控制器view
                                if (adapter.getPlayerParent() != null) {
                                    // The cell's tag holds its adapter position as text; a missing
                                    // or non-numeric tag throws, and the catch below swallows
                                    // that.
                                    int prePlayIndex = Integer.parseInt(adapter.getPlayerParent().getTag().toString());//获取预播放的位置
                                    // If the cell is in the visible range (for example tag 4 with
                                    // rows 2 to 6 visible), the player goes back into the cell
                                    // with controller mode 10001.
                                    if (prePlayIndex >= firstItemPosition && prePlayIndex <= lastItemPosition) {
                                        if (player.getParent() != null)
                                            ((FrameLayout) player.getParent()).removeAllViews();
                                        FrameLayout frameLayout2 = adapter.getPlayerParent();
                                        frameLayout2.addView(player);
                                        player.setParentLayout(frameLayout2);
                                        smallPlayerParent.setVisibility(View.GONE);
                                        //列表内播放模式
                                        player.setControllerMode(10001);
                                    } else {
                                        // Otherwise the player docks in the small window, sliding
                                        // in with push_right_in, but only while that window holds
                                        // no child.
                                        if (smallPlayerLayout.getChildCount() <= 0) {
                                            if (player.getParent() != null)
                                                ((FrameLayout) player.getParent()).removeAllViews();
                                            smallPlayerLayout.addView(player);
                                            smallPlayerParent.setVisibility(View.VISIBLE);
                                            Animation rightIn = AnimationUtils.loadAnimation(getHostContext(), R.anim.push_right_in);
                                            smallPlayerParent.setAnimation(rightIn);
                                            player.setParentLayout(smallPlayerLayout);
                                            player.setControllerMode(10002);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // The popup is dismissed only after the player has been moved out of its
                    // layout.
                    if (fullscreenPopup != null) fullscreenPopup.dismiss();
                }
            }

            @Override
            public void onFullscreen() {
                // Only switches the orientation and the flag; the configuration change that
                // follows reaches onConfigurationChanged, which shows the popup.
                if (((Activity) getHostContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ((Activity) getHostContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            @Override
            public void onPause() {
                VideoInfo videoInfo = adapter.getVideoInfo();
                // Saves the position in whole seconds; for example, 95500 ms becomes 95.
                videoInfo.setViewingProgress((int) videoView.getCurrentPosition() / 1000);

                if (((Activity) getHostContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ((Activity) getHostContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    if (player.getParent() != null) ((FrameLayout) player.getParent()).removeAllViews();
                }
                // Playback teardown hides both the popup and the small window, whichever was
                // showing.
                if (fullscreenPopup != null) fullscreenPopup.dismiss();
                smallPlayerParent.setVisibility(View.GONE);

                // Any exception from the adapter's play action is swallowed, so the collect call
                // below still runs.
                try {
                    adapter.getPlayAction().complete();
                } catch (Exception e) {
                }

                // Runs last, so the VideoInfo it records already carries the progress set above.
                VideoDetailManager.getInstance().addCollect(getHostContext(), videoInfo, userDataManager);
            }

            @Override
            public void onPrepared() {
                // Ends the prepare phase first and then reports play; an exception in either is
                // ignored.
                try {
                    adapter.getPlayAction().endPrepare();
                    adapter.getPlayAction().play();
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(int what, int extra) {
                // The detail string joins the what and extra codes with the video id and index,
                // separated by two spaces.
                VideoInfo videoInfo = adapter.getVideoInfo();
                //统计播放错误
                StatsReporter.getInstance().sendError("播放错误", "1001", "视频播放失败", what + "  " + extra + "  " + videoInfo.getId() + "  " + videoInfo.getIndex());
            }



        };
        // The listener is set before the adapter is built, so the adapter gets a player that is
        // already wired.
        player.setmPlayerListener(playerListener);
        videoView = player.getIjkVideoView();
        recyclerView = (RecyclerView) findChildView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the list instance created in onActivityCreated.
        adapter = new HotRecommendAdapter(getHostContext(), videoListEntity.getL().getIl(), player);
        recyclerView.setAdapter(adapter);
        refreshView = (XRefreshView) findChildView(R.id.list_refresh);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Re-parenting is checked only when scrolling stops, the player state is true and
                // the adapter has a player cell.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (player.getPlayerState() && adapter.getPlayerParent() != null) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            //获取最后一个可见view的位置
                            int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                            //获取第一个可见view的位置
                            int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            //通过adapter的tag为FrameLayout的tag对比使用匹配的FrameLayout添加控制器view
                            if (adapter.getPlayerParent() != null) {
                                // If the playing row is visible while the player sits in the small
                                // window (mode 10002), it moves back into the row's cell; the
                                // return skips the second check.
                                int prePlayPosition = adapter.getPlayingPosition();
                                if (prePlayPosition >= firstItemPosition && prePlayPosition <= lastItemPosition) {
                                    if (player.getControllerMode() == 10002) {
                                        if (player.getParent() != null)
                                            ((FrameLayout) player.getParent()).removeAllViews();
                                        FrameLayout frameLayout2 = adapter.getPlayerParent();
                                        frameLayout2.addView(player);
                                        player.setParentLayout(frameLayout2);
                                        smallPlayerParent.setVisibility(View.GONE);
                                        player.setControllerMode(10001);
                                        return;
                                    }
                                }
                                // If the playing row has scrolled off (for example row 3 with rows
                                // 5 to 9 visible) while in list mode, the player moves to an empty
                                // small window.
                                if (prePlayPosition < firstItemPosition || prePlayPosition > lastItemPosition) {
                                    if (player.getControllerMode() == 10001) {
                                        if (smallPlayerLayout.getChildCount() <= 0) {
                                            if (player.getParent() != null)
                                                ((FrameLayout) player.getParent()).removeAllViews();
                                            smallPlayerLayout.addView(player);
                                            smallPlayerParent.setVisibility(View.VISIBLE);
                                            Animation rightIn = AnimationUtils.loadAnimation(getHostContext(), R.anim.push_right_in);
                                            smallPlayerParent.setAnimation(rightIn);
                                            player.setParentLayout(smallPlayerLayout);
                                            player.setControllerMode(10002);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        if (refreshView != null) {
            refreshView.setPullRefreshEnable(true);
            refreshView.setPullLoadEnable(true);
            refreshView.setCanScrollLayout(true);
            final XRefreshViewHeader refreshViewHeader = new XRefreshViewHeader(getHostContext(), new XRefreshViewHeader.a_2() {
                @Override
                public void a() {

                }

                @Override
                public void b() {

                }
            });
            final XRefreshViewFooter xRefreshViewFooter = new XRefreshViewFooter(getHostContext());
            refreshView.setCustomHeaderView(refreshViewHeader);
            refreshView.setCustomFooterView(xRefreshViewFooter);
            refreshView.setXRefreshViewListener(new XRefreshView.a_2() {
                @Override
                public void a(boolean isSilence) {
                    super.a(isSilence);
                    playerListener.onPause();
                    videoListEntity.getL().getIl().clear();
                    adapter = new HotRecommendAdapter(getHostContext(), videoListEntity.getL().getIl(), player);
                    recyclerView.setAdapter(adapter);
                    adapter.setPlayerParent((FrameLayout) null);
                    pageIndex = 0;
                    advPosIndex = 0;
                    loadVideoList();
                }

                @Override
                public void b(boolean isSilence) {
                    // Load-more path: pageIndex rises before the request, and loadVideoList lowers
                    // it again if no page arrives.
                    super.b(isSilence);
                    pageIndex++;
                    loadVideoList();
                }
            });
        }

        findChildView(R.id.title_layout).setVisibility(View.GONE);
        findChildView(R.id.tv_title).setVisibility(View.GONE);
        findChildView(R.id.iv_logo).setVisibility(View.VISIBLE);
        findChildView(R.id.iv_back).setVisibility(View.GONE);
        findChildView(R.id.img_search).setVisibility(View.VISIBLE);
        UiUtils.adjustForStatusBar(findChildView(R.id.ui_titlebar_red));
        findChildView(R.id.img_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostContext(), Search.class);
                startActivity(intent);
            }
        });

        UiUtils.adjustForStatusBar(findChildView(R.id.ui_titlebar_red));

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // A landscape request, such as the one made by onFullscreen, moves the player into the
        // fullscreen popup.
        if (((Activity) getHostContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            showFullscreenPopup();
        }
    }

    /**
     * Lets code outside the fragment drive the same back, fullscreen and pause handling.
     */
    public PlayController.PlayerListener getPlayerListener() {
        return playerListener;
    }


    /**
     * 加载视频列表数据
     */
    private void loadVideoList() {
        // Reset so that videoIds carries only the ids of the page being loaded.
        videoIds = "";
        String url = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
        // A missing base URL, including the literal text "null", undoes the page step and sends no
        // request.
        if (url == null || url.equals("") || url.equals("null")) {
            pageIndex--;
            return;
        }
        // The page size is fixed at 12, which the ad thresholds of 6 and 12 below rely on.
        url = url + AppConfig.queryWithPrefix + "&nns_func=get_media_asset_list_v2&nns_media_asset_id=redianye&nns_category_id=1000&nns_page_size=12&nns_page_index=" + pageIndex;
        HttpClient.getInstance().getString(url, new HttpClient.NetCallback() {
            @Override
            public void onSuccess(String response) {
                refreshView.g();
                refreshView.h();
                adapter.finishLoading();
                if (response != null && !response.equals("")) {

                    if (response != null && !response.equals("")) {
                        MediaAseetListEntity entity = new Gson().fromJson(response, MediaAseetListEntity.class);
                        // Only state 0 is processed; any other state skips the page without a
                        // toast, and videoIds stays empty, so no detail request follows.
                        if (entity.getResult().getState() == 0) {
                            if (entity.getL() != null && entity.getL().getIl() != null) {
                                //收集视频id
                                for (int i = 0; i < entity.getL().getIl().size(); i++) {
                                    if (entity.getL().getIl().get(i).getArg_list() != null) {
                                        // Each id gets a leading comma; items without an arg_list,
                                        // such as ads, add nothing.
                                        videoIds = videoIds + "," + entity.getL().getIl().get(i).getArg_list().getVideo_id();
                                    }
                                }

                                //添加广告
                                if(MyApplication.Hot_Adv_PosId.length - advPosIndex == 1 && entity.getL().getIl().size() >= 6) {
                                    MediaAseetListEntity.LBean.IlBean sixtItem = new MediaAseetListEntity.LBean.IlBean();
                                    sixtItem.setAdv_id(MyApplication.Hot_Adv_PosId[advPosIndex]);
                                    advPosIndex++;
                                    entity.getL().getIl().add(6, sixtItem);
                                } else if (MyApplication.Hot_Adv_PosId.length - advPosIndex > 1 && entity.getL().getIl().size() >= 12) {
                                    MediaAseetListEntity.LBean.IlBean sixtItem = new MediaAseetListEntity.LBean.IlBean();
                                    sixtItem.setAdv_id(MyApplication.Hot_Adv_PosId[advPosIndex]);
                                    advPosIndex++;
                                    entity.getL().getIl().add(6, sixtItem);
                                    MediaAseetListEntity.LBean.IlBean thirteenItem = new MediaAseetListEntity.LBean.IlBean();
                                    thirteenItem.setAdv_id(MyApplication.Hot_Adv_PosId[advPosIndex]);
                                    advPosIndex++;
                                    entity.getL().getIl().add(13, thirteenItem);
                                }
                                // From here videoListEntity holds only the latest page, ads
                                // included, and only that page is added.
                                videoListEntity.getL().setIl(entity.getL().getIl());
                                adapter.addData(videoListEntity.getL().getIl());
                            } else {
                                pageIndex--;
                                UiUtils.showToast(getHostContext(), getResources().getString(R.string.net_error));
                            }
                        }

                        // Details are requested only when at least one arg_list id was collected.
                        if (!videoIds.equals("")) {
                            loadVideoDetails();
                        }
                    }
                } else {
                    // An empty or null body counts as a failed page: the step is undone and a
                    // network error toast is shown.
                    pageIndex--;
                    UiUtils.showToast(getHostContext(), getResources().getString(R.string.net_error));
                }
            }
            @Override
            public void onFailure(Call request, Exception e) {
                // A failed request undoes the page step, so the next load-more asks for the same
                // page again.
                pageIndex--;
                refreshView.g();
                refreshView.h();
                UiUtils.showToast(getHostContext(), getResources().getString(R.string.net_error));
                adapter.finishLoading();
            }
        });
    }

    /**
     * 加载视频收藏点赞等信息
     */
    private void loadVideoDetails() {
        String url = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
        if (url == null || url.equals("") || url.equals("null")) {
            // The same base URL check as in loadVideoList; a missing URL here also lowers
            // pageIndex.
            pageIndex--;
            return;
        }
        if (url != null) {
            // videoIds is sent as built, leading comma included.
            url = url + AppConfig.queryWithPrefix + "&nns_func=get_dy_data_by_video_id&nns_video_ids=" + videoIds;
            HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        // Reads l.il from the response; if either key is missing, the exception is
                        // caught by the outer catch and no row changes.
                        JSONArray il = response.optJSONObject("l").optJSONArray("il");
                        for (int i = 0; i <= il.length(); i++) {
                            // The per-entry try keeps one bad entry from stopping the others.
                            try {
                                JSONObject jsonObject = il.optJSONObject(i);
                                String id = jsonObject.optString("id", "");
                                // Scans the latest page for a matching video_id; ad entries have
                                // no arg_list and are skipped.
                                for (int j = 0; j <= videoListEntity.getL().getIl().size(); j++) {
                                    if (videoListEntity.getL().getIl() != null && videoListEntity.getL().getIl().get(j).getArg_list() != null) {
                                        MediaAseetListEntity.LBean.IlBean.ArgListBean argObj = videoListEntity.getL().getIl().get(j).getArg_list();
                                        String videoId = argObj.getVideo_id();
                                        if (videoId.equals(id)) {
                                            JSONObject argObjData = jsonObject.optJSONObject("arg_list");
                                            // Favorite and praise ids come from the local
                                            // database, while the counts come from the server,
                                            // defaulting to an empty string.
                                            argObj.setFavoriteId(userDataManager.getFavoriteName(videoId));
                                            argObj.setPraiseId(userDataManager.getPraisedId(videoId));
                                            argObj.setGood(argObjData.optString("good", ""));
                                            argObj.setCollect_count(argObjData.optString("collect_count", ""));
                                            argObj.setTotal_click(argObjData.optString("total_click", ""));
                                            // j counts within the latest page; the adapter holds every page
                                            adapter.notifyItemChanged(adapter.getItemCount() - videoListEntity.getL().getIl().size() + j);
                                            // Each server entry updates at most the first matching
                                            // row.
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call request, Exception e) {
                    // A failed detail request leaves the rows and pageIndex as they are.
                    UiUtils.showToast(getHostContext(), getHostContext().getResources().getString(R.string.net_error));
                }
            });
        }
    }


    /**
     * 全屏播放
     */
    private void showFullscreenPopup() {
        // Built only when no popup is showing; each call creates a new PopupWindow.
        if (fullscreenPopup == null || !fullscreenPopup.isShowing()) {
            View content = LayoutInflater.from(getHostContext()).inflate(R.layout.popup_focus_fullscreen, null);
            FrameLayout layout = (FrameLayout) content.findViewById(R.id.layout_fullscreen_player);
            content.setFocusableInTouchMode(true);
            // If attached, the player is detached, the small window is hidden and mode 10001 is
            // set whatever the source, while the parent layout keeps the origin for onBack.
            if (player.getParent() != null) {
                ((FrameLayout) player.getParent()).removeAllViews();
                smallPlayerParent.setVisibility(View.GONE);
                player.setControllerMode(10001);
            }
            layout.addView(player);
            // The popup is sized to the full screen width and height from UiUtils.
            fullscreenPopup = new PopupWindow(content, UiUtils.getScreenWidth(getHostContext()), UiUtils.getScreenHeight(getHostContext()));
            fullscreenPopup.setTouchable(true);
            fullscreenPopup.setOutsideTouchable(true);
            fullscreenPopup.setBackgroundDrawable(new BitmapDrawable());
            //在什么控件的什么位置显示
            fullscreenPopup.showAsDropDown(findChildView(R.id.popup_location));
        }
    }


    @Override
    public void loadData() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback and hides the small window; the player stays in whatever container holds
        // it.
        videoView.pause();
        smallPlayerParent.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        setPageName("Focus");
        super.onResume();
    }

    public void checkStatus() {


        if (UserStateManager.getInstance().abilityChecked || !UserStateManager.getInstance().orderChecked) {
            return;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // The player is released first, then the play action is closed, with any exception from
        // closing ignored.
        player.release();
        try {
            adapter.getPlayAction().close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the small window takes the same path as the player's fullscreen control.
            case R.id.layout_small_player:
                playerListener.onFullscreen();
                break;
            case R.id.img_small_player_close:
                // The close button hides the window and detaches the player.
                smallPlayerParent.setVisibility(View.GONE);
                player.detachFromParent();
                break;
        }
    }
}
