/*
 * Holds subtitle color, text size, alignment and vertical margin, with defaults scaled to display
 * density, and tells registered StyleListeners when any of them changes. Each setter stores its
 * value and posts message 1001 to a handler bound to the thread that created the style. That
 * handler notifies a snapshot of the listener set, so listeners run on that thread and may be
 * added or cleared meanwhile. Invalid alignments are reported through the error listener and
 * ignored.
 */
package com.baidu.cyberplayer.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.cyberplayer.subtitle.api.SubtitleError;
import com.baidu.cyberplayer.subtitle.api.SubtitleErrorListener;

import java.util.HashSet;

public final class SubtitleStyle {
    private int color;
    private float textSize;
    /**
     * Static, so each new SubtitleStyle replaces the listener that every instance uses for
     * alignment errors.
     */
    private static SubtitleErrorListener errorListener;
    private Context context;
    private HashSet<StyleListener> listeners = new HashSet<>();
    /**
     * A no-argument Handler, so the constructing thread must have a Looper, and notifications are
     * delivered on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    SubtitleStyle.this.notifyListeners();
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    };
    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_TOP = 1;
    private int align;
    private int verticalMargin;

    interface StyleListener {
        void onStyleChanged(SubtitleStyle subtitleStyle);
    }

    SubtitleStyle(Context context, SubtitleErrorListener errorListener) {
        this.context = context;
        SubtitleStyle.errorListener = errorListener;
        initDefaults(context);
    }

    private void initDefaults(Context context) {
        this.color = Color.parseColor("#FFB5B5B5");
        WindowManager manager = (WindowManager) context.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Text size is 20 times the display density, in the pixels TextPaint.setTextSize expects;
        // a density of 2.0 gives 40.
        this.textSize = 20.0f * dm.density;
        this.align = 0;
        // 10 times density, truncated to int; a density of 1.5 gives 15.
        this.verticalMargin = (int) (10.0f * dm.density);
    }

    void addListener(StyleListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    void clearListeners() {
        synchronized (this.listeners) {
            this.listeners.clear();
        }
    }

    private void notifyListeners() {
        HashSet<StyleListener> listeners;
        synchronized (this.listeners) {
            // Iterating a copy lets a listener call addListener or clearListeners without a
            // ConcurrentModificationException.
            listeners = (HashSet<StyleListener>) this.listeners.clone();
        }
        for (StyleListener listener : listeners) {
            listener.onStyleChanged(this);
        }
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
        // Each setter posts its own 1001, so several changes in a row notify listeners several
        // times.
        this.handler.sendEmptyMessage(1001);
    }

    public float getTextSize() {
        return this.textSize;
    }

    /**
     * The value reaches the view's paint unchanged, so it is in pixels.
     */
    public void setTextSize(float sp) {
        this.textSize = sp;
        this.handler.sendEmptyMessage(1001);
    }

    public int getAlign() {
        return this.align;
    }

    public int getMargin() {
        return this.verticalMargin;
    }

    public void setAlignment(int align, int verticalMargin) {
        if (align == 0 || align == 1) {
            this.align = align;
            this.verticalMargin = verticalMargin;
            this.handler.sendEmptyMessage(1001);
            return;
        }
        // An invalid align leaves align and margin unchanged and sends no notification.
        SubtitleError.report(this.context, "", errorListener, 3005, "align only support ALIGN_BOTTOM and ALIGN_TOP, align: " + align);
    }
}
