package com.cyvolio.reader.util;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 全局共用的 HttpUtils
 */
public class HttpSingleton {

	private static final HttpUtils_2 mHttpUtils = new HttpUtils_2();

	public static HttpUtils_2 getInstance() {
		return mHttpUtils;
	}

	public static void post(String url, RequestParams params, RequestCallBack<String> callBack) {
		mHttpUtils.post(url, params, callBack);
	}
}
