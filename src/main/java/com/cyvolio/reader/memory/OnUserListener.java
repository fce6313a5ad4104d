/*
 * Implements all twenty-three XLOnUserListener callbacks for login, logout, session, QR-code,
 * verify-code and avatar events as methods that ignore their arguments and return false. It also
 * holds three public constants that this class never reads itself. Nothing here stores user data;
 * AutoLogin.recordUserInfo is the method that writes a logged-in user's details to preferences and
 * request headers, so a subclass that needs login results kept can pass userInfo to it. Subclasses
 * override only the events they handle.
 */
package com.cyvolio.reader.memory;

import com.cyvolio.common.member.XLAvatarItem;
import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户管理登录回调
 * 
 * 
 */
public class OnUserListener implements XLOnUserListener {

	/**
	 * FROM, APP_KEY and BUSINESS_TYPE are public and static so callers can use them without an
	 * instance; the values are used as they stand.
	 */
	public static final String FROM = "xlreading_android";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final int BUSINESS_TYPE = 94;

	@Override
	public boolean onUserLogin(int resultCode, XLUserInfo userInfo, Object obj, String from, int types) {
		/*
		 * 口令登录之后的回调
		 */
		return false;
	}

	@Override
	public boolean onUserLogout(int resultCode, XLUserInfo userInfo, Object obj, int types) {
		return false;
	}

	@Override
	public boolean onUserInfoCatched(int resultCode, List<XLUserInfo.USERINFOKEY> updateMap, XLUserInfo userInfo, Object obj, int types) {
		/*
		 * 捕获用户信息
		 */
		return false;
	}

	@Override
	public boolean onHighSpeedCatched(int resultCode, XLUserInfo userInfo, XLHspeedCapacity highspeed, Object obj, int types) {
		return false;
	}

	@Override
	public boolean onLixianCatched(int resultCode, XLUserInfo userInfo, XLLixianCapacity lixian, Object obj, int types) {
		return false;
	}

	@Override
	public boolean onUserResumed(int resultCode) {
		return false;
	}

	@Override
	public boolean onUserSuspended(int resultCode) {
		return false;
	}

	@Override
	public boolean onUserActivated(int resultCode, XLUserInfo userInfo, Object obj, String from, int types) {
		return false;
	}

	@Override
	public boolean onUserPing(int resultCode, Object obj, String from, int types) {
		return false;
	}

	@Override
	public boolean onUserSessionidLogin(int resultCode, String sessionId, XLUserInfo userInfo, Object obj, int types) {
		return false;
	}

	/**
	 * Two int parameters, types and types2, are received; both are ignored.
	 */
	@Override
	public boolean onUserThirdLogin(int resultCode, XLUserInfo userInfo, int types, Object obj, String from, int types2) {
		return false;
	}

	@Override
	public boolean onUserTokenLogin(int resultCode, XLUserInfo userInfo, Object obj, String from, int types) {
		return false;
	}

	/**
	 * The refreshed verify-code image bytes and the tt string are ignored.
	 */
	@Override
	public boolean onUserVerifyCodeUpdated(int resultCode, String tt, int lenTt, byte[] newVerifyImg, Object obj, int types) {
		return false;
	}

	@Override
	public boolean onUserVerifyedCode(int resultCode, Object obj, String from, int types) {
		return false;
	}

	@Override
	public boolean onUserPreVerifyedCode(int resultCode, Object obj, String from, int types) {
		return false;
	}

	@Override
	public boolean onUserSetInfo(int resultCode, Object obj, String from, int types) {
		return false;
	}

	@Override
	public boolean onUserGetCityInfo(int resultCode, JSONObject cityInfo, Object obj, String from, int types) {
		return false;
	}

	@Override
	public boolean onUserGetQRCode(int resultCode, String qrImageURL, byte[] QRImageBuffer, Object obj, String from, int types) {
		return false;
	}

	/**
	 * Here the String is named fromstr and the int is named from, unlike the other callbacks where
	 * from is the String.
	 */
	@Override
	public boolean onUserQRCodeLogin(int resultCode, XLUserInfo userInfo, Object obj, String fromstr, int from) {
		return false;
	}

	@Override
	public boolean onUserQRCodeLoginAuth(int resultCode, Object obj, String from, int types) {
		return false;
	}

	/**
	 * The avatar array is not read, so a null or empty array has no effect.
	 */
	@Override
	public boolean onUserGetRecommendAvatars(int resultCode, XLAvatarItem[] avatarItems, Object obj, String from, int types) {
		return false;
	}

	@Override
	public boolean onUserSelectRecommendAvatar(int resultCode, Object obj, String from, int types) {
		return false;
	}

	@Override
	public boolean onUserSetAvatar(int resultCode, Object obj, String from, int types) {
		return false;
	}

}
