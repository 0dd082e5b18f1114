/*
 * Stand-in for the skin changer library's SkinManager (lhl.skinchangerlib), not served by any registry.
 * Views are registered with addSkinAttr(view, "background", defaultResId). A skin is a zip file (in
 * getExternalFilesDir("")/skin/ unless the name is an absolute path) holding, for resources named like
 * the app's, "colors.properties" (name=#rrggbb) and/or images "drawable/<name>.png". Loading a skin
 * applies it to the registered views and remembers it; applySkin re-applies the remembered skin;
 * restoreDefaultTheme puts the app's own resources back. An unreadable file fails and leaves the skin
 * in use as it was. MyApplication.onCreate calls init(context).
 */
package lhl.skinchangerlib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lhl.skinchangerlib.SkinLoadListener;

public class SkinManager {

    private static final String PREFS = "skin_changer";
    private static final String KEY_SKIN = "skin_file";
    private static SkinManager instance;

    private Context context;
    private final List<SkinAttr> attrs = new ArrayList<SkinAttr>();
    /** The skin in use; null for the app's own resources. */
    private Map<String, Integer> colors;
    private Map<String, Bitmap> drawables;

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Loads and applies a skin file and remembers it; the listener may be null. */
    public void loadSkin(String fileName, SkinLoadListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        Map<String, Integer> newColors = new HashMap<String, Integer>();
        Map<String, Bitmap> newDrawables = new HashMap<String, Bitmap>();
        try {
            File file = new File(fileName).isAbsolute() ? new File(fileName)
                    : new File(context.getExternalFilesDir("") + File.separator + "skin", fileName);
            ZipFile zip = new ZipFile(file);
            try {
                ZipEntry colorEntry = zip.getEntry("colors.properties");
                if (colorEntry != null) {
                    Properties properties = new Properties();
                    InputStream in = zip.getInputStream(colorEntry);
                    properties.load(in);
                    in.close();
                    for (String name : properties.stringPropertyNames()) {
                        newColors.put(name, Color.parseColor(properties.getProperty(name).trim()));
                    }
                }
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    if (name.startsWith("drawable/") && name.endsWith(".png")) {
                        InputStream in = zip.getInputStream(entry);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (bitmap == null) {
                            throw new IOException("unreadable image " + name);
                        }
                        newDrawables.put(name.substring(9, name.length() - 4), bitmap);
                    }
                }
            } finally {
                zip.close();
            }
            if (newColors.isEmpty() && newDrawables.isEmpty()) {
                throw new IOException("no skin resources in " + file);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(String.valueOf(e.getMessage()));
            }
            return;
        }
        colors = newColors;
        drawables = newDrawables;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SKIN, fileName).apply();
        applyAll();
        if (listener != null) {
            listener.onProgress(100);
            listener.onSuccess();
        }
    }

    /** Applies the remembered skin (or the app's own resources when none is remembered). */
    public void applySkin(SkinLoadListener listener) {
        String fileName = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SKIN, "");
        if (!fileName.equals("")) {
            loadSkin(fileName, listener);
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        restoreDefaultTheme();
        if (listener != null) {
            listener.onProgress(100);
            listener.onSuccess();
        }
    }

    /** Drops the skin and puts the app's own resources back on the registered views. */
    public void restoreDefaultTheme() {
        colors = null;
        drawables = null;
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_SKIN).apply();
        }
        applyAll();
    }

    /** Registers a view attribute ("background") that skins replace; the skin in use is applied now. */
    public void addSkinAttr(View view, String attrName, int defaultResId) {
        Iterator<SkinAttr> it = attrs.iterator();
        while (it.hasNext()) {
            SkinAttr attr = it.next();
            View registered = attr.view.get();
            if (registered == null || registered == view && attr.name.equals(attrName)) {
                it.remove();
            }
        }
        SkinAttr attr = new SkinAttr(view, attrName, defaultResId);
        attrs.add(attr);
        apply(attr);
    }

    private void applyAll() {
        for (SkinAttr attr : attrs) {
            apply(attr);
        }
    }

    private void apply(SkinAttr attr) {
        View view = attr.view.get();
        if (view == null || !attr.name.equals("background")) {
            return;
        }
        String name = view.getResources().getResourceEntryName(attr.resId);
        if (drawables != null && drawables.containsKey(name)) {
            view.setBackground(new BitmapDrawable(view.getResources(), drawables.get(name)));
        } else if (colors != null && colors.containsKey(name)) {
            view.setBackgroundColor(colors.get(name));
        } else {
            view.setBackgroundResource(attr.resId);
        }
    }

    private static class SkinAttr {
        final WeakReference<View> view;
        final String name;
        final int resId;

        SkinAttr(View view, String name, int resId) {
            this.view = new WeakReference<View>(view);
            this.name = name;
            this.resId = resId;
        }
    }
}
