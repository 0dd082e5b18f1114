package cn.obrinex.kznk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.BooleanListener;
import com.example.downloadlibrary.progress.Downloader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.HttpUrl;

/**
 * Helpers for time and size texts, number fields of server answers, request gating, the server time offset and file names.
 */
public class TimeFormatter {

    private static TimeFormatter instance;

    public static synchronized TimeFormatter getInstance() {
        if (instance == null) {
            instance = new TimeFormatter();
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    /** A number field of a server answer as an int; text that is no int gives 0. */
    public static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number field of a server answer as a float; text that is no number gives 0. */
    public static float parseFloatOrZero(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds as HH:MM:SS; whole days are dropped, e.g. 3725 gives "01:02:05". */
    public static String formatTime(int seconds) {
        int s = seconds % (24 * 3600);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /**
     * A byte count as text, e.g. 1536 gives "1.50KB". 0, or Fresco's -1 for a just cleared disk
     * cache, gives "0MB", which Setting reads as an empty cache.
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0MB";
        }
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /** The cache file name of a URL: the MD5 of the URL in hex, so writers and readers agree. */
    public static String toFileName(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** A text made fit for a URL query (UTF-8 URL encoding), e.g. a search key or a password. */
    public String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isValidUrl(String url) {
        return url != null && HttpUrl.parse(url) != null;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Tells whether a request to url may go: the URL is valid and the device is online. */
    public void checkConnection(String url, BooleanListener listener) {
        listener.onResult(isValidUrl(url) && isNetworkAvailable(MyApplication.getInstance()));
    }

    /** Server time minus device time in ms, as last read from a server answer. */
    public long getOffset(Context context) {
        return MyApplication.getInstance().getTimeDiffer();
    }

    public String getCacheDir(Context context) {
        return context.getCacheDir().getPath();
    }

    /**
     * Downloads the update package as koznak.apk through the download library, where its
     * install() looks for it; handler gets the percent done as what, 100 when done.
     */
    public void downloadUpdate(Activity activity, String url, final Handler handler) {
        Downloader d = new Downloader(activity);
        d.newTask("koznak.apk").setUrl(url);
        d.addListener(d.getTask(), handler);
    }
}
