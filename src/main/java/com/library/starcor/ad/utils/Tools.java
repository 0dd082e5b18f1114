/*
 * Static helpers for an advertising library that gather device facts (screen class and size,
 * network type, MAC address, a device identifier, location, carrier, memory, app version), hash
 * strings, and parse URLs, streams and CDATA text. Methods without a Context parameter get the
 * Context from ContextUtil.getContext(), so that context must be set before they are called. Two
 * static fields cache results across calls: getMac stores the MAC address it finds, and
 * getUniqueId stores its identifier, which it may build from getMac. MAC lookup first asks
 * NetworkInterface and then falls back to parsing the output of the netcfg command.
 */
package com.library.starcor.ad.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.library.starcor.ad.External.bean.ClientType;
import com.library.starcor.ad.log.STCAdLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description：小工具类
 */
public class Tools {

    /**
     * Cached MAC address shared by getMac and getUniqueId; while empty, getMac searches again on
     * each call, so a failed lookup is retried rather than remembered.
     */
    private static String macAddr = "";
    /**
     * Cached identifier filled by getUniqueId; once a non-empty, non-zero value is stored, later
     * calls return it without querying again.
     */
    private static String deviceId = "";

    /**
     * 获取终端类型
     *
     * @return
     */
    public static ClientType getClientType() {

        Display display = ((WindowManager) ContextUtil.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Pixel counts are ints but xdpi and ydpi are floats, so the division is in floating point
        // and gives inches. For 1080x1920 at 420 dpi the sides are about 2.57 and 4.57 inches, the
        // diagonal is about 5.25, and the result is PHONE.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        // Diagonal thresholds: up to 6 inches is PHONE, above 6 and up to 16 is TABLET, and
        // anything larger is STB.
        if (screenInches <= 6.0) {
            return ClientType.PHONE;
        } else if (screenInches <= 16) {
            return ClientType.TABLET;
        } else {
            return ClientType.STB;
        }

    }

    /**
     * If no window manager or display is available, the DisplayMetrics stays unfilled and the
     * width returned is 0; getDisplayHeight follows the same rule.
     */
    public static int getDisplayWidth() {
        WindowManager windowManager = (WindowManager) ContextUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null)
            display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        if (display != null)
            display.getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getDisplayHeight() {
        WindowManager windowManager = (WindowManager) ContextUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null)
            display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        if (display != null)
            display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取网络类型
     * 0未知，1有线，2 WiFi，4 2G，5 3G，6 4G
     *
     * @return
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) ContextUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network must be both present and connected; otherwise, and for connection types other
        // than ethernet, mobile and wifi, the result is 0.
        if (ni != null && ni.isConnected()) {
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return 1;
                case ConnectivityManager.TYPE_MOBILE:
                    // Every inner case returns, so the mobile branch never falls through into the
                    // wifi case.
                    switch (ni.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                            return 6;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 5;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return 4;//电信得2G
                        default:
                            // Any mobile subtype not listed above, including newer ones, is
                            // reported as 6.
                            return 6;
                    }
                case ConnectivityManager.TYPE_WIFI:
                    return 2;
            }
        }

        return 0;
    }

    /**
     * 获取系统版本
     *
     * @return
     */
    public static String getSystemVersion() {
        // Prefers the full build fingerprint and uses the release version string only when the
        // fingerprint is empty.
        return TextUtils.isEmpty(android.os.Build.FINGERPRINT) ? Build.VERSION.RELEASE : android.os.Build.FINGERPRINT;
    }

    /**
     * 获取MAC地址
     *
     * @return
     */
    public static String getMac() {

        if (TextUtils.isEmpty(macAddr)) {
            String eth = getLANMac();
            String wifi = "";
            // An empty or "Unknown" wired result is turned into null so that the wifi lookup below
            // runs; getWifiMac returns "" rather than null, so macAddr is never left null.
            macAddr = (TextUtils.isEmpty(eth) || "Unknown".equalsIgnoreCase(eth)) ? null : eth;
            if (macAddr == null) {
                wifi = getWifiMac();
                macAddr = wifi;
            }
        }

        // Callers get a non-empty failure message rather than "" when no address was found, so an
        // empty check on the return value cannot detect failure.
        return TextUtils.isEmpty(macAddr) ? "获取MAC地址失败！" : macAddr;
    }

    // 获取有线mac
    public static String getLANMac() {
        String macAddress;

        // Looks up interfaces named eth followed by digits, first through NetworkInterface, then
        // through netcfg only if that gives "".
        macAddress = getMacLevel9("eth[0-9]+");
        if (macAddress.equals("")) {
            macAddress = getMacNetcfg("eth[0-9]+");
        }

        // Both sources are upper-cased here, but their formats still differ: the NetworkInterface
        // path gives plain hex digits and the netcfg path gives dash-separated pairs.
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.toUpperCase(Locale.CHINA);
        }

        STCAdLog.i("getLANMac mac:" + macAddress);

        return macAddress;
    }

    // 获取无线mac
    public static String getWifiMac() {
        String macAddress;

        // Same two-step lookup as getLANMac, but for interfaces named wlan followed by digits.
        macAddress = getMacLevel9("wlan[0-9]+");
        if (macAddress.equals("")) {
            macAddress = getMacNetcfg("wlan[0-9]+");
        }

        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.toUpperCase(Locale.CHINA);
        }
        STCAdLog.i("getWLANMac mac:" + macAddress);

        return macAddress;
    }

    // 使用NetworkInterface类获取 API=9
    private static String getMacLevel9(String name) {
        String macAddress = "";
        try {
            // getHardwareAddress is looked up through reflection, so any failure to find or call
            // it is caught below and the method returns "".
            Method mtd = NetworkInterface.class.getMethod("getHardwareAddress");
            for (final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces
                    .hasMoreElements(); ) {
                final NetworkInterface nif = interfaces.nextElement();
                mtd.invoke(nif);
                final byte[] mac = (byte[]) mtd.invoke(nif);

                // Interfaces with no hardware address are skipped; the first interface in
                // enumeration order whose lower-cased name matches the pattern wins.
                if (null != mac) {
                    String interfaceName = nif.getName().toLowerCase(Locale.CHINA);
                    macAddress = macString(mac);

                    STCAdLog.d("NetTools.getMacLevel9", interfaceName + " " + macAddress);

                    if (interfaceName.matches(name)) {
                        return macAddress;
                    }
                }
            }
        } catch (SocketException e) {
            STCAdLog.d("NetTools.getMacLevel9", "Exception: SocketException.");
            e.printStackTrace();
        } catch (SecurityException e) {
            STCAdLog.d("NetTools.getMacLevel9", "Exception: SecurityException.");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            STCAdLog.d("NetTools.getMacLevel9", "Exception: NoSuchMethodException.");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            STCAdLog.d("NetTools.getMacLevel9", "Exception: IllegalArgumentException.");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            STCAdLog.d("NetTools.getMacLevel9", "Exception: IllegalAccessException.");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            STCAdLog.d("NetTools.getMacLevel9", "Exception: InvocationTargetException.");
            e.printStackTrace();
        }

        // Reached both when no interface matched and after any caught exception, so "" means "not
        // found" for either reason.
        return "";
    }

    // 使用系统工具netcfg获取
    private static String getMacNetcfg(String name) {
        Process process = null;
        BufferedReader reader = null;
        String macAddress = "";
        try {
            // Runs the netcfg command and reads its standard output line by line; IO and interrupt
            // failures are caught and give "".
            process = Runtime.getRuntime().exec("netcfg");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            process.waitFor();
            // Expects lines of name, UP or DOWN, an address with dots and slash, some further
            // text, and a final colon-separated hex field; other lines are ignored.
            Pattern p = Pattern.compile("^([a-z0-9]+)\\s+(UP|DOWN)\\s+([0-9./]+)\\s+.+\\s+([0-9a-f:]+)$", Pattern.CASE_INSENSITIVE);
            Matcher matcher;

            while (reader.ready()) {
                matcher = p.matcher(reader.readLine());

                if (matcher.matches()) {
                    String interfaceName = matcher.group(1).toLowerCase(Locale.CHINA);
                    String interfaceStatus = matcher.group(2);
                    String ip = matcher.group(3);
                    // Colons become dashes, so "aa:bb:cc:dd:ee:ff" becomes "AA-BB-CC-DD-EE-FF".
                    macAddress = matcher.group(4).toUpperCase(Locale.CHINA).replace(':', '-');

                    STCAdLog.d("NetTools.getMacNetcfg", "match success:" + interfaceName + " " + interfaceStatus + " " + ip + " " + macAddress);

                    // Only a line whose interface name matches the requested pattern ends the
                    // search; otherwise "" is returned once output is exhausted.
                    if (interfaceName.matches(name)) {
                        return macAddress;
                    }
                }
            }
        } catch (IOException e) {
            STCAdLog.d("NetTools.getMacNetcfg", "Exception: IOException.");
            e.printStackTrace();
        } catch (InterruptedException e) {
            STCAdLog.d("NetTools.getMacNetcfg", "Exception: InterruptedException.");
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Each byte becomes two upper-case hex digits with no separator, so {0x0A, 0x1B} gives "0A1B".
     */
    private static String macString(byte[] mac) {
        StringBuilder mSb = new StringBuilder();

        for (byte b : mac) {
            if (mSb.length() > 0) {
                mSb.append("");
            }
            mSb.append(String.format("%02X", b));
        }

        return mSb.toString();
    }

    /**
     * 判断网络是否可用
     *
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context gives false. This check uses isAvailable and does not require
        // isConnected, unlike getNetworkType.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取当前设备的唯一标识(依次尝试deviceId、mac、android_id、serial)
     *
     * @return
     */
    public static String getUniqueId(Context context) {
        String ret = "";

        // The telephony identifier is queried only while the cache is empty; a SecurityException
        // from a missing permission leaves it empty and the chain below continues.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        // Each fallback step runs only if the value so far is empty or fifteen zeros: telephony
        // id, then MAC, then ANDROID_ID, then Build.SERIAL.
        if (TextUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, "000000000000000")) {
            deviceId = getMac();
            // getMac returns a failure message instead of "" when nothing is found, so the cached
            // macAddr is checked to undo that and let the ANDROID_ID step run.
            if (TextUtils.isEmpty(macAddr)) {
                deviceId = "";
            }
        }


        if (TextUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, "000000000000000")) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        if (TextUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, "000000000000000")) {
            deviceId = Build.SERIAL;
        }
        ret = deviceId;

        return ret;
    }

    /**
     * 获取日志存储地址
     *
     * @param context
     * @param name    example : log
     * @return data/<application package>/cache/name or /sdcard/Android/data/<application
     * package>/cache/name
     */
    public static File getDiskCacheDir(Context context, String name) {

        // Tries the external cache dir, then an external files dir named "data", then the internal
        // cache dir, then the internal files dir, taking the first non-null one. The external ones
        // are tried only when storage is mounted or not removable.
        String cachePath = "";
        // 是否拥有SD卡、或SD卡不可被移除 （不一定存在存储卡、但开发者选项中可以选择模拟存储卡）
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {

            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            }

            //外部存储
            if (TextUtils.isEmpty(cachePath) && context.getExternalFilesDir("data") != null) {
                cachePath = context.getExternalFilesDir("data").getPath();
            }
        }
        //内部存储
        if (TextUtils.isEmpty(cachePath) && context.getCacheDir() != null) {
            cachePath = context.getCacheDir().getPath();
        }

        if (TextUtils.isEmpty(cachePath) && context.getFilesDir() != null) {
            cachePath = context.getFilesDir().getPath();
        }

        // If every directory was null, cachePath stays "" and name "log" gives "/log". The
        // directory is not created here.
        return new File(cachePath + File.separator + name);

    }


    /**
     * 获取当前定位方式
     * 1表示GPS定位，2表示网络定位，3表示其他方式
     *
     * @return
     */
    public static int getLocationType() {
        // Defaults to 2 when there is no location manager; a GPS provider is chosen ahead of a
        // network provider, and enabled providers of any other kind give 3.
        int locationType = 2;
        LocationManager locationManager = (LocationManager) ContextUtil.getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providerStrings = locationManager == null ? null : locationManager.getProviders(true);
        if (providerStrings != null) {
            if (providerStrings.contains(LocationManager.GPS_PROVIDER))
                locationType = 1;
            else if (providerStrings.contains(LocationManager.NETWORK_PROVIDER))
                locationType = 2;
            else
                locationType = 3;
        }

        return locationType;
    }

    /**
     * 获取GPS定位信息
     *
     * @return
     */
    public static double[] getGPSLocation() {
        // The array is {latitude, longitude} and stays {0, 0} when GPS is not enabled, no fix is
        // known, or permission is denied, so callers cannot tell that from a real fix at 0, 0.
        double[] location = new double[2];
        LocationManager locationManager = (LocationManager) ContextUtil.getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providerStrings = locationManager == null ? null : locationManager.getProviders(true);
        if (providerStrings != null) {
            if (providerStrings.contains(LocationManager.GPS_PROVIDER)) {
                try {
                    Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (l != null) {
                        location[0] = l.getLatitude();
                        location[1] = l.getLongitude();
                    }
                } catch (SecurityException e) {
                    // 运行权限中，权限被拒。
                }
            }
        }
        return location;
    }

    /**
     * 可用内存
     *
     * @param context
     * @return
     */
    public static long getAvailableMemory(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Value in bytes as reported by ActivityManager.MemoryInfo.availMem.
        return mi.availMem;
    }

    /**
     * 获取APP版本
     *
     * @return version of app
     */
    public static String getAppVersion(Context mContext) {
        String mAppVersion = "";

        try {
            // Returns "" when the package is not found; a package with no versionName yields null.
            mAppVersion = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mAppVersion;
    }

    /**
     * 获取APP版本号
     *
     * @return version code of app
     */
    public static int getAppVersionCode(Context mContext) {
        int mAppVersion = 0;

        try {
            // Returns 0 when the package lookup fails.
            mAppVersion = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mAppVersion;
    }


    /**
     * 获取系统当前的UA信息
     *
     * @return
     */
    public static String getCurrentUserAgent() {
        String userAgent = "";
        try {
            // The http.agent property may be unset, in which case null is returned instead of the
            // initial "".
            userAgent = System.getProperty("http.agent");
        } catch (Exception e) {
        }

        return userAgent;
    }


    /**
     * 获取系统当前运营商
     *
     * @return 移动2，联通3，电信1，未知0
     */
    public static int getCarrier() {
        int carrager = 0;
        if (ContextUtil.getContext() != null) {
            TelephonyManager telManager = (TelephonyManager) ContextUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = null;
            if (telManager != null) {
                try {
                    operator = telManager.getSubscriberId();
                } catch (SecurityException e) {
                    // 运行权限中，权限被拒。
                }
            }

            if (operator != null) {
                // Matches the subscriber id by prefix: "46000" or "46002" gives 2, "46001" gives
                // 3, "46003" gives 1, and any other prefix gives 0. So do a missing context,
                // missing telephony service, or denied permission.
                if (operator.startsWith("46000") || operator.startsWith("46002")) {
                    carrager = 2;
                } else if (operator.startsWith("46001")) {
                    carrager = 3;
                } else if (operator.startsWith("46003")) {
                    carrager = 1;
                }
            }
        }

        return carrager;
    }

    /**
     * 获取去掉横线的Uuid
     *
     * @return
     */
    public static String getUUID() {
        // A random UUID of 36 characters becomes 32 hex characters once its four dashes are
        // removed.
        UUID uuid = UUID.randomUUID();
        return uuid.toString().trim().replaceAll("-", "");

    }

    /**
     * 是否导入gson依赖
     *
     * @return
     */
    public static boolean isImportGson() {
        boolean isImport = false;
        try {
            // Loading by name also initialises the class. Only ClassNotFoundException maps to
            // false, so other loading errors propagate to the caller; isImportFastJson and
            // isImport behave the same way.
            Class.forName("com.google.gson.Gson");
            isImport = true;
        } catch (ClassNotFoundException e) {
        }
        return isImport;
    }

    /**
     * 是否导入fastjson依赖
     *
     * @return
     */
    public static boolean isImportFastJson() {
        boolean isImport = false;
        try {
            Class.forName("com.alibaba.fastjson.JSON");
            isImport = true;
        } catch (ClassNotFoundException e) {
        }
        return isImport;
    }

    /**
     * 是否导入依赖
     *
     * @return
     */
    public static boolean isImport(String className) {
        boolean isImport = false;
        try {
            Class.forName(className);
            isImport = true;
        } catch (ClassNotFoundException e) {
        }
        return isImport;
    }


    public static boolean checkPermission(Context context, String permission) {

        // Checks whether either the current caller or this process holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 对象转Map
     *
     * @param object
     * @return
     */
    public static Map<String, Object> obj2Map(Object object) {

        // Returns null for null input, otherwise a new map.
        Map<String, Object> map = null;
        if (object != null) {
            map = new HashMap<>();
            Object obj;
            Class<?> clazz = object.getClass();
            // Only fields declared on the object's own class are read, not inherited ones, and
            // static fields are included.
            Field[] fields = clazz.getDeclaredFields();

            for (Field field : fields) {
                String keyName = field.getName();
                try {
                    // Fields that cannot be read, such as private ones that were not made
                    // accessible, are skipped rather than aborting the conversion.
                    obj = field.get(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Null field values are left out, so the map has no entry for them rather than a
                // null value.
                if (!TextUtils.isEmpty(keyName) && obj != null) {
                    map.put(keyName, obj);
                }
            }
        }
        return map;
    }

    /**
     * MD5加密
     *
     * @param info
     * @return
     */
    public static String md5(String info) {

        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(info))
            return "";

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes to a value
            // that depends on that charset.
            byte[] encryption = md5.digest(info.getBytes());

            StringBuilder strBuf = new StringBuilder();
            for (byte aEncryption : encryption) {
                // Masking with 0xff makes negative bytes positive and a single digit gets a
                // leading zero, so byte 0x0A becomes "0a" and the result is always 32 lower-case
                // hex characters.
                String temp = Integer.toHexString(aEncryption & 0xff);
                if (temp.length() == 1)
                    temp = "0" + temp;
                strBuf.append(temp);
            }
            return strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * SHA-1
     *
     * @param info
     * @return
     */
    public static String sha1(String info) {

        MessageDigest messageDigest = null;
        try {
            // If SHA-1 is unavailable, "" is returned. There is no empty check: empty input is
            // hashed, and null fails at getBytes.
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        messageDigest.update(info.getBytes());
        byte[] encryption = messageDigest.digest();

        return getString(encryption);
    }

    private static String getString(byte[] encryption) {
        StringBuilder builder = new StringBuilder();
        for (byte aEncryption : encryption) {
            builder.append(aEncryption);
        }
        return builder.toString();
    }

    /**
     * 输入流转字符串
     *
     * @param in
     * @return
     * @throws IOException
     */
    public static String inputStream2String(InputStream in) throws IOException {
        // Reads in 4096-byte chunks until read returns -1 and decodes with the default charset;
        // the stream is left open, so the caller keeps it and must close it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toString();
    }

    /**
     * 获取ExceptionXxx的异常路径
     *
     * @param throwable
     * @return
     */
    public static final String getStackTrace(Throwable throwable) {
        // A null throwable gives "".
        if (throwable == null) return "";
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintWriter pout = new PrintWriter(bout);
        throwable.printStackTrace(pout);
        // Closing the writer flushes its buffered text into bout; without it toString could return
        // an incomplete trace.
        pout.close();
        String ret = bout.toString();
        return ret;
    }

    /**
     * 根据url获取文件后缀
     *
     * @param url
     */
    public static String getUrlSuffixName(String url, String filter) {

        String name = "";
        // "*" is replaced by a fixed list of extensions; any other filter is inserted into the
        // regex as is, so it must be a valid regex alternation such as "mp4|jpg".
        if ("*".equals(filter)) {
            filter = "avi|mpeg|3gp|mp3|mp4|wav|m3u8|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc";
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filter)) {
            // The pattern is word characters, a dot, then one of the extensions. Nothing is
            // required after the extension, so "clip.mp4x" still yields "clip.mp4".
            Pattern p = Pattern.compile("[\\w]+[\\.](" + filter + ")");
            Matcher m = p.matcher(url);

            // Every match overwrites the previous one, so the last match wins: "a.png/b.jpg" with
            // "*" gives "b.jpg", and no match gives "".
            while (m.find()) {

                name = m.group();
            }
        }
        return name;
    }

    /**
     * 转换null为""
     *
     * @param result
     * @return
     */
    public static String transformNull(String result) {

        // Both null and "" map to "", so the result is never null.
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * 处理得到CDATA的数据
     *
     * @param resStr
     */
    public static String getCDATA(String resStr) {

        // 创建一个查询模式的Patern对象
        Pattern p = Pattern.compile("<!\\[CDATA\\[(.*)\\]\\]>");
        // Without DOTALL the pattern cannot cross a line break, and the greedy group runs to the
        // last "]]>" on the line. "<![CDATA[abc]]>" gives "abc"; input with no match is returned
        // unchanged, and null input throws.
        Matcher ma = p.matcher(resStr);
        if (ma.find()) {
            return ma.group(1);
        }
        return resStr;
    }

    /**
     * Scales a size measured against a 1920-pixel-wide layout to this screen's width and truncates
     * toward zero, so 220 on a 1280-pixel-wide screen gives 146.
     */
    public static int getPercentWidthSize(int width, Context mContext) {
        //0.1145			220
        return (int) (mContext.getResources().getDisplayMetrics().widthPixels * (1.0f * width / 1920));
    }

    /**
     * Same scaling against a 1080-pixel-tall layout, so 220 on a 720-pixel-tall screen gives 146.
     */
    public static int getPercentHeightSize(int height, Context mContext) {
        //0.2037		220
        return (int) (mContext.getResources().getDisplayMetrics().heightPixels * (1.0f * height / 1080));
    }
}
