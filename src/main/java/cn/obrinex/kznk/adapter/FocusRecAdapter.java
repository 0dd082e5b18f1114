/*
 * Turns a list of string maps into full-width cards, each either an advertisement or a playable
 * video with view, like and favourite counts. getView inflates a fresh row and hands it to
 * bindItemView, which picks the card kind by whether video_id is empty and wires the click
 * handlers. Pressing play runs startPlayback, which opens a stats play action, asks
 * VideoDetailManager for the media URL, moves the single shared PlayController into that row's
 * frame and then calls playVideo. Favourite and like taps update the row's map, its text and the
 * local AppDatabase at once, then call the server. playUrl, videoInfo and playAction are shared by
 * all rows and hold only the latest playback.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.customview.SongTiTextView_New;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.ui.player.utils.VideoDetailManager;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kys.player.controller.PlayController;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusRecAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * One map per row. Keys read by the binder include video_id, name, total_click, good,
     * praiseId, collect_count, favoriteId, img_default and modelheight. The maps are edited in
     * place by the favourite and like handlers, so a later rebind shows the new state.
     */
    private List<Map<String, String>> items;
    /**
     * Frame that currently hosts mPlayerView. It is set by startPlayback after a successful media
     * lookup, or from outside through setPlayerContainer.
     */
    private FrameLayout playerContainer;
    /**
     * One player instance shared by every row; startPlayback detaches it from its old parent and
     * re-adds it to the tapped row.
     */
    private PlayController mPlayerView;
    /**
     * URL of the most recent successful media lookup, read by playVideo. An empty string means
     * there is nothing to play.
     */
    private String playUrl = "";
    /**
     * Reused for every playback. Only its id is set here, so the other getters used for stats
     * return whatever the object already holds.
     */
    private VideoInfo videoInfo = new VideoInfo();
    private IPlayData playData;
    private ISTCPlayAction playAction;
    private PlayParams playParams;
    /**
     * Passed to the stats play params as the entry page name.
     */
    private String pageName = "page_Hot";//该数据被启用的入口
    /**
     * Both referrer values stay empty in this class and go into every play-params record as they
     * are.
     */
    String referrer="";
    String referrerId="";
    /**
     * Local store for favourite and praise ids. Its entries are written before the server answers.
     */
    private AppDatabase actionStore = AppDatabase.getInstance();

    /**
     * this.items is still null at this point, so a new list is always created and the caller's
     * entries are copied into it rather than the caller's list being kept.
     */
    public FocusRecAdapter(Context context, List<Map<String, String>> items, PlayController player) {
        this.mContext = context;
        this.mPlayerView = player;
        if(this.items == null) {
            this.items = new ArrayList<Map<String, String>>();
        }
        appendItems(items);
    }

    /**
     * Unlike the constructor and replaceItems, this keeps the caller's list itself, so a later
     * replaceItems clears that list. It also does not call notifyDataSetChanged.
     */
    public void setItems(List<Map<String, String>> list) {
        items = list;
    }

    /**
     * Clears and refills the adapter's current list; a null list leaves the adapter empty because
     * appendItems ignores null.
     */
    public void replaceItems(List<Map<String, String>> list) {
        items.clear();
        appendItems(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * A new row is inflated on every call, and convertView is returned only if the lookup or
     * inflation throws. Any exception during binding is swallowed, so a map with missing keys
     * yields a row that is only partly filled in.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Map<String, String> info;
        View itemView;

        try {
            info = items.get(position);
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_focus_rec, null);
        }
        catch (Exception e) {
            return convertView;
        }

        try {
            // The tag holds the row position, which matches the tag set on the player frame in
            // bindItemView.
            itemView.setTag(position);

            Map<String, String> sendData = new HashMap<>();
            for(Map.Entry<String, String> item : info.entrySet()) {
                if(!item.getKey().equals("data")) {
                    sendData.put(item.getKey(), "" + item.getValue());
                }
            }

        } catch (Exception e) {
            return itemView;
        }

        try {
            bindItemView(info, itemView, position);
        } catch (Exception e) {
        }
        return itemView;
    }

    /**
     * Adds entries one by one to the existing list; the maps themselves are shared with the
     * caller, not copied.
     */
    private void appendItems(List<Map<String, String>> itemArray) {
        if(itemArray == null) {
            return;
        }
        int len = itemArray.size();
        for(int i = 0; i < len; i++) {
            this.items.add(itemArray.get(i));
        }
    }

    /**
     * An empty or missing video_id makes an advertisement card; otherwise a video card. The video
     * path calls equals on praiseId and favoriteId directly, so those keys must be present (an
     * empty string means not yet praised or favourited). A missing key throws NullPointerException
     * and getView leaves the row half bound.
     */
    private void bindItemView(final Map<String, String> info, View item, final int position) {

        SimpleDraweeView imgView = (SimpleDraweeView) item.findViewById(R.id.imgview);
        FrameLayout layoutItem = (FrameLayout) item.findViewById(R.id.layout_item);
        FrameLayout layoutHotPlayer = (FrameLayout) item.findViewById(R.id.layout_hot_player);
        RelativeLayout layoutVideo = (RelativeLayout) item.findViewById(R.id.layout_video);
        RelativeLayout layoutAdv = (RelativeLayout) item.findViewById(R.id.layout_adv);
        RelativeLayout layoutPlayer = (RelativeLayout) item.findViewById(R.id.layout_video_player);
        SongTiTextView_New txtLook = (SongTiTextView_New) item.findViewById(R.id.txt_play_times);
        SongTiTextView_New txtGood = (SongTiTextView_New) item.findViewById(R.id.txt_good);
        SongTiTextView_New txtCollect = (SongTiTextView_New) item.findViewById(R.id.txt_collect);
        SongTiTextView_New txtAdvName = (SongTiTextView_New) item.findViewById(R.id.txt_adv_name);
        SongTiTextView_New txtName = (SongTiTextView_New) item.findViewById(R.id.txt_video_name);
        ImageView imgPlay = (ImageView) item.findViewById(R.id.img_play);
        ImageView imgCollect = (ImageView) item.findViewById(R.id.img_collect);
        ImageView imgGood = (ImageView) item.findViewById(R.id.img_good);

        // The value is joined with "" so a non-null entry is compared as text.
        if (info.get("video_id")==null||(""+info.get("video_id")).equals("")) {
            layoutVideo.setVisibility(View.GONE);
            layoutPlayer.setVisibility(View.GONE);
            layoutAdv.setVisibility(View.VISIBLE);
            if (info.get("name")!=null){
                txtAdvName.setText(info.get("name"));
            }else {
                txtAdvName.setText("");
            }

            // The whole card opens the item's action, and AdManager fills the image from the same
            // map.
            layoutItem.setOnClickListener(new ActionParser.ActionClickListener(mContext, info));
            AdManager.getInstance().bindAdView(mContext, imgView, null, null, info, null);
        } else {
            // The player frame is tagged with the position so the hosting screen can match it to a
            // row.
            layoutHotPlayer.setTag(position);
            layoutVideo.setVisibility(View.VISIBLE);
            layoutPlayer.setVisibility(View.VISIBLE);
            layoutAdv.setVisibility(View.GONE);
            if(info.get("total_click")!=null){
                txtLook.setText(info.get("total_click"));
            }else{
                txtLook.setText("0");
            }

            // A non-empty praiseId with a missing count or a "0" count shows 1, so the user's own
            // like is visible. For example good="0", praiseId="abc" shows "1"; good="7" shows "7"
            // whatever praiseId holds.
            if(info.get("good")==null || info.get("good").equals("")){
                if(!(info.get("praiseId").equals(""))){
                    txtGood.setText("1");
                }else{
                    txtGood.setText("0");
                }

            }else{
                if(info.get("good").equals("0") && !(info.get("praiseId").equals(""))){
                    txtGood.setText("1");
                }else{
                    txtGood.setText(info.get("good"));
                }

            }

            // Same rule as the like count: a local favourite with a server count of "" or "0" is
            // shown as 1.
            if(info.get("collect_count")==null || info.get("collect_count").equals("")){
                if(!(info.get("favoriteId").equals(""))){
                    txtCollect.setText("1");
                }else{
                    txtCollect.setText("0");
                }

            }else{
                if(info.get("collect_count").equals("0") && !(info.get("favoriteId").equals(""))){
                    txtCollect.setText("1");
                }else{
                    txtCollect.setText(info.get("collect_count"));
                }

            }
            if(info.get("name")!=null){
                txtName.setText(info.get("name"));
            }else{
                txtName.setText("");
            }

            // The play action created inside startPlayback is closed with complete() once
            // startPlayback returns.
            imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayback(info, layoutHotPlayer);
                    if (playAction != null) {
                        playAction.complete();
                    }
                }
            });

            UiUtils.loadImage(imgView, info.get("img_default"));

            if (info.get("favoriteId").equals("")){
                imgCollect.setImageResource(R.drawable.hotscreen_notcollected);
            }else{
                imgCollect.setImageResource(R.drawable.hotscreen_collected);
            }

            imgCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out user (empty web token) is sent to the Login screen instead of
                    // changing anything.
                    if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")){
                        mContext.startActivity(new Intent(mContext,Login.class));
                    }else {
                        // An empty favoriteId means the video is not favourited, so the same
                        // button adds or removes a favourite depending on the map's current value.
                        if (info.get("favoriteId").equals("")){
                            addFavorite(imgCollect,txtCollect,info.get("video_id"),info);
                        }else{
                            removeFavorite(imgCollect,txtCollect,info.get("favoriteId"),info);
                        }
                    }

                }
            });

            // Only the praised state sets an image; otherwise the layout's default image stays.
            if (!(info.get("praiseId").equals(""))){
                imgGood.setImageResource(R.drawable.hotscreen_praise);
            }

            imgGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")){
                        mContext.startActivity(new Intent(mContext,Login.class));
                    }else {
                        // There is no path to remove a like; a second tap on a praised item does
                        // nothing.
                        if (info.get("praiseId").equals("")){
                            addPraise(imgGood,txtGood,info.get("video_id"),info);
                        }
                    }
                }
            });
        }

        //视频项和未给出高度的广告项按16:9显示，否则使用modelheight
        if ((info.get("video_id")!=null&&!(""+info.get("video_id")).equals(""))||info.get("modelheight")==null||(""+info.get("modelheight")).equals("")) {
            // Integer division happens before the multiply. For example a width of 1080 gives
            // 1080/16 = 67, and 67*9 = 603 px, not 607.5.
            layoutItem.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(mContext), UiUtils.getScreenWidth(mContext)/16*9));
        }else if (info.get("modelheight")!=null&&!(""+info.get("modelheight")).equals("")) {
            // modelheight is used directly as a pixel height. A non-numeric value throws
            // NumberFormatException, which getView swallows.
            layoutItem.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(mContext), Integer.parseInt(""+info.get("modelheight"))));
        }
    }

    public FrameLayout getPlayerContainer() {
        return playerContainer;
    }

    /**
     * Lets the hosting screen track or reset which frame holds the player.
     */
    public void setPlayerContainer(FrameLayout playerContainer) {
        this.playerContainer = playerContainer;
    }

    /**
     * Play actions come in a fixed order: startApi here, endApi once the media URL is in hand, and
     * startPrepare in playVideo. Each call replaces playData and playAction, so only the latest
     * tap is tracked.
     */
    private void startPlayback(final Map<String, String> info, final FrameLayout hotPlayer) {

        String videoid = info.get("video_id");
        videoInfo.setId(videoid);
        //开始播放打点
        playData = new IPlayData() {
            @Override
            public PlayParams getPlayParams() {
                // This runs when the stats library asks for params, not when the anonymous class
                // is built, so it records the player position at that moment.
                playParams = StatsReporter.getInstance().createPlayParams(videoInfo.getAssetsId(), videoInfo.getCategoryId(), videoInfo.getId(), VideoType.VOD, referrerId, referrer, 0L, 0L, videoInfo.getName(), "", "",pageName, mPlayerView.getCurrentPosition());
                playParams.putAllExt_info(MyApplication.ext_info);
                return playParams;
            }
        };
        playAction = STCBigData.playActionCreate(playData);
        if (playAction != null){
            playAction.startApi();
        }
        // The two "0" arguments are passed to the media lookup as they stand. On failure only the
        // timeout toast is shown, and the play action gets no endApi.
        VideoDetailManager.getInstance().checkAuthAndGetMedia(mContext, videoid, "0", "0", new VideoDetailManager.AuthMediaCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if(result == null){
                    UiUtils.showToast(mContext, mContext.getString(R.string.player_error));
                }else {
                    try {
                        // A missing "result" or "video" chain makes optJSONObject return null, and
                        // the next call throws NullPointerException, which the catch below turns
                        // into the player-error toast.
                        String state = result.optJSONObject("result").optString("state", "");
                        if (state.equals("0")) {
                            playUrl = result.optJSONObject("video").optJSONObject("index").optJSONObject("media").optString("url");

                            // A URL ending in "ts" has those two letters replaced, so ".../a.ts"
                            // becomes ".../a.m3u8". A URL shorter than two characters throws
                            // StringIndexOutOfBoundsException and shows the error toast.
                            int len = playUrl.length();
                            String sub = playUrl.substring(len - 2, playUrl.length());
                            if (sub.equals("ts")) {
                                String str = playUrl.substring(0, len - 2);
                                playUrl = str + "m3u8";
                            }
                            // A view can have only one parent, so the player's old frame is
                            // emptied before the player is added here; removeAllViews clears every
                            // child of that frame, not just the player.
                            if (mPlayerView.getParent() != null) {
                                ((FrameLayout) mPlayerView.getParent()).removeAllViews();
                            }
                            hotPlayer.addView(mPlayerView);
                            // Recorded after the add so getPlayerContainer reports the frame that
                            // now holds the player.
                            playerContainer = hotPlayer;
                            if (info.get("name")!=null){
                                mPlayerView.setTitle(info.get("name"));
                            }else{
                                mPlayerView.setTitle("");
                            }

                            mPlayerView.setParentLayout(hotPlayer);

                            if (playAction != null) {
                                playAction.endApi();
                            }
                            playVideo();
                        } else{
                            UiUtils.showToast(mContext, mContext.getString(R.string.player_error));}
                    }catch (NullPointerException e){
                        UiUtils.showToast(mContext, mContext.getString(R.string.player_error));
                    }catch (StringIndexOutOfBoundsException e){
                        UiUtils.showToast(mContext, mContext.getString(R.string.player_error));
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception e) {
                UiUtils.showToast(mContext, mContext.getString(R.string.net_timeout));
            }
        });
    }

    /**
     * Public, so the host can replay the last URL. An empty playUrl does nothing; a null one is
     * reset to "".
     */
    public void playVideo() {

        if (playUrl != null && !"".equals(playUrl)) {

            mPlayerView.invalidate();
            mPlayerView.setVideoPath(playUrl);
            mPlayerView.requestFocus();

            if (playAction != null) {
                //发送开始请求数据状态 打点
                playAction.startPrepare();
            }
        } else {
            playUrl = "";
        }
    }

    /**
     * Updates the UI first: favoriteId is set to the video id and the count goes up by one ("12"
     * becomes 13, "" or null becomes 1). The server's favourite id replaces it later. A
     * non-numeric count throws NumberFormatException.
     */
    private void addFavorite(final ImageView imgCollect, final SongTiTextView_New txtCollect, final String videoID, final Map<String,String> info){
        final VideoInfo collectVideo = new VideoInfo();

        //UI先反应出这次操作的结果
        info.put("favoriteId",videoID);  //收藏列表ID默认暂时填为videoid
        String collectCount = info.get("collect_count");
        int count = (collectCount == null || collectCount.equals("") ? 0 : Integer.valueOf(collectCount))+1;  //收藏数+1
        txtCollect.setText(""+count);
        info.put("collect_count", ""+count);
        imgCollect.setImageResource(R.drawable.hotscreen_collected);

        collectVideo.setId(videoID);

        //收藏的videoid的collect_id暂时等于自己
        actionStore.insertFavorite(videoID,videoID);

        // collectVideo carries only the id to the server call.
        VideoDetailManager.getInstance().addCollect(mContext, collectVideo, new VideoDetailManager.CollectAddCallback() {
                    @Override
                    public void onJson(JSONObject result) {

                        // optString never returns null, so a missing state reads as "" and falls
                        // through to the failure toast below.
                        if (result == null || result.optJSONObject("result") == null || result.optJSONObject("result").optString("state") == null) {
                            return;
                        }

                        // States "0" and "10001" both count as success. The returned "il" list is
                        // scanned for the entry whose arg_list video_id matches, and its id
                        // becomes the stored favourite id in both the database and the map.
                        if (result.optJSONObject("result").optString("state", "").equals("0") ||
                                result.optJSONObject("result").optString("state", "").equals("10001")) {
                            JSONArray il = result.optJSONObject("l").optJSONArray("il");
                            //返回的il中有该条收藏视频的信息，取出收藏id保存于数据库
                            for (int i = 0; i < il.length(); i++) {
                                JSONObject item = il.optJSONObject(i);
                                JSONObject action_args = item.optJSONObject("arg_list");
                                String collectVideoID = action_args.optString("video_id","");
                                if (collectVideoID.equals(collectVideo.getId())) {
                                    String collect_id = item.optString("id");
                                    actionStore.updateFavoriteName(videoID,collect_id);
                                    info.put("favoriteId", collect_id);
                                }
                            }

                        } else {
                            UiUtils.showToast(mContext, mContext.getString(R.string.add_favorite_faild));
                        }
                    }
        }
        );

    }

    //删除收藏
    private void removeFavorite(final ImageView imgCollect, final SongTiTextView_New txtCollect, final String favoriteId,final Map<String,String> info){
        VideoDetailManager.getInstance().deleteCollect(mContext, favoriteId, new VideoDetailManager.CollectDeleteCallback() {
            @Override
            public void onJson(JSONObject result) {

                if (result!=null&&result.optJSONObject("result").optString("state","").equals("0")){
                    actionStore.deleteFavorite(favoriteId);
                    info.put("favoriteId", "");
                    imgCollect.setImageResource(R.drawable.hotscreen_praise);
                    // collect_count must hold a number here; addFavorite or the server data has to
                    // have set it.
                    int count = Integer.parseInt(info.get("collect_count"));
                    if (count >= 1) {
                        count = count - 1;
                    }
                    txtCollect.setText(""+count);
                    info.put("collect_count", ""+count);
                    imgCollect.setImageResource(R.drawable.hotscreen_notcollected);
                }

            }
        });

    }

    //点赞
    private void addPraise(final ImageView imgGood, final SongTiTextView_New txtGood, final String videoID, final Map<String,String> info){
        if (actionStore.getPraisedId(videoID).equals("")) {
            final VideoInfo praiseVideo = new VideoInfo();
            praiseVideo.setId(videoID);
            info.put("praiseId",videoID);
            actionStore.insertPraiseId(videoID);  //点赞列表id默认等于videoID
            imgGood.setImageResource(R.drawable.hotscreen_praise);
            int count;
            if (info.get("good") != null && !info.get("good").equals("")){
                count = Integer.valueOf(info.get("good"));
            }else{
                count = 0;
            }
            count = count + 1;
            txtGood.setText(""+count);
            info.put("good",""+count);
            // The "1" argument is passed to setZan as given. The callback reads the state but does
            // not act on it, so the local like stays whatever the server answers.
            VideoDetailManager.getInstance().setZan(mContext, praiseVideo,"1", new VideoDetailManager.ResultCallback() {
                        @Override
                        public void onJson(JSONObject result) {

                            if (result != null) {
                                try {
                                    result.optJSONObject("result").optString("state", "").equals("0");
                                } catch (Exception e) {
                                }
                            }

                        }
                    }
            );
        }

    }

    /**
     * Returns the shared object whose id is the last video started by startPlayback.
     */
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Holds the same set of row views that bindItemView looks up by id, found once from a row's
     * root view.
     */
    private class ViewHolder {

        SimpleDraweeView imgView;
        FrameLayout layoutItem;
        FrameLayout layoutHotPlayer;
        RelativeLayout layoutVideo;
        RelativeLayout layoutAdv;
        RelativeLayout layoutPlayer;
        SongTiTextView_New txtLook;
        SongTiTextView_New txtGood;
        SongTiTextView_New txtCollect;
        SongTiTextView_New txtAdvName;
        SongTiTextView_New txtVideoName;
        ImageView imgPlay;

        ViewHolder(View parentView) {

            imgView = (SimpleDraweeView) parentView.findViewById(R.id.imgview);
            layoutItem = (FrameLayout) parentView.findViewById(R.id.layout_item);
            layoutHotPlayer = (FrameLayout) parentView.findViewById(R.id.layout_hot_player);
            layoutVideo = (RelativeLayout) parentView.findViewById(R.id.layout_video);
            layoutAdv = (RelativeLayout) parentView.findViewById(R.id.layout_adv);
            layoutPlayer = (RelativeLayout) parentView.findViewById(R.id.layout_video_player);
            txtLook = (SongTiTextView_New) parentView.findViewById(R.id.txt_play_times);
            txtGood = (SongTiTextView_New) parentView.findViewById(R.id.txt_good);
            txtCollect = (SongTiTextView_New) parentView.findViewById(R.id.txt_collect);
            txtAdvName = (SongTiTextView_New) parentView.findViewById(R.id.txt_adv_name);
            txtVideoName = (SongTiTextView_New) parentView.findViewById(R.id.txt_video_name);
            imgPlay = (ImageView) parentView.findViewById(R.id.img_play);
        }
    }

    /**
     * Latest play action, or null before any playback or when STCBigData.playActionCreate returns
     * null.
     */
    public ISTCPlayAction getPlayAction() {
        return playAction;
    }
}
