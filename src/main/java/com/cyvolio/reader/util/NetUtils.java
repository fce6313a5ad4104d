package com.cyvolio.reader.util;

import java.util.Map;

public class NetUtils {

	/**
	 * Appends k=v pairs joined by '&'. Values are not encoded again: the callers encode the ones
	 * that need it. A null value is sent empty.
	 */
	public static String urlAppendParameters(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (url.indexOf('?') < 0) {
			sb.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			sb.append('&');
		}
		boolean first = true;
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return sb.toString();
	}
}
