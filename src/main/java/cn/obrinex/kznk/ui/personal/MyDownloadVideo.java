/*
 * Lists downloaded videos from the local download database, one row per video id, and supports a
 * multi-select edit mode for deleting them. loadVideoGroups rebuilds videoList (name, image and
 * segment count per video) and segmentsByVideo (the database rows of each video's segments), and
 * DownloadVideoAdapter displays these. Tapping a row opens DownloadVideoInfo with that video's id,
 * name and image, then finishes this page. Deleting removes each selected video's segments from
 * the database, download queue and disk, then rebuilds the groups and leaves edit mode.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.DownloadVideoAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.utils.M3u8Downloader;
import cn.obrinex.kznk.utils.FileUtils;
import cn.obrinex.kznk.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyDownloadVideo extends BaseActivity {
	public static Boolean editMode = false;

	private DownloadVideoAdapter downloadAdapter;
	private View deleteLayout;
	private View deleteIcon;
	private View saveButton;
	/**
	 * Each entry is one video with the string values videoId, videoName, videoImg and videoCount.
	 */
	private List<Map<String, String>> videoList = new ArrayList(0);
	/**
	 * Database rows of each video's downloaded segments, keyed by video id; deletion reads
	 * videoIndex from them.
	 */
	private Map<String, List<Map<String, Object>>> segmentsByVideo = new HashMap(0);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_my_download_video);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				MyDownloadVideo.this.onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.my_download));

		// Fills videoList before it is handed to the new adapter.
		loadVideoGroups();
		ListView mListView = (ListView) findViewById(R.id.mListView);
		this.downloadAdapter = new DownloadVideoAdapter(this, this.videoList);
		mListView.setAdapter(this.downloadAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
				String videoId = (String) ((Map) MyDownloadVideo.this.videoList.get(paramAnonymousInt)).get("videoId");
				String videoName = (String) ((Map) MyDownloadVideo.this.videoList.get(paramAnonymousInt)).get("videoName");
				String videoImg = (String) ((Map) MyDownloadVideo.this.videoList.get(paramAnonymousInt)).get("videoImg");
				MyDownloadVideo.this.startActivity(new Intent(MyDownloadVideo.this, DownloadVideoInfo.class).
						putExtra("videoId", videoId).
						putExtra("videoName", videoName).
						putExtra("videoImg", videoImg));
				MyDownloadVideo.this.finish();
			}
		});
		this.deleteLayout = findViewById(R.id.del_layout);
		this.deleteIcon = findViewById(R.id.img_titlebar_del);
		this.saveButton = findViewById(R.id.tv_save);

		ExitEditListener exitListener = new ExitEditListener();
		saveButton.setOnClickListener(exitListener);
		// Sets the bar to match the adapter's starting edit state.
		updateEditBar();
		deleteIcon.setOnClickListener(exitListener);
		findViewById(R.id.txt_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				// For each selected video, every segment is removed by videoId and videoIndex: its
				// database row, its download task, its playlist file and its segment folder under
				// downloadPathBae. For example, video 42 with index 3 loses m3u8/42&3.m3u8 and the
				// folder ts/42&3.
				Set<String> selectedIds = MyDownloadVideo.this.downloadAdapter.getSelectedIds();
				if (!selectedIds.isEmpty()) {
					for (String videoId : selectedIds) {
						List<Map<String, Object>> segments = (List) MyDownloadVideo.this.segmentsByVideo.get(videoId);
						for (int i = 0; i < segments.size(); i++) {
							String videoIndex = ((Map) segments.get(i)).get("videoIndex").toString();
							AppDatabase.getInstance().deleteDownloadVideo(videoId, videoIndex);
							M3u8Downloader.cancelTask(videoId, videoIndex);

							FileUtils.deleteFileOrDirectory(MyApplication.downloadPathBae + "/m3u8/" + videoId + "&" + videoIndex +".m3u8");
							FileUtils.deleteFileOrDirectory(MyApplication.downloadPathBae +"/ts/" + videoId + "&" + videoIndex);

						}
						for (int j = 0; j < MyDownloadVideo.this.videoList.size(); j++) {
							if (((String) ((Map) MyDownloadVideo.this.videoList.get(j)).get("videoId")).equals(videoId)) {
								MyDownloadVideo.this.videoList.remove(j);
							}
						}
						// Rebuilds the groups from the database, which no longer holds the deleted
						// rows.
						MyDownloadVideo.this.loadVideoGroups();
						MyDownloadVideo.this.downloadAdapter.notifyDataSetChanged();
					}
					// Edit mode is left only when the selection was not empty; an empty selection
					// does nothing.
					MyDownloadVideo.this.downloadAdapter.toggleEditMode();
					MyDownloadVideo.this.updateEditBar();
				}
			}
		});
		findViewById(R.id.txt_all_check).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				MyDownloadVideo.this.downloadAdapter.toggleSelectAll();
			}
		});
		UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
	}

	/**
	 * Labels the select-all button from the adapter's allSelected flag: un_all_check when all rows
	 * are selected, all_check otherwise.
	 */
	public void syncDownloadState() {
		TextView selectAllText = (TextView) findViewById(R.id.txt_all_check);
		if (this.downloadAdapter.allSelected) {
			selectAllText.setText(getResources().getString(R.string.un_all_check));
		} else {
			selectAllText.setText(getResources().getString(R.string.all_check));
		}
	}

	/**
	 * In edit mode, the delete icon is replaced by the save button and the delete bar is shown;
	 * outside edit mode, the reverse.
	 */
	private void updateEditBar() {
		if (this.downloadAdapter.editMode) {
			this.deleteIcon.setVisibility(View.GONE);
			this.saveButton.setVisibility(View.VISIBLE);
			this.deleteLayout.setVisibility(View.VISIBLE);
		} else {
			this.deleteLayout.setVisibility(View.GONE);
			this.saveButton.setVisibility(View.GONE);
			this.deleteIcon.setVisibility(View.VISIBLE);
		}
	}

	public void initData() {

	}

	protected void onResume() {
		setPageName("myDownloadVideo");
		super.onResume();
	}

	/**
	 * Collects the distinct video ids in a HashSet, so row order does not follow database order.
	 * For each id it scans all rows, gathers that video's segments and takes the name and image
	 * from the last matching row. An exception on one row is ignored and the scan moves to the
	 * next row. Example: rows (A,1), (A,2), (B,1) give A with count 2 and B with count 1. The
	 * empty layout appears only when the database has no rows.
	 */
	private void loadVideoGroups() {
		videoList.clear();
		List<Map<String, Object>> download = AppDatabase.getInstance().getAllDownloadVideos();
		Set<String> videoIds = new HashSet<String>();
		for (int i = 0; i < download.size(); i++) {
			videoIds.add(download.get(i).get("videoId").toString());
		}
		for (String videoId : videoIds) {
			Map<String, String> videoItem = new HashMap<String, String>();
			String videoName = "";
			String videoImg = "";
			List<Map<String, Object>> segments = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < download.size(); i++) {
				Map<String, Object> item = download.get(i);
				try {
					if (videoId.equals(item.get("videoId").toString())) {
						segments.add(item);
						videoName = item.get("videoName").toString();
						videoImg = item.get("videoImg").toString();
					}
				} catch (Exception e) {

				}
			}
			videoItem.put("videoId", videoId);
			videoItem.put("videoName", videoName);
			videoItem.put("videoImg", videoImg);
			videoItem.put("videoCount", "" + segments.size());
			videoList.add(videoItem);
			segmentsByVideo.put(videoId, segments);
		}

		if (download.size() == 0) {
			findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shared by the save button and the delete icon: toggles edit mode and refreshes the bar, but
	 * only when at least one video row exists.
	 */
	class ExitEditListener implements View.OnClickListener {
		ExitEditListener() {
		}

		public void onClick(View paramView) {
			if (MyDownloadVideo.this.videoList.size() > 0) {
				MyDownloadVideo.this.downloadAdapter.toggleEditMode();
				MyDownloadVideo.this.updateEditBar();
			}
		}
	}
}
