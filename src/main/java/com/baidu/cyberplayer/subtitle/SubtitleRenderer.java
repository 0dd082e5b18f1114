/*
 * Lays out a cue's text, centered, in the canvas width minus 25 px padding on each side, and draws
 * it near the bottom or top using the view's paint, align and margin. A null cue lays out a single
 * space, so no text shows.
 */
package com.baidu.cyberplayer.subtitle;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.baidu.cyberplayer.internal.SubtitleCue;

public class SubtitleRenderer implements SubtitleView.Renderer {
    private float horizontalPadding = 25.0f;
    private float verticalOffset = 10.0f;

    @Override
    public void draw(Canvas canvas, SubtitleCue cue, TextPaint textPaint, int align, int margin) {
        StaticLayout textLayout = new StaticLayout(cue == null ? " " : cue.getText(), textPaint, (int) (((float) canvas.getWidth()) - (2.0f * this.horizontalPadding)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.5f, false);
        float x = this.horizontalPadding;
        // This is the default for align 1 and for any other value: the top edge sits margin px
        // down.
        float y = (float) margin;
        if (align == 0) {
            // Example: canvas height 1000, margin 30 and layout height 60 give y = 1000 - 30 + 10
            // - 60 = 920, so the text's bottom sits 20 px above the canvas bottom.
            y = ((((float) canvas.getHeight()) - ((float) margin)) + this.verticalOffset) - ((float) textLayout.getHeight());
        } else if (align == 1) {
            y = (float) margin;
        }
        canvas.translate(x, y);
        textLayout.draw(canvas);
    }
}
