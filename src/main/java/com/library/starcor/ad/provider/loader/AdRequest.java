/*
 * Holds one ad request as a JSON object. The constructor seeds the load type, media id, media
 * token and a fresh session id. Builder adds the caller's parameters plus a generated post body
 * that describes the requested groups, the device, the user and the app. BaseAdLoader later reads
 * the load type and group ids back out, and sends the three SC-ADX values as HTTP headers with the
 * post body as payload. The get and getString overrides catch JSONException, so a missing key
 * yields null or an empty string instead of an exception.
 */
package com.library.starcor.ad.provider.loader;

import android.os.Build;

import com.library.starcor.ad.External.STCAd;
import com.library.starcor.ad.External.bean.ClientType;
import com.library.starcor.ad.External.bean.InitData;
import com.library.starcor.ad.External.bean.UserInfo;
import com.library.starcor.ad.External.bean.VideoInfo;
import com.library.starcor.ad.utils.ContextUtil;
import com.library.starcor.ad.utils.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequest extends JSONObject {

    public static final String SPLASH_GROUP_ID = "splash";
    public static final String BANNER_HOME     = "banner-home";
    public static final String BANNER_DETAIL   = "banner-detail";
    public static final String BANNER_ROLLING   = "banner-rolling";

    public static final String PRE_ROLL_GROUP_ID    = "pre-roll";
    public static final String MID_ROLL_GROUP_ID    = "mid-roll";
    public static final String POST_ROLL_GROUP_ID   = "post-roll";
    public static final String PAUSE_GROUP_ID       = "pause";
    public static final String RE_SPLASH        = "re-splash";
    public static final String VIDEO_FLOATING_GROUP_ID = "video-floating";
    /**
     * Key under which the RequestType enum itself is stored; BaseAdLoader casts the stored value
     * back to RequestType, so a caller overriding it through the builder has to pass the enum, not
     * its name.
     */
    public static final String LOAD_TYPE        = "load_type";

    public static final String POST_BODY  = "post_body";
    /**
     * USER_INFO and MEDIA_INFO are only read while the post body is built, and are then removed
     * from the top level of the request.
     */
    public static final String USER_INFO  = "user_info";
    /**
     * Builder expects a String[] under this key; it feeds both the post body "aid" array and the
     * cache choice in BaseAdLoader.
     */
    public static final String AD_GROUP_ID = "group_id";
    public static final String MEDIA_INFO = "media_info";

    /**
     * These three key names double as the HTTP header names sent with each request.
     */
    public static final String SC_ADX_MEDIA_ID = "SC-ADX-MEDIA-ID";
    public static final String SC_ADX_MEDIA_TOKEN = "SC-ADX-MEDIA-TOKEN";
    public static final String SC_ADX_SESSION_ID = "SC-ADX-SESSION-ID";


    /**
     * Only BaseAdLoader.load interprets these, and the two cache modes act on a cache only for
     * groups that get a cache strategy there.
     */
    public enum RequestType {
        DEFAULT,                    //默认，从网络请求
        FROM_CACHE,                 //先从本地缓存请求，命中返回，不影响服务端刷新
        FORCE_FROM_NET,             //从网络请求
        ONLY_FROM_CACHE             //只从本地缓存请求，不从网络，服务端不刷新
    }

    /**
     * Private so requests come from Builder; a missing InitData leaves media id and token as empty
     * strings, and each instance gets a new session id.
     */
    private AdRequest() {
        try {
            InitData initData = STCAd.getInitData();
            put(LOAD_TYPE, RequestType.DEFAULT);
            put(SC_ADX_MEDIA_ID, initData != null ? initData.getAdMediaId() : "");
            put(SC_ADX_MEDIA_TOKEN, initData != null ? initData.getAdMediaToken() : "");
            put(SC_ADX_SESSION_ID, Tools.getUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed put is only logged, so the chain keeps going with the previous value.
     */
    public AdRequest setParam(String key, String value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns an empty string rather than throwing when the key is absent, which lets fetchAdData
     * read POST_BODY even when no body was built.
     */
    @Override
    public String getString(String key) {
        String result = "";
        try {
            result = super.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for an absent key; BaseAdLoader treats a null load type as DEFAULT and a null
     * group id array as no cache strategy.
     */
    @Override
    public Object get(String key) {
        Object result = null;
        try {
            result = super.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class Builder {
        /**
         * Raw parameters are kept as Java objects so buildPostBody can cast the group ids,
         * UserInfo and VideoInfo back.
         */
        private final HashMap<String, Object> param;
        private InitData mInitData = null;
        public Builder() {
            param = new HashMap<String, Object>();
            // InitData is read when the builder is created and reused by every section; when it is
            // null each section falls back to empty strings or fixed defaults.
            mInitData = STCAd.getInitData();
        }

        public Builder setParam(String key, Object value) {
            param.put(key, value);
            return this;
        }

        /**
         * Every parameter is copied to the top level, so a caller can override LOAD_TYPE. The post
         * body is rebuilt from the whole map on each pass, and the user and media objects are
         * dropped from the top level, leaving them only inside the body. With an empty map the
         * loop never runs and no POST_BODY key exists.
         */
        public AdRequest build() {
            AdRequest adRequest = new AdRequest();
            Set<Map.Entry<String, Object>> set = param.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                try {
                    adRequest.put(key, value);
                    adRequest.put(POST_BODY, buildPostBody(param));
                    adRequest.remove(USER_INFO);
                    adRequest.remove(MEDIA_INFO);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return adRequest;
        }

        private JSONObject buildPostBody(HashMap<String, Object> param) throws JSONException {
            JSONObject postBody = new JSONObject();
            JSONArray aid = new JSONArray();
            // Group ids have to be a String[]; when absent, the "aid" array stays empty.
            String[] ids = (String[]) (param != null ? param.get(AD_GROUP_ID) : "");
            for (int i = 0; ids != null && i < ids.length; i++) {
                aid.put(i, ids[i]);
            }

            // A missing user object is replaced by one built from an empty string, so the "user"
            // section is always present.
            UserInfo userInfo = (UserInfo) (param != null ? param.get(USER_INFO) : new UserInfo(""));
            if (userInfo == null) {
                userInfo = new UserInfo("");
            }

            postBody.put("aid", aid);
            postBody.put("device", buildDeviceInfo());
            postBody.put("user", userInfo.transformUserJson());
            postBody.put("app", buildAppInfo( param));
            return postBody;
        }

        /**
         * device api root
         */
        private JSONObject buildDeviceInfo() throws JSONException {
            JSONObject device = new JSONObject();
            device.put("ua", Tools.getCurrentUserAgent());
            device.put("geo", buildDeviceGeoInfo());
            device.put("did", Tools.getUniqueId(ContextUtil.getContext()));
            device.put("dpid", "");
            device.put("idfa", "");
            device.put("mac", Tools.getMac());
            device.put("carrier", Tools.getCarrier());
            // Falls back to the STB client type value when no init data was given.
            device.put("devicetype", mInitData != null ? mInitData.getClientType().getValue() : ClientType.STB.getValue());
            device.put("make", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            device.put("os", 5);
            device.put("osv", Build.VERSION.RELEASE);
            device.put("w", Tools.getDisplayWidth());
            device.put("h", Tools.getDisplayHeight());
            device.put("connectiontype", Tools.getNetworkType());

            return device;
        }

        /**
         * app api root
         */
        private JSONObject buildAppInfo(HashMap<String, Object> param) throws JSONException {
            JSONObject app = new JSONObject();

            // Same fallback as for the user: a missing media object becomes a VideoInfo built with
            // false, false and 0.
            VideoInfo videoInfo = (VideoInfo) (param != null ? param.get(MEDIA_INFO) : new VideoInfo(false,false,0));
            if (videoInfo == null) {
                videoInfo = new VideoInfo(false,false,0);
            }
            app.put("id", mInitData != null ? mInitData.getAdMediaId() : "");
            app.put("ver", mInitData != null ? mInitData.getApkVersion() : "");
            app.put("bundle", mInitData != null ? mInitData.getApkPackage() : "");
            app.put("content", videoInfo.transformMediaJson());

            return app;
        }

        /**
         * device geo api root
         */
        private JSONObject buildDeviceGeoInfo() throws JSONException {
            JSONObject geo = new JSONObject();
            // Without init data the default is 2, but since that is not 3 it is replaced by
            // Tools.getLocationType(). Only an init data type of exactly 3 is kept; an init type
            // of 1, for example, is still detected again.
            int localType = mInitData != null ? mInitData.getLocationType() : 2;
            // 3: custom region supplied by the init data, otherwise detect the type
            if (localType != 3) {
                localType = Tools.getLocationType();
            }
            geo.put("type", localType);
            // Type 1 adds lat and lon from the GPS pair narrowed to float, type 3 adds the region
            // code, and other types add neither.
            if (localType == 1) {
                double[] gps = Tools.getGPSLocation();
                geo.put("lat", (float) gps[0]);
                geo.put("lon", (float) gps[1]);
            } else if (localType == 3) {
                geo.put("region", mInitData != null ? mInitData.getRegionCode() : "");
            }

            // Country, province and city are always sent empty.
            geo.put("country", "");
            geo.put("prov", "");
            geo.put("city", "");
            return geo;
        }

    }
}
