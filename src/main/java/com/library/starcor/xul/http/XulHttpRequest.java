/*
 * Holds the parts of an HTTP request that XulHttpStack tasks fill in and XulHttpClientFilter
 * sends; getUrl joins them into one address.
 */
package com.library.starcor.xul.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a task sends: method, address parts, added query and form fields, headers and body.
 */
public class XulHttpRequest {
	public String method = "GET";
	public String schema;
	public String host;
	/**
	 * -1 means no port, so getUrl leaves the port out.
	 */
	public int port = -1;
	public String path;
	public String queryString;
	public final Map<String, String> queries = new LinkedHashMap<>();
	public final Map<String, String> forms = new LinkedHashMap<>();
	public final Map<String, String> headers = new LinkedHashMap<>();
	public byte[] body;
	public int connectTimeout;
	public int readTimeout;

	/**
	 * schema://host[:port]path?query, the added queries URL-encoded after the given ones.
	 */
	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(schema).append("://").append(host);
		if (port > 0) {
			sb.append(':').append(port);
		}
		sb.append(path == null || path.isEmpty() ? "/" : path);
		String q = queryString == null ? "" : queryString;
		for (Map.Entry<String, String> e : queries.entrySet()) {
			q += (q.isEmpty() ? "" : "&") + encode(e.getKey()) + "=" + encode(e.getValue());
		}
		if (!q.isEmpty()) {
			sb.append('?').append(q);
		}
		return sb.toString();
	}

	/**
	 * A null value encodes as an empty string.
	 */
	static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	public String toString() {
		return method + " " + getUrl();
	}
}
