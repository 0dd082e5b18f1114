/*
 * Feeds a looping RollPagerView with banner pages built from a list of string maps, one map per
 * page. The constructor and setData both go through setDataInternal, which stores the list and
 * caches its size in count. The looping base class reads that size through getRealCount and asks
 * getView for each page. Every page is a new SimpleDraweeView that shares one rounded-corner
 * setting. Its map goes to an ActionParser click listener and to AdManager.bindAdView.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.UiUtils;

import com.example.bigpicscrollview.adapter.LoopPagerAdapter;
import com.example.bigpicscrollview.view.RollPagerView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

/**
 * 广告位适配器
 */
class BannerAdapter extends LoopPagerAdapter {
    private Context context;
    private List<Map<String, String>> data;
    /**
     * Cached list size. It stays 0 for a null list, so getRealCount never touches data.
     */
    private int count = 0;
    private RoundingParams roundingParams;

    BannerAdapter(RollPagerView rollPagerView, Context context, List<Map<String, String>> data) {
        super(rollPagerView);
        this.context = context;
        roundingParams = RoundingParams.fromCornersRadius(UiUtils.dpToPx(context, 6));
        // Passing false skips notifyDataSetChanged while the adapter is still being built. setData
        // passes true so that a new list redraws the pager.
        setDataInternal(data, false);
    }

    void setData(List<Map<String, String>> data) {
        setDataInternal(data, true);
    }

    private void setDataInternal(List<Map<String, String>> data, boolean notify) {
        this.data = data;
        if (data == null) {
            count = 0;
        } else {
            count = data.size();
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(ViewGroup container, int position) {
        SimpleDraweeView view = new SimpleDraweeView(context);
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.banner_pho);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        view.getHierarchy().setRoundingParams(roundingParams);
        view.setPadding(10, 10, 10, 10);
        bindImage(position,view);
        return view;
    }

    private void bindImage(int mPosition,SimpleDraweeView view) {
        // A null entry leaves the page with only its placeholder image and no click action.
        if(data.get(mPosition)!=null){
            view.setOnClickListener(new ActionParser.ActionClickListener(context, data.get(mPosition)));
            AdManager.getInstance().bindAdView(context, view, null, null, data.get(mPosition), null);
        }
    }

    @Override
    public int getRealCount() {
        return count;
    }
}
