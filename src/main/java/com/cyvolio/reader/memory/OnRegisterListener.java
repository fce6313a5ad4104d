/*
 * Implements every XLRegisterListener callback as a method that ignores its arguments and returns
 * false. The eleven callbacks cover phone and email registration, SMS sending, verify-code checks
 * and images, binding and password checks, and registering or logging in by phone. Registration
 * results are neither stored nor acted on here. A subclass can override the callbacks it needs and
 * leave the rest returning false.
 */
package com.cyvolio.reader.memory;

import com.cyvolio.common.register.XLRegisterListener;

public class OnRegisterListener implements XLRegisterListener{
	
	/**
	 * 手机注册回调
	 */
	@Override
	public boolean onPhoneRegister(int resultCode, String from, int types, int result, String data) {
		return false;
	}
	
	/*邮箱注册回调
	 */
	@Override
	public boolean onEmailRegister(int resultCode, String from, int types, int result, String data) {
		return false;
	}

	/*短信接口回调
	 */
	@Override
	public boolean onSendMessage(int resultCode, String from, int types, int result, String data) {
		return false;
	}
	
	/*检测是否需要验证码的回调
	 */
	@Override
	public boolean onCheckNeedVerifyCode(int resultCode, String from, int types, int result, String data) {
		return false;
	}
	
	/*获取验证码的回调
	 */
	@Override
	public boolean onGetVerifyCode(int resultCode, String from, int types, byte[] data, String temp, String IDLen, String CodeType,
			String CodeLen) {
		return false;
	}
	
	/*检查绑定的回调
	 */	
	@Override
	public boolean onCheckBind(int resultCode, String from, int types, int result) {
		return false;
	}
	
	@Override
	public boolean onModifyPassWord(int resultCode, String from, int types) {
		return false;
	}
	
	@Override
	public boolean onCheckPassWordStrength(int resultCode, String from, int types, int result) {
		return false;
	}

	@Override
	public boolean onPhoneRegAndLogin(int resultCode, String from, int types, int result, String data) {
		return false;
	}

	@Override
	public boolean onOldUserNameRegister(int resultCode, String from, int types, int result, String data) {
		return false;
	}

	/**
	 * Unlike the other callbacks, this one has no result code.
	 */
	@Override
	public boolean onMobileVerifyCodeAccept(String from, int types) {
		return false;
	}


}
