/* Stand-in for the sign-in SDK's error codes (the SDK is not served): the codes its stand-in answers. */
package com.cyvolio.common.member;

public class XLErrorCode {

    public static final int SUCCESS = 0;
    public static final int ACCOUNT_EMPTY = 1;
    public static final int PASSWORD_EMPTY = 2;
    public static final int NOT_LOGGED_IN = 3;

    public static String getErrorDesc(int errorCode) {
        switch (errorCode) {
            case SUCCESS: return "OK";
            case ACCOUNT_EMPTY: return "Please enter an account name";
            case PASSWORD_EMPTY: return "Please enter a password";
            case NOT_LOGGED_IN: return "No remembered session";
            default: return "Unknown error " + errorCode;
        }
    }
}
