/*
 * Shows a list of favourite videos and lets the user pick items in an edit mode. Selection is kept
 * as a set of each video's other id, so it survives row recycling. Each call to getView rebuilds a
 * row's sizes, padding, checkbox visibility and checked state from that set. The checkbox listener
 * and getView report the all-selected state to the hosting Favourite, so the context must be that
 * activity. toggleEditMode and toggleSelectAll change the state first and then call
 * notifyDataSetChanged, so every visible row is redrawn.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.personal.Favourite;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FavouriteAdapter extends BaseAdapter {
    Context context;
    List<VideoInfo> videos;
    public Boolean editMode;
    public Boolean allSelected;
    /**
     * Holds the other ids of the checked videos. Two videos with the same other id count once, so
     * the set can then never reach the list size.
     */
    private Set<String> selectedIds =  new HashSet<String>();

    public FavouriteAdapter(Context context, List<VideoInfo> videos, Boolean edit, Boolean allSelected){
        this.context = context;
        this.videos = videos;
        this.editMode = edit;
        this.allSelected = allSelected;
    }

    @Override
    public int getCount() {
        return videos.size();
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
        ViewHolder finalHolder;
        if (null == convertView) {
            finalHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_favourite, null);
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }

        // 设置收藏图片的父布局宽度
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) convertView.findViewById(R.id.ll_ui_video_info).getLayoutParams();
        // Sizes the info column at 185/375 of the screen width using integer math; a 1080 px
        // screen gives 199800 / 375 = 532 px.
        llParams.width = UiUtils.getScreenWidth(this.context) * 185 / 375;

        int marginTop = UiUtils.dpToPx(this.context, 8.0F);
        convertView.findViewById(R.id.ll_ui_video_info).setPadding(0, 0, 0, 0);
        convertView.findViewById(R.id.ll_video_info_actors).setPadding(0, marginTop, 0, 0);
        convertView.findViewById(R.id.ll_video_info_director).setPadding(0, marginTop, 0, 0);
        convertView.findViewById(R.id.ll_video_info_type).setPadding(0, marginTop, 0, 0);
        convertView.findViewById(R.id.ll_video_collect_time).setPadding(0, marginTop, 0, 0);


        // The holder fields are looked up again on every bind, even when the holder comes from a
        // recycled view.
        finalHolder.lastTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_video_last_time);
        finalHolder.lastTimeLayout.setVisibility(View.GONE);
        finalHolder.nameView = (TextView) convertView.findViewById(R.id.txt_video_name);
        finalHolder.directorView = (TextView) convertView.findViewById(R.id.txt_video_director);
        finalHolder.actorsView = (TextView) convertView.findViewById(R.id.txt_video_actors);
        finalHolder.typeView = (TextView) convertView.findViewById(R.id.txt_video_type);
        finalHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.img_video);
        finalHolder.collectTimeView = (TextView) convertView.findViewById(R.id.txt_video_collect_time);
        finalHolder.updateSeriesView = (TextView) convertView.findViewById(R.id.txt_video_update_series);
        finalHolder.scoreView = (TextView) convertView.findViewById(R.id.txt_video_score);
        finalHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_video);

        // 设置分割线的宽
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiUtils.getScreenWidth(this.context) - UiUtils.dpToPx(this.context, 15.0F) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        convertView.findViewById(R.id.img_favourite_line).setLayoutParams(layoutParams);

        finalHolder.bottomBgView = (ImageView) convertView.findViewById(R.id.img_video_bottom_bg);

        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.ll_video_info).getLayoutParams();
        // Both branches set the margin and the checkbox visibility, so a recycled row never keeps
        // the previous mode's layout.
        if(editMode){
            infoParams.setMargins(0, 0, UiUtils.dpToPx(this.context, -75.0F), 0);
            finalHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            infoParams.setMargins(0, 0, 0, 0);
            finalHolder.checkBox.setVisibility(View.GONE);
        }
        // The listener is installed before the tag and the checked state are set, so the
        // setChecked call further down reports this row's id, not the id of the row this view
        // showed before.
        finalHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    selectedIds.add(buttonView.getTag().toString());
                    // All-selected is reached only when every id in the list is in the set;
                    // unchecking any row always clears the select-all text.
                    if(selectedIds.size() == videos.size()){
                        allSelected = true;
                        ((Favourite)(context)).updateSelectAllText(true);
                    }
                } else {
                    selectedIds.remove(buttonView.getTag().toString());
                    ((Favourite)(context)).updateSelectAllText(false);
                }
            }
        });

        final VideoInfo videoInfo = videos.get(position);

        finalHolder.nameView.setText(videoInfo.getName());
        finalHolder.directorView.setText(videoInfo.getDirector());
        finalHolder.actorsView.setText(videoInfo.getRoleName());
        finalHolder.typeView.setText(videoInfo.getKind());
        finalHolder.collectTimeView.setText(videoInfo.getViewingTime());

        // The id must be on the tag before setChecked, because the listener reads the tag.
        // Otherwise a recycled view would add or remove the previous video's id.
        finalHolder.checkBox.setTag(videoInfo.getOtherId());
        boolean checked = false;
        Iterator<String> it = selectedIds.iterator();
        while (it.hasNext()) {
            if (it.next().equals(videoInfo.getOtherId())) {
                checked = true;
                break;
            }
        }
        // This fires the listener. Checking re-adds an id already in the set; unchecking removes
        // an id that is not there and reports not-all-selected. The check below then resets the
        // select-all text.
        finalHolder.checkBox.setChecked(checked);

        // Badges are hidden before the image loads, so a recycled row does not show the previous
        // video's episode count, score or background.
        finalHolder.updateSeriesView.setVisibility(View.GONE);   //默认先隐藏更新集数
        finalHolder.scoreView.setVisibility(View.GONE);   //默认先隐藏评分
        finalHolder.bottomBgView.setImageResource(0);    //默认先隐藏bottom
        UiUtils.loadImage(finalHolder.imageView, videoInfo.getUrl(), new BaseControllerListener(){
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // Badges are bound only after the final image is set, using the holder captured
                // for this bind.
                UiUtils.bindVideoInfo(context, videoInfo.getUpdate_index(), videoInfo.getScore(), null, null, finalHolder.updateSeriesView, finalHolder.scoreView, null, null, finalHolder.bottomBgView, R.drawable.paper_bg);
            }
        });

        // An empty list gives 0 == 0, so the select-all text is set as selected.
        if(selectedIds.size() == videos.size()){
            ((Favourite)context).updateSelectAllText(true);
        } else{
            ((Favourite)context).updateSelectAllText(false);
        }
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView imageView;
        TextView nameView;
        TextView directorView;
        TextView actorsView;
        TextView typeView;
        TextView collectTimeView;
        TextView scoreView;
        TextView updateSeriesView;     // 更新集数文本显示

        CheckBox checkBox;
        ImageView bottomBgView;
        LinearLayout lastTimeLayout;   //看到多少集布局
    }

    public void toggleEditMode(){
        editMode = !editMode;
        this.notifyDataSetChanged();
    }

    public void toggleSelectAll(){
        // Clears the set when everything is already selected; otherwise it rebuilds the set from
        // the whole list. Calling it twice therefore returns to nothing selected.
        if(selectedIds.size() == videos.size()){
            selectedIds.clear();
        } else {
            selectedIds.clear();
            for(int i=0; i< videos.size();i++){
                selectedIds.add(videos.get(i).getOtherId());
            }
        }
        this.notifyDataSetChanged();
    }

    public Set<String> getSelectedIds(){
        return selectedIds;
    }

}
