/*
 * Global, mutable SDK settings: the ad request host and two flags. The cache flag may be cleared
 * by init's checks and is read when building requests; the filter flag is set by each ad call. The
 * log switches forward to the Dispatcher.
 */
package com.library.starcor.ad.External;

/**
 * 设置
 */
public class STCAdConfig {

    // sdk version
    public static final String SDK_VERSION = "v1.0.0";

    public static String AD_HOST = "http://192.168.95.3:9002/AD/v1/";

    // 是否过滤开机信息流
    public static boolean IS_FILTER_RETURN_DATA = true;
    // 缓存sd卡 , 前提是在清单文件中加入读写权限
    public static boolean SPLASH_AD_CACHE_EXT_STORAGE = true;

    /**
     * 开启日志打印到控制台上面
     * @param yes
     */
    public static void logToConsole(boolean yes){
        Dispatcher.getInstance().logToConsole(yes);
    }

    /**
     * 开启日志打印到本地
     * @param yes
     */
    public static void logToFile(boolean yes){
        Dispatcher.getInstance().logToFile(yes);
    }

}
