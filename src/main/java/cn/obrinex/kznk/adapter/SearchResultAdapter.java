/*
 * A ListView adapter for search results, in which each Entities element is read as a VideoInfo.
 * Each row shows a rounded 3:4 cover, the first four characters of online_time, director and actor
 * lines, and badges drawn by UiUtils.bindVideoInfo, which runs only once the cover image is in
 * place. A tap reports a "search" analytics event carrying the query from setSearchKey and the
 * tapped title, then opens PlayVideo with the video as the "video" extra. All cover and badge
 * sizes derive from the two dimensions computed in the constructor.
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
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalnorix.data.acquisition.STCBigData;

import java.util.HashMap;
import java.util.Map;

public class SearchResultAdapter extends BaseAdapter {
    Context context;
    Entities results;
    /**
     * Sent with click analytics; stays empty until setSearchKey is called.
     */
    private String searchKey = "";
    private int coverWidth;
    private int coverHeight;

    public SearchResultAdapter(Context context, Entities results) {
        this.context = context;
        this.results = results;
        coverWidth = UiUtils.dpToPx(context, 118);
        // Divides before multiplying, so the height can come out slightly short. Example: a width
        // of 236 px gives 236 / 3 = 78, then 78 * 4 = 312 px.
        coverHeight = coverWidth / 3 * 4;
    }

    @Override
    public int getCount() {
        return results.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchResultHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_search_resultlist, null);
            holder = new SearchResultHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultHolder) convertView.getTag();
        }
        bindView(position, holder, convertView);
        return convertView;
    }

    private void bindView(int position, SearchResultHolder holder, View convertView) {
        // Requires every result to be a VideoInfo, or the cast throws.
        VideoInfo video = (VideoInfo) results.get(position);
        String name = video.getName();
        String drector = video.getDirector();
        String actor = video.getRoleName();
        String thumb = video.getThumb();
        final String img_top_left = video.getImg_top_left();
        final String img_top_right = video.getImg_top_right();
        final float score = video.getScore();
        final int update_index = video.getUpdate_index();
        String onlineTime = "";
        // The first four characters are shown as the year. A value shorter than four characters
        // throws, the exception is caught, and the label is hidden below.
        if (!video.getOnline_time().equals("")) {
            try {
                onlineTime = video.getOnline_time().substring(0, 4);
            } catch (IndexOutOfBoundsException e) {
            }
        }
        if (!onlineTime.equals("")) {
            holder.infoText.setText(onlineTime);
            holder.infoText.setVisibility(View.VISIBLE);
        } else {
            holder.infoText.setVisibility(View.GONE);
        }
        holder.nameText.setText(name);
        holder.directorText
                .setText(context.getString(R.string.video_director) + drector);
        holder.actorText.setText(context.getString(R.string.video_actor) + actor);
        // Badges are hidden first so a recycled row does not show the previous video's badges
        // before bindVideoInfo runs.
        holder.scoreText.setVisibility(View.GONE);
        holder.updateText.setVisibility(View.GONE);
        holder.leftImage.setVisibility(View.GONE);
        holder.rightImage.setVisibility(View.GONE);

        holder.bottomBg.setImageResource(0);
        // The cover's tag holds the last thumb URL that finished loading. On a match, the image is
        // already shown and badges are bound at once; otherwise they are bound in the load
        // callback, which also records the URL.
        if (holder.coverImage.getTag() == null || !("" + holder.coverImage.getTag()).equals(thumb)) {
            UiUtils.loadImage(holder.coverImage, thumb, new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    UiUtils.bindVideoInfo(context, update_index, score, img_top_left, img_top_right,
                            holder.updateText, holder.scoreText, holder.leftImage, holder.rightImage, holder.bottomBg, R.drawable.coll_paper_bg);
                    holder.coverImage.setTag(thumb);
                }
            });
        } else {
            UiUtils.bindVideoInfo(context, update_index, score, img_top_left, img_top_right,
                    holder.updateText, holder.scoreText, holder.leftImage, holder.rightImage, holder.bottomBg, R.drawable.coll_paper_bg);
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-reads the result at click time from the captured position.
                VideoInfo video = (VideoInfo) results.get(position);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("page_type","search");
                params.put("search_key",searchKey);
                params.put("result_key ",video.getName());
                // Reports the tap before leaving the list, with the search key and the tapped
                // title in params.
                STCBigData.onEvent("search",
                        "Search",
                        "Search",params);
                Intent intent = new Intent();
                // PlayVideo receives the whole VideoInfo through the "video" extra.
                intent.putExtra("video", video);
                intent.setClass(context, PlayVideo.class);
                context.startActivity(intent);
            }
        });
    }

    private class SearchResultHolder {
        TextView nameText, infoText, directorText, actorText, updateText, scoreText;
        SimpleDraweeView coverImage, leftImage, rightImage;
        ImageView bottomBg;


        SearchResultHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.tv_search_name);
            infoText = (TextView) convertView.findViewById(R.id.tv_video_info);
            directorText = (TextView) convertView.findViewById(R.id.tv_search_director);
            actorText = (TextView) convertView.findViewById(R.id.tv_search_actor);
            updateText = (TextView) convertView.findViewById(R.id.txt_video_update_series);
            scoreText = (TextView) convertView.findViewById(R.id.txt_video_score);
            leftImage = (SimpleDraweeView) convertView.findViewById(R.id.img_video_left);
            rightImage = (SimpleDraweeView) convertView.findViewById(R.id.img_video_right);

            // Each holder builds its own 6 dp corner radius.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(UiUtils.dpToPx(context, 6));

            coverImage = (SimpleDraweeView) convertView.findViewById(R.id.img_video);
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.width = coverWidth;
            params.height = coverHeight;
            coverImage.setLayoutParams(params);
            coverImage.getHierarchy().setRoundingParams(roundingParams);

            // Sized from the cover: with a 236 x 312 px cover the left badge is 78 px wide by 78
            // px high.
            leftImage = (SimpleDraweeView) convertView.findViewById(R.id.img_video_left);
            params = leftImage.getLayoutParams();
            params.height = coverHeight / 4;
            params.width = coverWidth / 3;
            leftImage.setLayoutParams(params);

            rightImage = (SimpleDraweeView) convertView.findViewById(R.id.img_video_right);
            // With a 236 x 312 px cover the right badge is 94 px wide (236 * 2 / 5) by 31 px high.
            params = rightImage.getLayoutParams();
            params.height = coverHeight / 10;
            params.width = coverWidth * 2 / 5;
            rightImage.setLayoutParams(params);

            bottomBg = (ImageView) convertView.findViewById(R.id.img_video_bottom_bg);
            params = bottomBg.getLayoutParams();
            // The bottom background matches the cover width and keeps its own height.
            params.width = coverWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomBg.setLayoutParams(params);
        }
    }

    /**
     * Used only in the click analytics event; set it before taps so the event carries the query.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
