/*
 * Circular progress indicator drawn as a filled white disc, a blue outline, and a thicker white
 * arc. The arc grows clockwise from twelve o'clock in proportion to progress over maxProgress.
 * setProgress redraws on the UI thread, while setProgressNotInUiThread schedules the redraw from
 * any thread. setMaxProgress does not redraw by itself.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.utils.UiUtils;

public class CircleProgressView extends View {
    private final Context context;
    private final RectF arcBounds;
    private final Paint paint;
    private int maxProgress = 100;
    private int progress = 30;
    private int strokeWidth = 8;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        arcBounds = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Keeps the drawing circular by using the shorter side for both dimensions, anchored at
        // the top-left corner.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        paint.setAntiAlias(true);
        // The bounds are inset by half of strokeWidth as the previous draw left it: 8 px on the
        // first pass, and the 4 dp pixel value afterwards. This keeps the stroke inside the view.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = width - strokeWidth / 2;
        arcBounds.bottom = height - strokeWidth / 2;

        strokeWidth = UiUtils.dpToPx(context, 3f);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        paint.setColor(context.getResources().getColor(R.color.blue_64cad7));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        paint.setColor(context.getResources().getColor(R.color.white));
        strokeWidth = UiUtils.dpToPx(context, 4f);
        paint.setStrokeWidth(strokeWidth);
        // The sweep is 360 times the progress fraction, computed in float so that 30 of 100 gives
        // 108 degrees instead of 0.
        canvas.drawArc(arcBounds, -90, 360*(progress/ (float) maxProgress), false, paint);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
