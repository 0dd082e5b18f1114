/*
 * Stand-in for the RollPagerView banner library (com.example.bigpicscrollview), not served by any
 * registry: a ViewPager that loops over its LoopPagerAdapter's pages, rolls on by itself every play
 * delay while it is on screen, and shows dot hints of the page in view.
 */
package com.example.bigpicscrollview.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.bigpicscrollview.adapter.LoopPagerAdapter;

public class RollPagerView extends RelativeLayout {

    private final ViewPager viewPager;
    private LoopPagerAdapter adapter;
    private IconHintView hintView;
    private int playDelay = 3000;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(next < adapter.getCount() ? next : 0);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHint();
                scheduleRoll();
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Sets the pages; a looping adapter starts in the middle of its loop so both ways can be swiped. */
    public RollPagerView setAdapter(LoopPagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                initHint();
                scheduleRoll();
            }
        });
        viewPager.setCurrentItem(adapter.getCount() / 2 / Math.max(1, adapter.getRealCount()) * adapter.getRealCount(), false);
        initHint();
        scheduleRoll();
        return this;
    }

    public RollPagerView setHintView(IconHintView hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(hint, params);
        initHint();
        return this;
    }

    /** Milliseconds each page stays before the pager rolls on. */
    public void setPlayDelay(int delay) {
        playDelay = delay;
        scheduleRoll();
    }

    private void initHint() {
        if (hintView != null && adapter != null) {
            hintView.initView(adapter.getRealCount());
            showHint();
        }
    }

    private void showHint() {
        if (hintView != null && adapter != null && adapter.getRealCount() > 0) {
            hintView.setCurrent(viewPager.getCurrentItem() % adapter.getRealCount());
        }
    }

    private void scheduleRoll() {
        removeCallbacks(roll);
        if (adapter != null && adapter.getRealCount() > 1 && isAttachedToWindow()) {
            postDelayed(roll, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleRoll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }
}
