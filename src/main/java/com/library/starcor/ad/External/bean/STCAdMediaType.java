/*
 * Maps ad asset descriptions to a media kind. One method reads native asset tags, the other mime
 * or creative type strings; anything unmatched gives NONE.
 */
package com.library.starcor.ad.External.bean;

import java.util.Locale;

/**
 * 广告媒资类型
 */
public enum STCAdMediaType {
	Image,
	Video,
	Gif,
	Text,
	NONE;

	/**
	 * By the tag of a native asset: "img", "video" or "text"; any other tag is NONE.
	 */
	public static STCAdMediaType getMediaType(String tagName) {
		// The comparison is exact and case-sensitive, so "IMG" or null gives NONE.
		if ("img".equals(tagName)) {
			return Image;
		} else if ("video".equals(tagName)) {
			return Video;
		} else if ("text".equals(tagName)) {
			return Text;
		}
		return NONE;
	}

	/**
	 * By a mime or creative type such as "image/png" or "video/mp4"; a type the players can't show is
	 * NONE.
	 */
	public static STCAdMediaType getAdMediaType(String type) {
		if (type == null) {
			return NONE;
		}
		// Lowercasing with Locale.US keeps the result independent of the device locale.
		String t = type.toLowerCase(Locale.US);
		// The checks are substring tests taken in this order. "image/gif" gives Gif, "image/jpeg"
		// gives Image through "jpeg", and "video/mp4" gives Video.
		if (t.contains("gif")) {
			return Gif;
		} else if (t.contains("png") || t.contains("jpg") || t.contains("jpeg")) {
			return Image;
		} else if (t.contains("mp4") || t.contains("avi") || t.contains("ts")) {
			return Video;
		} else if (t.contains("text")) {
			return Text;
		}
		return NONE;
	}
}
