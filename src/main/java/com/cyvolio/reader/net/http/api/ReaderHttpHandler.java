package com.cyvolio.reader.net.http.api;

import android.os.Handler;

/**
 * 网络请求结果的接收者：结果以 Message(what = action, obj = result) 投递到自己的 Looper，
 * 由子类的 handleMessage 处理。
 */
public class ReaderHttpHandler extends Handler {

	public void handleHttpResult(int action, Object result) {
		sendMessage(obtainMessage(action, result));
	}
}
