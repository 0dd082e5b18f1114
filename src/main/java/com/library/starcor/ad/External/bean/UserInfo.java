/*
 * Holds the user attributes sent with ad requests and turns them into a JSON object through
 * transformUserJson. The setters return this for chaining. All string fields start empty and vip
 * starts at 0.
 */
package com.library.starcor.ad.External.bean;

import android.text.TextUtils;

import com.library.starcor.ad.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo {
	private int vip = 0;// 用户vip等级，默认为0
	private String yob = ""; // 用户出生年份
	private String userId = ""; // 用户标识
	private String gender = ""; // 性别
	private String keywords = ""; // 应用上层设置的关键词

	public UserInfo(String userId) {
		this.userId = userId;
	}

	public UserInfo setVip(int vip) {
		this.vip = vip;
		return this;
	}

	public UserInfo setYob(String yob) {
		this.yob = yob;
		return this;
	}

	public UserInfo setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public UserInfo setGender(String gender) {
		this.gender = gender;
		return this;
	}

	public UserInfo setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	public int getVip() {
		return vip;
	}

	public String getUserId() {
		return userId;
	}

	public String getYob() {
		return yob;
	}

	public String getGender() {
		return gender;
	}

	public String getKeywords() {
		return keywords;
	}

	public JSONObject transformUserJson() {
		JSONObject userObject = new JSONObject();
		try {
			// This exception is not caught by the JSONException handler below. An empty or null
			// userId therefore reaches the caller as IllegalArgumentException rather than
			// producing a partial object.
			if (TextUtils.isEmpty(userId)) {
				throw new IllegalArgumentException("userId is null!");
			}
			userObject.put("id", Tools.transformNull(userId));
			userObject.put("yob", Tools.transformNull(yob));
			userObject.put("gender", Tools.transformNull(gender));
			userObject.put("keywords", Tools.transformNull(keywords));

			// vip is nested under "ext", giving output shaped like
			// {"id":..,"yob":..,"gender":..,"keywords":..,"ext":{"vip":0}}.
			JSONObject cpJSONObject = new JSONObject();
			cpJSONObject.put("vip", vip);
			userObject.put("ext", cpJSONObject); // 扩展字段
		} catch (JSONException e1) {
			// A JSONException is only printed, and the object built up to that point is still
			// returned.
			e1.printStackTrace();
		}
		return userObject;
	}
}
