package com.library.starcor.ad.player.auth;

import com.library.starcor.xul.XulDataNode;

/**
 * Contract for one video's auth request, run on an executor through run, startAuth and
 * dealAuthResult.
 */
public interface IVideoAuthTask extends Runnable {
	String getTaskName();

	String makeAuthUrl(String adAuthTaskUrl);

	void startAuth(String videoId);

	void setExtData(Object extData);

	void dealAuthResult(XulDataNode playInfo);

	void cancel();
}
