/*
 * Copies the profile of a user who has just logged in into ReaderPreferences.UserInfo and pushes
 * the same identity into the ReaderHttpApi request headers. The preferences let
 * ReaderApplication.onCreate rebuild those headers on the next start, and the header call makes
 * later requests in this session carry the new identity right away.
 */
package com.cyvolio.reader.memory;

import android.content.Context;

import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;

public class AutoLogin {

	/**
	 * 保存用户信息并更新请求头
	 */
	public static void recordUserInfo(XLUserInfo userInfo, Context context) {
		ReaderPreferences.UserInfo.setLogin(context, true);
		ReaderPreferences.UserInfo.setHeadImage(context, userInfo.getStringValue(XLUserInfo.USERINFOKEY.ImgURL));
		ReaderPreferences.UserInfo.setUserId(context, userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserID));
		ReaderPreferences.UserInfo.setSessionId(context, userInfo.getStringValue(XLUserInfo.USERINFOKEY.SessionID));
		ReaderPreferences.UserInfo.setUserName(context, userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserName));
		// Any non-zero IsVip value counts as VIP, so 1 and 2 both become true and only 0 becomes
		// false.
		ReaderPreferences.UserInfo.setIsVip(context, userInfo.getIntValue(XLUserInfo.USERINFOKEY.IsVip) == 0 ? false : true);
		ReaderPreferences.UserInfo.setNewNo(context, userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserNewNo));
		ReaderPreferences.UserInfo.setNickName(context, userInfo.getStringValue(XLUserInfo.USERINFOKEY.NickName));
		
		// Argument order is userId, sessionId, newNo, userName, nickName, as in ReaderHttpApi.init.
		ReaderHttpApi.setHeaderData(String.valueOf(userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserID)), 
				userInfo.getStringValue(XLUserInfo.USERINFOKEY.SessionID),
				String.valueOf(userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserNewNo)),
				userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserName),
				userInfo.getStringValue(XLUserInfo.USERINFOKEY.NickName)
				);
	}
	
	private void requestUserInfo() {
	}

	

}
