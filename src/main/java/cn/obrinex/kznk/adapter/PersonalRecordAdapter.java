/*
 * Shows viewing history as RecyclerView items of VideoInfo, each with a rounded thumbnail, a name
 * and the saved viewing progress as hh:mm:ss. Tapping the name or the thumbnail calls playVideo,
 * which opens PlayVideo with the tapped VideoInfo as the "video" extra. One RoundingParams built
 * in the constructor is shared by every holder.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PersonalRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<VideoInfo> records;
    private RoundingParams roundingParams;

    public PersonalRecordAdapter(Context context, List<VideoInfo> records) {
        this.context = context;
        this.records = records;
        // A 6 dp corner radius is converted to pixels once and reused for every thumbnail.
        roundingParams = RoundingParams.fromCornersRadius(UiUtils.dpToPx(context, 6));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_personal_record, null);
        RecyclerView.ViewHolder viewHolder = new RecordViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        VideoInfo videoInfo = records.get(position);
        TextView nameView = viewHolder.nameView;
        TextView timeView = viewHolder.playTimeView;
        SimpleDraweeView thumbView = viewHolder.thumbView;
        UiUtils.loadImage(thumbView, videoInfo.getThumbH());
        nameView.setText(videoInfo.getName());
        // getViewingProgress is formatted as a count of seconds.
        timeView.setText(formatDuration(videoInfo.getViewingProgress()));
        // Listeners are set on every bind, replacing those of the item the holder showed before.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(position);
            }
        });
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(position);
            }
        });
        // The first item gets 13 dp on the left instead of 6 dp; all items get 6 dp on the right
        // and no vertical padding. The else branch matters because holders are reused, so a holder
        // that once showed item 0 has to be reset.
        if (position == 0) {
            viewHolder.itemView.setPadding(UiUtils.dpToPx(this.context, 13), 0, UiUtils.dpToPx(this.context, 6), 0);
        } else {
            viewHolder.itemView.setPadding(UiUtils.dpToPx(this.context, 6), 0, UiUtils.dpToPx(this.context, 6), 0);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        /**
         * Same view the base class stores, kept here for the padding changes.
         */
        View itemView;
        TextView nameView;
        TextView playTimeView;
        SimpleDraweeView thumbView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.txt_video_name);
            playTimeView = (TextView) itemView.findViewById(R.id.play_time);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.img_video);
            GenericDraweeHierarchy hierarchy = thumbView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            // The placeholder and FIT_XY scaling are set once per holder, not on each bind.
            hierarchy.setPlaceholderImage(R.drawable.post_bg);
            thumbView.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    private void playVideo(int position) {
        Intent intent = new Intent();
        // The VideoInfo object itself is the extra, so its type must be one an Intent can carry.
        intent.putExtra("video", records.get(position));
        intent.setClass(context, PlayVideo.class);
        context.startActivity(intent);
    }

    /**
     * 格式化时长
     */
    private String formatDuration(int secondes) {
        // Splits the seconds into days, hours, minutes and seconds, taking whole days out first so
        // that hours stays between 0 and 23. For example, 3725 gives 0 days, 1 hour, 2 minutes and
        // 5 seconds and returns "01:02:05". Each part under 10 gets a leading zero.
        long days = secondes / (60 * 60 * 24);
        long hours = (secondes - days * (60 * 60 * 24)) / (60 * 60);
        long minutes = (secondes - days * (60 * 60 * 24) - hours * (60 * 60)) / 60;
        long ms = (secondes - days * (60 * 60 * 24) - hours * (60 * 60) - minutes * 60);
        return (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes : "" + minutes)
                + ":" + (ms < 10 ? "0" + ms : "" + ms);
    }

}
