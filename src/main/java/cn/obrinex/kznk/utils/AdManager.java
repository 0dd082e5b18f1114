/*
 * Fetches ads from the ad SDK for one or more ad groups, shows the first ad's first creative (or a
 * random creative) in a Fresco image view, and sends tracking reports. Each fetch builds SDK user
 * info from the stored user, using MyApplication.MAC_ADDRESS when the user id is empty, and builds
 * SDK video info. The SDK's bean list is then turned into a JSONArray by a Gson round trip so that
 * parseAdList can read it with org.json. parseAdList passes one ad's fields to an AdInfoListener.
 * Each bind method loads the creative's image and, only after it shows, reports impressions and
 * installs a click handler that reports click tracking and opens JsWebview. reportWithRetry fills
 * URL macros through fillMacros, sends the list and resends URLs whose network was denied; callers
 * reach all of this through the getInstance singleton.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.entity.MediaAseetListEntity;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.web.JsWebview;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.starcor.ad.External.STCAd;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.report.ReportErrorCode;
import com.library.starcor.ad.utils.Action;
import com.library.starcor.ad.utils.Action2;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.ErrorBean;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告工具类
 */
public class AdManager {


    public static AdManager instance;
    /**
     * Overwritten on each ad click, from any bound view, with the clicked creative's tracking
     * list. The same list is then passed to reportWithRetry, which changes it in place while
     * filling macros.
     */
    public List<String> clickTrackingUrls = new ArrayList<>();
    public List<String> pendingUrls = new ArrayList<>();
    public List<String> cachedUrls = new ArrayList<>();
    public List<String> extraUrls = new ArrayList<>();


