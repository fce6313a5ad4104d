/*
 * Static helpers that read device, build, package, display and network facts, set WebView cookies,
 * make sortable time stamps and check phone numbers. Most of them get their Context from
 * ReaderApplication.getContext, so the application must exist before they are called.
 * isNetworkConnected uses the caller's Context instead.
 */
package com.cyvolio.reader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;

import com.cyvolio.reader.app.ReaderApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getSystemName() {
		return "Android";
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 设备号；新系统不再给出 IMEI 时用 ANDROID_ID
	 */
	public static String getIMEI() {
		Context context = ReaderApplication.getContext();
		// A RuntimeException from the telephony lookup, such as a SecurityException when the
		// permission is missing, falls through to ANDROID_ID. A null device id does the same.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			if (id != null) {
				return id;
			}
		} catch (RuntimeException e) {
			// no permission or no longer given on this system
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		Context context = ReaderApplication.getContext();
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/**
	 * Both version getters read this package's own PackageInfo. On NameNotFoundException they
	 * answer "" and 0.
	 */
	public static String getClientVersionName() {
		try {
			return getPackageInfo().versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getClientVersionCode() {
		try {
			return getPackageInfo().versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static void setCookie(String domain, String cookie) {
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies must be accepted before setCookie will take effect. flush writes them to
		// persistent storage at once.
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(domain, cookie);
		cookieManager.flush();
	}

	/**
	 * 按文本排序即按时间排序的当前时间
	 */
	public static String getCurrentTime() {
		// Every field has a fixed width. For example, 14:05:07.009 ends the stamp as 140507009, so
		// text order equals time order. Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	private static DisplayMetrics getDisplayMetrics() {
		return ReaderApplication.getContext().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 中国移动的 11 位手机号（短信支付只支持移动号码）
	 */
	public static boolean isValidPhoneNo(String number) {
		// The number needs exactly 11 digits: 1, then one listed two-digit pair, then 8 more
		// digits. For example, 13800000001 passes through 3[4-9], but 13300000001 fails. Null
		// answers false.
		return number != null && number.matches("^1(3[4-9]|47|5[0-27-9]|78|8[2-478]|98)\\d{8}$");
	}
}
