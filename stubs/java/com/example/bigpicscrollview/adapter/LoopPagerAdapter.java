/*
 * Stand-in for the RollPagerView library's LoopPagerAdapter (com.example.bigpicscrollview): pages over
 * getRealCount() views that repeat, so the pager can roll on past the last one back to the first.
 */
package com.example.bigpicscrollview.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.example.bigpicscrollview.view.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {

    /** How many times the real pages are repeated. */
    private static final int LOOPS = 1000;

    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount > 1 ? realCount * LOOPS : realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt when the data changes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
