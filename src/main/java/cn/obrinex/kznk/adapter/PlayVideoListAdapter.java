/*
 * Lists videos, each with a rounded thumbnail, a centred bold name and its viewing progress as
 * hh:mm:ss. The item whose id equals selectedId is drawn red and the rest gray. A tap stores that
 * id through setSelectedId, which redraws the whole list, and tells the hosting PlayVideo activity
 * to switch to the tapped video. setVideos swaps the backing list and refreshes in the same way.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PlayVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<VideoInfo> videos;
    /**
     * Starts empty, so no item is red until an id is set, unless a video's own id is empty.
     */
    String selectedId = "";
    private RoundingParams roundingParams;

    public PlayVideoListAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
        roundingParams = RoundingParams.fromCornersRadius(UiUtils.dpToPx(context, 6));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_personal_record, null);
        RecyclerView.ViewHolder viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        VideoInfo videoInfo = videos.get(position);
        TextView nameView = videoViewHolder.nameView;
        // Gravity and fake bold are reapplied on every bind, though they are the same for every
        // item.
        nameView.setGravity(Gravity.CENTER);
        nameView.getPaint().setFakeBoldText(true);
        TextView timeView = videoViewHolder.timeView;
        SimpleDraweeView thumbView = videoViewHolder.thumbView;
        UiUtils.loadImage(thumbView, videoInfo.getThumbH());
        nameView.setText(videoInfo.getName());
        timeView.setText(formatDuration(videoInfo.getViewingProgress()));
        // Every item gets only a 7 dp right gap.
        videoViewHolder.itemView.setPadding(0, 0, UiUtils.dpToPx(this.context, 7), 0);
        videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is stored as text with + "" so that later binds can compare it with
                // getId(). The context must be a PlayVideo activity, since it is cast to call
                // switchVideo.
                setSelectedId(videos.get(position).getId() + "");
                ((PlayVideo) context).switchVideo(videos.get(position));
            }
        });
        // Both branches set the colour, so a recycled holder never keeps the red of a previously
        // selected item.
        if (videoInfo.getId().equals(selectedId)) {
            nameView.setTextColor(context.getResources().getColor(R.color.red_F0635C));
        } else {
            nameView.setTextColor(context.getResources().getColor(R.color.gray_343434));
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView nameView;
        TextView timeView;
        SimpleDraweeView thumbView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.txt_video_name);
            timeView = (TextView) itemView.findViewById(R.id.play_time);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.img_video);
            thumbView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            thumbView.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    public void setSelectedId(String id) {
        selectedId = id;
        // Refreshes every item, which updates both the old and the new selection colours.
        this.notifyDataSetChanged();
    }

    /**
     * Stores the given list itself and redraws all items from it.
     */
    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
        this.notifyDataSetChanged();
    }

    /**
     * 格式化时长
     */
    private String formatDuration(int secondes) {
        // Same split as in the history list: 125 seconds gives 0 hours, 2 minutes and 5 seconds,
        // shown as "00:02:05". Whole days are subtracted before hours are counted.
        long days = secondes / (60 * 60 * 24);
        long hours = (secondes - days * (60 * 60 * 24)) / (60 * 60);
        long minutes = (secondes - days * (60 * 60 * 24) - hours * (60 * 60)) / 60;
        long ms = (secondes - days * (60 * 60 * 24) - hours * (60 * 60) - minutes * 60);
        return (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes : "" + minutes)
                + ":" + (ms < 10 ? "0" + ms : "" + ms);
    }
}
