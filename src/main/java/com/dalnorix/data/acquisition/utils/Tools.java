package com.dalnorix.data.acquisition.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.type.ClientType;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device, network and text helpers of the analytics SDK.
 */
public class Tools {

    /** 32 hex characters, no dashes. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** ANDROID_ID, else the MAC address, else the build serial. */
    public static String getUniqueId(Context context) {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = getMacAddress();
        }
        return TextUtils.isEmpty(id) ? Build.SERIAL : id;
    }

    /** The wired MAC (eth0), else the Wi-Fi one (wlan0), as aa:bb:..; "" when neither is readable. */
    public static String getMacAddress() {
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface nif = NetworkInterface.getByName(name);
                byte[] mac = nif == null ? null : nif.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            } catch (Exception e) {
                LogUtil.error("-BASEINFO", "read mac of " + name + " failed: " + e);
            }
        }
        return "";
    }

    /** STB on a television UI, PAD on a large screen, else PHONE. */
    public static ClientType getClientType(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if ((config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return ClientType.STB;
        }
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? ClientType.PAD : ClientType.PHONE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "wifi", "ethernet", "mobile", another type's name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return String.valueOf(info.getTypeName()).toLowerCase();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** RAM available to apps, in bytes, as the kernel counts it (/proc/meminfo). */
    public static long getAvailableMemory(Context context) {
        return DeviceCapacity.readMemInfo("MemAvailable:") * 1024L;
    }

    /** The folder name under the app's cache folder. */
    public static File getDiskCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whether the class is on the class path. */
    public static boolean isImport(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The fields of the page's event value, as reported with ready/loaded page events. */
    public static Map<String, Object> getReadyEventValueBean(IPageData data) {
        if (data == null || data.getPageParams() == null) {
            return new HashMap<>();
        }
        return obj2Map(data.getPageParams().getEventValue());
    }

    /** The object's public instance fields with a value, by field name; empty for null. */
    public static Map<String, Object> obj2Map(Object object) {
        Map<String, Object> map = new HashMap<>();
        if (object != null) {
            for (Field field : object.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    Object value = field.get(object);
                    if (value != null) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    LogUtil.error("-BASEINFO", "read " + field.getName() + " failed: " + e);
                }
            }
        }
        return map;
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    /** Lower-case hex of the digest of the UTF-8 text; "" for null. */
    private static String digest(String algorithm, String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
