/*
 * Lays out children in rows that fill from right to left and wrap downward. onMeasure measures
 * each child at its natural size, works out its rectangle and stores it in childBounds keyed by
 * the child view. onLayout then only applies those stored rectangles. Neighbours are separated by
 * an 8px gap and rows by 5px, and the measured height is the bottom of the last child placed.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class WrapLinearLayout extends LinearLayout {

    int currentX;

    int currentRight;

    int rowTop;

    int rowBottom;

    /**
     * Maps each child view to the rectangle computed in the latest onMeasure; onLayout depends on
     * it.
     */
    Hashtable childBounds = new Hashtable();


    public WrapLinearLayout(Context context) {
        super(context);
    }

    public WrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        currentX = 0;
        currentRight = 0;
        rowTop = 5;
        rowBottom = 0;

        int childCount = getChildCount();
        int tempRight = 0;
        int widthTotal = 0;
        int previousTop = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Specs of 0 mean UNSPECIFIED, so each child takes its natural size whatever this
            // layout's width is.
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            widthTotal += childWidth;
            ChildBounds childBounds = new ChildBounds();
            // Each child goes to the left of the earlier children in its row: x is the width minus
            // the left padding, the widths and gaps of those children, and its own width.
            currentX = sizeWidth - sumChildWidths(i - tempRight, i) - child.getMeasuredWidth();
            currentRight = currentX + child.getMeasuredWidth();
            // the row is full (widths, padding and the 8px gaps): start a new row with this child
            if (widthTotal + 8 * (i - tempRight) + getPaddingLeft() >= sizeWidth) {
                // Example: width 300, no padding, three 100px children: for child 2, 300 + 16 >=
                // 300, so it starts a new row flush right at x 200, with rowTop raised by its
                // height plus 5.
                widthTotal = childWidth;
                currentX = sizeWidth - sumChildWidths(i - i, i) - child.getMeasuredWidth();
                currentRight = currentX + child.getMeasuredWidth();
                rowTop = previousTop + childHeight + 5;
                tempRight = i;
            }

            rowBottom = rowTop + child.getMeasuredHeight();
            previousTop = rowTop;

            childBounds.left = currentX;
            // The top is moved down 3px while the bottom stays at rowTop plus height, so each
            // child is laid out 3px shorter than measured.
            childBounds.top = rowTop + 3;
            childBounds.right = currentRight;
            childBounds.bottom = rowBottom;
            this.childBounds.put(child, childBounds);
        }


        // The height is the bottom of the last child placed; with no children it stays 0.
        setMeasuredDimension(sizeWidth, rowBottom);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get 1x1 params, which onMeasure does not use because it
        // measures with unspecified specs.
        return new LinearLayout.LayoutParams(1, 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children that onMeasure has not recorded are skipped and only logged.
            ChildBounds childBounds = (ChildBounds) this.childBounds.get(child);
            if (childBounds != null) {
                child.layout(childBounds.left, childBounds.top, childBounds.right, childBounds.bottom);
            } else {
                Log.i("MyLayout", "error");
            }
        }
    }

    /**
     * Recursively adds the widths of the `children` views just before index currentCount, plus 8px
     * for each, on top of the left padding; for children 2 and currentCount 5 it adds views 3 and
     * 4.
     */
    public int sumChildWidths(int children, int currentCount) {
        if (children > 0)
            return sumChildWidths(children - 1, currentCount - 1) + getChildAt(currentCount - 1).getMeasuredWidth() + 8;
        else
            return getPaddingLeft();
    }

    private class ChildBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

}
