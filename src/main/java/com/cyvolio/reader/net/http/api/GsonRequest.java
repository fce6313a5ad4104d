/*
 * Sends a Volley request and parses the response body into the given class with Gson, after making
 * the URL ASCII-only. Headers come from the constructor map. Form parameters come from setPostMap,
 * which must be called before the request is queued so that getParams sees them. Parsing runs in
 * parseNetworkResponse off the main thread, and the typed result reaches the listener through
 * deliverResponse.
 */
package com.cyvolio.reader.net.http.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 把返回的 JSON 用 Gson 解析成 clazz 的 Volley 请求
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson mGson = new Gson();
	private final Class<T> mClazz;
	private final Map<String, String> mHeaders;
	private final Response.Listener<T> mListener;
	private Map<String, String> mPostMap;

	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, toAsciiUrl(url), errorListener);
		mClazz = clazz;
		mHeaders = headers;
		mListener = listener;
	}

	public void setPostMap(Map<String, String> postMap) {
		mPostMap = postMap;
	}

	/**
	 * Characters outside ASCII (e.g. a search key) are sent percent-encoded in UTF-8, as
	 * Android's own HTTP stack does; the rest of the URL is left as built.
	 */
	private static String toAsciiUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			// Bytes of multibyte UTF-8 characters are negative as Java bytes. For example, é is C3
			// A9 and is written as %C3%A9, while ASCII bytes pass through unchanged, so existing
			// %xx escapes survive.
			if (b < 0) {
				// b & 0xff turns -61 into 195 so that it prints as C3 rather than as a negative
				// number.
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	@Override
	public Map<String, String> getHeaders() {
		// Returns an empty map rather than null when the constructor got no headers.
		return mHeaders != null ? mHeaders : new HashMap<String, String>();
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		if (mPostMap != null) {
			for (Map.Entry<String, String> e : mPostMap.entrySet()) {
				// Entries with null values are left out of the form body.
				if (e.getValue() != null) {
					params.put(e.getKey(), e.getValue());
				}
			}
		}
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset is taken from the Content-Type header, or UTF-8 when the header names
			// none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// Cache headers are parsed so that Volley's cache can follow the server's expiry.
			return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failure kinds reach the error listener as a ParseError instead of a result.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
