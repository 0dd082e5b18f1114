/*
 * Holds one ad as plain public fields: its placement, timing, descriptive text and reporting URLs,
 * plus a list of creatives. Each creative carries its media files and its click and tracking
 * actions. The outer bean and Creative both order themselves by their sequence field, so lists of
 * either sort by priority, lowest number first. Among these types only Creative defines equals and
 * hashCode; the others add readable toString output. Every nested type implements Serializable, so
 * the whole tree can go through Java serialization as long as the field types it holds are
 * serializable too.
 */
package com.library.starcor.ad.External.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public final class STCAdInfoBean implements Serializable, Comparable<STCAdInfoBean> {
	public STCAdType adType; // 广告类型
	public String flowId; // 投放ID
	public String adTempId; // 广告模板
	public String createId; // 创意ID
	public String posId; // 广告位置ID
	public int sequence; // 广告位置集合中的序号，也是广告展示的优先级
	public long adShowTime; // 本条广告应该播放的时间
	public String advertiser; // 广告商家
	public long adBeginTime; // 广告投放开始时间
	public String adTitle; // 广告标题
	public String adDescription; // 广告描述
	public List<Creative> creatives; // 广告实体创意信息
	public List<String> impressionUrls; // 广告展示报告Url数组
	public List<String> errorUrls; // 广告错误报告Url
	public List<String> noDataReportUrl; // 广告无数据报告Url

	@Override public int compareTo(STCAdInfoBean another) {
		// Subtracting the two sequences gives the ordering. For example, sequence 2 against 5
		// returns -3, so the lower sequence sorts first. A null argument compares as equal instead
		// of throwing.
		if (another != null) { return sequence - another.sequence; }
		return 0;
	}

	public static class Creative implements Serializable, Comparable<Creative> {
		public int sequence; // 多创意的序号
		public boolean isRequired; // 是否必选
		public List<MediaFile> mediaFiles; // 广告媒资
		public AdActions adActions; // 广告行为

		@Override public String toString() {
			return '{' +
					"sequence:" + sequence +
					", isRequired:" + isRequired +
					", mediaFiles:" + mediaFiles +
					", adActions:" + adActions +
					'}';
		}

		@Override public boolean equals(Object o) {
			if (this == o) { return true; }
			// Using getClass rather than instanceof means an instance of a subclass is never equal
			// to a plain Creative.
			if (o == null || getClass() != o.getClass()) { return false; }

			Creative creative = (Creative) o;

			// List equality compares elements with their own equals. MediaFile and AdActions do
			// not override equals, so two creatives match on media and actions only when they hold
			// the very same objects.
			return sequence == creative.sequence
					&& isRequired == creative.isRequired
					&& (mediaFiles != null ? mediaFiles.equals(creative.mediaFiles) : creative.mediaFiles == null)
					&& (adActions != null ? adActions.equals(creative.adActions) : creative.adActions == null);
		}

		@Override public int hashCode() {
			// Uses the same four fields as equals, so equal creatives get equal hashes. For
			// sequence 2, isRequired true and both references null, the result is
			// ((2*31+1)*31+0)*31+0 = 60543.
			int result = sequence;
			result = 31 * result + (isRequired ? 1 : 0);
			result = 31 * result + (mediaFiles != null ? mediaFiles.hashCode() : 0);
			result = 31 * result + (adActions != null ? adActions.hashCode() : 0);
			return result;
		}

		@Override public int compareTo(Creative another) {
			if (another != null) { return sequence - another.sequence; }
			return 0;
		}
	}

	public static class MediaFile implements Serializable {
		public String creativeAdType; // 设置中的广告类型
		public STCAdMediaType mediaType; // 广告媒资类型
		public long duration; // 该广告的展示时长
		public boolean isPlay; // 是否播放该素材资源
		/**
		 * 媒资类型
		 */
		public String mediaCodec;
		public String mediaUrl; // 存储该广告的url
		public String mediaNativeUrl; // 跳转广告URL地址
		public String mediaText; // 存储该广告的文本
		public String mediaValue; // 存储该广告的图标内容
		public String mediaId; // 媒资id
		public int mediaWidth; // 视频宽
		public int mediaHeight; // 视频高
		public int mediaBitRate;
		public int mediaMinBitRate;
		public int mediaMaxBitRate;
		public boolean mediaScalable;
		/**
		 * 是否保持宽高比
		 */
		public boolean mediaMaintainAspectRatio;

		public MediaFile() {
			// A media file defaults to being played; code that builds one must set isPlay to false
			// to skip it.
			isPlay = true;
		}

		@Override public String toString() {
			return '{' +
					"creativeAdType:" + creativeAdType +
					", mediaType:" + mediaType +
					", duration:" + duration +
					", isPlay:" + isPlay +
					", mediaCodec:'" + mediaCodec + '\'' +
					", mediaUrl:'" + mediaUrl + '\'' +
					", mediaNativeUrl:'" + mediaNativeUrl + '\'' +
					", mediaText:'" + mediaText + '\'' +
					", mediaValue:'" + mediaValue + '\'' +
					", mediaId:'" + mediaId + '\'' +
					", mediaWidth:" + mediaWidth +
					", mediaHeight:" + mediaHeight +
					", mediaBitRate:" + mediaBitRate +
					", mediaMinBitRate:" + mediaMinBitRate +
					", mediaMaxBitRate:" + mediaMaxBitRate +
					", mediaScalable:" + mediaScalable +
					", mediaMaintainAspectRatio:" + mediaMaintainAspectRatio +
					'}';
		}
	}

	public static class AdActions implements Serializable {
		public String clickAction; // 用户点击广告后要跳转到的URL地址
		public Map<String, String> trackingEvents; // 广告监测事件
		public List<String> clickTracking;
		public List<String> customClick;

		@Override public String toString() {
			return '{' +
					"clickAction:'" + clickAction + '\'' +
					", trackingEvents:" + trackingEvents +
					", clickTracking:" + clickTracking +
					", customClick:" + customClick +
					'}';
		}
	}

	@Override public String toString() {
		// The no-data report list is wrapped in an extra opening brace. The output therefore ends
		// like noDataReportUrl:{[...]}}, where the last brace closes the whole object.
		return '{' +
				"adType:" + adType +
				", posId:'" + posId + '\'' +
				", flowId:'" + flowId + '\'' +
				", adTempId:'" + adTempId + '\'' +
				", createId:'" + createId + '\'' +
				", sequence:" + sequence +
				", adShowTime:" + adShowTime +
				", advertiser:'" + advertiser + '\'' +
				", adBeginTime:" + adBeginTime +
				", adTitle:'" + adTitle + '\'' +
				", adDescription:'" + adDescription + '\'' +
				", creatives:" + creatives +
				", impressionUrls:" + impressionUrls +
				", errorUrls:" + errorUrls +
				", noDataReportUrl:{" + noDataReportUrl +
				"}}";
	}
}
