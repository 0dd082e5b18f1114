/*
 * ImageView that draws the current cue through a pluggable Renderer, using its own TextPaint,
 * alignment and margin. These start from defaults scaled to display density and are replaced from
 * a SubtitleStyle only when that style next notifies this view. setCurrentCue can be called from
 * any thread, because it only stores the cue and calls postInvalidate; drawing happens later in
 * onDraw.
 */
package com.baidu.cyberplayer.subtitle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.cyberplayer.internal.SubtitleCue;

public class SubtitleView extends ImageView implements SubtitleStyle.StyleListener {
    private TextPaint paint;
    private int align;
    private Renderer renderer;
    private int margin;
    private SubtitleCue currentCue;

    public interface Renderer {
        void draw(Canvas canvas, SubtitleCue cue, TextPaint textPaint, int align, int margin);
    }

    public SubtitleView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        this.paint = new TextPaint();
        int color = Color.parseColor("#FFB5B5B5");
        float scale = 22.0f;
        this.paint.setColor(color);
        WindowManager manager = (WindowManager) context.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // The default size is 22 × density px, e.g. 44 at density 2.0, and the margin below is 15
        // × density.
        scale *= dm.density;
        this.paint.setTextSize(scale);
        this.align = 0;
        this.margin = (int) (15.0f * dm.density);
    }

    private void applyStyle(SubtitleStyle style) {
        this.paint.setColor(style.getColor());
        this.paint.setTextSize(style.getTextSize());
        this.align = style.getAlign();
        this.margin = style.getMargin();
    }

    void registerStyle(SubtitleStyle style) {
        // Registering copies nothing; applyStyle runs on the style's next change.
        style.addListener(this);
    }

    void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    void setCurrentCue(SubtitleCue cue) {
        this.currentCue = cue;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 0 is View.VISIBLE, so a hidden view skips the renderer.
        if (getVisibility() == 0) {
            super.onDraw(canvas);
            if (this.renderer != null) {
                // With a null renderer, which is what non-.srt subtitles get, only the image
                // content is drawn.
                this.renderer.draw(canvas, this.currentCue, this.paint, this.align, this.margin);
            }
        }
    }

    @Override
    public void onStyleChanged(SubtitleStyle style) {
        applyStyle(style);
    }
}
