/*
 * Wraps a task from XulHttpStack.newTask and forwards each request-building call to it, with the
 * chainable ones returning this wrapper rather than the inner task. get and post store the
 * caller's handler, stamp the start time and send through fakeHandler, which routes every reply to
 * handleFakeResult. A reply with no data or a code other than 200 is sent again by the same method
 * while the attempt is recent enough and retries remain. Otherwise the caller's handler gets the
 * reply once.
 */
package com.library.starcor.xul.http;

import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.xul.http.XulHttpStack.XulHttpResponseHandler;
import com.library.starcor.xul.http.XulHttpStack.XulHttpTask;

public class XulHttpFakeTask extends XulHttpTask {
	private final String TAG = XulHttpFakeTask.class.getSimpleName();
	private XulHttpTask _httpTask;
	private XulHttpResponseHandler _handler;
	private long initTime = Long.MAX_VALUE;
	/**
	 * Counts attempts made so far, starting at 1. With frequency 3, retries happen at counts 1 and
	 * 2, so there are at most three attempts in all.
	 */
	private int retryCounter = 1;
	private int frequency = 3;
	private long timeOut = 10000;
	private String type = "get";
	private XulHttpResponseHandler fakeHandler = new XulHttpResponseHandler() {
		@Override
		public int onResult(XulHttpTask task, XulHttpRequest request, XulHttpResponse response) {
			handleFakeResult(request, response);
			return 0;
		}
	};
	private String url = "";

	public XulHttpFakeTask(String url) {
		_httpTask = XulHttpStack.newTask(url);
		this.url = url;
	}

	@Override
	public XulHttpFakeTask addQuery(String key, String value) {
		_httpTask.addQuery(key, value);
		return this;
	}

	@Override
	public XulHttpFakeTask addQuery(String key, int value) {
		_httpTask.addQuery(key, value);
		return this;
	}

	@Override
	public XulHttpFakeTask addHeader(String name, String value) {
		_httpTask.addHeader(name, value);
		return this;
	}

	@Override
	public XulHttpFakeTask addForm(String key, String value) {
		_httpTask.addForm(key, value);
		return this;
	}

	@Override
	public XulHttpFakeTask addForm(String key, int value) {
		_httpTask.addForm(key, value);
		return this;
	}

	@Override
	public XulHttpFakeTask setBody(byte[] body) {
		_httpTask.setBody(body);
		return this;
	}

	@Override
	public XulHttpFakeTask setConnectTimeout(int timeout) {
		_httpTask.setConnectTimeout(timeout);
		return this;
	}

	@Override
	public XulHttpFakeTask setReadTimeout(int timeout) {
		_httpTask.setReadTimeout(timeout);
		return this;
	}

	@Override
	public void cancel() {
		_httpTask.cancel();
	}

	@Override
	public XulHttpFakeTask setHost(String host) {
		_httpTask.setHost(host);
		return this;
	}

	@Override
	public XulHttpFakeTask setPort(int port) {
		_httpTask.setPort(port);
		return this;
	}

	@Override
	public XulHttpFakeTask setPath(String path) {
		_httpTask.setPath(path);
		return this;
	}

	@Override
	public XulHttpFakeTask setSchema(String schema) {
		_httpTask.setSchema(schema);
		return this;
	}

	@Override
	public Object getUserData() {
		return _httpTask.getUserData();
	}

	@Override
	public void setUserData(Object userData) {
		_httpTask.setUserData(userData);
	}

	@Override
	public XulHttpFakeTask get(XulHttpResponseHandler handler) {
		_handler = handler;
		// Stamps the start before sending, so handleFakeResult measures how long this attempt
		// took.
		syncInitTime();
		_httpTask.get(fakeHandler);
		type = "get";
		return this;
	}

	@Override
	public XulHttpFakeTask post(XulHttpResponseHandler handler) {
		_handler = handler;
		syncInitTime();
		_httpTask.post(fakeHandler);
		type = "post";
		return this;
	}

	private void handleFakeResult(XulHttpRequest request, XulHttpResponse response) {
		long reqTime = System.currentTimeMillis();
		boolean isRequestFailed = response.data == null
				|| response.code != 200;

		// initTime is stamped again for each attempt, so the window applies to each attempt: with
		// timeOut 10000, a failed reply that arrives within 9990 ms is retried, and a later one is
		// passed on as it is.
		boolean canRetry = (reqTime - initTime) <= (timeOut - 10) && retryCounter < frequency;

		if (isRequestFailed && canRetry) {
			STCAdLog.d(TAG, " request FAILED --->  retry api:" + url + " retry:" + retryCounter + " msg: " + response.message);
			retry();
		} else {
			if (_handler != null) {
				_handler.onResult(this, request, response);
				// Clearing the handler means each get or post call delivers its result at most
				// once.
				_handler = null;
			}
		}
	}

	private void retry() {
		// type repeats the method of the last call, and the counter goes up only after the request
		// is sent again.
		syncInitTime();
		if ("get".equals(type)) {
			_httpTask.get(fakeHandler);
		} else {
			_httpTask.post(fakeHandler);
		}
		retryCounter++;
	}

	private synchronized void syncInitTime() {
		initTime = System.currentTimeMillis();
	}
}
