/*
 * Shows downloadable skin themes, each row in one of four states: download, downloading with a
 * percent, go use, or in use. The state is taken first from the static ThemeMall.themeIndexMap of
 * running downloads, then from the in-use id in PrefsStore, then from whether the skin file
 * exists. A row click fetches details over HTTP and opens a reused preview dialog. A download
 * click fetches a URL and then the file, updating the map, the row and the preview as progress
 * arrives. Applying a theme loads the file through SkinManager and records it as in use.
 */
package cn.obrinex.kznk.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.ui.Main;
import cn.obrinex.kznk.ui.personal.ThemeMall;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import com.example.bigpicscrollview.view.IconHintView;
import com.example.bigpicscrollview.view.RollPagerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lhl.skinchangerlib.SkinLoadListener;
import lhl.skinchangerlib.manager.SkinManager;
import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows read the keys themeCoverImg and themeId from each map.
	 */
	private List<Map<String, String>> themes;
	/**
	 * Base URL for theme requests; requestTheme reads it again when it is null or empty.
	 */
	private String themeUrl;
	/**
	 * Filled in place by each detail response and handed to the preview's banner adapter as this
	 * same list.
	 */
	private List<String> previewImages;
	/**
	 * The preview view and dialog are created on the first detail response and reused afterwards.
	 */
	private Dialog previewDialog;
	private View previewView;
	/**
	 * Appended to themeId to form map keys, skin file names and the stored in-use id; e.g. id t1
	 * with suffix _b gives key t1_b and file t1_b.skin.
	 */
	private String themeSuffix;
	// The theme whose details the preview dialog shows.
	private String previewId;

	public ThemeAdapter(Context context, List<Map<String, String>> themeList, String themeSuffix) {
		this.context = context;
		this.themeUrl = MyApplication.getInstance().getN1Entity().getN651_a().getUrl();
		this.previewImages = new ArrayList<>();
		// The map is static and shared, so an existing one is kept along with the progress of
		// downloads still running.
		if (ThemeMall.themeIndexMap == null) {
			ThemeMall.themeIndexMap = new HashMap<>();
		}
		themes = themeList;
		// A null list becomes empty so getCount returns 0.
		if (themes == null) {
			themes = new ArrayList<>();
		}
		this.themeSuffix = themeSuffix;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ThemeViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_mall_others, null);
			holder = new ThemeViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ThemeViewHolder) convertView.getTag();
		}
		UiUtils.loadImage(holder.themeBg, themes.get(position).get("themeCoverImg"));
		final String themeId = themes.get(position).get("themeId");
		// Path tested for a downloaded skin: <external files dir>/skin/<id><suffix>.skin, the same
		// place downloadTheme writes to.
		File file = new File(context.getExternalFilesDir("") + File.separator + "skin" + File.separator + themeId + themeSuffix + ".skin");
		// Updated on every bind so that download callbacks can tell whether this view still shows
		// their theme.
		holder.themeId = themeId;
		// A download in flight keeps its row downloading, whichever view shows the row now. The
		// active theme is checked before the file test because its file also exists, and it must
		// show on_using rather than go_use.
		if (ThemeMall.themeIndexMap.containsKey(themeId + themeSuffix)) {
			int progress = ThemeMall.themeIndexMap.get(themeId + themeSuffix);
			updateButtonState(holder, "downloading");
			holder.pbDownloading.setProgress(progress);
			holder.tvDownloading.setText(progress + "%");
		} else if (PrefsStore.getOnUsingThemeId(context).equals(themeId + themeSuffix)) {
			updateButtonState(holder, "on_using");
		} else {


			if (file.exists() && file.isFile()) {
				updateButtonState(holder, "go_use");
			} else {
				updateButtonState(holder, "download");
			}
		}

		final ThemeViewHolder finalHolder = holder;
		// Listeners are set again on each bind because a recycled view now stands for another
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestThemeDetail(themes.get(position).get("themeId"), finalHolder);
			}
		});

		// 点击主题立即下载按钮
		holder.btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestTheme("get_theme_download_url", themeId, finalHolder);
			}
		});

		// 去使用
		holder.btnGoUse.setOnClickListener(new ThemeClickListener(themeId, holder));
		return convertView;
	}

	/**
	 * For a known state, shows exactly one of the four controls and hides the other three; any
	 * other string changes nothing.
	 */
	private void updateButtonState(ThemeViewHolder holder, String state) {
		switch (state) {
			case "download":
				holder.btnDownload.setVisibility(View.VISIBLE);
				holder.btnOnUsing.setVisibility(View.GONE);
				holder.btnGoUse.setVisibility(View.GONE);
				holder.flDownloading.setVisibility(View.GONE);
				break;
			case "go_use":
				holder.btnGoUse.setVisibility(View.VISIBLE);
				holder.btnDownload.setVisibility(View.GONE);
				holder.btnOnUsing.setVisibility(View.GONE);
				holder.flDownloading.setVisibility(View.GONE);
				break;
			case "on_using":
				holder.btnOnUsing.setVisibility(View.VISIBLE);
				holder.btnDownload.setVisibility(View.GONE);
				holder.btnGoUse.setVisibility(View.GONE);
				holder.flDownloading.setVisibility(View.GONE);
				break;
			case "downloading":
				holder.flDownloading.setVisibility(View.VISIBLE);
				holder.btnDownload.setVisibility(View.GONE);
				holder.btnGoUse.setVisibility(View.GONE);
				holder.btnOnUsing.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private class ThemeViewHolder {
		// The theme this view shows now; a recycled view is bound to another theme.
		String themeId;
		// 皮肤背景
		SimpleDraweeView themeBg;
		TextView btnDownload;
		TextView btnGoUse;
		TextView btnOnUsing;
		FrameLayout flDownloading;
		ProgressBar pbDownloading;
		TextView tvDownloading;

		ThemeViewHolder(View view) {
			themeBg = (SimpleDraweeView) view.findViewById(R.id.iv_theme_bg);
			// Cover height is two fifths of the screen width less 20dp, divided before
			// multiplying: a 1080px screen with 20dp as 60px gives (1020/5)*2 = 408px.
			themeBg.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					((UiUtils.getScreenWidth(context) - UiUtils.dpToPx(context, 20)) / 5) * 2));
			btnDownload = (TextView) view.findViewById(R.id.tv_download);
			btnGoUse = (TextView) view.findViewById(R.id.tv_go_use);
			btnOnUsing = (TextView) view.findViewById(R.id.tv_on_using);
			flDownloading = (FrameLayout) view.findViewById(R.id.fl_on_downloading);
			pbDownloading = (ProgressBar) view.findViewById(R.id.pb_on_downloading);
			tvDownloading = (TextView) view.findViewById(R.id.tv_on_downloading);
		}
	}

	/**
	 * 请求某套主题的详细信息
	 */
	private void requestThemeDetail(String themeId, ThemeViewHolder holder) {
		requestTheme("get_theme_list_detail", themeId, holder);
	}

	/**
	 * 请求主题信息，可选择获取主题详情或下载
	 */
	private void requestTheme(final String action, final String id, final ThemeViewHolder holder) {
		// A detail request shows a blocking progress dialog. A download request is put in the map
		// at 0 first, so the row and any rebind show downloading at once. The preview's download
		// button is disarmed so the same download cannot start twice.
		if (action.equals("get_theme_list_detail")) {
			ProgressDialogHelper.getInstance().showProgress(context, true);
		} else {
			ThemeMall.themeIndexMap.put(id + themeSuffix, 0);
			updateButtonState(holder, "downloading");
			holder.pbDownloading.setProgress(0);
			holder.tvDownloading.setText("0%");
			if (previewView != null) {
				previewView.findViewById(R.id.fl_download_theme).setOnClickListener(null);
			}
		}

		// With no base URL the request is not sent. The URL is read again for the next try and a
		// toast is shown. A download is ended as failed, which restores the row and drops its map
		// entry.
		if (themeUrl == null || themeUrl.equals("")) {
			themeUrl = MyApplication.getInstance().getN1Entity().getN651_a().getUrl();
			UiUtils.showToast(context, context.getString(R.string.request_error));
			if (action.equals("get_theme_download_url")) {
				onDownloadFinished(false, holder, id);
			}
			return;
		}
		// Builds the id parameter: for id 42 a detail request sends nns_ids=42, a download request
		// sends nns_id=42, and any other action sends the bare id.
		String params = id;
		if (action.equals("get_theme_list_detail")) {
			params = "nns_ids=" + id;
		} else if (action.equals("get_theme_download_url")) {
			params = "nns_id=" + id;
		}
		String url = themeUrl + "?nns_func=" + action + "&nns_output_type=json&" + params + "&nns_version=" + MyApplication.MAC_ADDRESS;
		HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				ProgressDialogHelper.getInstance().dismissProgress();
				if (result != null) {
					try {
						// A result.state of 0 means success. optJSONObject returns null for a
						// missing key, so a reply without result, l or il throws
						// NullPointerException, which is caught below.
						if (result.optJSONObject("result").optString("state", "").equals("0")) {
							if (action.equals("get_theme_list_detail")) {
								// Preview images come from the first il entry's theme_info_img
								// array and replace previewImages in place before the dialog
								// opens.
								JSONArray imgArray = result.optJSONObject("l").optJSONArray("il").optJSONObject(0)
										.optJSONArray("theme_info_img");
								int imgCount = imgArray.length();
								previewImages.clear();
								for (int i = 0; i < imgCount; i++) {
									previewImages.add(imgArray.optString(i));
								}
								showPreviewDialog(id, holder);
							} else if (action.equals("get_theme_download_url")) {
								String themePath = result.optJSONObject("l").optJSONArray("il").optJSONObject(0)
										.optString("theme_path", "");
								// An empty theme_path counts as a failed download.
								if (!themePath.equals("")) {
									downloadTheme(themePath, holder, id);
								} else {
									onDownloadFinished(false, holder, id);
								}
							}
						} else {
							// Any other state ends a download as failed and shows the state code
							// after the error text.
							if (action.equals("get_theme_download_url")) {
								onDownloadFinished(false, holder, id);
							}
							UiUtils.showToast(context, context.getString(R.string.request_error)
									+ result.optJSONObject("result").optString("state", ""));
						}
					} catch (NullPointerException e) {
						if (action.equals("get_theme_download_url")) {
							onDownloadFinished(false, holder, id);
						}
						UiUtils.showToast(context, context.getString(R.string.request_error));
					}
				} else {
					if (action.equals("get_theme_download_url")) {
						onDownloadFinished(false, holder, id);
					}
					UiUtils.showToast(context, context.getString(R.string.request_error));
				}
			}

			@Override
			public void onFailure(Call request, Exception e) {
				// Only download requests need their row reset; both kinds of request show a
				// network error.
				if (action.equals("get_theme_download_url")) {
					onDownloadFinished(false, holder, id);
				}
				UiUtils.showToast(context, context.getString(R.string.net_error));
			}
		});
	}

	/**
	 * 展示主题预览dialog
	 */
	private void showPreviewDialog(final String id, final ThemeViewHolder holder) {
		// While the dialog is open, a second detail reply is ignored and previewId stays on the
		// theme being shown.
		if (previewView != null && previewDialog.isShowing()) {
			return;
		}
		// Progress and finish callbacks compare their id with previewId so that they touch only
		// the preview of this theme.
		previewId = id;
		if (previewView == null) {
			previewView = LayoutInflater.from(context).inflate(R.layout.dialog_theme_preview, null);
			previewView.findViewById(R.id.iv_cancel_theme_preview).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (previewDialog.isShowing()) {
						previewDialog.dismiss();
					}
				}
			});
		}
		// The download button is disarmed and the bar set full; the branches below re-arm them for
		// this theme's state.
		previewView.findViewById(R.id.fl_download_theme).setOnClickListener(null);
		((ProgressBar) previewView.findViewById(R.id.pb_on_downloading)).setProgress(100);
		RollPagerView rollPagerView = (RollPagerView) previewView.findViewById(R.id.rpv_theme_info);

		// A new banner adapter is set each time over the shared previewImages list.
		rollPagerView.setAdapter(new BannerPagerAdapter(rollPagerView, context, previewImages))
				.setHintView(new IconHintView(context, R.drawable.home_pot_g, R.drawable.home_pot_b));

		if (previewDialog == null) {
			previewDialog = UiUtils.showDialog(context, previewView, false, true);
		} else {
			previewDialog.show();
		}
		File file = new File(context.getExternalFilesDir("") + File.separator + "skin" + File.separator + id
				+ themeSuffix + ".skin");
		// Checked in this order: theme in use gives text only with no listener; file present gives
		// go use, which dismisses the dialog and applies the skin; a running download shows its
		// percent with no listener; anything else offers download.
		if (PrefsStore.getOnUsingThemeId(context).equals(id + themeSuffix)) {
			((TextView) previewView.findViewById(R.id.tv_on_downloading)).setText(context.getString(R.string.on_using));
		} else {
			if (file.exists() && file.isFile()) {
				((TextView) previewView.findViewById(R.id.tv_on_downloading)).setText(context.getString(R.string.go_use));

				previewView.findViewById(R.id.fl_download_theme).setOnClickListener(new ThemeClickListener(id, holder));
			} else {
				if (ThemeMall.themeIndexMap.containsKey(id + themeSuffix)) {
					((ProgressBar) previewView.findViewById(R.id.pb_on_downloading))
							.setProgress(ThemeMall.themeIndexMap.get(id + themeSuffix));
					((TextView) previewView.findViewById(R.id.tv_on_downloading))
							.setText(ThemeMall.themeIndexMap.get(id + themeSuffix) + "%");
					previewView.findViewById(R.id.fl_download_theme).setOnClickListener(null);
				} else {
					((TextView) previewView.findViewById(R.id.tv_on_downloading)).setText(context
							.getString(R.string.download));
					previewView.findViewById(R.id.fl_download_theme).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							requestTheme("get_theme_download_url", id, holder);
						}
					});
				}
			}
		}
	}

	/**
	 * 下载主题
	 */
	private void downloadTheme(String url, final ThemeViewHolder holder, final String id) {
		// FileCallBack saves to <external files dir>/skin as <id><suffix>.skin, the path that
		// getView and the preview test.
		OkHttpUtils
				.get()
				.url(url)
				.build()
				.execute(new FileCallBack(context.getExternalFilesDir("")
						+ File.separator + "skin", id + themeSuffix + ".skin") {
					@Override
					public void onResponse(File response, int requestId) {
						onDownloadSuccess(response, requestId);
					}

					@Override
					public void inProgress(float progress, long total, int requestId) {
						Log.e("theme", "inProgress");
						// The preview is updated only when it shows this theme and the download is
						// still tracked in the map.
						if (previewView != null && id.equals(previewId) && ThemeMall.themeIndexMap.containsKey(id + themeSuffix)) {
							((ProgressBar) previewView.findViewById(R.id.pb_on_downloading)).setProgress((int) progress);
							((TextView) previewView.findViewById(R.id.tv_on_downloading)).setText((int) progress + "%");
						}
						// Stored on each tick so that a rebind of this row shows the latest
						// percent.
						ThemeMall.themeIndexMap.put(id + themeSuffix, (int) progress);

						// A view recycled for another theme is left alone; the row's own view
						// reads the map when it is bound again.
						if (id.equals(holder.themeId)) {
							updateButtonState(holder, "downloading");
							holder.pbDownloading.setProgress((int) progress);
							holder.tvDownloading.setText((int) progress + "%");
						} else {
							notifyDataSetChanged();
						}
					}

					@Override
					public void onError(Call request, Exception e, int requestId) {
						Log.e("theme", "onError");
						onDownloadFinished(false, holder, id);
					}

					// Called from onResponse with the downloaded File.
					public void onDownloadSuccess(File file, int requestId) {
						Log.e("theme", "onResponse");
						onDownloadFinished(true, holder, id);
					}
				});
	}

	/**
	 * Ends a download. The row is set to go use on success or to download on failure, or the whole
	 * list is redrawn if the holder now shows another theme. The preview is re-armed if it shows
	 * this theme. Last, the map entry is removed so later binds fall back to the in-use and file
	 * checks.
	 */
	private void onDownloadFinished(boolean isSuccess, final ThemeViewHolder holder, final String id) {
		Log.e("theme", "isSuccess:" + isSuccess);
		if (!id.equals(holder.themeId)) {
			notifyDataSetChanged();
		} else if (isSuccess) {
			updateButtonState(holder, "go_use");
		} else {
			updateButtonState(holder, "download");
		}
		// The map entry is read here, before it is removed below. Only the preview of this
		// theme, with its download tracked, is re-armed: to use it, or to download it again.
		if (previewView != null && id.equals(previewId) && ThemeMall.themeIndexMap.containsKey(id + themeSuffix)) {
			((ProgressBar) previewView.findViewById(R.id.pb_on_downloading)).setProgress(100);
			if (isSuccess) {
				previewView.findViewById(R.id.fl_download_theme).setOnClickListener(new ThemeClickListener(id, holder));
				((TextView) previewView.findViewById(R.id.tv_on_downloading)).setText(context.getString(R.string.go_use));
			} else {
				previewView.findViewById(R.id.fl_download_theme).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						requestTheme("get_theme_download_url", id, holder);
					}
				});
				((TextView) previewView.findViewById(R.id.tv_on_downloading)).setText(context.getString(R.string.download));
			}
		}
		if (ThemeMall.themeIndexMap.containsKey(id + themeSuffix)) {
			ThemeMall.themeIndexMap.remove(id + themeSuffix);
		}
	}

	/**
	 * Set on both the row's tv_go_use and the preview's fl_download_theme; the view id decides
	 * whether the dialog is closed first.
	 */
	private class ThemeClickListener implements View.OnClickListener {
		private String themeId;
		private ThemeViewHolder holder;

		ThemeClickListener(String themeId, ThemeViewHolder holder) {
			this.themeId = themeId;
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.fl_download_theme:
					previewDialog.dismiss();
					// 不 break，关闭预览后继续使用主题
				case R.id.tv_go_use:
					// SkinManager receives only the file name: id plus suffix plus .skin.
					SkinManager.getInstance().loadSkin(themeId + themeSuffix + ".skin", new SkinLoadListener() {
						//正在加载
						@Override
						public void onStart() {
							ProgressDialogHelper.getInstance().showProgress(context, false);
						}
						//成功加载
						@Override
						public void onSuccess() {
							ProgressDialogHelper.getInstance().dismissProgress();
							// On success the in-use id and the can-use flag are saved before the
							// row and other views are refreshed; Main.instance must be set when
							// this runs.
							PrefsStore.setOnUsingThemeId(context.getApplicationContext(), themeId + themeSuffix);
							PrefsStore.setCanUseTheme(context.getApplicationContext(), true);
							updateButtonState(holder, "on_using");
							ThemeMall.syncDownloadState();
							Main.instance.refreshTabStates(true);
						}
						//加载失败
						@Override
						public void onFailed(String s) {
							ProgressDialogHelper.getInstance().dismissProgress();
							UiUtils.showToast(context, context.getString(R.string.theme_not_found));
							// A skin that fails to load is deleted so its row offers download
							// again, and the stored theme, if there is one and it may be used, is
							// loaded back.
							File file = new File(context.getExternalFilesDir("") + File.separator + "skin" + File.separator + themeId + themeSuffix + ".skin");
							if (file.exists() && file.isFile()) {
								file.delete();
							}
							if (!PrefsStore.getOnUsingThemeId(context).equals("") && PrefsStore.canUseTheme(context)) {
								SkinManager.getInstance().loadSkin(PrefsStore.getOnUsingThemeId(context) + ".skin", null);
							}
							ThemeMall.syncDownloadState();
						}

						@Override
						public void onProgress(int i) {

						}

					});
					break;
				default:
					break;
			}
		}
	}
}
