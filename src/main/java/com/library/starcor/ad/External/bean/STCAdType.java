/*
 * Lists the ad placement kinds, each paired with the string key that names it. Two lookups turn
 * either that string or a numeric code back into a constant.
 */
package com.library.starcor.ad.External.bean;

/**
 * 广告位类型
 */
public enum STCAdType {
	BANNER_AD("banner"), // banner广告位
	BANNER_HOME_AD("banner-home"), // 首页banner广告位
	BANNER_DETAIL_AD("banner-detail"), // 详情页banner广告位
	BANNER_ROLLING_AD("banner-rolling"), // 滚动banner广告位
	SPLASH_AD("splash"), // 开屏广告
	RE_SPLASH_AD("re-splash"), // 再次开屏广告
	PRE_ROLL_AD("pre-roll"), // 视频播放前广告
	MID_ROLL_AD("mid-roll"), // 视频中插广告
	POST_ROLL_AD("post-roll"), // 视频播放结束后广告
	VIDEO_PAUSE_AD("pause"), // 视频暂停广告
	VIDEO_FLOATING_AD("video-floating"), // 视频浮层广告
	FEED_FLOW_AD("feed-flow"), // 信息流广告位
	;

	STCAdType(String value) {
		this.value = value;
	}

	private String value;

	public String getValue() {
		return value;
	}

	public static STCAdType getAdType(String value) {
		for (STCAdType adPosType : values()) {
			// Scans every constant in turn. An unknown string returns null, and so does null
			// itself, since equals(null) is false.
			if (adPosType.getValue().equals(value)) {
				return adPosType;
			}
		}
		return null;
	}

	public static STCAdType getAdType(int value) {
		// Only codes 1 to 8 are mapped, and any other number returns null. The banner-home,
		// banner-detail, banner-rolling and re-splash kinds have no numeric code.
		switch (value) {
			case 1:
				return PRE_ROLL_AD;
			case 2:
				return MID_ROLL_AD;
			case 3:
				return VIDEO_PAUSE_AD;
			case 4:
				return POST_ROLL_AD;
			case 5:
				return SPLASH_AD;
			case 6:
				return BANNER_AD;
			case 7:
				return VIDEO_FLOATING_AD;
			case 8:
				return FEED_FLOW_AD;
		}
		return null;
	}
}
