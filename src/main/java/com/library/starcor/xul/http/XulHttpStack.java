/*
 * Builds requests through XulHttpTask and runs each on a cached thread pool. Each request passes
 * through the installed filters in order, and the task's handler gets the first response on the
 * same pool thread. initFilters must run before any request: the list starts empty, and a request
 * that no filter answers gets code -1. The filter list is replaced whole, so a request already
 * running keeps the list it started with.
 */
package com.library.starcor.xul.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP: a task runs on a pool thread through the installed filters and hands the
 * response to its handler there.
 */
public class XulHttpStack {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	/**
	 * Volatile so pool threads see the list installed by initFilters.
	 */
	private static volatile List<XulHttpClientFilter> filters = new ArrayList<>();

	public interface XulHttpResponseHandler {
		int onResult(XulHttpTask task, XulHttpRequest request, XulHttpResponse response);
	}

	public static XulHttpTask newTask(String url) {
		return new XulHttpTask(url);
	}

	/**
	 * Installs the filters, each a XulHttpClientFilter (sub)class, in the order given.
	 */
	public static void initFilters(Class[] filterClasses) {
		// Each class needs an accessible no-argument constructor; any failure throws and leaves
		// the previous filters installed.
		List<XulHttpClientFilter> list = new ArrayList<>();
		for (Class c : filterClasses) {
			try {
				list.add((XulHttpClientFilter) c.newInstance());
			} catch (Exception e) {
				throw new IllegalArgumentException("bad http filter " + c, e);
			}
		}
		filters = list;
	}

	static XulHttpResponse execute(XulHttpRequest request) {
		// The first non-null response wins, and later filters are not asked.
		for (XulHttpClientFilter filter : filters) {
			XulHttpResponse response = filter.handle(request);
			if (response != null) {
				return response;
			}
		}
		XulHttpResponse response = new XulHttpResponse();
		response.request = request;
		response.code = -1;
		response.message = "no http filter";
		return response;
	}

	public static class XulHttpTask {
		private final XulHttpRequest request = new XulHttpRequest();
		private volatile boolean cancelled;
		/**
		 * Carried for the caller; the stack never reads it.
		 */
		private Object userData;

		protected XulHttpTask() {
		}

		/**
		 * A parseable URL is split into schema, host, port, path and query; one that fails to
		 * parse is kept whole as the host, with no schema.
		 */
		XulHttpTask(String url) {
			try {
				URL u = new URL(url);
				request.schema = u.getProtocol();
				request.host = u.getHost();
				// getPort gives -1 when the URL names no port, which getUrl then leaves out.
				request.port = u.getPort();
				request.path = u.getPath();
				request.queryString = u.getQuery();
			} catch (MalformedURLException e) {
				request.host = url;
			}
		}

		public XulHttpTask addQuery(String key, String value) {
			request.queries.put(key, value);
			return this;
		}

		public XulHttpTask addQuery(String key, int value) {
			return addQuery(key, String.valueOf(value));
		}

		public XulHttpTask addHeader(String name, String value) {
			request.headers.put(name, value);
			return this;
		}

		public XulHttpTask addForm(String key, String value) {
			request.forms.put(key, value);
			return this;
		}

		public XulHttpTask addForm(String key, int value) {
			return addForm(key, String.valueOf(value));
		}

		public XulHttpTask setBody(byte[] body) {
			request.body = body;
			return this;
		}

		public XulHttpTask setConnectTimeout(int timeout) {
			request.connectTimeout = timeout;
			return this;
		}

		public XulHttpTask setReadTimeout(int timeout) {
			request.readTimeout = timeout;
			return this;
		}

		/**
		 * A cancelled task's handler is not called.
		 */
		public void cancel() {
			// The flag is read only after the request has run, so cancelling skips the handler but
			// not the network call.
			cancelled = true;
		}

		public XulHttpTask setHost(String host) {
			request.host = host;
			return this;
		}

		public XulHttpTask setPort(int port) {
			request.port = port;
			return this;
		}

		public XulHttpTask setPath(String path) {
			request.path = path;
			return this;
		}

		public XulHttpTask setSchema(String schema) {
			request.schema = schema;
			return this;
		}

		public Object getUserData() {
			return userData;
		}

		public void setUserData(Object userData) {
			this.userData = userData;
		}

		public XulHttpTask get(XulHttpResponseHandler handler) {
			return send("GET", handler);
		}

		public XulHttpTask post(XulHttpResponseHandler handler) {
			return send("POST", handler);
		}

		/**
		 * Sets the method and returns at once; the handler's return value is ignored.
		 */
		private XulHttpTask send(String method, final XulHttpResponseHandler handler) {
			request.method = method;
			POOL.execute(new Runnable() {
				@Override
				public void run() {
					XulHttpResponse response = execute(request);
					if (!cancelled && handler != null) {
						handler.onResult(XulHttpTask.this, request, response);
					}
				}
			});
			return this;
		}
	}
}
