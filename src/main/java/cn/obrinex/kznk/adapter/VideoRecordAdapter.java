/*
 * Shows a list of VideoInfo records in item_record rows with name, director, actors, kind, viewing
 * progress and a rounded cover image, plus an edit mode that shows a checkbox on each row.
 * Selection is stored in selectedIds by each video's otherId rather than by position, so checks
 * survive row recycling. getView and the checkbox listener tell the hosting context, which must be
 * a Record, whether every video is selected. toggleEditMode and toggleSelectAll change the state
 * and redraw the list.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.personal.Record;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoRecordAdapter extends BaseAdapter {

    Context context;
    List<VideoInfo> videos;
    /**
     * Read on each getView call; toggleEditMode flips it.
     */
    public Boolean editMode;
    /**
     * Ids of checked videos; getSelectedIds returns this same set, so changes made by a caller
     * affect the adapter.
     */
    private Set<String> selectedIds = new HashSet<String>();
    public Boolean allSelected;
    /**
     * Built once with a 6 dp corner radius and shared by every cover.
     */
    private RoundingParams cornerParams;

    public VideoRecordAdapter(Context mCtx, List<VideoInfo> data, Boolean editMode,
        Boolean allSelected) {
        this.context = mCtx;
        this.videos = data;
        this.editMode = editMode;
        this.allSelected = allSelected;
        cornerParams  = RoundingParams.fromCornersRadius(UiUtils.dpToPx(mCtx, 6.0F));
    }

    @Override
    public int getCount() {
        return videos.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // 数据初始化
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_record,
                null);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // Integer math: on a 1080 px wide screen the info block is 1080 * 185 / 375 = 532 px wide.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) view.findViewById(R.id.ll_ui_video_info).getLayoutParams();
        layoutParams1.width = UiUtils.getScreenWidth(context) * 185 / 375;

        holder.collectTimeLayout = (LinearLayout) view
                .findViewById(R.id.ll_video_collect_time);
        holder.collectTimeLayout.setVisibility(View.GONE);
        holder.infoLayout = view.findViewById(R.id.ll_video_info);
        holder.nameView = (TextView) view.findViewById(R.id.txt_video_name);
        holder.directorView = (TextView) view
            .findViewById(R.id.txt_video_director);
        holder.actorsView = (TextView) view.findViewById(R.id.txt_video_actors);
        holder.typeView = (TextView) view.findViewById(R.id.txt_video_type);
        holder.coverView = (SimpleDraweeView) view.findViewById(R.id.img_video);
        holder.lastTimeView = (TextView) view
            .findViewById(R.id.txt_video_last_time);
        holder.seriesView = (TextView) view
            .findViewById(R.id.txt_video_update_series);
        holder.scoreView = (TextView) view.findViewById(R.id.txt_video_score);
        holder.checkBox = (CheckBox) view.findViewById(R.id.chk_video);
        holder.bottomBgView = (ImageView) view.findViewById(R.id.img_video_bottom_bg);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
                .findViewById(R.id.ll_video_info).getLayoutParams();

        // Edit mode shows the checkbox and sets an 85 dp negative right margin on the info block;
        // normal mode resets the margin and hides the checkbox.
        if (editMode) {
            layoutParams.setMargins(0, 0, UiUtils.dpToPx(context, -85.0F), 0);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            layoutParams.setMargins(0, 0, 0, 0);
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.checkBox
            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton,
                    boolean state) {
                    // Checking adds the row's id and reports all selected once the set's size
                    // equals the list's; unchecking removes it and always reports not all
                    // selected.
                    if (state) {
                        selectedIds.add(compoundButton.getTag().toString());
                        if (selectedIds.size() == videos.size()) {
                            allSelected = true;
                            ((Record) context).updateSelectAllText(true);
                        }
                    }
                    else {
                        selectedIds.remove(compoundButton.getTag().toString());
                        ((Record) context).updateSelectAllText(false);
                    }
                }
            });

        final VideoInfo video = videos.get(i);

        holder.nameView.setText(video.getName());
        holder.directorView.setText(video.getDirector());
        holder.actorsView.setText(video.getRoleName());
        holder.typeView.setText(video.getKind());
        holder.lastTimeView.setText(formatDuration(video.getViewingProgress()));

        // The tag must be set before setChecked, because setChecked can fire the listener above,
        // which reads the id from the tag.
        holder.checkBox.setTag(video.getOtherId());
        // A row is checked only if its id is in selectedIds, so a recycled view never keeps the
        // check of its earlier row.
        Boolean flag = false;
        for (String id : selectedIds) {
            if (id.equals(video.getOtherId())) {
                flag = true;
                break;
            }
        }
        holder.checkBox.setChecked(flag);

        holder.seriesView.setVisibility(View.GONE);
        holder.scoreView.setVisibility(View.GONE);

        final ViewHolder finalHolder = holder;
        holder.coverView.getHierarchy().setRoundingParams(cornerParams);
        // Clears any background left from a recycled row until the new image finishes loading.
        holder.bottomBgView.setImageResource(0);
        UiUtils.loadImage(holder.coverView, video.getUrl(), new BaseControllerListener() {
            @Override
            public void onFinalImageSet(
                    String id, Object imageInfo, Animatable anim) {

                // Series and score are bound only after the final image is set, so they appear
                // together with the cover.
                UiUtils.bindVideoInfo(context, video.getUpdate_index(),video.getScore(),
                        null,null ,finalHolder.seriesView, finalHolder.scoreView, null, null,
                        finalHolder.bottomBgView,R.drawable.coll_paper_bg);
            }
        });


        // Refreshes the select-all text on each row bind. If two videos share an id, the set stays
        // smaller than the list and this reports not all selected.
        if(selectedIds.size() == videos.size()) {
            ((Record) context).updateSelectAllText(true);
        }else {
            ((Record) context).updateSelectAllText(false);
        }

        return view;
    }

    public void toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
    }

    /**
     * Clears the set when every video is selected; otherwise fills it with every video's id.
     */
    public void toggleSelectAll() {
        if (selectedIds.size() == videos.size()) {
            selectedIds.clear();
        }
        else {
            selectedIds.clear();
            for (int i = 0; i < videos.size(); i++) {
                selectedIds.add(videos.get(i).getOtherId());
            }
        }
        notifyDataSetChanged();
    }

    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    // 将秒数格式化为 时:分:秒
    private String formatDuration(int i) {

        // Splits seconds into days, hours, minutes and seconds but prints only hours, minutes and
        // seconds, each padded to two digits: 3725 gives "01:02:05", and 90000 (one day and one
        // hour) gives "01:00:00".
        long day = i / (60 * 60 * 24);
        long hour = (i - day * 60 * 60 * 24) / (60 * 60);
        long minutes = (i - day * 60 * 60 * 24 - hour * 60 * 60) / 60;
        long second = i - day * 60 * 60 * 24 - hour * 60 * 60 - minutes * 60;

        String videoTime = (hour < 10 ? "0" + hour : "" + hour) + ":"
            + (minutes < 10 ? "0" + minutes : "" + minutes) + ":"
            + (second < 10 ? "0" + second : "" + second);
        return videoTime;
    }

    // 定义内部类-ViewHolder
    private class ViewHolder {
        LinearLayout collectTimeLayout;
        View infoLayout;
        TextView nameView;
        TextView directorView;
        TextView actorsView;
        TextView typeView;
        SimpleDraweeView coverView;
        TextView lastTimeView;
        TextView seriesView;
        TextView scoreView;
        CheckBox checkBox;
        ImageView bottomBgView;
    }
}
