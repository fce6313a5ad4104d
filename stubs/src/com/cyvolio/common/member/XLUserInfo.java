/* Stand-in for the sign-in SDK's user record (the SDK is not served): values by key. */
package com.cyvolio.common.member;

import java.util.EnumMap;
import java.util.Map;

public class XLUserInfo {

    public enum USERINFOKEY { UserID, SessionID, UserName, UserNewNo, NickName, ImgURL, IsVip }

    private final Map<USERINFOKEY, String> values = new EnumMap<USERINFOKEY, String>(USERINFOKEY.class);

    void put(USERINFOKEY key, String value) {
        values.put(key, value);
    }

    public String getStringValue(USERINFOKEY key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }

    public int getIntValue(USERINFOKEY key) {
        try {
            return Integer.parseInt(getStringValue(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
