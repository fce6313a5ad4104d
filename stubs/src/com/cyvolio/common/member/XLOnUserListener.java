/* Stand-in for the sign-in SDK's user listener (the SDK is not served): the callbacks the app implements. */
package com.cyvolio.common.member;

import org.json.JSONObject;

import java.util.List;

public interface XLOnUserListener {
    boolean onUserLogin(int resultCode, XLUserInfo userInfo, Object obj, String from, int types);
    boolean onUserLogout(int resultCode, XLUserInfo userInfo, Object obj, int types);
    boolean onUserInfoCatched(int resultCode, List<XLUserInfo.USERINFOKEY> updateMap, XLUserInfo userInfo, Object obj, int types);
    boolean onHighSpeedCatched(int resultCode, XLUserInfo userInfo, XLHspeedCapacity highspeed, Object obj, int types);
    boolean onLixianCatched(int resultCode, XLUserInfo userInfo, XLLixianCapacity lixian, Object obj, int types);
    boolean onUserResumed(int resultCode);
    boolean onUserSuspended(int resultCode);
    boolean onUserActivated(int resultCode, XLUserInfo userInfo, Object obj, String from, int types);
    boolean onUserPing(int resultCode, Object obj, String from, int types);
    boolean onUserSessionidLogin(int resultCode, String sessionId, XLUserInfo userInfo, Object obj, int types);
    boolean onUserThirdLogin(int resultCode, XLUserInfo userInfo, int types, Object obj, String from, int types2);
    boolean onUserTokenLogin(int resultCode, XLUserInfo userInfo, Object obj, String from, int types);
    boolean onUserVerifyCodeUpdated(int resultCode, String tt, int lenTt, byte[] newVerifyImg, Object obj, int types);
    boolean onUserVerifyedCode(int resultCode, Object obj, String from, int types);
    boolean onUserPreVerifyedCode(int resultCode, Object obj, String from, int types);
    boolean onUserSetInfo(int resultCode, Object obj, String from, int types);
    boolean onUserGetCityInfo(int resultCode, JSONObject cityInfo, Object obj, String from, int types);
    boolean onUserGetQRCode(int resultCode, String qrImageURL, byte[] qrImageBuffer, Object obj, String from, int types);
    boolean onUserQRCodeLogin(int resultCode, XLUserInfo userInfo, Object obj, String fromstr, int from);
    boolean onUserQRCodeLoginAuth(int resultCode, Object obj, String from, int types);
    boolean onUserGetRecommendAvatars(int resultCode, XLAvatarItem[] avatarItems, Object obj, String from, int types);
    boolean onUserSelectRecommendAvatar(int resultCode, Object obj, String from, int types);
    boolean onUserSetAvatar(int resultCode, Object obj, String from, int types);
}
