/*
 * Stand-in for the sign-in SDK (not served; a sign-in service is not rebuilt here). It signs in
 * any non-empty account name and password, refusing an empty one with an XLErrorCode, keeps the
 * session in the app's preferences so that userAutoLogin answers with it. Callbacks are posted
 * to the main thread.
 */
package com.cyvolio.common.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class XLUserUtil {

    private static final String PREFS = "sign_in_stand_in";
    private static XLUserUtil instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences session;

    public static synchronized XLUserUtil getInstance() {
        if (instance == null) instance = new XLUserUtil();
        return instance;
    }

    public boolean Init(Context context, int businessType, String clientVersion, String peerId, String clientKey) {
        session = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return true;
    }

    public int userLogin(String account, String password, XLOnUserListener listener, Object userData) {
        int code = TextUtils.isEmpty(account) ? XLErrorCode.ACCOUNT_EMPTY
                : TextUtils.isEmpty(password) ? XLErrorCode.PASSWORD_EMPTY : XLErrorCode.SUCCESS;
        if (code == XLErrorCode.SUCCESS) {
            // a stable user number per account name, a new session each login
            int userId = (account.hashCode() & 0x7fffffff) % 90000000 + 10000000;
            session.edit().putString("account", account).putInt("userId", userId)
                    .putString("sessionId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        answerLogin(listener, code, userData);
        return 0;
    }

    public int userAutoLogin(String account, String password, XLOnUserListener listener, Object userData) {
        boolean remembered = session != null && session.contains("sessionId");
        answerLogin(listener, remembered ? XLErrorCode.SUCCESS : XLErrorCode.NOT_LOGGED_IN, userData);
        return 0;
    }

    private void answerLogin(final XLOnUserListener listener, final int code, final Object userData) {
        final XLUserInfo info = code == XLErrorCode.SUCCESS ? current() : null;
        mainHandler.post(() -> listener.onUserLogin(code, info, userData, XLErrorCode.getErrorDesc(code), 0));
    }

    private XLUserInfo current() {
        XLUserInfo info = new XLUserInfo();
        String account = session.getString("account", "");
        int userId = session.getInt("userId", 0);
        info.put(XLUserInfo.USERINFOKEY.UserID, String.valueOf(userId));
        info.put(XLUserInfo.USERINFOKEY.UserNewNo, String.valueOf(userId));
        info.put(XLUserInfo.USERINFOKEY.SessionID, session.getString("sessionId", ""));
        info.put(XLUserInfo.USERINFOKEY.UserName, account);
        info.put(XLUserInfo.USERINFOKEY.NickName, account);
        info.put(XLUserInfo.USERINFOKEY.IsVip, "0");
        return info;
    }
}
