/*
 * Fetches ad data from the ad server at AppConfig.adBaseUrl and flattens the JSON replies into
 * maps of strings, which it hands to callers through the callback interfaces at the end of the
 * class. Each loader first re-reads the base URL into the shared baseUrl field and reports onError
 * at once if it is null, empty or the text "null". Otherwise it builds a query URL naming an
 * nns_func and parses the reply from HttpClient on success. loadVideoAd returns one map per ad
 * position for a video, and those maps carry exactly the nns_ad_pos_id, event and name keys that
 * loadAdByEvent reads to fetch that position's creatives. loadAdPosition groups a position's
 * creatives by kind and, for positions listed in preloadPositions, also caches their images on
 * disk.
 */
package cn.obrinex.kznk.utils;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.VideoInfo;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager2 {
    /**
     * Only a starting value: every loader reassigns it from AppConfig.adBaseUrl before use, so a
     * config change made after the singleton is built is picked up on the next call.
     */
    private String baseUrl = AppConfig.adBaseUrl;

    private static AdManager2 instance;

    // Ad positions whose images are cached locally
    private ArrayList<String> preloadPositions = new ArrayList<String>() {{
        // Matched with contains() in loadAdPosition, so the position id passed there must equal
        // this config value exactly for its images to be cached.
        add(AppConfig.advTablePlaqueTable);
    }};

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static AdManager2 getInstance() {
        if (instance == null) {
            synchronized (AdManager2.class) {
                if (instance == null) {
                    instance = new AdManager2();
                }
            }
        }
        return instance;
    }


    //按事件类型获取广告
    private void loadEventAd(final String position, final AdInfoCallback callback) {
        // Returns a single event ad as a flat map: only the first entry of event_list is read, and
        // inside it only the object under the key "0".
        final String eventType = position;
        baseUrl = AppConfig.adBaseUrl;
        // The text "null" is treated the same as a missing URL, so a config value holding that
        // word never produces a request.
        if (baseUrl == null || baseUrl.equals("") || baseUrl.equals("null")) {
            callback.onError(null, null);
            return;
        }
        String url = baseUrl + AppConfig.queryWithPrefix + "&nns_func=get_event_ad_info&nns_event_type=" + eventType;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // If event_list, its first element or its "0" object is absent, opt* yields
                    // null and the next call throws; the catch below turns that into onError(null,
                    // null).
                    JSONObject adObject = json.optJSONArray("event_list").optJSONObject(0).optJSONObject("0");
                    Map<String, Object> ad = new HashMap<>();
                    java.util.Iterator keys = adObject.keys();
                    while (keys.hasNext()) {
                        String k = (String) keys.next();
                        // Every value is stored through optString, so numbers become text (5
                        // becomes "5") and callers must parse them back.
                        ad.put(k, adObject.optString(k, ""));
                    }
                    callback.onSuccess(ad);
                } catch (Exception e) {
                    callback.onError(null, null);
                }
            }

            @Override
            public void onFailure(okhttp3.Call request, Exception exception) {
                callback.onError(request, exception);
            }
        });
    }

    private void downloadFile(String url, String folder) {
        // The cache file name is computed from the URL, so the existence check below skips the
        // download when a file of that name is already in the folder.
        String fileName = TimeFormatter.toFileName(url);
        File file = new File(MyApplication.getInstance().getExternalFilesDir("") + File.separator + folder + File.separator + fileName);
        if (file.exists() && file.isFile()) {
            return;
        }
        // The download runs in the background and both callbacks are empty, so the caller is never
        // told the outcome; a failed download leaves no file, so the next call for that URL tries
        // again.
        OkHttpUtils.get().url(url).build().
                execute(new FileCallBack(MyApplication.getInstance().getExternalFilesDir("") + File.separator + folder, fileName) {
                    @Override
                    public void onError(okhttp3.Call request, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(File response, int id) {

                    }
                });
    }

    //AD位置信息
    public void loadAdPosition(final String position, final AdPosInfoCallback callback) {
        baseUrl = AppConfig.adBaseUrl;
        if (baseUrl == null || baseUrl.equals("") || baseUrl.equals("null")) {
            callback.onError(null, null);
            return;
        }
        String url = baseUrl + AppConfig.queryWithPrefix + "&nns_func=get_ad_info_by_ad_pos&nns_ad_pos_id=" + position;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // Result keys are "videos", "images", "texts" and "animates", each a list of
                    // item maps; a kind whose list is missing in the reply is left out of the map
                    // rather than stored as an empty list.
                    Map<String, List> resultAdMap = new HashMap<>();
                    List<Map<String, Object>> resultAdInfo = new ArrayList<>();
                    JSONObject adObject = json.optJSONObject("ad_info");
                    // Fields shared by every creative of this position; each item map copies them
                    // first and then adds the item's own JSON keys, so an item key such as "id"
                    // replaces the shared value of the same name.
                    Map<String, Object> typeMap = new HashMap<>();
                    // A reply without ad_info leaves adObject null and this call throws; the outer
                    // catch reports onError(null, null).
                    typeMap.put("id", adObject.optString("id", ""));
                    typeMap.put("name", adObject.optString("name", ""));
                    typeMap.put("provider_name", adObject.optString("provider_name", ""));
                    typeMap.put("provider_id", adObject.optString("provider_id", ""));
                    typeMap.put("nn_ad_id", adObject.optString("id", ""));
                    typeMap.put("nn_ad_name", adObject.optString("name", ""));
                    typeMap.put("nn_ad_type", "video");//广告类型
                    typeMap.put("nn_provider_id", "provider_id");//广告提供商id
                    typeMap.put("nn_provider_name", "provider_name");//广告提供商名
                    typeMap.put("nn_ad_position_id", position);//广告位id
                    typeMap.put("nn_ad_show_type", "");
                    typeMap.put("nn_ad_content_type", "video");//广告内容的类型
                    typeMap.put("nn_width", "");//宽
                    typeMap.put("nn_height", "");//高
                    // Each kind has its own try, so a missing video_list or videos array skips
                    // only the videos and parsing goes on with images.
                    try {
                        JSONArray video_list = adObject.optJSONObject("video_list").optJSONArray("videos");
                        for (int i = 0; i < video_list.length(); i++) {
                            Map<String, Object> videoMap = new HashMap<>();
                            JSONObject videoObject = video_list.optJSONObject(i);
                            java.util.Iterator videoKeys = videoObject.keys();
                            videoMap.putAll(typeMap);
                            while (videoKeys.hasNext()) {
                                String videoKey = (String) videoKeys.next();
                                videoMap.put(videoKey, videoObject.optString(videoKey, ""));
                            }
                            resultAdInfo.add(videoMap);
                        }
                        resultAdMap.put("videos", resultAdInfo);
                    } catch (NullPointerException e) {

                    }
                    try {
                        JSONArray image_list = adObject.optJSONObject("image_list").optJSONArray("images");
                        // A fresh list per kind keeps the images from being appended to the list
                        // already stored under "videos".
                        resultAdInfo = new ArrayList<>();
                        for (int i = 0; i < image_list.length(); i++) {
                            Map<String, Object> imageMap = new HashMap<>();
                            imageMap.putAll(typeMap);
                            JSONObject imageObject = image_list.optJSONObject(i);
                            java.util.Iterator imageKeys = imageObject.keys();
                            while (imageKeys.hasNext()) {
                                String imageKey = (String) imageKeys.next();
                                String url = imageObject.optString(imageKey, "");
                                imageMap.put(imageKey, url);
                                // Only for positions in preloadPositions and only for a non-empty
                                // "url" value is the image fetched into the n7_img folder; the
                                // download does not delay the callback below.
                                if (preloadPositions.contains(position) && imageKey.equals("url") && !url.equals("")) {
                                    downloadFile(url, "n7_img");
                                }
                            }
                            resultAdInfo.add(imageMap);
                        }
                        resultAdMap.put("images", resultAdInfo);
                    } catch (NullPointerException e) {

                    }
                    try {
                        JSONArray text_list = adObject.optJSONObject("text_list").optJSONArray("texts");
                        resultAdInfo = new ArrayList<>();
                        for (int i = 0; i < text_list.length(); i++) {
                            Map<String, Object> textMap = new HashMap<>();
                            textMap.putAll(typeMap);
                            JSONObject textObject = text_list.optJSONObject(i);
                            java.util.Iterator textKeys = textObject.keys();
                            while (textKeys.hasNext()) {
                                String textKey = (String) textKeys.next();
                                textMap.put(textKey, textObject.optString(textKey, ""));
                            }
                            resultAdInfo.add(textMap);
                        }
                        resultAdMap.put("texts", resultAdInfo);
                    } catch (NullPointerException e) {

                    }
                    try {
                        JSONArray animate_list = adObject.optJSONObject("animate_list").optJSONArray("animates");
                        resultAdInfo = new ArrayList<>();
                        for (int i = 0; i < animate_list.length(); i++) {
                            Map<String, Object> animateMap = new HashMap<>();
                            animateMap.putAll(typeMap);
                            JSONObject animateObject = animate_list.optJSONObject(i);
                            java.util.Iterator animateKeys = animateObject.keys();
                            while (animateKeys.hasNext()) {
                                String animateKey = (String)animateKeys.next();
                                animateMap.put(animateKey, animateObject.optString(animateKey, ""));
                            }
                            resultAdInfo.add(animateMap);
                        }
                        resultAdMap.put("animates", resultAdInfo);
                    } catch (NullPointerException e) {

                    }
                    // Called even when all four kinds were missing, in which case the caller gets
                    // an empty map.
                    callback.onSuccess(resultAdMap);
                } catch (NullPointerException e) {
                    callback.onError(null, null);
                }
            }

            @Override
            public void onFailure(okhttp3.Call request, Exception exception) {
                callback.onError(null, null);
            }
        });
    }

    //按视频获取广告位信息
    public void loadVideoAd(VideoInfo video, final List<Map<String, Object>> indexes, final VideoAdCallback callback) {
        // Fetches the ad positions that apply to one video; each map it returns can be passed to
        // loadAdByEvent.
        baseUrl = AppConfig.adBaseUrl;
        if (baseUrl == null || baseUrl.equals("") || baseUrl.equals("null")) {
            callback.onError(null, null);
            return;
        }
        // The query carries the video, asset and category ids, the user id from stored
        // preferences, and the device MAC address sent as both the device id and the mac id.
        String url = baseUrl + AppConfig.queryWithPrefix + "&nns_func=get_ad_info_by_video_id&nns_video_id=" + video.getId() +
                "&nns_video_type=0&nns_media_assets_id=" + video.getAssetsId() + "&nns_category_id=" + video.getCategoryId() +
                "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() + "&nns_device_id=" + MyApplication.MAC_ADDRESS + "&nns_mac_id=" + MyApplication.MAC_ADDRESS;
        // The playbill id is added only when the indexes list reaches the video's index: with 3
        // entries and index 2 it uses indexes.get(2).get("indexId"), and with index 3 the
        // parameter is left out.
        if (indexes.size() > video.getIndex()) {
            url = url + "&nns_video_index_playbill_id=" + indexes.get(video.getIndex()).get("indexId").toString();
        }
        HttpClient.getInstance().getJsonArray(url, new HttpClient.JsonArrayCallback() {
            @Override
            public void onArray(JSONArray json) {
                try {
                    // An empty array is reported as an error, so a success callback always gets at
                    // least one position.
                    if (json.length() == 0) {
                        callback.onError(null, null);
                        return;
                    }
                    List<Map<String, Object>> adList = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject adObject = json.optJSONObject(i);
                        String event = adObject.optString("event", "");
                        Map<String, Object> adMap = new HashMap<>();
                        // The position id is stored under both nns_ad_pos_id and
                        // nn_ad_position_id; loadAdByEvent reads the first of these together with
                        // event and name.
                        adMap.put("nns_ad_pos_id", adObject.optString("id", ""));
                        adMap.put("name", adObject.optString("name", ""));
                        adMap.put("event", event);
                        adMap.put("begin_time", adObject.optString("begin_time", ""));
                        adMap.put("alive_time", adObject.optString("alive_time", ""));
                        adMap.put("is_vip_closed", adObject.optString("is_vip_closed", ""));
                        adMap.put("nn_ad_position_id", adObject.optString("id", ""));
                        adMap.put("nn_ad_position_name", adObject.optString("name", ""));
                        adMap.put("nn_ad_show_type", "");
                        adMap.put("nn_width", adObject.optString("w", ""));//宽
                        adMap.put("nn_height", adObject.optString("h", ""));//高
                        adList.add(adMap);
                    }
                    callback.onSuccess(adList);
                } catch (NullPointerException e) {
                    // A NullPointerException, for example from an array element that is not an
                    // object, is reported with the exception attached, unlike the other
                    // null-argument errors.
                    callback.onError(null, e);
                }

            }

            @Override
            public void onError(okhttp3.Call request, Exception exception) {
                callback.onError(request, exception);
            }
        });
    }

    //AD位置信息
    public void loadAdByEvent(final Map<String, Object> ad, final AdListCallback callback) {
        // Fetches the creatives for one position found by loadVideoAd; the event value in the map
        // decides which list is read and which keys each result has.
        baseUrl = AppConfig.adBaseUrl;
        if (baseUrl == null || baseUrl.equals("") || baseUrl.equals("null")) {
            callback.onError(null, null);
            return;
        }
        // The position id is joined in as text, so a map without nns_ad_pos_id puts the word
        // "null" into the query.
        String url = baseUrl + AppConfig.queryWithPrefix + "&nns_func=get_ad_info_by_ad_pos&nns_ad_pos_id=" + ad.get("nns_ad_pos_id") +
                "&nns_device_id=" + MyApplication.MAC_ADDRESS + "&nns_mac_id=" + MyApplication.MAC_ADDRESS;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    if (json == null) {
                        callback.onError(null, null);
                        return;
                    }
                    List<Map<String, Object>> adList = new ArrayList<>();
                    JSONObject adObject = json.optJSONObject("ad_info");
                    // Concatenating with "" turns a missing event into the text "null", which
                    // matches none of the branches below.
                    String event = "" + ad.get("event");
                    // preload and end read videos, pause and overflow read images; any other event
                    // value returns without calling the callback at all.
                    if (event.equals("preload") || event.equals("end")) {//视频广告
                        JSONArray video_list = adObject.optJSONObject("video_list").optJSONArray("videos");
                        // An empty videos array is an error, so a success callback here always
                        // carries at least one video map.
                        if (video_list.length() == 0) {
                            callback.onError(null, null);
                            return;
                        }
                        for (int i = 0; i < video_list.length(); i++) {
                            JSONObject imageObject = video_list.optJSONObject(i);
                            Map<String, Object> imageMap = new HashMap<>();
                            imageMap.put("video_id", imageObject.optString("video_id", ""));
                            imageMap.put("video_type", imageObject.optString("video_type", ""));
                            imageMap.put("link", imageObject.optString("link", ""));
                            imageMap.put("nns_ad_pos_id", "" + ad.get("nns_ad_pos_id"));
                            adList.add(imageMap);
                        }
                        // Each video map holds video_id, video_type, link and the position id, all
                        // as strings.
                        callback.onSuccess(adList);
                    } else if (event.equals("pause") || event.equals("overflow")) {//图片广告
                        // Image maps also carry the position name as adv_name, taken from the
                        // input map rather than the reply.
                        JSONArray image_list = adObject.optJSONObject("image_list").optJSONArray("images");
                        if (image_list.length() == 0) {
                            callback.onError(null, null);
                            return;
                        }
                        for (int i = 0; i < image_list.length(); i++) {
                            JSONObject imageObject = image_list.optJSONObject(i);
                            Map<String, Object> imageMap = new HashMap<>();
                            imageMap.put("nns_ad_pos_id", "" + ad.get("nns_ad_pos_id"));
                            imageMap.put("adv_name", "" + ad.get("name"));
                            imageMap.put("url", imageObject.optString("url", ""));
                            imageMap.put("link", imageObject.optString("link", ""));
                            imageMap.put("nns_ad_pos_id", "" + ad.get("nns_ad_pos_id"));
                            adList.add(imageMap);
                        }
                        callback.onSuccess(adList);
                    }
                } catch (NullPointerException e) {
                    // A missing ad_info, video_list or image_list leads to a null dereference
                    // above, which ends here as onError(null, null).
                    callback.onError(null, null);
                }
            }

            @Override
            public void onFailure(okhttp3.Call request, Exception exception) {
                callback.onError(request, exception);
            }

        });
    }

    /**
     * Receives the map of creative kind to list of item maps built by loadAdPosition.
     */
    public interface AdPosInfoCallback {
        void onSuccess(Map<String, List> maps);

        void onError(okhttp3.Call request, Exception exception);
    }

    /**
     * Receives the single flat map built by loadEventAd.
     */
    public interface AdInfoCallback {
        void onSuccess(Map<String, Object> map);

        void onError(okhttp3.Call request, Exception exception);
    }

    /**
     * Receives one map per ad position from loadVideoAd; never called with an empty list.
     */
    public interface VideoAdCallback {
        void onSuccess(List<Map<String, Object> > maps);

        void onError(okhttp3.Call request, Exception exception);
    }

    /**
     * Receives the video or image maps from loadAdByEvent; never called with an empty list.
     */
    public interface AdListCallback {
        void onSuccess(List<Map<String, Object>> maps);

        void onError(okhttp3.Call request, Exception exception);
    }
}