    /**
     * Creates the instance on the first call. The second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取广告总json
     * listener回调
     */
    public void loadAdWithCallback(Context ctx, String[] adGroup,
                                   VideoInfo videoInfo,
                                   final AdDataListener listener) {
        // The stored user supplies the SDK user id. When that id is the empty string, the device's
        // MyApplication.MAC_ADDRESS is set in its place.
        final UserInfo userInfo = PrefsStore.loadUserInfo(ctx);
        com.library.starcor.ad.External.bean.UserInfo mUserInfo = new
                com.library.starcor.ad.External.bean.UserInfo(userInfo.getUser_id());
        if (userInfo.getUser_id().equals("")) {
            mUserInfo.setUserId(MyApplication.MAC_ADDRESS);
        }
        try {
            // A null or non-numeric VIP level throws, and the catch skips setVip, leaving whatever
            // the constructor set. For example, "2" sends 2, while null or "gold" sends nothing
            // new.
            mUserInfo.setVip(Integer.parseInt(userInfo.getNns_vip_level()));
        } catch (NullPointerException | NumberFormatException e) {
            //获取不到等级
        }
        // Video info starts from the constructor's arguments and then gets the playing item's id,
        // subtitle, asset id and category id as video id, title, category and column.
        com.library.starcor.ad.External.bean.VideoInfo mVideoInfo = new
                com.library.starcor.ad.External.bean.VideoInfo(false,
                false, 100);
        mVideoInfo.setVideoId(videoInfo.getId());
        // Only a type of exactly "0" is sent as non-live; any other value, such as "1" or "",
        // marks the item as a live stream.
        if (videoInfo.getType().equals("0")) {
            mVideoInfo.setLiveStream(false);
        } else {
            mVideoInfo.setLiveStream(true);
        }
        mVideoInfo.setTitle(videoInfo.getSubTitle());
        mVideoInfo.setCategory(videoInfo.getAssetsId());
        mVideoInfo.setColumnId(videoInfo.getCategoryId());
        try {
            // fetchAdData can throw IllegalArgumentException at call time, which the outer catch
            // turns into onError. Otherwise the result arrives later through call(a, b).
            STCAd.fetchAdData(adGroup, mVideoInfo, mUserInfo, new Action2() {
                @Override
                public void call(Object a, Object b) {
                    // The raw callback arguments are cast to the ad bean list and the failure
                    // reason. The reason is never read, so a failed fetch shows up only through
                    // the list.
                    handleAdResult((List) a, (FailReason) b);
                }

                public void handleAdResult(List<STCAdInfoBean> datas, FailReason savedInstanceState) {
                    Log.e("GetAdv", "end");
                    try {
                        // Gson serialises the SDK beans and org.json parses the text back, giving
                        // the JSONArray that listeners read. A null list serialises to "null",
                        // which JSONArray rejects, so the listener gets onError instead of an
                        // empty array.
                        String json = new Gson().toJson(datas);
                        Log.e("startAdv", json);
                        JSONArray array = new JSONArray(json);
                        listener.onSuccess(array);
                    } catch (Exception e) {
                        listener.onError();
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            listener.onError();
        }

    }


    /*
    * 绑定图片广告
    * */
    public void bindAdView(final Context ctx, final SimpleDraweeView imageView,
                           final TextView titleView, TextView secondaryView,
                           final Map<String, String> adMap, final AdResultListener listener) {
        // Until an ad image loads, clicks go to an ActionParser.ActionClickListener built from
        // adMap. A successful image load later replaces it with the ad's own click handler.
        imageView.setOnClickListener(new ActionParser.ActionClickListener(ctx, adMap));
        // The placeholder is image_url when present and non-empty, else img_default. It shows
        // while the ad is fetched and stays when no ad image loads.
        if (adMap.get("image_url") != null && !adMap.get("image_url").equals("")) {
            //图片不为null
            UiUtils.loadImage(imageView, adMap.get("image_url"));
        } else {
            //图片为null
            UiUtils.loadImage(imageView, adMap.get("img_default"));
        }
        // An empty starc_adv_group means the map names no ad group, so only the placeholder and
        // the default click handler are bound.
        if (adMap != null && !adMap.get("starc_adv_group").equals("")) {
            //防止点击叠加不显示广告    第一次请求或者  第一次请求的广告和当前要显示的为同一广告
            if (imageView.getTag(R.id.first_tag) == null || imageView.getTag(R.id.first_tag).equals(adMap.get("starc_adv_group"))) {
                final UserInfo userInfo = PrefsStore.loadUserInfo(ctx);
                com.library.starcor.ad.External.bean.UserInfo mUserInfo = new
                        com.library.starcor.ad.External.bean.UserInfo(userInfo.getUser_id());
                if (userInfo.getUser_id().equals("")) {
                    mUserInfo.setUserId(MyApplication.MAC_ADDRESS);
                }
                try {
                    mUserInfo.setVip(Integer.parseInt(userInfo.getNns_vip_level()));
                } catch (NullPointerException | NumberFormatException e) {
                    //获取不到等级
                }

                // User info is built as in loadAdWithCallback, but the video info keeps only its
                // constructor values because there is no playing item here.
                final com.library.starcor.ad.External.bean.VideoInfo mVideoInfo = new
                        com.library.starcor.ad.External.bean.VideoInfo(false, false, 100);

                // Only the map's one ad group is requested. No catch surrounds this call, so an
                // IllegalArgumentException from the SDK reaches the caller rather than the
                // listener.
                STCAd.fetchAdData(new String[]{adMap.get("starc_adv_group")}
                        , mVideoInfo, mUserInfo, new Action2() {
                            @Override
                            public void call(Object a, Object b) {
                                handleAdResult((List<STCAdInfoBean>) a, (FailReason) b);
                            }

                            public void handleAdResult(List<STCAdInfoBean> datas, FailReason reason) {
                                try {
                                    String json = new Gson().toJson(datas);
                                    Log.e("startAdv", json);
                                    JSONArray array = new JSONArray(json);
                                    try {
                                        // parseAdList is asked for the first ad, not a random one.
                                        // An empty list or a missing field throws inside it and
                                        // lands in the catch below, which reports false to
                                        // listener when one was given.
                                        parseAdList(array, false, new AdInfoListener() {
                                            @Override
                                            public void onAdInfo(final int index, String adType, final String posId, String sequence, int adShowTime,
                                                                 int adBeginTime, String advertiser, final String adTitle, String adDesc, JSONArray materiaArray,
                                                                 final List<String> impressionUrls, final List<String> errorUrls, List<String> NodataCallBackUrl) {
                                                // The group is tagged as soon as ad data arrives,
                                                // before the image loads. From then on, calls for
                                                // this view with a different group skip the fetch.
                                                imageView.setTag(R.id.first_tag, adMap.get("starc_adv_group"));
                                                if (titleView != null) {
                                                    titleView.setText(adTitle);
                                                }
                                                //获取资源
                                                final JSONObject object = materiaArray.optJSONObject(0);
                                                JSONArray mediaArray = object.optJSONArray("mediaFiles");
                                                final String mediaUrl = mediaArray.optJSONObject(0).optString("mediaUrl", "");//资源文件地址

                                                // Impressions are reported and the click handler is
                                                // swapped only once Fresco delivers the final image.
                                                // A view that never shows the ad therefore reports
                                                // no impression.
                                                UiUtils.loadImage(imageView, mediaUrl, new BaseControllerListener() {
                                                    @Override
                                                    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                                                        imageView.setTag(R.id.first_tag, adMap.get("starc_adv_group"));
                                                        //加载完后上报 展示
                                                        AdManager.getInstance().reportWithRetry(0, impressionUrls, "", "", "", "");
                                                        //添加点击
                                                        try {
                                                            // Replaces the default ActionParser click handler
                                                            // installed at the top of this method. Each later
                                                            // click uses the creative captured here.
                                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    //点击上报 打开活动页面
                                                                    try {
                                                                        // clickAction holds the page to open. An empty or
                                                                        // absent value makes the click do nothing, and a
                                                                        // missing adActions object throws
                                                                        // NullPointerException, which the catch below
                                                                        // ignores.
                                                                        String click_action = object.optJSONObject("adActions").optString("clickAction", "");
                                                                        if (!click_action.equals("")) {
                                                                            // clickTracking is read as text: org.json returns a
                                                                            // JSON array's string form, and Gson parses it back
                                                                            // into a list. An absent key gives "", which Gson
                                                                            // turns into null, so reportWithRetry sends nothing.
                                                                            Gson gson = new Gson();
                                                                            //json数组 解析
                                                                            List<String> s_item = gson.fromJson(
                                                                                    object.optJSONObject("adActions").optString("clickTracking", ""),
                                                                                    new TypeToken<List<String>>() {
                                                                                    }.getType());
                                                                            // Stored in the shared field first, then passed to
                                                                            // reportWithRetry, which may change it in place.
                                                                            clickTrackingUrls = s_item;
                                                                            AdManager.getInstance().reportWithRetry(0, clickTrackingUrls, "", "", "", "");
                                                                            //打开广告网页
                                                                            Intent intent = new Intent();
                                                                            // The web page gets the target url, the "adv" source
                                                                            // marker, the ad position id, and the ad title under
                                                                            // both "adv_name" and "title".
                                                                            intent.putExtra("url", click_action);
                                                                            intent.putExtra("from", "adv");
                                                                            intent.putExtra("nns_ad_pos_id", posId);
                                                                            intent.putExtra("adv_name", adTitle);
                                                                            intent.putExtra("title", adTitle);
                                                                            intent.setClass(ctx, JsWebview.class);
                                                                            // startActivity runs on the click, with the Context
                                                                            // passed to bindAdView.
                                                                            ctx.startActivity(intent);
                                                                        }
                                                                    } catch (NullPointerException e) {
                                                                        //异常捕获
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            //异常捕获
                                                        }

                                                    }

                                                    @Override
                                                    public void onFailure(String id, Throwable throwable) {
                                                        // A failed image load reports false to listener,
                                                        // then sends the error URLs with code "401", a fixed
                                                        // description and the media URL as the asset URI, so
                                                        // those macros are filled in the first error URL.
                                                        super.onFailure(id, throwable);
                                                        if (listener != null) {
                                                            listener.onResult(false);
                                                        }
                                                        //加载失败
                                                        AdManager.getInstance().reportWithRetry(0, errorUrls, "401", "本地文件加载失败", mediaUrl, "");
                                                    }
                                                });
                                            }
                                        });

                                    } catch (Exception e) {
                                        //失败
                                        if (listener != null) {
                                            listener.onResult(false);
                                        }
                                    }
                                } catch (Exception e) {
                                    //失败
                                    if (listener != null) {
                                        // Reached when converting the SDK result fails, for
                                        // example when the SDK returns a null list, which Gson
                                        // writes as "null".
                                        listener.onResult(false);
                                    }
                                }
                            }

                        }
                );
            }
        }
    }


    /*
  * 绑定图片广告
  * */
    public void bindAssetAdView(final Context ctx, final SimpleDraweeView imageView,
                                final TextView titleView,
                                final TextView secondaryView,
                                final MediaAseetListEntity.LBean.IlBean ilBean, final AdResultListener listener) {
        // Works like bindAdView, but the ad group is ilBean.getAdv_id(). It sets no placeholder
        // and no default click handler, and it skips the tag check, so every call fetches.
        final UserInfo userInfo = PrefsStore.loadUserInfo(ctx);
        com.library.starcor.ad.External.bean.UserInfo mUserInfo = new
                com.library.starcor.ad.External.bean.UserInfo(userInfo.getUser_id());
        if (userInfo.getUser_id().equals("")) {
            mUserInfo.setUserId(MyApplication.MAC_ADDRESS);
        }
        try {
            mUserInfo.setVip(Integer.parseInt(userInfo.getNns_vip_level()));
        } catch (NullPointerException | NumberFormatException e) {
            //获取不到等级
        }

        final com.library.starcor.ad.External.bean.VideoInfo mVideoInfo = new
                com.library.starcor.ad.External.bean.VideoInfo(false, false, 100);

        // Fetches the single ad id from ilBean; the video info keeps its constructor values, and
        // an IllegalArgumentException from this call reaches the caller.
        STCAd.fetchAdData(new String[]{ilBean.getAdv_id()}
                , mVideoInfo, mUserInfo, new Action2() {
                    @Override
                    public void call(Object a, Object b) {
                        handleAdResult((List<STCAdInfoBean>) a, (FailReason) b);
                    }

                    public void handleAdResult(List<STCAdInfoBean> datas, FailReason reason) {
                        try {
                            String json = new Gson().toJson(datas);
                            Log.e("startAdv", json);
                            JSONArray array = new JSONArray(json);
                            try {
                                parseAdList(array, false, new AdInfoListener() {
                                    @Override
                                    public void onAdInfo(int index, String adType, final String posId, String sequence, int adShowTime,
                                                         int adBeginTime, String advertiser, final String adTitle, String adDesc, JSONArray materiaArray,
                                                         final List<String> impressionUrls, final List<String> errorUrls, List<String> NodataCallBackUrl) {
                                        if (titleView != null) {
                                            titleView.setText(adTitle);
                                        }
                                        //获取资源
                                        final JSONObject object = materiaArray.optJSONObject(0);
                                        JSONArray mediaArray = object.optJSONArray("mediaFiles");

                                        final String mediaUrl = mediaArray.optJSONObject(0).optString("mediaUrl", "");//资源文件地址

                                        UiUtils.loadImage(imageView, mediaUrl, new BaseControllerListener() {
                                            @Override
                                            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                                                // The view is tagged with the ad id only after the
                                                // image shows, while bindAdView tags on data
                                                // arrival. Only bindAdView reads this tag.
                                                imageView.setTag(R.id.first_tag, ilBean.getAdv_id());
                                                //加载完后上报 展示
                                                AdManager.getInstance().reportWithRetry(0, impressionUrls, "", "", "", "");
                                                //添加点击
                                                try {
                                                    imageView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            //点击上报 打开活动页面
                                                            try {
                                                                String click_action = object.optJSONObject("adActions").optString("clickAction", "");
                                                                if (!click_action.equals("")) {
                                                                    Gson gson = new Gson();
                                                                    //json数组 解析
                                                                    List<String> s_item = gson.fromJson(
                                                                            object.optJSONObject("adActions").optString("clickTracking", ""),
                                                                            new TypeToken<List<String>>() {
                                                                            }.getType());
                                                                    // Replaces the shared clickTrackingUrls list with
                                                                    // this creative's list before reporting it.
                                                                    clickTrackingUrls = s_item;
                                                                    AdManager.getInstance().reportWithRetry(0, clickTrackingUrls, "", "", "", "");
                                                                    //打开广告网页
                                                                    Intent intent = new Intent();
                                                                    intent.putExtra("url", click_action);
                                                                    intent.putExtra("from", "adv");
                                                                    intent.putExtra("nns_ad_pos_id", posId);
                                                                    intent.putExtra("adv_name", adTitle);
                                                                    intent.putExtra("title", adTitle);
                                                                    intent.setClass(ctx, JsWebview.class);
                                                                    ctx.startActivity(intent);
                                                                }
                                                            } catch (NullPointerException e) {
                                                                //异常捕获
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    //异常捕获
                                                }

                                            }

                                            @Override
                                            public void onFailure(String id, Throwable throwable) {
                                                super.onFailure(id, throwable);
                                                // listener must not be null: this failure path and
                                                // both catch paths below call it directly.
                                                listener.onResult(false);
                                                //加载失败
                                                AdManager.getInstance().reportWithRetry(0, errorUrls, "401", "本地文件加载失败", mediaUrl, "");
                                            }
                                        });
                                    }
                                });

                            } catch (Exception e) {
                                //失败
                                listener.onResult(false);
                            }
                        } catch (Exception e) {
                            //失败
                            listener.onResult(false);
                        }
                    }

                }
        );

    }


    /*邦定随机广告*/
    public void showRandomAd(final Context ctx, String[] adGroup, final SimpleDraweeView imageView,
                             final TextView titleView, TextView secondaryView, VideoInfo videoInfo) {
        // Builds user and video info from the playing item as loadAdWithCallback does, then binds
        // a random creative of the first ad. It has no result listener, so a failure only sends
        // the error report, or nothing at all when the data cannot be parsed.
        final UserInfo userInfo = PrefsStore.loadUserInfo(ctx);
        com.library.starcor.ad.External.bean.UserInfo mUserInfo = new
                com.library.starcor.ad.External.bean.UserInfo(userInfo.getUser_id());
        if (userInfo.getUser_id().equals("")) {
            mUserInfo.setUserId(MyApplication.MAC_ADDRESS);
        }
        try {
            mUserInfo.setVip(Integer.parseInt(userInfo.getNns_vip_level()));
        } catch (NullPointerException | NumberFormatException e) {
            //获取不到等级
        }
        com.library.starcor.ad.External.bean.VideoInfo mVideoInfo = new
                com.library.starcor.ad.External.bean.VideoInfo(false, false, 100);
        mVideoInfo.setVideoId(videoInfo.getId());
        if (videoInfo.getType().equals("0")) {
            //影片
            mVideoInfo.setLiveStream(false);
        } else {
            //直播
            mVideoInfo.setLiveStream(true);
        }
        mVideoInfo.setTitle(videoInfo.getSubTitle());
        mVideoInfo.setCategory(videoInfo.getAssetsId());
        mVideoInfo.setColumnId(videoInfo.getCategoryId());
        // No catch surrounds this call, so an IllegalArgumentException from the SDK reaches the
        // caller.
        STCAd.fetchAdData(adGroup, mVideoInfo,
                mUserInfo, new Action2() {

                    //广告数据回调
                    @Override
                    public void call(Object a, Object b) {
                        handleAdResult((List) a, (FailReason) b);
                    }

                    public void handleAdResult(List<STCAdInfoBean> datas, FailReason savedInstanceState) {
                        try {
                            String json = new Gson().toJson(datas);
                            JSONArray array = new JSONArray(json);
                            // parseAdList still takes the first ad; the random choice is made
                            // among its creatives and media files below.
                            parseAdList(array, false, new AdInfoListener() {
                                @Override
                                public void onAdInfo(final int index, final String adType, final String posId, String sequence, int adShowTime,
                                                     int adBeginTime, final String advertiser, final String adTitle, String adDesc, JSONArray materiaArray,
                                                     final List<String> impressionUrls, final List<String> errorUrls, List<String> NodataCallBackUrl) {
                                    //标题
                                    if (titleView != null) {
                                        titleView.setText(adTitle);
                                    }
                                    //随机取一个资源
                                    final int next = new Random().nextInt(materiaArray.length());
                                    final JSONObject object = materiaArray.optJSONObject(next);
                                    JSONArray medeiaFiles = object.optJSONArray("mediaFiles");
                                    final int r = new Random().nextInt(medeiaFiles.length());
                                    final String mediaUrl = medeiaFiles.optJSONObject(r).optString("mediaUrl", "");//资源文件地址
                                    UiUtils.loadImage(imageView, mediaUrl, new BaseControllerListener() {
                                        @Override
                                        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                                            // Here the view's plain tag holds the media URL;
                                            // R.id.first_tag is not touched.
                                            imageView.setTag(mediaUrl);
                                            //图片加载成功
                                            //展示上报
                                            AdManager.getInstance().reportWithRetry(next, impressionUrls, "", "", "", "");
                                            try {
                                                imageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        //点击上报 打开活动页面
                                                        try {
                                                            // Clicks read the chosen creative's adActions, not
                                                            // the first creative's.
                                                            String click_action = object.optJSONObject("adActions").optString("clickAction", "");
                                                            if (!click_action.equals("")) {
                                                                Gson gson = new Gson();
                                                                //json数组 解析
                                                                List<String> s_item = gson.fromJson(
                                                                        object.optJSONObject("adActions").optString("clickTracking", ""),
                                                                        new TypeToken<List<String>>() {
                                                                        }.getType());
                                                                clickTrackingUrls = s_item;
                                                                // Click tracking uses the same creative index,
                                                                // clamped to 0 when the tracking list is shorter.
                                                                AdManager.getInstance().reportWithRetry(next, clickTrackingUrls, "", "", "", "");
                                                                //打开广告网页
                                                                Intent intent = new Intent();
                                                                intent.putExtra("url", click_action);
                                                                intent.putExtra("from", "adv");
                                                                intent.putExtra("nns_ad_pos_id", posId);
                                                                intent.putExtra("adv_name", adTitle);
                                                                intent.putExtra("title", adTitle);
                                                                intent.setClass(ctx, JsWebview.class);
                                                                ctx.startActivity(intent);
                                                            }
                                                        } catch (NullPointerException e) {
                                                            //异常捕获
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                //异常捕获
                                            }
                                        }

                                        @Override
                                        public void onFailure(String id, Throwable throwable) {
                                            super.onFailure(id, throwable);
                                            //图片加载失败
                                            //失败上报
                                            AdManager.getInstance().reportWithRetry(next, errorUrls, "401", "本地文件加载失败", mediaUrl, "");
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            //失败
                        }

                    }
                }
        );
    }

    //解析
    public void parseAdList(JSONArray adList, boolean isRandom, AdInfoListener listener) {
        // index is 0 unless isRandom is set; each caller in this class passes false. An empty
        // adList makes optJSONObject return null (or nextInt throw when random), and the exception
        // goes to the caller.
        int index = 0;
        if (isRandom) {
            index = new Random().nextInt(adList.length());
        }
        JSONObject adInfo = adList.optJSONObject(index);
        String adType = adInfo.optString("adType", "");//广告类型
        String adId = adInfo.optString("posId", "");//广告位id
        String sequence = adInfo.optString("adTempId", "");
        // adBeginTime and adShowTime default to 3 when absent or not convertible to a number;
        // missing string fields become "".
        int adBeginTime = adInfo.optInt("adBeginTime", 3);
        int adShowTime = adInfo.optInt("adShowTime", 3);//显示时长
        String advertiser = adInfo.optString("advertiser", "");//广告商
        String adTitle = adInfo.optString("adTitle", "");//标题
        String adDesc = adInfo.optString("adDescription", "");//描述
        Gson gson = new Gson();
        // The URL lists arrive as JSON arrays. optString returns their JSON text, which Gson
        // parses into List<String>; an absent key gives "", which parses to null, so each list may
        // be null.
        List<String> impressionUrls = gson.fromJson(
                adInfo.optString("impressionUrls", "")
                , new TypeToken<List<String>>() {
                }.getType());
        List<String> errorUrls = gson.fromJson(
                adInfo.optString("errorUrls", "")
                , new TypeToken<List<String>>() {
                }.getType());
        List<String> NodataCallBackUrl = gson.fromJson(
                adInfo.optString("noDataReportUrl", "")
                , new TypeToken<List<String>>() {
                }.getType());
        // May be null when the ad has no creatives array; listeners index into it directly.
        JSONArray materiaArray = adInfo.optJSONArray("creatives");

        // The listener runs synchronously on the caller's thread, so an exception thrown inside
        // onAdInfo comes back out of parseAdList to the caller's catch.
        listener.onAdInfo(index, adType, adId, sequence, adShowTime,
                adBeginTime, advertiser, adTitle, adDesc, materiaArray,
                impressionUrls, errorUrls, NodataCallBackUrl);
    }

    //上报
    public void reportWithRetry(final int index, final List<String> urls,
                                final String errorCode, final String errorDesc,
                                final String contentUri, final String contentOffset) {
        // Fills the macros of one URL, at index or at 0 when index is past the end, then sends the
        // whole list. The other URLs are sent as given. A null or empty list sends nothing.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // retryIndex is final so the delayed resend can reuse it. The resend list holds only the
        // denied URLs, so the index is clamped again there. Example: index 2 with 3 URLs fills URL
        // 2; if only 1 URL is later denied, the resend uses index 0.
        final int retryIndex = (index >= urls.size()) ? 0 : index;
        String url = urls.get(retryIndex);
        // The filled URL goes back at the same position, so urls must be a mutable list, and the
        // caller's list is changed in place.
        urls.remove(retryIndex);
        urls.add(retryIndex, fillMacros(url, errorCode, errorDesc, contentUri, contentOffset));
        STCAd.report(urls, new Action() {
            @Override
            public void call(Object a) {
                handleReport((HashMap) a);
            }

            public void handleReport(HashMap<String, FailReason> savedInstanceState) {
                //上报结果
                Log.e("report", savedInstanceState.toString());
                // The URLs that failed with NETWORK_DENIED are resent together, once, after 5
                // seconds. Other failure types are not retried. There is no retry limit while
                // the denial lasts. A URL that
                // succeeded maps to null. The SDK calls back on a worker thread, so the resend is
                // timed on the main looper.
                final List<String> denied = new ArrayList<>();
                for (String key : savedInstanceState.keySet()) {
                    if (savedInstanceState.get(key) != null && savedInstanceState.get(key).getType() == FailReason.FailType.NETWORK_DENIED) {
                        denied.add(key);
                    }
                }
                if (!denied.isEmpty()) {
                    // The resend runs on the main thread after 5000 ms and goes through
                    // reportWithRetry again, so it fills macros once more and can schedule another
                    // resend.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportWithRetry(retryIndex, denied, errorCode, errorDesc, contentUri, contentOffset);
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * Fills each tracking macro in url, first in percent-encoded form (%5B and %5D encode [ and ])
     * and then in bracket form, so either spelling is replaced. ERRORDESC becomes the SDK's
     * description for errorCode, a slash and errorDesc. CACHEBUSTING becomes the first 8 hex
     * digits of a random UUID with dashes removed, and TIMESTAMP becomes the current epoch
     * milliseconds. Example: code "401" turns [ERRORCODE] into 401. Empty arguments, as in
     * impression reports, replace their macros with empty text.
     */
    public String fillMacros(String url, String errorCode,
                             String errorDesc, String contentUri, String contentOffset) {
        if (isValidUtf8(url)) {
            url = url.replace("%5BERRORCODE%5D", errorCode)
                    .replace("%5BERRORDESC%5D",
                            ReportErrorCode.getReportDesc(errorCode) + "/" + errorDesc)
                    .replace("%5BASSETURI%5D", contentUri)
                    .replace("%5BCONTENTPLAYHEAD%5D", String.valueOf(contentOffset))
                    .replace("%5BTIMESTAMP%5D", System.currentTimeMillis() + "")
                    .replace("%5BCACHEBUSTING%5D", UUID.randomUUID().
                            toString().replace("-", "").substring(0, 8));
        }
        return url.replace("[ERRORCODE]", errorCode)
                .replace("[ERRORDESC]",
                        ReportErrorCode.getReportDesc(errorCode) + "/" + errorDesc)
                .replace("[ASSETURI]", contentUri)
                .replace("[CONTENTPLAYHEAD]", String.valueOf(contentOffset))
                .replace("[TIMESTAMP]", System.currentTimeMillis() + "")
                .replace("[CACHEBUSTING]", UUID.randomUUID().
                        toString().replace("-", "").substring(0, 8));
    }

    //上报错误数据
    public void reportError(String errorCode, String errorDesc,
                            String contentUri, String contentOffset) {
        // Forwards one error record to the data acquisition SDK; no URL reporting or retry is
        // involved.
        STCBigData.sendErrorData(new ErrorBean(errorCode, errorDesc, contentUri, contentOffset));
    }

    /**
     * Encodes uri as UTF-8 only to test the charset, discarding the bytes. Every Java platform
     * must support UTF-8, so the catch is not reached for a non-null string.
     */
    public boolean isValidUtf8(String uri) {
        try {
            uri.getBytes("utf-8");
            return true;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * Receives one parsed ad: index is its position in the ad list and posId its position id.
     * materiaArray is the raw creatives array, which may be null, and each of the three URL lists
     * may be null when its key is absent.
     */
    public interface AdInfoListener {
        void onAdInfo(int index, String adType, String posId, String sequence,
                      int adShowTime, int adBeginTime, String advertiser, String adTitle,
                      String adDesc, JSONArray materiaArray,
                      List<String> impressionUrls, List<String> errorUrls, List<String> noDataUrls);
    }

    //错误回调，
    public interface AdResultListener {
        /**
         * Called only with false in this class, on a conversion failure or an image load failure.
         * A successful bind gives no callback.
         */
        void onResult(boolean success);
    }

    /*
    获取广告回调
     */
    public interface AdDataListener {
        /**
         * Called when fetchAdData throws IllegalArgumentException or the SDK result cannot be
         * converted to a JSONArray.
         */
        void onError();

        /**
         * Receives the ad list as Gson serialised it from the SDK beans, so the JSON keys are the
         * beans' field names.
         */
        void onSuccess(JSONArray array);
    }
}
