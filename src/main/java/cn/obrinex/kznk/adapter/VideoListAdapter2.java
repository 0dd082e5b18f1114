/*
 * Shows a list of videos from an Entities collection. Each row has a poster, a name and optional
 * overlays for update count, score, corner images and a bottom background, and tapping a row opens
 * the PlayVideo screen. Row views are inflated once and kept in a ViewHolder, which also sizes the
 * poster and overlays from one scaled width. bindView resets the overlays on every bind, loads the
 * poster through UiUtils.loadImage, and fills the overlays with UiUtils.bindVideoInfo once the
 * image is set.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.customview.SongTiTextView_New;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

public class VideoListAdapter2 extends BaseAdapter {

    private Context  context;
    /**
     * bindView reads every element as a VideoInfo, so the collection must hold only VideoInfo
     * objects.
     */
    private Entities entities;
    private boolean  showThumb  = true;
    private int      imageWidth;        // ImageView宽
    private int      imageHeight;       // ImageView高

    public VideoListAdapter2(Context context, Entities entities) {
        this.context = context;
        this.entities = entities;

        imageWidth = UiUtils.scaleWidth(context, 246);
        // Division runs before multiplication, so the width is first rounded down to a multiple of
        // 3: a width of 370 gives 370/3 = 123 and a height of 492, a 3:4 portrait shape.
        imageHeight = imageWidth / 3 * 4;
    }

    public void setShowThumb(boolean showThumb) {
        this.showThumb = showThumb;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to reuse; a reused row carries its
        // ViewHolder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(position, holder, convertView);
        return convertView;
    }

    /**
     * ListView Item的所有子成员
     */
    private class ViewHolder {
        SongTiTextView_New mTextView;
        View               layoutVideo;
        SimpleDraweeView   mImageView;
        SimpleDraweeView   leftCornerView;
        SimpleDraweeView   rightCornerView;
        SongTiTextView_New mUpdateSeriesView;
        SongTiTextView_New mScoreView;
        ImageView          bottomBgView;

        ViewHolder(View convertView) {
            mTextView = (SongTiTextView_New) convertView.findViewById(R.id.tv_video_name);
            layoutVideo = convertView.findViewById(R.id.layout_video);
            mImageView = (SimpleDraweeView) convertView.findViewById(R.id.img_video);
            ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            mImageView.setLayoutParams(params);

            leftCornerView = (SimpleDraweeView) convertView.findViewById(R.id.img_video_left);
            params = leftCornerView.getLayoutParams();
            // Corner sizes are fractions of the poster. With a 369 by 492 poster, the left corner
            // is 123 wide and 123 tall, and the right corner is 147 wide and 49 tall.
            params.height = imageHeight / 4;
            params.width = imageWidth / 3;
            leftCornerView.setLayoutParams(params);

            rightCornerView = (SimpleDraweeView) convertView.findViewById(R.id.img_video_right);
            params = rightCornerView.getLayoutParams();
            params.height = imageHeight / 10;
            params.width = imageWidth * 2 / 5;
            rightCornerView.setLayoutParams(params);

            mUpdateSeriesView = (SongTiTextView_New) convertView.findViewById(R.id.txt_video_update_series);
            mScoreView = (SongTiTextView_New) convertView.findViewById(R.id.txt_video_score);
            // These padding values are raw pixels.
            mUpdateSeriesView.setPadding(4, 0, 4, 0);
            mScoreView.setPadding(4, 0, 4, 0);

            bottomBgView = (ImageView) convertView.findViewById(R.id.img_video_bottom_bg);
            ViewGroup.LayoutParams params2 = bottomBgView.getLayoutParams();
            // The bottom background uses the same scaled width of 246 and a 117:30 shape, so a
            // width of 234 gives a height of 60.
            params2.width = UiUtils.scaleWidth(VideoListAdapter2.this.context, 246);
            params2.height = params2.width * 30 / 117;
            bottomBgView.setLayoutParams(params2);
        }
    }

    /**
     * 把数据设置给Item
     */
    private void bindView(final int position, final ViewHolder holder, final View v) {

        final VideoInfo info = (VideoInfo) entities.get(position);

        final String name = info.getName();
        final String thumb = info.getThumb();
        final float score = info.getScore();
        final int updateIndex = info.getUpdate_index();
        final String topLeft = info.getImg_top_left();
        final String topRight = info.getImg_top_right();

        holder.mTextView.setText(name);

        // 默认所有都隐藏
        holder.mScoreView.setVisibility(View.GONE);
        holder.mUpdateSeriesView.setVisibility(View.GONE);
        holder.leftCornerView.setVisibility(View.GONE);
        holder.rightCornerView.setVisibility(View.GONE);
        holder.bottomBgView.setImageResource(0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.layoutVideo.getLayoutParams());
        holder.layoutVideo.setLayoutParams(params);

        // 如果该项关联的视频已经显示则不需要再次显示图片
        if (holder.mImageView.getTag() != null && ("" + holder.mImageView.getTag()).equals(thumb)) {
            UiUtils.bindVideoInfo(context, updateIndex, score, topLeft, topRight, holder.mUpdateSeriesView, holder.mScoreView, holder.leftCornerView, holder.rightCornerView, holder.bottomBgView, R.drawable.paper_bg);
        }
        // 如果该项关联的视频没有显示则重新显示
        else {
            // The tag is set only after the final image arrives, so a row rebound before then
            // loads again, and its overlays also wait for this callback.
            UiUtils.loadImage(holder.mImageView, thumb, new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    UiUtils.bindVideoInfo(context, updateIndex, score, topLeft, topRight, holder.mUpdateSeriesView, holder.mScoreView, holder.leftCornerView, holder.rightCornerView, holder.bottomBgView, R.drawable.paper_bg);
                    holder.mImageView.setTag(thumb);
                }
            });
        }

        // 点击事件
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", info.getName());
                intent.putExtra("video", info);
                intent.setClass(context, PlayVideo.class);
                context.startActivity(intent);

            }
        });
    }

}
