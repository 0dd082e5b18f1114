package cn.obrinex.kznk.config;

/**
 * Mutable static settings shared across the app. queryWithPrefix and queryParams are concatenated
 * once, when the class initializes, so assigning appVersion later leaves them unchanged.
 * queryWithPrefix starts with '?' so it can follow a bare URL. queryParams has no leading
 * separator, so the caller supplies its own '?' or '&'.
 */
public class AppConfig {
    // epg服务器地址
    public static String epgServerUrl = "http://epg.media.example/nn_cms/nn_cms_view/site/n1_a.php";

    // app当前版本
    public static String appVersion = "5.0.1.android_Media_release";

    // epg接口的输出格式
    private static String outputType = "json";

    // 请求带前缀类型参数的epg服务器的公共格式参数
    public static String queryWithPrefix = "?" + "nns_user_agent=nn_phone/android_phone/1.0.0"
            + "&" + "nns_tag=29"
            + "&" + "nns_output_type=" + outputType
            + "&" + "nns_version=" + appVersion;

    // 请求不带前缀类型参数的epg服务器的公共格式参数
    public static String queryParams = "nns_user_agent=nn_phone/android_phone/1.0.0"
            + "&" + "nns_tag=29"
            + "&" + "nns_output_type=" + outputType
            + "&" + "nns_version=" + appVersion;

    // vip首页地址
    public static String vipIndexUrl = "http://web.media.example/media/vip/dist/index.html?from=vip";

    // 首页地址
    public static String indexUrl = "http://web.media.example/media/dist/index.html";

    // wap站地址
    public static String wapUrl = "http://wap.video.example/wap_b12/";

    // 免流量
    public static String freeDataUrl = "http://web.media.example:88/media/freedata/index.html";

    // 关注我们
    public static String followUsUrl = "http://web.media.example:88/media/followus/index.html";

    // 帮助页面
    public static String helperUrl = "http://web.media.example/media/helper/index.html";

    // 邀请码页面
    public static String invitationCodeUrl = "http://web.media.example/media/invitation_code/index.html";

    // 用户反馈页面
    public static String userResponseUrl = "http://web.media.example/media/user_response/views/index.html";

    // 关于我们页面
    public static String aboutUsUrl = "http://web.media.example/media/aboutus/views/index.html";

    // 广告接口的url
    public static String advApiUrl = "http://adv.media.example:9102/AD/v1/";

    // 大数据接口的url
    public static String bigdataApiUrl = "http://bigdata.media.example:9002/bigdata/api/";

    public static String playerBannerAdId = "";

    public static String homeAdId = "";

    public static String freeDataAdId = "";

    // 播放页面banner广告标示
    public static String advPlayerBannerTable = "starc_adv_player_banner";

    // 插屏广告标示
    public static String advTablePlaqueTable = "starc_adv_table_plaque";

    // 统计接口的url
    public static String statApiUrl = "http://stat.media.example:9090/ApiController.do?";

    public static String lifeModuleId = "";

    public static String activityModuleId = "";

    // 商城页面
    public static String bazirimWapUrl = "";

    // 游戏专区页面 (n1 GAME_URL_NEW)
    public static String gameIndexUrl = "";

    // 个人签约页面 (n1 PER_SIGN)
    public static String personalSignUrl = "";

    // 个人UGC页面 (n1 PER_UGC)
    public static String personalUgcUrl = "";

    // 绑定手机号说明页面 (n1 BIND_PHONE_GOV)
    public static String bindNoticeUrl = "";

    // 广告SDK的服务器地址 (n1 STARC_ADV_URL)
    public static String starcAdvApiUrl = "";
    // The app's media id and token at the ad platform (the ad SDK refuses to start without them)
    public static String adMediaId = "kznk";
    public static String adMediaToken = "kznk";

    // EPG广告接口地址 (get_ad_info_by_ad_pos, get_event_ad_info, get_ad_info_by_video_id)
    public static String adBaseUrl = "";

    // 联通用户所用的服务器地址 (n1 unicom_url), "" when none
    public static String unicomHost = "";

}
