/*
 * Binds videos, each a VideoInfo in Entities, to poster cells. A cell holds a name, a poster sized
 * from a width scaled from 234, and badges for score, update count and two corner images. The
 * holder sizes its views once, on creation. bindItem fills them on every bind, hiding the badges
 * first and showing them through UiUtils.bindVideoInfo only after the poster has loaded. The
 * poster's tag remembers which URL last finished loading.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

public class VideoListAdapter extends BaseAdapter {

	Context context;
	Entities entities;
	private int itemWidth, itemHeight;

	public VideoListAdapter(Context context, Entities entities) {
		this.context = context;
		this.entities = entities;
		itemWidth = UiUtils.scaleWidth(context, 234);
		// Height is four thirds of width, with the integer division done first: 300 gives 400, and
		// 301 also gives 400.
		itemHeight = itemWidth / 3 * 4;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list, null);
			holder = new VideoViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		bindItem(position, holder);
		return convertView;
	}

	private void bindItem(int position, final VideoViewHolder holder) {
		VideoInfo videoInfo = (VideoInfo) entities.get(position);
		final String videoName = videoInfo.getName();
		final String imgUrl = videoInfo.getThumb();
		final float score = videoInfo.getScore();
		final int updateIndex = videoInfo.getUpdate_index();
		final String imgLeftTop = videoInfo.getImg_top_left();
		final String imgRightTop = videoInfo.getImg_top_right();

		holder.tvVideoName.setText(videoName);

		// Badges and the bottom image are cleared first so a recycled view does not keep the
		// previous video's.
		holder.txtVideoScore.setVisibility(View.GONE);
		holder.txtVideoUpdateSeries.setVisibility(View.GONE);
		holder.imgVideoLeft.setVisibility(View.GONE);
		holder.imgVideoRight.setVisibility(View.GONE);
		holder.imgVideoBottomBg.setImageResource(0);

		// Copies the current params so only the margins change.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(holder.layoutVideo.getLayoutParams());
		// The first three items get a 16dp top margin and the rest get none.
		if (position == 0 || position == 1 || position == 2) {
			layoutParams.setMargins(0, UiUtils.dpToPx(context, 16), 0, 0);
		} else {
			layoutParams.setMargins(0, 0, 0, 0);
		}
		holder.layoutVideo.setLayoutParams(layoutParams);

		// The tag is set only after a poster finishes loading, so a matching tag means this view
		// already shows this image and the badges bind at once. Otherwise they wait for the new
		// image, and a failed load leaves them hidden.
		if (holder.imgVideo.getTag() != null && (holder.imgVideo.getTag() + "").equals(imgUrl)) {
			UiUtils.bindVideoInfo(context, updateIndex, score, imgLeftTop, imgRightTop, holder.txtVideoUpdateSeries, holder.txtVideoScore,
					holder.imgVideoLeft, holder.imgVideoRight, holder.imgVideoBottomBg, R.drawable.paper_bg);
		} else {
			UiUtils.loadImage(holder.imgVideo, imgUrl, new BaseControllerListener() {

				@Override
				public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
					// 图片加载成功
					UiUtils.bindVideoInfo(context, updateIndex, score, imgLeftTop, imgRightTop, holder.txtVideoUpdateSeries, holder.txtVideoScore,
							holder.imgVideoLeft, holder.imgVideoRight, holder.imgVideoBottomBg, R.drawable.paper_bg);
					holder.imgVideo.setTag(imgUrl);
				}
			});
		}
	}

	private class VideoViewHolder {
		TextView tvVideoName;
		View layoutVideo;
		SimpleDraweeView imgVideo;
		SimpleDraweeView imgVideoLeft;
		SimpleDraweeView imgVideoRight;
		TextView txtVideoUpdateSeries;
		TextView txtVideoScore;
		// 底部图
		ImageView imgVideoBottomBg;

		VideoViewHolder(View view) {
			tvVideoName = (TextView) view.findViewById(R.id.tv_video_name);
			// The name spans the same scaled width as the poster and grows in height with its
			// text.
			ViewGroup.LayoutParams params0 = tvVideoName.getLayoutParams();
			params0.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params0.width = UiUtils.scaleWidth(context, 234);
			tvVideoName.setLayoutParams(params0);

			layoutVideo = view.findViewById(R.id.layout_video);

			imgVideo = (SimpleDraweeView) view.findViewById(R.id.img_video);
			ViewGroup.LayoutParams params = imgVideo.getLayoutParams();
			params.width = itemWidth;
			params.height = itemHeight;
			imgVideo.setLayoutParams(params);

			imgVideoLeft = (SimpleDraweeView) view.findViewById(R.id.img_video_left);
			ViewGroup.LayoutParams params1 = imgVideoLeft.getLayoutParams();
			// Corner sizes are fractions of the poster: with a 300 by 400 poster the left badge is
			// 100 by 100 and the right one 120 by 40.
			params1.height = itemHeight / 4;
			params1.width = itemWidth / 3;
			imgVideoLeft.setLayoutParams(params1);

			imgVideoRight = (SimpleDraweeView) view.findViewById(R.id.img_video_right);
			ViewGroup.LayoutParams params2 = imgVideoRight.getLayoutParams();
			params2.height = itemHeight / 10;
			params2.width = itemWidth * 2 / 5;
			imgVideoRight.setLayoutParams(params2);

			txtVideoUpdateSeries = (TextView) view.findViewById(R.id.txt_video_update_series);
			txtVideoScore = (TextView) view.findViewById(R.id.txt_video_score);
			txtVideoUpdateSeries.setPadding(4, 0, 4, 0);
			txtVideoScore.setPadding(4, 0, 4, 0);

			imgVideoBottomBg = (ImageView) view.findViewById(R.id.img_video_bottom_bg);
			ViewGroup.LayoutParams params3 = imgVideoBottomBg.getLayoutParams();
			// 234*30/117
			params3.width = UiUtils.scaleWidth(context, 234);
			// Height keeps the 117 to 30 ratio of width, so a width of 468 gives 120.
			params3.height = (params3.width) * 30 / 117;
			imgVideoBottomBg.setLayoutParams(params3);
		}
	}

}
