/*
 * Backs a list of downloaded videos, where each row is a map with videoName, videoCount, videoId
 * and videoImg entries, and tracks ticked rows by videoId in one shared set. getView binds a row,
 * shows its checkbox only in edit mode, and restores the tick from the set. Checkbox listeners,
 * toggleSelectAll and toggleEditMode each change the set or the flags and then cause a redraw.
 * Every checkbox change calls syncDownloadState on the context, so the context must be a
 * MyDownloadVideo. getSelectedIds hands out the set itself, so callers see and can change the
 * adapter's live selection.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.ui.personal.MyDownloadVideo;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadVideoAdapter extends BaseAdapter {

    /**
     * Ids of ticked rows. Being a set, ticking the same id twice counts once, which the size
     * comparison with data.size() relies on.
     */
    private Set<String> selectedIds;

    private Context context;
    private List<Map<String, String>> data;
    /**
     * editMode decides checkbox visibility on every bind; allSelected is flipped by
     * toggleSelectAll and updated by each checkbox change.
     */
    public Boolean editMode;
    public Boolean allSelected;

    public DownloadVideoAdapter(Context context, List<Map<String, String>> data) {
        selectedIds = new HashSet<String>();
        this.context = context;
        this.data = data;

        editMode = false;
        allSelected = false;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from data in getView, so no item or id is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_download_video_list, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The child views are looked up again on every bind, even when the holder came from a
        // recycled view.
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_video_name);
        viewHolder.countView = (TextView) convertView.findViewById(R.id.txt_video_count);
        viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.img_video);
        Map<String, String> videos = data.get(position);
        viewHolder.nameView.setText(videos.get("videoName"));
        viewHolder.countView.setText(videos.get("videoCount") + context.getResources().getString(R.string.video_num));
        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_video);
        // The tag carries this row's videoId to the listener, which reads it from buttonView
        // rather than capturing the row.
        viewHolder.checkBox.setTag(videos.get("videoId"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.ll_video_info)
                .getLayoutParams();
        if (editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // A new listener is attached before setChecked below. If the recycled box changes state
        // there, the listener runs with this row's tag already set; if the state is unchanged,
        // nothing fires.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIds.add(buttonView.getTag().toString());
                    // With three rows, ticking the third distinct id makes the size 3 and sets
                    // allSelected.
                    if (selectedIds.size() == data.size()) {
                        allSelected = true;
                    }

                } else {
                    selectedIds.remove(buttonView.getTag().toString());
                    // Any untick clears allSelected, even if it was already false.
                    allSelected = false;
                }

                ((MyDownloadVideo) context).syncDownloadState();
            }
        });

        // The set is scanned for this row's videoId, and the result is always applied below, so a
        // recycled view never keeps a previous row's tick.
        Boolean isChecked = false;
        Iterator<String> iterator = selectedIds.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            if (s.equals(videos.get("videoId"))) {
                isChecked = true;
                break;
            }
        }
        viewHolder.checkBox.setChecked(isChecked);
        UiUtils.loadImage(viewHolder.imageView, videos.get("videoImg"));

        return convertView;
    }


    private class ViewHolder {
        TextView nameView, countView;
        SimpleDraweeView imageView;
        CheckBox checkBox;
    }


    /**
     * Redraws so every visible row shows or hides its checkbox at once.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
    }

    /**
     * Turning on adds every row's videoId; turning off empties the whole set. The redraw then
     * re-applies the ticks from the set.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            int i = 0;
            for (; i < data.size(); i++) {
                selectedIds.add(data.get(i).get("videoId"));
            }
        } else {
            selectedIds.clear();
        }

        notifyDataSetChanged();

    }

    public Set<String> getSelectedIds() {
        return selectedIds;
    }
}
