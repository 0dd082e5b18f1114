/*
 * Holds an HTTP reply's status code, message, headers and body stream, plus the request it
 * answers.
 */
package com.library.starcor.xul.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class XulHttpResponse {
		public XulHttpRequest request;
		public int code;
		public String message;
		public Map<String, List<String>> headers;
		public InputStream data;
	}
