/*
 * Downloads a file over HTTP into the app's cache directory and opens the system package installer
 * on it. The whole job runs synchronously. It returns 0 on success, the HTTP status code for a
 * non-200 reply, or -1 on an I/O error.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装。downloadUrl 会阻塞，须在子线程调用。
 */
public class DownloadAppManager {

	private static final String TAG = "DownloadAppManager";
	private final Context mContext;

	public DownloadAppManager(Context context) {
		mContext = context;
	}

	/**
	 * @return 0 下载成功并已打开安装界面，其它值为失败
	 */
	public int downloadUrl(String url) {
		// The file name is the URL's last path segment, e.g. .../app-2.apk gives app-2.apk; a URL
		// without a path gives update.apk.
		String name = Uri.parse(url).getLastPathSegment();
		// External cache is used when available, else internal cache.
		File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
		File apk = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A status such as 404 is returned as it is, so callers can tell an HTTP failure
				// from the -1 of an I/O error.
				return conn.getResponseCode();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// Both streams are closed even if a read or write fails; that IOException then
				// reaches the catch below.
				out.close();
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + url, e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
		return 0;
	}
}
