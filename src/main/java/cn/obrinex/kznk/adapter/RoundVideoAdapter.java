/*
 * A ListView adapter that shows VideoInfo entries as rows with a rounded thumbnail, bold name,
 * focus text, play count and an hh:mm:ss duration. A tap stores the video's id as selectedId,
 * which redraws the list so bindView colours that row's name red, then asks the hosting PlayVideo
 * activity to switch to that video. The adapter works on the list reference it was given:
 * setVideos swaps the reference, while addVideos refills the current list in place.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RoundVideoAdapter extends BaseAdapter {
    Context context;
    List<VideoInfo> videos;
    private VideoInfo currentVideo;
    /**
     * Compared with each video's getId() while binding; the initial empty value matches no row.
     */
    String selectedId = "";
    /**
     * One 6 dp corner radius built once and shared by every row's thumbnail.
     */
    private RoundingParams roundingParams;

    public RoundVideoAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
        roundingParams = RoundingParams.fromCornersRadius(UiUtils.dpToPx(context, 6));
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed per position; clicks read videos directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder = null;
        // A recycled row reuses its holder from the tag, so the views are looked up once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_round_video,
                    null);
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        // Set again on every bind so the listener captures the position the row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter's context to be a PlayVideo activity.
                setSelectedId("" + videos.get(position).getId());
                ((PlayVideo) context).switchVideo(videos.get(position));
            }
        });
        return convertView;
    }

    private void bindView(int position, VideoViewHolder holder) {
        // Overwritten on each bind and only meaningful during it.
        currentVideo = videos.get(position);
        UiUtils.loadImage(holder.thumbView, currentVideo.getThumbH());
        holder.nameView.setText(currentVideo.getName());
        holder.nameView.getPaint().setFakeBoldText(true);
        holder.focusView.setText(currentVideo.getFocus());
        holder.playCountView.setText(currentVideo.getPlayNum() + "");
        holder.durationView.setText(formatDuration(Integer.valueOf(currentVideo.getLength())));
        // Every bind sets one of the two colours, so a recycled row never keeps the previous row's
        // highlight.
        if (currentVideo.getId().equals(selectedId)) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.red_F0635C));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_343434));
        }
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public void setVideos(List<VideoInfo> videos){
        this.videos = videos;
        notifyDataSetChanged();
    }

    // Shows the loaded list, which holds every page loaded so far.
    public void addVideos(List<VideoInfo> loaded){
        // Changes the very list passed in the constructor or setVideos, so other holders of that
        // reference see the new contents too.
        videos.clear();
        videos.addAll(loaded);
        notifyDataSetChanged();
    }

    private class VideoViewHolder {
        TextView nameView;
        TextView focusView;
        SimpleDraweeView thumbView;
        TextView playCountView;
        TextView durationView;

        VideoViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.txt_video_name);
            focusView = (TextView) convertView.findViewById(R.id.txt_video_focus);
            playCountView = (TextView) convertView.findViewById(R.id.txt_video_play_times);
            durationView = (TextView) convertView.findViewById(R.id.play_time);
            thumbView = (SimpleDraweeView) convertView.findViewById(R.id.img_video);
            thumbView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            thumbView.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * Days are split off but never printed, so hours stay below 24. Example: 3725 gives 01:02:05,
     * and 90061 (one day, one hour, one minute, one second) gives 01:01:01.
     */
    private String formatDuration(int allSeconds) {
        long days = allSeconds / (60 * 60 * 24);
        long hours = (allSeconds - days * (60 * 60 * 24))
                / (60 * 60);
        long minutes = (allSeconds - days * (60 * 60 * 24) - hours * (60 * 60)) / 60;
        long seconds = allSeconds - days * (60 * 60 * 24) - hours
                * (60 * 60) - minutes * 60;
        StringBuffer sb = new StringBuffer();
        if (hours < 10) {
            sb.append("0").append(hours).append(":");
        } else {
            sb.append(hours).append(":");
        }
        if (minutes < 10) {
            sb.append("0").append(minutes).append(":");
        } else {
            sb.append(minutes).append(":");
        }
        if (seconds < 10) {
            sb.append("0").append(seconds);
        } else {
            sb.append(seconds);
        }
        String time = sb.toString();
        return time;
    }
}
