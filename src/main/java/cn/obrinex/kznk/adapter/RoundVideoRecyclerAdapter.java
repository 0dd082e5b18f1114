/*
 * A RecyclerView adapter that shows VideoInfo entries as portrait thumbnails with a bold centred
 * name and the viewing progress formatted as hh:mm:ss. Clicking an item stores its id as
 * selectedId, which redraws every item so the matching name turns red, and tells the hosting
 * PlayVideo activity to switch to that video. setVideos swaps the list reference and redraws.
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
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RoundVideoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<VideoInfo> videos;
    /**
     * Compared with each video's getId() while binding; the initial empty value highlights
     * nothing.
     */
    String selectedId = "";
    public RoundVideoRecyclerAdapter(Context context, List<VideoInfo> videos){
        this.context = context;
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes on the item's root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_info_round, null);
        RoundVideoHolder holder = new RoundVideoHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RoundVideoHolder viewHolder = (RoundVideoHolder) holder;
        VideoInfo video = videos.get(position);
        TextView tv = viewHolder.nameView;
        TextView timeText = viewHolder.timeView;
        tv.setGravity(Gravity.CENTER);
        tv.getPaint().setFakeBoldText(true);
        UiUtils.loadImage(viewHolder.thumbView,video.getThumb_v());
        tv.setText(video.getName());
        // Shows viewing progress, not total length, treated as seconds.
        timeText.setText(formatDuration(video.getViewingProgress()));
        // A 7 dp right padding spaces neighbouring items.
        viewHolder.itemView.setPadding(0,0,UiUtils.dpToPx(context,7),0);
        // Replaced on each bind so the click uses the position this holder now shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedId("" + videos.get(position).getId());
                ((PlayVideo) context).switchVideo(videos.get(position));
            }
        });
        // Both colours are set explicitly so a recycled holder drops an old highlight.
        if(video.getId().equals(selectedId)){
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.red_F0635C));
        }else{
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.gray_343434));
        }
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class RoundVideoHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView nameView;
        TextView timeView;
        SimpleDraweeView thumbView;
        public RoundVideoHolder (View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.txt_video_name);
            timeView = (TextView) itemView.findViewById(R.id.play_time);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.img_video);
            // The height is derived from the width given in the item layout for a 3:4 portrait
            // frame. Example: a width of 90 px gives a height of 120 px.
            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
            int width = params.width;
            int height = width * 4 / 3;
            params.height = height;
            thumbView.setLayoutParams(params);
            thumbView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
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

    /**
     * Days are split off but never printed, so hours stay below 24. Example: 3725 gives 01:02:05.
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
