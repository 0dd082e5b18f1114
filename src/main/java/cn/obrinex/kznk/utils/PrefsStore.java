/*
 * Persists app state in several private SharedPreferences files: the logged-in user profile,
 * splash advert metadata, recommendation caches, the last watched video, playback and system
 * settings, theme, language, search history, region and download counters. Almost every method
 * opens its file by name on each call and reads with a fixed default ("", 0, false or true) when
 * the key is absent, so callers cannot tell a missing value from a stored default. Writes go
 * through apply(), which queues the disk write; only the two recommendation clear methods use
 * commit(). The user-info methods without a Context parameter read the static appContext, so
 * setContext must run before them.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;

import java.util.regex.Pattern;

/**
 * 类介绍：数据存储的工具类
 */
public class PrefsStore {

    /**
     * Each constant names a separate preferences file, so keys in one file are independent of
     * same-named keys in another, and clearing one file leaves the others untouched.
     */
    private static final String PREF_USER_INFO = "user_info";
    private static final String PREF_ADV_IMG_INFO = "adv_img_info";
    private static final String PREF_RECOMMEND = "recommend";
    private static final String PREF_SEC_RECOMMEND = "sec_recommend";
    private static final String PREF_VIDEO_RECORD = "video_record";
    private static final String PREF_SYS_INFO = "sys_info";
    private static final String PREF_IS_FIRST = "is_first";
    private static final String PREF_THEME = "theme";
    private static final String PREF_USE_LANGUAGE = "use_language";
    private static final String PREF_MAIN_TABBAR = "main_tabbar";
    private static final String PREF_SEARCH = "search";
    private static final String PREF_ADDRESS = "address";
    private static final String PREF_DOWNLOAD = "download";
    private static final String PREF_SETTING_POWER = "setting_power";

    //读写用户信息所用的Context
    private static Context appContext;

    /**
     * Stores the Context used by loadUserInfoFromAppContext and saveUserInfo; until this is called
     * with a non-null value, those two methods throw NullPointerException. The reference is kept
     * until this is called again.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * 取出存储的用户登录相关信息
     */
    public static UserInfo loadUserInfo(Context context) {
        // Rebuilds a UserInfo from the user_info file field by field; every string field that was
        // never saved, or was saved as null, comes back as an empty string.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
        UserInfo userInfo = new UserInfo();
        userInfo.setUser_id(sharedPreferences.getString("user_id", ""));
        userInfo.setWeb_token(sharedPreferences.getString("web_token", ""));
        userInfo.setTelephone(sharedPreferences.getString("telephone", ""));
        userInfo.setPassword(sharedPreferences.getString("password", ""));
        userInfo.setLogin_name(sharedPreferences.getString("login_name", ""));
        userInfo.setSex(sharedPreferences.getString("sex", ""));
        userInfo.setAge(sharedPreferences.getString("age", ""));
        userInfo.setJob(sharedPreferences.getString("job", ""));
        userInfo.setAddress(sharedPreferences.getString("address", ""));
        userInfo.setHeader(sharedPreferences.getString("header", ""));
        userInfo.setUser_level_begin_time(sharedPreferences.getString("user_level_begin_time", ""));
        userInfo.setUser_level_end_time(sharedPreferences.getString("user_level_end_time", ""));
        userInfo.setUser_growth_value(sharedPreferences.getString("user_growth_value", ""));
        userInfo.setNns_vip_level(sharedPreferences.getString("nns_vip_level", ""));
        userInfo.setNns_vip_name(sharedPreferences.getString("nns_vip_name", ""));
        userInfo.setNns_img_h(sharedPreferences.getString("nns_img_h", ""));
        userInfo.setNns_status(sharedPreferences.getString("nns_status", ""));
        // saveUserInfo stores the login type as the enum constant's name(), so these cases must
        // match those constant names exactly; any other or missing value leaves the type null.
        LoginManager.LoginType loginType = null;
        String type = sharedPreferences.getString("user_type", "");
        switch (type) {
            case "qq": {
                loginType = LoginManager.LoginType.qq;
                break;
            }
            case "webchat": {
                loginType = LoginManager.LoginType.webchat;
                break;
            }
            case "phone": {
                loginType = LoginManager.LoginType.phone;
                break;
            }
        }
        userInfo.setUser_type(loginType);
        return userInfo;
    }

