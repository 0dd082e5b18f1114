/*
 * Runs one auth request for a single video id: it fills the id into the URL template, sends a GET
 * with the cookie header, and reports the "playUrl" attribute of the parsed reply. AdAuthCenter
 * builds it, passes the cookie through setExtData, then submits it, so run leads to startAuth,
 * then the response handler, then dealAuthResult, then the callback. The cancel flag is checked
 * before the request and again when the response arrives; once it is set, no callback is made.
 */
package com.library.starcor.ad.player.auth;

import android.text.TextUtils;
import android.util.Pair;

import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.utils.Action2;
import com.library.starcor.xul.Utils.XulUtils;
import com.library.starcor.xul.XulDataNode;
import com.library.starcor.xul.http.XulHttpRequest;
import com.library.starcor.xul.http.XulHttpResponse;
import com.library.starcor.xul.http.XulHttpStack;

public class CQYXVideoAuthTask implements IVideoAuthTask {

	private String mVideoId;
	private String mAuthUrl;
	/**
	 * Volatile because cancel may be called from a different thread than the one running the task
	 * or its response.
	 */
	private volatile boolean mIsCancelled = false;

	private final static String TAG = "test_isPlay";

	private Callback mCallback;

	/**
	 * A string set by setExtData; extra data that is not a String makes the cast throw
	 * ClassCastException.
	 */
	private String cookie;

	public CQYXVideoAuthTask(String authUrl, String videoId, Callback callback) {
		mVideoId = videoId;
		mAuthUrl = authUrl;
		mCallback = callback;
	}

	@Override
	public void cancel() {
		mIsCancelled = true;
	}

	public static final String TASK_NAME = "cqyx_get_play_url";

	@Override
	public String getTaskName() {
		return TASK_NAME;
	}

	@Override
	public String makeAuthUrl(String adAuthTaskUrl) {
		STCAdLog.d(TAG, "makeAuthUrl start :" + adAuthTaskUrl);
		if (!TextUtils.isEmpty(adAuthTaskUrl)) {
			adAuthTaskUrl = adAuthTaskUrl.replace("[VIDEO_ID]", mVideoId);
		}
		STCAdLog.d(TAG, "makeAuthUrl end :" + adAuthTaskUrl);
		return adAuthTaskUrl;
	}

	@Override
	public void startAuth(String videoId) {
		XulHttpStack.XulHttpTask request = XulHttpStack.newTask(makeAuthUrl(mAuthUrl))
				.setReadTimeout(5_000)
				.setConnectTimeout(5_000)
				.addHeader("Cookie", cookie)
				.addHeader("contentType", "utf-8")
				.addHeader("Accept-Charset", "utf-8")
				.addHeader("Content-type", "text/html");

		request.get(new XulHttpStack.XulHttpResponseHandler() {
					@Override
					public int onResult(XulHttpStack.XulHttpTask task, XulHttpRequest request, XulHttpResponse response) {

						if (mIsCancelled) {
							return 0;
						}
						STCAdLog.d(TAG, "onResult() called with: code = [" + response.code + "]");
						if (response.code != 200) {
							mCallback.call(new Pair<>(mVideoId, null), new FailReason(response.code,
									FailReason.FailType.NETWORK_DENIED, new Throwable(response.message)));
						} else {
							try {
								XulDataNode xulDataNode = XulDataNode.build(response.data);
								dealAuthResult(xulDataNode);
							} catch (Exception e) {
								mCallback.call(new Pair<>(mVideoId, null), new FailReason(response.code,
										FailReason.FailType.PARSE_ERROR, new Throwable("解析异常")));
								e.printStackTrace();
							}
						}
						return 0;
					}
				}
		);
	}

	@Override
	public void setExtData(Object o) {
		STCAdLog.d(TAG, "setExtData() called with: extData = [" + o + "]");
		cookie = (String) o;
	}

	@Override
	public void dealAuthResult(XulDataNode playInfo) {
		XulUtils.printXulDataNode(TASK_NAME, playInfo);
		if (playInfo != null) {
			STCAdLog.d(TAG, "dealAuthResult() called with: playUrl = [" + playInfo.getAttributeValue("playUrl") + "]");
			mCallback.call(new Pair<>(mVideoId, playInfo.getAttributeValue("playUrl")), null);
		} else {
			mCallback.call(new Pair<>(mVideoId, null), new FailReason(100, FailReason.FailType.PARSE_ERROR, new Throwable("解析异常")));
		}
	}

	@Override
	public void run() {
		if (mIsCancelled) {
			return;
		}
		startAuth(mVideoId);
	}

	public static abstract class Callback implements Action2<Pair<String, String>, FailReason> {
	}
}
