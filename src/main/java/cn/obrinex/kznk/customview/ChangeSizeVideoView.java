/*
 * VideoView whose measured size is a square as wide as its width spec, unless setFixedSize was
 * given two positive values, in which case it is exactly those values.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

// 可动态修改尺寸的videoView
public class ChangeSizeVideoView extends VideoView {
    private int fixedWidth;
    private int fixedHeight;
    public ChangeSizeVideoView(Context context) {
        super(context);
    }

    public ChangeSizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeSizeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first and its result is then overridden. With a 1080 px width spec
        // and no fixed size, the view measures 1080×1080. A zero or negative width or height in
        // setFixedSize falls back to the square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width;
        if (fixedWidth > 0 && fixedHeight > 0) {
            width = fixedWidth;
            height = fixedHeight;
        }
        setMeasuredDimension(width, height);
    }
}
