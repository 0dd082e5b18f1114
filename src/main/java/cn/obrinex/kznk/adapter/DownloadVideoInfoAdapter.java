/*
 * Backs the list of downloaded episodes. Each row is a Map of values read through toString, and
 * getView picks one of five looks from its "downloadSucceed" code. toggleDownload (user taps) and
 * updateProgress (downloader reports) both change that code in the row Map and redraw the list.
 * toggleDownload also calls M3u8Downloader and AppDatabase. In edit mode each row shows a
 * checkbox, and the checked rows' "videoIndex" values collect in selectedIndexes. Each checkbox
 * change calls the hosting DownloadVideoInfo, so the context must be that activity.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.ui.personal.DownloadVideoInfo;
import cn.obrinex.kznk.utils.M3u8Downloader;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadVideoInfoAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> videos;
    /**
     * Flipped by toggleEditMode; getView shows the checkboxes only while it is true.
     */
    public Boolean editMode;
    /**
     * Becomes true when every row's index has been checked or select-all is turned on, and false
     * on any uncheck or when select-all is turned off.
     */
    public Boolean allSelected;
    /**
     * Holds "videoIndex" values as strings; getView checks each row against it to restore the
     * row's checkbox.
     */
    private Set<String> selectedIndexes = new HashSet<>();

    public DownloadVideoInfoAdapter(Context context, List<Map<String, Object>> videoInfoList) {
        this.context = context;
        this.videos = videoInfoList;
        this.editMode = false;
        this.allSelected = false;
    }

    @Override
    public int getCount() {
        return this.videos.size();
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
        VideoInfoViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.item_download_video_info_list, null);
            holder = new VideoInfoViewHolder();
            holder.videoName = (TextView)convertView.findViewById(R.id.txt_video_name);
            holder.videoIndex = (TextView)convertView.findViewById(R.id.txt_video_index);
            holder.playTime = (TextView)convertView.findViewById(R.id.txt_video_play_time);
            holder.progress = (TextView)convertView.findViewById(R.id.txt_video_progress);
            holder.succeed= (TextView)convertView.findViewById(R.id.txt_video_succeed);
            holder.downloadState = (TextView)convertView.findViewById(R.id.txt_download_state);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
            holder.cover = (SimpleDraweeView)convertView.findViewById(R.id.img_video);
            holder.coverOverlay = (ImageView)convertView.findViewById(R.id.img_video_front);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.chk_video);
            holder.pendingLayout = (LinearLayout)convertView.findViewById(R.id.layout_panding);
            convertView.setTag(holder);
        } else {
            holder = (VideoInfoViewHolder) convertView.getTag();
        }
        TextView videoName = holder.videoName;
        TextView videoIndex = holder.videoIndex;
        TextView playTime = holder.playTime;
        TextView progress = holder.progress;
        TextView succeed = holder.succeed;
        TextView downloadState = holder.downloadState;
        LinearLayout pendingLayout = holder.pendingLayout;

        ProgressBar progressBar = holder.progressBar;

        final SimpleDraweeView cover = holder.cover;
        ImageView coverOverlay = holder.coverOverlay;
        CheckBox checkBox = holder.checkBox;

        Map videoInfo = videos.get(position);
        // Only parsed when the episode was partly watched; otherwise it stays 0.
        int playTimeInt = 0;

        videoName.setText(videoInfo.get("videoName").toString());
        // "videoIndex" counts from zero, so index 1 shows as "2_" followed by the episode label.
        videoIndex.setText((Integer.parseInt(videoInfo.get("videoIndex").toString()) + 1) + "_" + this.context.getString(R.string.download_episode));
        String playTimeStr = videoInfo.get("playTime").toString();
        // A play time of "0" means not watched; otherwise a "playFinished" of "1" takes priority
        // over the stored seconds.
        if (playTimeStr.equals("0")) {
            playTime.setText(this.context.getString(R.string.not_watch));
        } else {
            if (videoInfo.get("playFinished").toString().equals("1")) {
                playTime.setText(this.context.getString(R.string.watch_finish));
            } else {
                playTimeInt = Integer.parseInt(playTimeStr);
                playTime.setText(this.context.getString(R.string.watch_to) + TimeFormatter.formatTime(playTimeInt));
            }
        }

        int tsCount = Integer.parseInt(videoInfo.get("tsCount").toString());
        int tsTag = Integer.parseInt(videoInfo.get("tsTag").toString());
        int progressInt = 0;
        String downloadSucceedStr = videoInfo.get("downloadSucceed").toString();
        // Reset on every bind because a recycled view may still have the red color from the failed
        // state.
        succeed.setTextColor(this.context.getResources().getColor(R.color.gray_797979));
        // Codes as the branches treat them: "1" finished, "0" failed, "-1" waiting, "2"
        // downloading, "3" paused; any other code leaves the recycled view as it was.
        switch (downloadSucceedStr) {
            case "1":
                downloadState.setText("");
                succeed.setText("");
                progress.setText("");
                progressBar.setVisibility(View.INVISIBLE);
                coverOverlay.setVisibility(View.GONE);
                pendingLayout.setVisibility(View.GONE);
                playTime.setVisibility(View.VISIBLE);

                break;
            case "0":
                downloadState.setText("");
                progress.setText(0 + "%");
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                succeed.setText(this.context.getString(R.string.download_failed));
                succeed.setTextColor(this.context.getResources().getColor(R.color.red_FF6464));
                coverOverlay.setVisibility(View.GONE);
                pendingLayout.setVisibility(View.GONE);
                playTime.setVisibility(View.INVISIBLE);
                break;
            case "-1":

                // tsTag counts segments from zero: tsTag 49 with tsCount 200 gives 50*100/200 =
                // 25%. A negative tag or a zero count gives 0, which also avoids dividing by zero.
                if (tsTag < 0 || tsCount == 0) {
                    progressInt = 0;
                } else {
                    try {
                        progressInt = (tsTag + 1) * 100 / tsCount;
                    } catch (Exception ex) {
                    }
                }
                progress.setText(progressInt + "%");
                progressBar.setProgress(progressInt);
                progressBar.setVisibility(View.VISIBLE);
                downloadState.setText(this.context.getString(R.string.pause_download)); // pause downloading
                succeed.setText(this.context.getString(R.string.wait_download)); // 等待下载

                coverOverlay.setVisibility(View.VISIBLE);
                coverOverlay.setImageResource(R.drawable.downlo_ico); // 小图标
                pendingLayout.setVisibility(View.VISIBLE);
                playTime.setVisibility(View.INVISIBLE);
                break;
            case "2":
                downloadState.setText(this.context.getString(R.string.pause_download)); // 暂停下载
                succeed.setText(this.context.getString(R.string.download_ing)); // 下载中
                if (tsTag < 0 || tsCount == 0) {
                    progressInt = 0;
                } else {
                    progressInt = (tsTag + 1) * 100 / tsCount;
                }
                progress.setText(progressInt + "%");
                progressBar.setProgress(progressInt);
                progressBar.setVisibility(View.VISIBLE);

                coverOverlay.setVisibility(View.VISIBLE);
                coverOverlay.setImageResource(R.drawable.downlo_ico); // 小图标
                pendingLayout.setVisibility(View.VISIBLE);
                playTime.setVisibility(View.INVISIBLE);
                break;
            case "3":
                downloadState.setText(this.context.getString(R.string.continue_download)); // 继续下载
                succeed.setText(this.context.getString(R.string.download_pause)); // 下载暂停
                if (tsTag < 0 || tsCount == 0) {
                    progressInt = 0;
                } else {
                    progressInt = (tsTag + 1) * 100 / tsCount;
                }
                progress.setText(progressInt + "%");
                progressBar.setProgress(progressInt);
                progressBar.setVisibility(View.VISIBLE);

                coverOverlay.setVisibility(View.VISIBLE);
                coverOverlay.setImageResource(R.drawable.stop); // 小图标
                pendingLayout.setVisibility(View.VISIBLE);
                playTime.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        // Keyed tags let code outside the adapter read the row's state, index and URL from the row
        // view itself.
        convertView.setTag(R.id.first_tag, downloadSucceedStr); // downloadSucceed
        convertView.setTag(R.id.second_tag, videoInfo.get("videoIndex")); // videoIndex
        convertView.setTag(R.id.third_tag, videoInfo.get("videoUrl")); // videoUrl
        // The checkbox carries its row's "videoIndex", so the listener knows which entry to add or
        // remove.
        checkBox.setTag(videoInfo.get("videoIndex"));
        View videoInfoLayout = convertView.findViewById(R.id.ll_video_info);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoInfoLayout.getLayoutParams();
        if (this.editMode) {
            checkBox.setVisibility(CheckBox.VISIBLE);
        } else {
            checkBox.setVisibility(CheckBox.GONE);
        }

        // Attached before setChecked below, so restoring a recycled checkbox's state also runs
        // this listener and the activity callback.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIndexes.add(buttonView.getTag().toString());
                    if (selectedIndexes.size() == videos.size()) {
                        allSelected = true;
                    }
                } else {
                    selectedIndexes.remove(buttonView.getTag().toString());
                    allSelected = false;
                }
                ((DownloadVideoInfo)context).syncDownloadState();
            }
        });
        Boolean checkedState = false;
        Iterator iterator = selectedIndexes.iterator();
        // A linear scan that compares each stored string with this row's index; the row is checked
        // only if its index is in the set.
        while( iterator.hasNext() ) {
            if (iterator.next().equals(videoInfo.get("videoIndex").toString())){
                checkedState = true;
                break;
            };
        }
        checkBox.setChecked(checkedState);

        try{
            // load the cover only once per image URL on this view
            final String imgUrl = videoInfo.get("videoImg").toString();
            // The tag holds the URL of the last image that loaded on this view, so redraws from
            // progress updates do not reload the same cover. Clearing it first means a load that
            // fails or is still pending is tried again on the next bind.
            if (!imgUrl.equals(cover.getTag(R.id.download_videoinfo_image_tag))) {
                cover.setTag(R.id.download_videoinfo_image_tag, null);
                UiUtils.loadImage(cover, imgUrl, new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        cover.setTag(R.id.download_videoinfo_image_tag, imgUrl);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                    }
                });
            }
        } catch (Exception ex) {
            // On any exception, such as a missing "videoImg", an empty URL is loaded and the tag
            // is set to true; true never equals a URL string, so the next bind tries again.
            UiUtils.loadImage(cover,"");
            cover.setTag(R.id.download_videoinfo_image_tag, true);
        }
        return convertView;
    }

    /**
     * Called with the last finished segment index, or -1 for a failure, which marks the row "0".
     * tsCount is read from AppDatabase when the Map holds 0 or less. Example with tsCount 10:
     * progress 9 marks "1" finished, progress 0 marks "2" downloading without touching tsTag, and
     * progress 4 stores tsTag 4, shown as 50%. Only the first matching row changes, and the list
     * is redrawn even if no row matches.
     */
    public void updateProgress(String videoIndex, int progress) {
        for(int i = 0; i < videos.size(); i++) {
            Map videoInfo = videos.get(i);
            if (videoInfo.get("videoIndex").toString().equals(videoIndex)) {
                if (progress == -1) {
                    videoInfo.put("downloadSucceed", "0");
                } else {
                    int tsCount = Integer.parseInt(videoInfo.get("tsCount").toString());
                    if (tsCount <= 0) {
                        tsCount = AppDatabase.getInstance().getDownloadInt(videoInfo.get("videoId").toString(), videoIndex, "tsCount");
                        videoInfo.put("tsCount", tsCount);
                    }
                    if (progress + 1 == tsCount) {
                        videoInfo.put("downloadSucceed", "1");
                    } else if (progress == 0) {
                        videoInfo.put("downloadSucceed", "2");
                    } else {
                        videoInfo.put("tsTag", progress);
                    }
                }
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Flips edit mode and redraws; the current selections are kept.
     */
    public void toggleEditMode() {
        this.editMode = ! this.editMode;
        this.notifyDataSetChanged();
    }

    /**
     * Selecting all adds every row's index directly and deselecting clears the set; the redraw
     * then sets each checkbox from the set.
     */
    public void toggleSelectAll() {
        this.allSelected = ! this.allSelected;
        if (this.allSelected) {
            for (int i = 0; i < this.videos.size(); i++) {
                this.selectedIndexes.add(this.videos.get(i).get("videoIndex").toString());
            }
        } else {
            this.selectedIndexes.clear();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own set, so changes the caller makes show up in getView.
     */
    public Set<String> getSelectedIndexes() {
        return this.selectedIndexes;
    }

    /**
     * Steps a row's state on a tap. "2" or "-1" cancels the task and writes "3" to both
     * AppDatabase and the Map. "0" becomes "-1" in the Map only, and "3" becomes "-1" and is
     * enqueued again. "1" and unknown codes do nothing.
     */
    public void toggleDownload(int position) {
        Map<String, Object> videoInfo = this.videos.get(position);
        String downloadSucceed = videoInfo.get("downloadSucceed").toString();
        String videoId = videoInfo.get("videoId").toString();
        String videoIndex = videoInfo.get("videoIndex").toString();
        String videoUrl = videoInfo.get("videoUrl").toString();
        switch (downloadSucceed) {
            case "2":
            case "-1":
                M3u8Downloader.cancelTask(videoId, videoIndex);
                AppDatabase.getInstance().updateDownloadString(videoId, videoIndex, "downloadSucceed", "3");
                videoInfo.put("downloadSucceed", "3");
                this.notifyDataSetChanged();
                break;
            case "0":
                videoInfo.put("downloadSucceed", "-1");
                this.notifyDataSetChanged();
                break;
            case "3":
                videoInfo.put("downloadSucceed", "-1");
                this.notifyDataSetChanged();
                // The redraw comes before the enqueue, so the row shows as waiting before the
                // downloader starts.
                M3u8Downloader.enqueue(videoUrl, videoId, videoIndex);
                break;
            default:
                break;
        }
    }

    private class VideoInfoViewHolder {
        TextView videoName;
        TextView videoIndex;
        TextView playTime;
        TextView progress;
        TextView succeed;
        TextView downloadState;
        SimpleDraweeView cover;
        ImageView coverOverlay;
        ProgressBar progressBar;
        CheckBox checkBox;
        LinearLayout pendingLayout;
    }
}
