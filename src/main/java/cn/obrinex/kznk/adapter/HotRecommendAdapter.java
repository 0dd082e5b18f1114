/*
 * Binds hot-recommendation items. Each item is a video (arg_list with a non-empty video_id), an ad
 * (non-empty adv_id), or neither, and rows are sized to full screen width by a 16:9 height.
 * Tapping play on a video row detaches the one shared PlayController and completes any running
 * stats action. playVideo then opens a new stats action, checks auth and media through
 * VideoDetailManager, moves the player into that row and starts playback. Favorite and like taps
 * need a non-empty web token, otherwise they open Login. addFavorite and praise change counts
 * before the server replies, while removeFavorite changes them only after a state "0" reply.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.MediaAseetListEntity;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.ui.player.utils.VideoDetailManager;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;

import java.util.ArrayList;
import java.util.List;

import kys.player.controller.PlayController;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotRecommendAdapter extends BaseQuickAdapter<MediaAseetListEntity.LBean.IlBean, BaseViewHolder> {

    private Context context;
    /**
     * One player view shared by all rows; it is moved between row containers rather than created
     * per row.
     */
    private PlayController player;

    /**
     * Points at the list given to the superclass, unless that was null, in which case it is a
     * separate empty list.
     */
    public List<MediaAseetListEntity.LBean.IlBean> items;
    protected ISTCPlayAction playAction;
    /**
     * Rebuilt each time the stats library calls getPlayParams, not once per play.
     */
    private PlayParams playParams;
    private IPlayData playData;
    /**
     * URL of the last authorized media. The auth callback writes it and startPlayback reads it; an
     * empty value means there is nothing to play.
     */
    private String playUrl = "";
    /**
     * Only id and name are set in this class, both in playVideo before the stats action is
     * created.
     */
    private VideoInfo videoInfo = new VideoInfo();//当前播放视频文件信息
    private String pageName = "page_Hot";//精彩热点专区
    private FrameLayout playerParent;//视频播放布局
    /**
     * Set only after a successful media lookup, from the row position read at tap time.
     */
    private int playingPosition;//记录当前播放的是第几项

    /**
     * Starts at 0, so ad layouts bound before any video row get zero height. After that it holds
     * the last positive video layout height seen.
     */
    private int advHeight = 0; //保存默认广告高度，用于视频撤销广告使用

    /**
     * Passed into every createPlayParams call; this class never reassigns them.
     */
    String refPage = "";
    String refId = "";


    private AppDatabase favoriteStore = AppDatabase.getInstance();//收藏信息存储类

    public HotRecommendAdapter(@Nullable Context context, List<MediaAseetListEntity.LBean.IlBean> mDatas, PlayController player) {
        super(R.layout.item_focus_rec, mDatas);
        this.context = context;
        this.player = player;
        this.items = mDatas;
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MediaAseetListEntity.LBean.IlBean item) {
        // The same five layouts get true here, and the branches below pass false for some of them,
        // so a recycled row starts from one known setting whatever item it showed before.
        helper.a(R.id.layout_item,true);
        helper.a(R.id.layout_video_player,true);
        helper.a(R.id.layout_hot_player,true);
        helper.a(R.id.layout_video,true);

        helper.a(R.id.layout_adv,true);

        // Integer division happens first: a 1080 px wide screen gives 1080/16 = 67, times 9 = 603
        // px, not 607.5.
        helper.getView(R.id.layout_item).setLayoutParams(new LinearLayout.LayoutParams(
                UiUtils.getScreenWidth(context),
                UiUtils.getScreenWidth(context) / 16 * 9));

        helper.getView(R.id.layout_adv).setLayoutParams(new LinearLayout.LayoutParams(
                UiUtils.getScreenWidth(context),
                advHeight));

        // Checked before the ad branch, so an item with both a video_id and an adv_id is bound as
        // a video.
        if (item.getArg_list() != null && item.getArg_list().getVideo_id()!=null&&(!item
                .getArg_list().getVideo_id().equals(""))) {

            LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) helper.getView(R.id.layout_video).getLayoutParams();

            // Only positive heights are kept. The MATCH_PARENT and WRAP_CONTENT constants are
            // negative, and 0 is also skipped, so in those cases the previous advHeight stays.
            if (videoLayoutParams.height > 0) {
                advHeight = videoLayoutParams.height;
            }

            helper.a(R.id.layout_adv,false);

            final MediaAseetListEntity.LBean.IlBean.ArgListBean argList = item.getArg_list();

            helper.setTag(R.id.layout_hot_player, helper.getLayoutPosition());

            // A missing click count is shown as "0" rather than leaving the recycled row's old
            // text.
            if (argList.getTotal_click() != null) {
                helper.setText(R.id.txt_play_times, argList.getTotal_click());
            }else {
                helper.setText(R.id.txt_play_times,"0");
            }

            // A non-empty praiseId marks a local like. If the server count is "0" but praiseId is
            // set, "1" is shown; with no count, "1" is shown if liked and "0" otherwise. A count
            // such as "7" is shown as is.
            if(argList.getGood()!=null&&!argList.getGood().equals("")) {
                if(argList.getPraiseId()!=null&&!argList.getPraiseId().equals("")&&
                        argList.getGood().equals("0")) {
                    helper.setText(R.id.txt_good, "1");
                }else {
                    helper.setText(R.id.txt_good,argList.getGood());
                }
            }else {
                if(argList.getPraiseId()!=null&&!argList.getPraiseId().equals("")){
                    helper.setText(R.id.txt_good,"1");
                }else {
                    helper.setText(R.id.txt_good, "0");
                }
            }

            // Same rule as the like count, using favoriteId: a count of "0" with a favoriteId set
            // shows "1".
            if(argList.getCollect_count()!=null&&!argList.getCollect_count().equals("")){
                if(argList.getFavoriteId()!=null&&!argList.getFavoriteId().equals("")&&
                        argList.getCollect_count().equals("0")){
                    helper.setText(R.id.txt_collect,"1");
                }else {
                    helper.setText(R.id.txt_collect,argList.getCollect_count());
                }
            }else {
                if(argList.getFavoriteId()!=null&&!argList.getFavoriteId().equals("")){
                    helper.setText(R.id.txt_collect,"1");
                }else {
                    helper.setText(R.id.txt_collect,"0");
                }
            }

            if (item.getName() != null) {
                helper.setText(R.id.txt_video_name, item.getName());
            }else {
                helper.setText(R.id.txt_video_name, "");
            }

            // Order matters here. The player leaves its old container and the previous stats
            // action is completed before playVideo opens a new one. The position is read at tap
            // time, so it stays right even after rows shift.
            helper.getView(R.id.img_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.detachFromParent();
                    if (playAction != null) {
                        playAction.complete();
                    }
                    playVideo(argList, item.getName(),
                            (FrameLayout) helper.getView(R.id.layout_hot_player), helper.getLayoutPosition());

                }
            });

            if(argList.getFavoriteId()!=null&&
                    argList.getFavoriteId().equals("")){
                helper.b(R.id.img_collect,R.drawable.hotscreen_notcollected);
            }else {
                helper.b(R.id.img_collect,R.drawable.hotscreen_collected);
            }

            if (item.getImg_h() != null) {
                UiUtils.loadImage((SimpleDraweeView) helper.getView(R.id.imgview), item.getImg_h());
            }

            helper.getView(R.id.layout_collect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty web token means no signed-in user, so the Login screen opens
                    // instead of changing favorites.
                    if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                        context.startActivity(new Intent(context,Login.class));
                    } else {
                        // A null or empty favoriteId means not yet favorited, so the item is
                        // added. Otherwise it is removed by that server favoriteId.
                        if (argList.getFavoriteId() == null || argList.getFavoriteId().equals("")) {
                            addFavorite((ImageView) helper.getView(R.id.img_collect),
                                    (TextView) helper.getView(R.id.txt_collect),argList.getVideo_id(),
                                    argList);
                        } else {
                            removeFavorite((ImageView) helper.getView(R.id.img_collect),
                                    (TextView) helper.getView(R.id.txt_collect),
                                    argList.getFavoriteId(), argList);
                        }
                    }
                }
            });

            if(argList.getPraiseId()!=null&&!argList.getPraiseId().equals("")){
                helper.b(R.id.img_good,R.drawable.hotscreen_praise);
            }else {
                helper.b(R.id.img_good,R.drawable.like);
            }

            helper.getView(R.id.layout_good).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                        context.startActivity(new Intent(context,Login.class));
                    } else {
                        // Only an item without a praiseId can be liked; a tap on an item that is
                        // already liked does nothing.
                        if (argList.getPraiseId() == null || argList.getPraiseId().equals("")) {
                            praise((ImageView) helper.getView(R.id.img_good),
                                    (TextView) helper.getView(R.id.txt_good), argList.getVideo_id(),
                                    argList);
                        }
                    }
                }
            });
        } else if(item.getAdv_id()!=null&&(!item.getAdv_id().equals(""))) {
            // Ad row: the name goes to the ad title and AdManager fills the shared image view.
            helper.a(R.id.layout_video_player,false);
            helper.a(R.id.layout_hot_player,false);
            helper.a(R.id.layout_video,false);
            if(item.getName()!=null) {
                helper.setText(R.id.txt_adv_name,item.getName());
            }else {
                helper.setText(R.id.txt_adv_name,"");
            }
            AdManager.getInstance().bindAssetAdView(context,
                    ((SimpleDraweeView)helper.getView(R.id.imgview)),
                    null,
                    null,
                    item, new AdManager.AdResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            if (!result) {
                                // A failed ad shrinks both layouts to 0 by 1 px so it takes almost
                                // no space. A later rebind restores full size through the layout
                                // params set at the top of convert.
                                helper.getView(R.id.layout_item).setLayoutParams(new LinearLayout.LayoutParams(0,1));
                                helper.getView(R.id.layout_adv).setLayoutParams(new LinearLayout.LayoutParams(0,1));
                            }
                        }
                    });

        } else {
            // An item that is neither a video nor an ad gets false for all five layouts.
            helper.a(R.id.layout_item,false);
            helper.a(R.id.layout_video_player,false);
            helper.a(R.id.layout_hot_player,false);
            helper.a(R.id.layout_video,false);
            helper.a(R.id.layout_adv,false);
        }
    }

    //播放视频
    private void playVideo(MediaAseetListEntity.LBean.IlBean.ArgListBean argList, final String title, final FrameLayout container,
                           final int position) {

        // videoInfo must be updated before the stats action is created, because getPlayParams
        // reads its id and name.
        final String videoId = argList.getVideo_id();//获取当前视频ID
        videoInfo.setId(videoId);
        videoInfo.setName(title);

        // ext_info is an application-wide map, so this "type" entry stays for later plays and is
        // copied into every params built at getPlayParams.
        MyApplication.ext_info.put("type","positive");//添加视频来源

        // Params are built when the library asks, so player.getCurrentPosition() reflects the
        // moment of the call, not the moment of the tap.
        playData = new IPlayData() {
            @Override
            public PlayParams getPlayParams() {

                playParams = StatsReporter.getInstance().createPlayParams(videoInfo.getAssetsId(),
                        videoInfo.getCategoryId(),
                        videoInfo.getId(),
                        VideoType.VOD,
                        refId,
                        refPage,
                        0,
                        0,
                        videoInfo.getName(),
                        "",
                        "",
                        pageName,
                        player.getCurrentPosition());

                playParams.putAllExt_info(MyApplication.ext_info);

                return playParams;

            }
        };

        // The factory may return null, and every later use checks for that, so playback still
        // proceeds without stats. The stats calls run in order: startApi now, endApi after a
        // successful lookup, then startPrepare in startPlayback.
        playAction = STCBigData.playActionCreate(playData);
        if (playAction != null) {
            playAction.startApi();
        }

        VideoDetailManager.getInstance().checkAuthAndGetMedia(context, videoId, "0", "0", new VideoDetailManager.AuthMediaCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    UiUtils.showToast(context, context.getString(R.string.player_error));
                } else {
                    try {
                        // State "0" is the only success path. A missing result or video object
                        // throws a NullPointerException, which is caught below and shown as a
                        // player error.
                        if (json.optJSONObject("result").optString("state", "").equals("0")) {
                            playUrl = json.optJSONObject("video").optJSONObject("index").optJSONObject("media").optString("url");
                            // A URL ending in "ts" gets those two characters replaced, so
                            // "clip.ts" becomes "clip.m3u8". Math.max keeps the start index at 0
                            // for URLs shorter than two characters, so those pass through
                            // unchanged.
                            int length = Math.max(playUrl.length() - 2, 0);
                            String lastTwoCharsusr = playUrl.substring(length, playUrl.length());//后两个字符
                            if (lastTwoCharsusr.equals("ts")) {
                                String formatedurl = playUrl.substring(0, length);
                                playUrl = formatedurl + "m3u8";
                            }
                            // A view can have only one parent, so the player's current container
                            // is emptied before addView, or Android would throw
                            // IllegalStateException.
                            if (player.getParent() != null) {
                                ((FrameLayout) player.getParent()).removeAllViews();
                            }
                            playingPosition = position;
                            container.addView(player);
                            playerParent = container;

                            // 设置标题
                            if (title != null) {
                                player.setTitle(title);
                            } else {
                                player.setTitle("");
                            }

                            // The container is both stored in playerParent and handed to the
                            // player before playback starts.
                            player.setParentLayout(container);

                            if (playAction != null) {
                                playAction.endApi();
                            }

                            startPlayback();

                        } else {
                            UiUtils.showToast(context, context.getString(R.string.player_error));
                        }
                    } catch (NullPointerException e) {
                        // Covers any missing object along the result and video.index.media path.
                        UiUtils.showToast(context, context.getString(R.string.player_error));
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception e) {
                // Any request failure is reported as a network timeout.
                UiUtils.showToast(context, context.getString(R.string.net_timeout));
            }
        });
    }

    /**
     * Public so the host can restart the last URL. A null or empty URL is normalised to "" and
     * nothing plays.
     */
    public void startPlayback() {
        if (playUrl == null || "".equals(playUrl)) {
            playUrl = "";
            return;
        }

        player.invalidate();
        player.setVideoPath(playUrl);
        player.requestFocus();
        if (playAction != null) {
            // Marks the prepare stage only after the path is set on the player.
            playAction.startPrepare();
        }
    }


    //收藏视频
    private void addFavorite(final ImageView imageView, final TextView textView, final String videoId,
                             final MediaAseetListEntity.LBean.IlBean.ArgListBean argList) {
        // The count is raised before the server replies, e.g. "4" becomes "5". A non-numeric count
        // makes Integer.parseInt throw.
        final VideoInfo info = new VideoInfo();

        int num = 0;
        if (argList.getCollect_count() != null && !argList.getCollect_count().equals("")) {
            num = Integer.parseInt(argList.getCollect_count());
        }
        num = num + 1;
        argList.setCollect_count(num + "");
        textView.setText(num + "");
        imageView.setImageResource(R.drawable.hotscreen_collected);

        info.setId(videoId);
        // Recorded locally with the videoId in both arguments; updateFavoriteName below replaces
        // it with the server favorite id once known.
        favoriteStore.insertFavorite(videoId,videoId);

        VideoDetailManager.getInstance().addCollect(context, info,
                new VideoDetailManager.CollectAddCallback() {
                    @Override
                    public void onJson(JSONObject json) {
                        if (json != null) {
                            if (json.optJSONObject("result") != null) {
                                if (json.optJSONObject("result").optString("state") != null) {
                                    // Both "0" and "10001" take the success path. Any other state
                                    // shows a toast, and the count and icon set above stay as they
                                    // are.
                                    if (json.optJSONObject("result").optString("state", "").equals("0") ||
                                            json.optJSONObject("result").optString("state", "").equals("10001")) {

                                        // The reply's l.il list is searched for the entry whose
                                        // arg_list.video_id matches, and that entry's id becomes
                                        // favoriteId. With no match, favoriteId stays empty, so
                                        // the next tap adds again.
                                        JSONArray il = json.optJSONObject("l") != null ? json.optJSONObject("l").optJSONArray("il") : null;

                                        for (int i = 0; il != null && i < il.length(); i++) {
                                            JSONObject jsonObject = il.optJSONObject(i);
                                            if (jsonObject.optJSONObject("arg_list").optString
                                                    ("video_id", "").equals(info.getId())) {
                                                String favoriteId = jsonObject.optString("id");
                                                favoriteStore.updateFavoriteName(videoId, favoriteId);
                                                argList.setFavoriteId(favoriteId);
                                            }
                                        }
                                    } else {
                                        UiUtils.showToast(context, context.getString(R.string
                                                .add_favorite_faild));
                                    }

                                }
                            }
                        }
                    }
                });
    }

    //删除收藏
    private void removeFavorite(final ImageView imageView, final TextView textView, final String
            favoriteId, final  MediaAseetListEntity.LBean.IlBean.ArgListBean argList) {
        // Nothing changes locally until the server answers with state "0".
        VideoDetailManager.getInstance().deleteCollect(context, favoriteId,
                new VideoDetailManager.CollectDeleteCallback() {
                    @Override
                    public void onJson(JSONObject json) {
                        if (json != null && json.optJSONObject("result").optString("state", "")
                                .equals("0")) {

                            favoriteStore.deleteFavorite(favoriteId);

                            argList.setFavoriteId("");

                            int num = 0;
                            if (argList.getCollect_count() != null && !argList.getCollect_count().equals("")) {
                                num = Integer.parseInt(argList.getCollect_count());
                            }
                            // The count never goes below zero: "3" becomes "2", and "0" stays "0".
                            if (num >= 1) {
                                num = num - 1;
                            }
                            textView.setText(num + "");
                            argList.setCollect_count(num + "");
                            imageView.setImageResource(R.drawable.hotscreen_notcollected);
                        }
                    }
                });
    }

    //点赞
    private void praise(final ImageView imageView, final TextView textView, final String videoId,
                        final MediaAseetListEntity.LBean.IlBean.ArgListBean argList) {
        // An empty id from the local store means this video has not been liked. Otherwise the tap
        // does nothing.
        String praisedId = favoriteStore.getPraisedId(videoId);
        if (praisedId.equals("")) {
            final VideoInfo info = new VideoInfo();
            info.setId(videoId);
            // The videoId itself is stored as the praiseId, which binds and taps use as the liked
            // marker.
            argList.setPraiseId(videoId);

            favoriteStore.insertPraiseId(videoId);

            imageView.setImageResource(R.drawable.hotscreen_praise);
            int num = 0;
            if (argList.getGood() != null && !argList.getGood().equals("")) {
                num = Integer.parseInt(argList.getGood());
            }
            num = num + 1;
            textView.setText(num + "");
            argList.setGood(num + "");
            // The like count and icon are already updated, and the callback does not act on the
            // reply.
            VideoDetailManager.getInstance().setZan(context, info, "1", new VideoDetailManager
                    .ResultCallback() {
                @Override
                public void onJson(JSONObject json) {
                    if (json != null) {
                        try {
                            if (json.optJSONObject("result").optString("state", "").equals("0")) {
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * The container that holds the player after the last successful play; the host may replace it
     * through the setter.
     */
    public FrameLayout getPlayerParent() {
        return playerParent;
    }

    public void setPlayerParent(FrameLayout playerParent) {
        this.playerParent = playerParent;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Lets the host complete or update the current stats action, for example when playback stops
     * outside this adapter.
     */
    public ISTCPlayAction getPlayAction() {
        return playAction;
    }

}
