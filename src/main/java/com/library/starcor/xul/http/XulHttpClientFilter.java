/*
 * Performs one XulHttpRequest synchronously with okhttp and fills a XulHttpResponse with the code,
 * message, headers and whole body; XulHttpStack.execute calls it on a pool thread. handle never
 * returns null, so as an installed filter it always answers. Failures come back as response codes
 * instead of exceptions.
 */
package com.library.starcor.xul.http;

import com.library.starcor.xul.XulWorker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The filter that sends the request over the network (okhttp) and reads the whole answer. Filters
 * installed by XulHttpStack.initFilters extend this class; the first that answers non-null wins.
 */
public class XulHttpClientFilter {
	/**
	 * Shared base client; each request derives a builder from it, so per-request timeouts leave
	 * the base unchanged.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient();

	public XulHttpResponse handle(XulHttpRequest request) {
		XulHttpResponse response = new XulHttpResponse();
		response.request = request;
		try {
			OkHttpClient.Builder client = CLIENT.newBuilder();
			// A timeout of zero or less keeps okhttp's default.
			if (request.connectTimeout > 0) {
				client.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS);
			}
			if (request.readTimeout > 0) {
				client.readTimeout(request.readTimeout, TimeUnit.MILLISECONDS);
			}
			Request.Builder builder = new Request.Builder().url(request.getUrl());
			for (Map.Entry<String, String> h : request.headers.entrySet()) {
				builder.header(h.getKey(), h.getValue() == null ? "" : h.getValue());
			}
			// Only POST gets a body; any other method is sent as a GET.
			if ("POST".equals(request.method)) {
				builder.post(body(request));
			}
			// try-with-resources closes the response, and the body is copied into memory first so
			// the stream stays readable and resettable afterwards; a missing body becomes an empty
			// stream, never null.
			try (Response r = client.build().newCall(builder.build()).execute()) {
				response.code = r.code();
				response.message = r.message();
				response.headers = r.headers().toMultimap();
				ResponseBody b = r.body();
				response.data = new ByteArrayInputStream(b == null ? new byte[0] : b.bytes());
			}
		} catch (SocketTimeoutException e) {
			String msg = String.valueOf(e.getMessage());
			// A timeout whose message contains "connect" is reported as a connect timeout (-6),
			// and any other as a socket timeout (-2).
			response.code = msg.contains("connect") ? XulWorker.DOWNLOAD_RESPONSE_CONNECT_TIMEOUT : XulWorker.DOWNLOAD_RESPONSE_SOCKET_TIMEOUT;
			response.message = e.toString();
		} catch (IOException | IllegalArgumentException e) {
			response.code = -1;
			response.message = e.toString();
		}
		return response;
	}

	private static RequestBody body(XulHttpRequest request) {
		// Form fields are used only when no raw body was set; otherwise the raw body, or an empty
		// one, is sent with the media type from the Content-Type header, if there is one.
		if (request.body == null && !request.forms.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> f : request.forms.entrySet()) {
				form.add(f.getKey(), f.getValue() == null ? "" : f.getValue());
			}
			return form.build();
		}
		String type = request.headers.get("Content-Type");
		return RequestBody.create(type == null ? null : MediaType.parse(type),
				request.body == null ? new byte[0] : request.body);
	}
}
