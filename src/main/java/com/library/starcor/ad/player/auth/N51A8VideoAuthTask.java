/*
 * Requests a play URL for one video id from a templated URL with a plain GET, then reads the
 * result from the "code", "info" and "url" child nodes of the parsed reply. The call flow matches
 * the other task: AdAuthCenter builds and submits it, run calls startAuth, the response handler
 * parses the body, and dealAuthResult reports through the callback. No cookie or timeouts are set,
 * and the cancel flag drops the work either before the request or when the response arrives.
 */
package com.library.starcor.ad.player.auth;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.utils.Action2;
import com.library.starcor.xul.Utils.XulUtils;
import com.library.starcor.xul.XulDataNode;
import com.library.starcor.xul.http.XulHttpRequest;
import com.library.starcor.xul.http.XulHttpResponse;
import com.library.starcor.xul.http.XulHttpStack;

public class N51A8VideoAuthTask implements IVideoAuthTask {

	private String mVideoId;
	private String mAuthUrl;
	/**
	 * Volatile because cancel may be called from a different thread than the one running the task
	 * or its response.
	 */
	private volatile boolean mIsCancelled = false;

	private final static String TAG = "test_isPlay";

	private Callback mCallback;

	public N51A8VideoAuthTask(String authUrl, String videoId, Callback callback) {
		mVideoId = videoId;
		mAuthUrl = authUrl;
		mCallback = callback;
	}

	@Override
	public void cancel() {
		mIsCancelled = true;
	}

	@Override
	public void setExtData(Object extData) {

	}

	public static final String TASK_NAME = "N51_A_8";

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
		// No timeouts or headers are set here. Non-200 responses fail with NETWORK_DENIED, and
		// body parse exceptions fail with PARSE_ERROR.
		XulHttpStack.newTask(makeAuthUrl(mAuthUrl)).get(new XulHttpStack.XulHttpResponseHandler() {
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
	public void dealAuthResult(XulDataNode playInfo) {
		XulUtils.printXulDataNode(TASK_NAME, playInfo);
		XulDataNode stateNode = playInfo != null ? playInfo.getChildNode("code") : null;
		XulDataNode reasonNode = playInfo != null ? playInfo.getChildNode("info") : null;
		String state = stateNode != null ? stateNode.getValue() : null;
		String reason = reasonNode != null ? reasonNode.getValue() : null;
		Log.d(TAG, "dealAuthResult() called with: state = [" + state + "], reason = [" + reason + "]");
		// 鉴权成功情况
		if ("0".equals(state)) {
			// When code is "0" but there is no "url" child, no callback is made, so AdAuthCenter
			// keeps the id in its pending list.
			if (playInfo.getChildNode("url") != null) {
				String videoUrl = playInfo.getChildNode("url").getValue();
				STCAdLog.i(TAG, "dealAuthResult videoUrl =" + videoUrl);
				mCallback.call(new Pair<>(mVideoId, videoUrl), null);
			}
		} else {
			mCallback.call(new Pair<>(mVideoId, null), new FailReason(XulUtils.tryParseInt(state), FailReason.FailType.UNKNOWN, new Throwable(reason)));
			STCAdLog.i(TAG, "video ad authentication failure. sate: " + state + ", reason : " + reason);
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
