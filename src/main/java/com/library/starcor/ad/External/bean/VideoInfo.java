/*
 * Describes the video or live channel being played and serializes it with transformMediaJson. The
 * output is a top-level object plus an "ext" child that holds the payment, category, preview and
 * column data. The constructor sets the pay flag, the live flag and the length; chained setters
 * fill the rest, each returning this. Fields start with defaults such as episode 1, empty strings
 * and the Unknown content type, so unset values still produce a complete object.
 */
package com.library.starcor.ad.External.bean;

import com.library.starcor.ad.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoInfo {

	/**
	 * Each constant carries the numeric code that is written as "context" in the JSON, from 1 for
	 * Video up to 7 for Unknown.
	 */
	public enum ContextType {
		Video(1),//视频
		Game(2),//游戏
		Music(3),//音乐
		Application(4),//应用程序
		Text(5),//文本
		Other(6),//其它
		Unknown(7),//未知
		;

		int value = 0;

		ContextType(int i) {
			this.value = i;
		}

		public int getValue() {
			return value;
		}
	}

	private int duration = 0; // 点播和直播(时移)： 指总长度

	private int episode = 1; // 第几集

	private String title = ""; // 影片名称或直播频道名称

	private String videoId = ""; // 影片id/直播频道Id 字符格式

	private String series = ""; // 所属影片id

	private String season = ""; // 所属季,默认为""

	private String keywords = ""; // 关键字

	private String category = ""; // 影片视频分类码

	private String columnId = ""; // 影片栏目ID

	private boolean isPay = false;// 是否是付费

	private boolean isPreview = false;// 是否是预览

	private boolean isLiveStream = false;// 是否是直播(包括时移)

	private ContextType contextType = ContextType.Unknown;// 内容类型

	/**
	 * @param isPay        是否付费
	 * @param isLiveStream 是否直播
	 * @param len          影片的时长
	 */
	public VideoInfo(boolean isPay, boolean isLiveStream, int len) {
		this.isPay = isPay;
		this.duration = len;
		this.isLiveStream = isLiveStream;
	}


	/**
	 * 设置总时长
	 */
	public VideoInfo setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * 当前播放的第几集
	 */
	public VideoInfo setEpisode(int episode) {
		this.episode = episode;
		return this;
	}

	/**
	 * 设置影片名称
	 */
	public VideoInfo setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * 设置影片id/直播频道Id
	 */
	public VideoInfo setVideoId(String videoId) {
		this.videoId = videoId;
		return this;
	}

	/**
	 * 所属影片id
	 */
	public VideoInfo setSeries(String series) {
		this.series = series;
		return this;
	}

	/**
	 * 所属季
	 */
	public VideoInfo setSeason(String season) {
		this.season = season;
		return this;
	}

	/**
	 * 视频关键字
	 */
	public VideoInfo setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	/**
	 * 视频分类
	 */
	public VideoInfo setCategory(String category) {
		this.category = category;
		return this;
	}

	/**
	 * 影片所属栏目ID
	 */
	public VideoInfo setColumnId(String columnId) {
		this.columnId = columnId;
		return this;
	}

	/**
	 * 是否是收费影片
	 */
	public VideoInfo setPay(boolean isPay) {
		this.isPay = isPay;
		return this;
	}

	/**
	 * 是否是预览影片
	 */
	public VideoInfo setPreview(boolean isPreview) {
		this.isPreview = isPreview;
		return this;
	}

	/**
	 * 是否是直播
	 */
	public VideoInfo setLiveStream(boolean isLiveStream) {
		this.isLiveStream = isLiveStream;
		return this;
	}

	/**
	 * 设置视频类型
	 *
	 * @see ContextType
	 */
	public VideoInfo setContextType(ContextType contextType) {
		this.contextType = contextType;
		return this;
	}

	public JSONObject transformMediaJson() {
		JSONObject mediaObject = new JSONObject();
		try {
			// The field starts as Unknown (7), so the Video code (1) is written only after
			// setContextType(null) has been called.
			mediaObject.put("context", contextType != null ? contextType.getValue() : ContextType.Video.getValue());
			mediaObject.put("id", Tools.transformNull(videoId));
			mediaObject.put("series", Tools.transformNull(series));
			mediaObject.put("season", Tools.transformNull(season));
			mediaObject.put("episode", episode);
			mediaObject.put("title", Tools.transformNull(title));
			mediaObject.put("keywords", Tools.transformNull(keywords));
			// The live and preview flags are written as 1 or 0, while ispay below stays a JSON
			// boolean, so a reader of this object sees both forms.
			mediaObject.put("livestream", isLiveStream ? 1 : 0);
			// The constructor's len and setDuration both set this value, and it is written as
			// given, with no unit conversion.
			mediaObject.put("len", duration);

			JSONObject cpObject = new JSONObject();
			cpObject.put("ispay", isPay);
			cpObject.put("category", Tools.transformNull(category));
			cpObject.put("ispreview", isPreview ? 1 : 0);
			cpObject.put("columnid", Tools.transformNull(columnId));
			mediaObject.put("ext", cpObject); // 扩展字段

		} catch (JSONException e1) {
			// A JSONException is only printed, so the method returns whatever was added before the
			// failure.
			e1.printStackTrace();
		}
		return mediaObject;
	}

}