    /**
     * 从appContext中取出存储的用户登录相关信息
     */
    public static UserInfo loadUserInfoFromAppContext() {
        // Same mapping as loadUserInfo, but it reads through the static appContext, so it needs no
        // caller Context once setContext has run.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
        UserInfo userInfo = new UserInfo();
        userInfo.setUser_id(sharedPreferences.getString("user_id", ""));
        userInfo.setWeb_token(sharedPreferences.getString("web_token", ""));
        userInfo.setTelephone(sharedPreferences.getString("telephone", ""));
        userInfo.setPassword(sharedPreferences.getString("password", ""));
        userInfo.setLogin_name(sharedPreferences.getString("login_name", ""));
        userInfo.setSex(sharedPreferences.getString("sex", ""));
        userInfo.setAge(sharedPreferences.getString("age", ""));
        userInfo.setJob(sharedPreferences.getString("job", ""));
        userInfo.setAddress(sharedPreferences.getString("address", ""));
        userInfo.setHeader(sharedPreferences.getString("header", ""));
        userInfo.setUser_level_begin_time(sharedPreferences.getString("user_level_begin_time", ""));
        userInfo.setUser_level_end_time(sharedPreferences.getString("user_level_end_time", ""));
        userInfo.setUser_growth_value(sharedPreferences.getString("user_growth_value", ""));
        userInfo.setNns_vip_level(sharedPreferences.getString("nns_vip_level", ""));
        userInfo.setNns_vip_name(sharedPreferences.getString("nns_vip_name", ""));
        userInfo.setNns_img_h(sharedPreferences.getString("nns_img_h", ""));
        userInfo.setNns_status(sharedPreferences.getString("nns_status", ""));
        LoginManager.LoginType loginType = null;
        String type = sharedPreferences.getString("user_type", "");
        switch (type) {
            case "qq": {
                loginType = LoginManager.LoginType.qq;
                break;
            }
            case "webchat": {
                loginType = LoginManager.LoginType.webchat;
                break;
            }
            case "phone": {
                loginType = LoginManager.LoginType.phone;
                break;
            }
        }
        userInfo.setUser_type(loginType);
        return userInfo;
    }

    /**
     * 存储用户登录相关信息
     */
    public static void saveUserInfo(UserInfo userInfo) {
        // Needs setContext to have run first. Each field goes through its own edit().apply(), so
        // each is a separate queued write; readers in this process see each new value as soon as
        // its apply returns.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("user_id", userInfo.getUser_id()).apply();
        sharedPreferences.edit().putString("web_token", userInfo.getWeb_token()).apply();
        sharedPreferences.edit().putString("telephone", userInfo.getTelephone()).apply();
        sharedPreferences.edit().putString("password", userInfo.getPassword()).apply();
        sharedPreferences.edit().putString("login_name", userInfo.getLogin_name()).apply();
        sharedPreferences.edit().putString("sex", userInfo.getSex()).apply();
        sharedPreferences.edit().putString("age", userInfo.getAge()).apply();
        sharedPreferences.edit().putString("job", userInfo.getJob()).apply();
        sharedPreferences.edit().putString("address", userInfo.getAddress()).apply();
        sharedPreferences.edit().putString("header", userInfo.getHeader()).apply();
        sharedPreferences.edit().putString("user_level_begin_time", userInfo.getUser_level_begin_time()).apply();
        sharedPreferences.edit().putString("user_level_end_time", userInfo.getUser_level_end_time()).apply();
        sharedPreferences.edit().putString("nns_vip_level", userInfo.getNns_vip_level()).apply();
        sharedPreferences.edit().putString("nns_vip_name", userInfo.getNns_vip_name()).apply();
        sharedPreferences.edit().putString("nns_status", userInfo.getNns_status()).apply();
        sharedPreferences.edit().putString("nns_img_h", userInfo.getNns_img_h()).apply();
        sharedPreferences.edit().putString("user_growth_value", userInfo.getUser_growth_value()).apply();
        // A null user type writes nothing, so the previously stored user_type stays in place and
        // loadUserInfo keeps returning the old login type.
        if (userInfo.getUser_type() != null) {
            sharedPreferences.edit().putString("user_type", userInfo.getUser_type().name()).apply();
        }
    }

