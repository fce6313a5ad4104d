package com.cyvolio.reader.net.http.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * A null request (e.g. requestDelBooks with an empty list) is ignored.
	 */
	public static void addRequest(Request<?> request) {
		if (request != null) {
			mRequestQueue.add(request);
		}
	}
}
