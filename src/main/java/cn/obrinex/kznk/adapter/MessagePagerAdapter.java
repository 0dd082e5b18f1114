/*
 * Serves a fixed list of ready-made views to a ViewPager. instantiateItem attaches the view at a
 * position and returns that same view as the page key, isViewFromObject matches keys by identity,
 * and destroyItem detaches it again.
 */
package cn.obrinex.kznk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the message dialog. The same view may stand in the list twice (the trailing page that
 * closes the dialog), so a page is taken off its old parent before it is added.
 */
public class MessagePagerAdapter extends PagerAdapter {

    private final List<View> pages;

    public MessagePagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, and addView throws IllegalStateException when it
        // already has one, so the page is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
