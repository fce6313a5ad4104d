/*
 * Holds one HttpUtils, created when the class loads and shared by every caller. post forwards to
 * it, and the callback receives the reply body as a String.
 */
package com.cyvolio.reader.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 全局共用的 HttpUtils
 */
public class HttpSingleton {

	private static final HttpUtils mHttpUtils = new HttpUtils();

	public static HttpUtils getInstance() {
		return mHttpUtils;
	}

	public static void post(String url, RequestParams params, RequestCallBack<String> callBack) {
		mHttpUtils.post(url, params, callBack);
	}
}
