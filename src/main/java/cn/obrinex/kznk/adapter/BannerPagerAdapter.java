/*
 * Supplies the pages of a looping image pager: each page is a new SimpleDraweeView with rounded
 * top corners, stretched to fill, padded 10dp above and 30dp below, and loading one URL from the
 * list. The list size, cached in count, is what getRealCount reports.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.obrinex.kznk.utils.UiUtils;

import com.example.bigpicscrollview.adapter.LoopPagerAdapter;
import com.example.bigpicscrollview.view.RollPagerView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

 class BannerPagerAdapter extends LoopPagerAdapter {
	private Context context;
	private List<String> imageUrls;
	private int count = 0;
	private RoundingParams roundingParams;

	BannerPagerAdapter(RollPagerView container, Context context, List<String> imageUrls) {
		super(container);
		this.context = context;
		setData(imageUrls, false);
		// Top-left and top-right radii are 10dp and the bottom corners stay square; this one
		// params object is set on every page's hierarchy.
		roundingParams=RoundingParams.fromCornersRadii(UiUtils.dpToPx(context,10),UiUtils.dpToPx(context,10),0f,0f);
	}

	private void setData(List<String> imageUrls, boolean needNotify) {
		this.imageUrls = imageUrls;
		// A null list is kept but counted as zero pages.
		if (imageUrls == null) {
			this.count = 0;
		} else {
			this.count = imageUrls.size();
		}

		if (needNotify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(ViewGroup container, int position) {
		SimpleDraweeView imgBanner = new SimpleDraweeView(context);
		GenericDraweeHierarchy hierarchy=imgBanner.getHierarchy();
		hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
		hierarchy.setRoundingParams(roundingParams);
		imgBanner.setPadding(0,UiUtils.dpToPx(context,10),0,UiUtils.dpToPx(context,30));
		// position indexes imageUrls directly, so it must lie below count.
		UiUtils.loadImage(imgBanner, imageUrls.get(position));
		return imgBanner;
	}

	@Override
	public int getRealCount() {
		return count;
	}
}