    /**
     * 获取广告最近一次下载好的资源的url
     */
    public static String getAdvLastImgUrl(Context context) {
        // All advert fields below live in the adv_img_info file; getters return "" (or 0 for the
        // display time) until the matching setter has run.
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getString("adv_last_img_url", "");
    }

    /**
     * 设置广告最近一次下载好的资源的url
     */
    public static void setAdvLastImgUrl(Context context, String url) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("adv_last_img_url", url).apply();
    }

    /**
     * 获取广告应展示的时间
     */
    public static int getAdvImgTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getInt("adv_img_time", 0);
    }

    /**
     * 设置广告应展示的时间
     */
    public static void setAdvImgTime(Context context, int time) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        preferences.edit().putInt("adv_img_time", time).apply();
    }

    /**
     * 获取广告位id
     */
    static String getAdvPosId(Context context) {
        // Package-private, unlike its setter, so only code in this utils package can read the
        // position id; the same holds for getAdvImgName, getAdvImgLink, getTimeDiffer and
        // getPatchId.
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getString("adv_pos_id", "");
    }

    /**
     * 设置广告位id
     */
    public static void setAdvPosId(Context context, String adv_pos_id) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("adv_pos_id", adv_pos_id).apply();
    }

    /**
     * 设置广告失效时间
     */
    public static void setAdvImgExpData(Context context, String adv_img_exp_data) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        // Kept under adv_img_exp_data, a key distinct from adv_img_exp_time below; the two values
        // are stored and read independently.
        preferences.edit().putString("adv_img_exp_data", adv_img_exp_data).apply();
    }

    /**
     * 获取广告失效时间
     */
    public static String getAdvImgExpData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getString("adv_img_exp_data", "");
    }

    /**
     * 设置广告过期时间
     */
    public static void setAdvImgExpTime(Context context, String time) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("adv_img_exp_time", time).apply();
    }

    /**
     * 获取广告过期时间
     */
    public static String getAdvImgExpTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getString("adv_img_exp_time", "");
    }

    /**
     * 设置广告开始生效日期
     */
    public static void setAdvImgBeginTime(Context context, String time) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("adv_img_begin_time", time).apply();
    }

    /**
     * 获取广告开始生效日期
     */
    public static String getAdvImgBeginTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getString("adv_img_begin_time", "");
    }

    /**
     * 获取广告title
     */
    static String getAdvImgName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getString("adv_img_name", "");
    }

    /**
     * 设置广告title
     */
    public static void setAdvImgName(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("adv_img_name", name).apply();
    }

    /**
     * 获取广告跳转链接
     */
    static String getAdvImgLink(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getString("adv_img_link", "");
    }

    /**
     * 设置广告跳转链接
     */
    public static void setAdvImgLink(Context context, String link) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("adv_img_link", link).apply();
    }

    /**
     * 获取广告from值
     */
    public static String getAdvImgCome(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getString("adv_img_come", "");
    }

    /**
     * 设置广告from值
     */
    public static void setAdvImgCome(Context context, String come) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("adv_img_come", come).apply();
    }

    /**
     * 获取广告接收时间
     */
    public static String getAdvImgReceiveTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        return preferences.getString("adv_img_receive_time", "");
    }

    /**
     * 设置广告接收时间
     */
    public static void setAdvImgReceiveTime(Context context, String time) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADV_IMG_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("adv_img_receive_time", time).apply();
    }

    /**
     * 取出上次弹出提示时的时间
     */
    public static String getLastTipTime(Context context) {
        // lastTipTime shares the recommend file with the caller-keyed lists, so clearRecommend
        // also erases it, and a recommend key named "lastTipTime" would overwrite it.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_RECOMMEND, Context.MODE_PRIVATE);
        return sharedPreferences.getString("lastTipTime", "");
    }

    /**
     * 设置上次弹出提示的时间
     */
    public static void setLastTipTime(Context context, String lastTipTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_RECOMMEND, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("lastTipTime", lastTipTime).apply();
    }

    /**
     * 取猜你喜欢的推荐列表
     *
     * @param key     推荐列表的key
     */
    public static String getRecommend(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_RECOMMEND, Context.MODE_PRIVATE);
        // The key is chosen by the caller and must match the one given to putRecommend; an unknown
        // key yields "".
        return sharedPreferences.getString(key, "");
    }

    /**
     * 存储猜你喜欢的推荐列表
     *
     * @param key     推荐列表的key
     * @param value   推荐数据的字符串
     */
    public static void putRecommend(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_RECOMMEND, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * 清除猜你喜欢的推荐列表
     *
     * @return 是否清除成功, true 为成功
     */
    public static boolean clearRecommend(Context context) {
        //清除此SharedPreferences中的所有键值对,commit为同步提交,返回是否成功
        return context.getSharedPreferences(PREF_RECOMMEND, Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * 取猜你喜欢的第二推荐列表
     *
     * @param key     推荐列表的key
     */
    public static String getSecRecommend(Context context, String key) {
        // Uses its own file, so clearRecommend does not touch these lists and clearSecRecommend
        // does not touch the first ones.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_SEC_RECOMMEND, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * 存储猜你喜欢的第二推荐列表
     *
     * @param key     推荐列表的key
     * @param value   推荐数据的字符串
     */
    public static void putSecRecommend(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_SEC_RECOMMEND, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * 清除猜你喜欢的第二推荐列表
     *
     * @return 是否清除成功, true 为成功
     */
    public static boolean clearSecRecommend(Context context) {
        //清除此SharedPreferences中的所有键值对,commit为同步提交,返回是否成功
        return context.getSharedPreferences(PREF_SEC_RECOMMEND, Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * 获取SharedPreferences里存储的上次观看的视频信息
     */
    public static VideoInfo getVideoRecord(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_VIDEO_RECORD, Context.MODE_PRIVATE);
        // Reassembles the last saved VideoInfo; with nothing saved, id, name and type are "" and
        // index and progress are 0.
        VideoInfo video = new VideoInfo();
        video.setId(sharedPreferences.getString("nns_video_id", ""));
        video.setName(sharedPreferences.getString("nns_video_name", ""));
        video.setType(sharedPreferences.getString("nns_video_type", ""));
        // saveVideoRecord stores index and progress as strings, and they are parsed back here; a
        // stored value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException.
        video.setIndex(Integer.parseInt(sharedPreferences.getString("nns_video_index", "0")));
        video.setViewingProgress(Integer.parseInt(sharedPreferences.getString("nns_played_time_len", "0")));
        return video;
    }

    /**
     * 存储用户观看的视频数据
     */
    public static void saveVideoRecord(Context context, VideoInfo video) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_VIDEO_RECORD, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("nns_video_id", video.getId()).apply();
        sharedPreferences.edit().putString("nns_video_name", video.getName()).apply();
        sharedPreferences.edit().putString("nns_video_type", video.getType()).apply();
        // Appending "" turns the int into its decimal text; for example, index 3 is stored as "3",
        // which getVideoRecord parses back to 3.
        sharedPreferences.edit().putString("nns_video_index", video.getIndex() + "").apply();
        sharedPreferences.edit().putString("nns_played_time_len", video.getViewingProgress() + "").apply();
    }

    /**
     * 是否跳过片头片尾
     */
    public static String getIfSkipHeadTail(Context context) {
        // This setting lives in the user_info file next to the profile keys, so anything that
        // clears that whole file clears it too.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString("if_skip_head_tail", "");
    }

    /**
     * 是否跳过片头片尾
     */
    public static void setIfSkipHeadTail(Context context, String if_skip_head_tail) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("if_skip_head_tail", if_skip_head_tail).apply();
    }

    /**
     * 播放视频,switch开关状态
     */
    public static boolean getIfPlayFlowToast(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
        // Defaults to true, so the switch reads as on until setIfPlayFlowToast(false) is stored.
        return sharedPreferences.getBoolean("if_play_flow_toast", true);
    }

    /**
     * 播放视频,switch开关状态
     */
    public static void setIfPlayFlowToast(Context context, boolean if_play_flow_toast) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("if_play_flow_toast", if_play_flow_toast).apply();
    }

    /**
     * 获取当前版本信息
     */
    public static int getVersionInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_SYS_INFO, Context.MODE_PRIVATE);
        // Returns 0 until setVersionInfo has stored a value.
        return sharedPreferences.getInt("versionInfo", 0);
    }

    /**
     * 设置当前版本信息
     */
    public static void setVersionInfo(Context context, int version) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_SYS_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("versionInfo", version).apply();
    }

    /**
     * 获取时间差
     */
    static long getTimeDiffer(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_SYS_INFO, Context.MODE_PRIVATE);
        // Stored as a long; returns 0 until setTimeDiffer has run.
        return sharedPreferences.getLong("timeDiffer", 0);
    }

    /**
     * 设置时间差
     */
    public static void setTimeDiffer(Context context, long timeDiffer) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_SYS_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("timeDiffer", timeDiffer).apply();
    }

    /**
     * 获取补丁ID
     */
    static String getPatchId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_SYS_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString("patch_id", "");
    }

    /**
     * 设置补丁ID
     */
    public static void setPatchId(Context context, String patchId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_SYS_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("patch_id", patchId).apply();
    }

    /**
     * 是否是第一次进入直播频道
     */
    public static boolean isFirstGoLive(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_IS_FIRST, Context.MODE_PRIVATE);
        // Returns true until setFirstGoLive(false) is stored, so a fresh install or cleared data
        // counts as the first visit.
        return preferences.getBoolean("isFirstGoLive", true);
    }

    /**
     * 设置是否是第一次进入直播频道
     */
    public static void setFirstGoLive(Context context, boolean isFirstGoLive) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_IS_FIRST, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isFirstGoLive", isFirstGoLive).apply();
    }

    /**
     * 是否下载了底部导航栏
     */
    public static boolean isMainTabbarDownloaded(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_MAIN_TABBAR, Context.MODE_PRIVATE);
        // Defaults to false, so the tab bar counts as not downloaded until
        // setMainTabbarDownloaded(true) is stored.
        return preferences.getBoolean("isMainTabbarDownload", false);
    }

    /**
     * 设置下载底部导航栏
     */
    public static void setMainTabbarDownloaded(Context context, boolean b) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_MAIN_TABBAR, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isMainTabbarDownload", b).apply();
    }

    /**
     * 是否允许使用主题
     */
    public static boolean canUseTheme(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_THEME, Context.MODE_PRIVATE);
        // Theme use is off by default until setCanUseTheme(true) is stored.
        return preferences.getBoolean("canUseTheme", false);
    }

    /**
     * 设置是否允许使用主题
     */
    public static void setCanUseTheme(Context context, boolean b) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_THEME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("canUseTheme", b).apply();
    }

    /**
     * 获取onUsingThemeId
     */
    public static String getOnUsingThemeId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_THEME, Context.MODE_PRIVATE);
        return preferences.getString("onUsingThemeId", "");
    }

    /**
     * 设置onUsingThemeId
     */
    public static void setOnUsingThemeId(Context context, String onUsingThemeId) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_THEME, Context.MODE_PRIVATE);
        preferences.edit().putString("onUsingThemeId", onUsingThemeId).apply();
    }

    /**
     * 获取使用的语言
     */
    public static String getUseLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_USE_LANGUAGE, Context.MODE_PRIVATE);
        // Returns "" when no language has been chosen; callers must treat that as unset.
        return preferences.getString("useLanguage", "");
    }

    /**
     * 设置使用的语言
     */
    public static void setUseLanguage(Context context, String language) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_USE_LANGUAGE, Context.MODE_PRIVATE);
        preferences.edit().putString("useLanguage", language).apply();
    }

    /**
     * 获取搜索历史记录
     */
    public static String getSearchHistory(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SEARCH, Context.MODE_PRIVATE);
        // The history is one string: entries joined by the separator used in addSearchHistory,
        // oldest first and newest last, and "" means no history.
        return preferences.getString("search_history", "");
    }

    /**
     * 添加搜索历史记录
     */
    public static void addSearchHistory(Context context, String history) {
        // Moves an existing entry to the end or appends a new one, so each entry appears once and
        // the newest is last. The checks below handle the entry being last, in the middle or
        // first. In the examples, S stands for the separator.
        String oldHistory = getSearchHistory(context);
        //已经有这个历史记录了
        if (oldHistory.equals(history) || oldHistory.endsWith("split\uff5ekys\uff5esplit" + history)) {
            // The entry is already the newest (the only one, or the one after the last separator),
            // so nothing is written: "a" then "a" again, or "a S b" then "b".
            return;
        } else if (oldHistory.contains("split\uff5ekys\uff5esplit" + history + "split\uff5ekys\uff5esplit")) {
            // A middle entry is cut out together with one separator, leaving a single S in its
            // place: "a S b S c" with b gives "a S c". replace removes every such occurrence.
            oldHistory = oldHistory.replace("split\uff5ekys\uff5esplit" + history + "split\uff5ekys\uff5esplit", "split\uff5ekys\uff5esplit");
        }
        // The first entry has no separator before it, so it is matched as a prefix: "a S b" with a
        // gives "b".
        if (oldHistory.startsWith(history + "split\uff5ekys\uff5esplit")) {
            // Pattern.quote makes replaceFirst treat the search text literally, so characters such
            // as . or ( in it are not read as regex syntax.
            oldHistory = oldHistory.replaceFirst(Pattern.quote(history + "split\uff5ekys\uff5esplit"), "");
        }
        String newHistory = "";
        if (oldHistory.equals("")) {
            // An empty remainder takes the entry alone, with no leading separator: adding x to ""
            // stores "x".
            newHistory = oldHistory + history;
        } else {
            // Otherwise the entry goes last: continuing the prefix example, "b" becomes "b S a",
            // and the middle example gives "a S c S b".
            newHistory = oldHistory + "split\uff5ekys\uff5esplit" + history;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_SEARCH, Context.MODE_PRIVATE);
        preferences.edit().putString("search_history", newHistory).apply();
    }

    /**
     * 清空搜索历史记录
     */
    public static void clearSearchHistory(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SEARCH, Context.MODE_PRIVATE);
        // Writes "" instead of removing the key; getSearchHistory returns "" in both cases, so
        // callers see an empty history either way.
        preferences.edit().putString("search_history", "").apply();
    }

    /**
     * 获取使用的地址
     */
    public static String getUseAddress(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADDRESS, Context.MODE_PRIVATE);
        // Getter and setter both use the literal key "useAddresss"; they must keep the same
        // spelling for stored addresses to be found.
        return preferences.getString("useAddresss", "");
    }

    /**
     * 设置使用的地址
     */
    public static void setUseAddress(Context context, String address) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADDRESS, Context.MODE_PRIVATE);
        preferences.edit().putString("useAddresss", address).apply();
    }

    /**
     * 获取regionCode
     */
    public static String getRegionCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADDRESS, Context.MODE_PRIVATE);
        return preferences.getString("regionCode", "");
    }

    /**
     * 设置regionCode
     */
    public static void setRegionCode(Context context, String regionCode) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ADDRESS, Context.MODE_PRIVATE);
        preferences.edit().putString("regionCode", regionCode).apply();
    }

    /**
     * 获取下载值
     */
    public static int getDownloadValue(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_DOWNLOAD, Context.MODE_PRIVATE);
        // Download values are caller-keyed ints in their own file; an unknown key yields 0.
        return preferences.getInt(key, 0);
    }

    /**
     * 设置下载值
     */
    public static void setDownloadValue(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_DOWNLOAD, Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * 获取key对应的主题开关值
     */
    public static boolean getThemeFlag(Context context, String key) {
        // Caller-chosen keys share the theme file with canUseTheme and onUsingThemeId, so passing
        // "canUseTheme" here reads or writes that same flag.
        SharedPreferences preferences = context.getSharedPreferences(PREF_THEME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * 设置key对应的主题开关值
     */
    public static void setThemeFlag(Context context, String key, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_THEME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, flag).apply();
    }
}
