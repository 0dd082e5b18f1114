/*
 * Shows a three-image swipe guide in a ViewPager, with a row of indicator dots, and closes once
 * the user leaves the last page. onCreate finds the views and calls syncDownloadState. That method
 * builds the pages and dots, installs the adapter and registers this activity as the page-change
 * listener. onPageSelected keeps exactly one dot highlighted. The user leaves either by tapping
 * the last image or by dragging on it after it is already showing; in both cases an "action" extra
 * of 1 opens Main before finishing.
 */
package cn.obrinex.kznk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.utils.LoginManager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Guide extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ArrayList<View> pageViews;
    private ArrayList<View> indicatorViews;

    /**
     * Records whether a drag began while the last page was already current, so that a drag on the
     * last page can be told apart from a swipe that only arrives there.
     */
    private boolean lastPageReached;
    /**
     * One page and one dot are built per entry, so adding a drawable here adds a page with no
     * other change.
     */
    private int[] guideImages = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_guide);

        indicatorLayout = (LinearLayout) findViewById(R.id.hint);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        syncDownloadState();
    }

    @Override
    public void initData() {


    }

    /**
     * Builds the pager contents: each image becomes a full-screen FIT_XY ImageView in a
     * RelativeLayout, plus one dot in the hint layout. Both lists are filled in the same loop, so
     * page i always matches dot i, which highlightIndicator relies on. This must run after
     * onCreate has found indicatorLayout and viewPager.
     */
    private void syncDownloadState() {
        pageViews = new ArrayList<View>();
        indicatorViews = new ArrayList<View>();
        for (int i = 0; i < guideImages.length; i++) {
            RelativeLayout layout = new RelativeLayout(this);
            ImageView imageView = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(guideImages[i]);
            // Every image sends taps to onClick, which either advances or leaves the guide.
            imageView.setOnClickListener(this);
            layout.addView(imageView);
            pageViews.add(layout);

            ImageView indicator = new ImageView(this);
            indicator.setImageResource(R.drawable.hint_unselected);
            indicatorLayout.addView(indicator);
            indicatorViews.add(indicator);
        }
        // The first dot is highlighted by hand because page 0 is already showing when the listener
        // is attached.
        highlightIndicator(0);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only a tap on the last page (index 2 with three images) leaves; a tap on any other page
        // moves forward by one.
        if (viewPager.getCurrentItem() == pageViews.size() - 1) {
            // The extra defaults to 0, so Main is opened only when the caller passed 1, as
            // Launcher does; otherwise the guide just finishes.
            if (getIntent().getIntExtra("action", 0) == 1) {
                startActivity(new Intent(Guide.this, Main.class));
            }
            finish();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is dragging and 0 is idle. Example with three pages: the user is on page 2 and
        // drags, so the flag becomes true; the pager settles idle on 2 and the guide exits. If the
        // user swipes from page 1 to page 2, the drag starts on 1, so the flag is false and
        // nothing happens.
        if (state == 1) {
            if (viewPager.getCurrentItem() == pageViews.size() - 1) {
                lastPageReached = true;
            } else {
                lastPageReached = false;
            }
        }
        if (state == 0) {
            if (viewPager.getCurrentItem() == pageViews.size() - 1 && lastPageReached) {
                if (getIntent().getIntExtra("action", 0) == 1) {
                    startActivity(new Intent(Guide.this, Main.class));
                }
                finish();
            } else {
                // Clearing the flag here means a later idle state can only exit after a fresh drag
                // that starts on the last page.
                lastPageReached = false;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        highlightIndicator(position);
    }

    /**
     * Sets every dot, marking only the one at position as selected, so the old highlight is
     * cleared without remembering which it was.
     */
    private void highlightIndicator(int position) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            ImageView imageView = (ImageView) indicatorViews.get(i);
            if (i == position) {
                imageView.setImageResource(R.drawable.hint_selected);
            } else {
                imageView.setImageResource(R.drawable.hint_unselected);
            }
        }
    }

    /**
     * Serves the prebuilt views from pageViews and never creates new ones. instantiateItem
     * attaches a view and returns that same view as its key, so isViewFromObject can compare by
     * identity and destroyItem detaches the matching view.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Guide");
        // Pausing also cancels any pending login held by LoginManager.
        LoginManager.getInstance().cancelLogin();
    }

    @Override
    protected void onResume() {
        setPageName("Guide");
        super.onResume();
        MobclickAgent.onPageStart("Guide");
    }
}
