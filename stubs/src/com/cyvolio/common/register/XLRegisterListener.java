/* Stand-in for the sign-in SDK's register listener (the SDK is not served): the callbacks the app implements. */
package com.cyvolio.common.register;

public interface XLRegisterListener {
    boolean onPhoneRegister(int resultCode, String from, int types, int result, String data);
    boolean onEmailRegister(int resultCode, String from, int types, int result, String data);
    boolean onSendMessage(int resultCode, String from, int types, int result, String data);
    boolean onCheckNeedVerifyCode(int resultCode, String from, int types, int result, String data);
    boolean onGetVerifyCode(int resultCode, String from, int types, byte[] data, String temp, String idLen, String codeType, String codeLen);
    boolean onCheckBind(int resultCode, String from, int types, int result);
    boolean onModifyPassWord(int resultCode, String from, int types);
    boolean onCheckPassWordStrength(int resultCode, String from, int types, int result);
    boolean onPhoneRegAndLogin(int resultCode, String from, int types, int result, String data);
    boolean onOldUserNameRegister(int resultCode, String from, int types, int result, String data);
    boolean onMobileVerifyCodeAccept(String from, int types);
}
