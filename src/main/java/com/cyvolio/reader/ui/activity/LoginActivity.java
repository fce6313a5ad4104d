/*
 * Logs in with account and password through the member SDK, then fetches the user's profile from
 * the app server and closes. A click initializes the SDK and starts the login. On success, the
 * login callback records the user, shows the loading dialog and queues the profile request, whose
 * answer arrives on mReaderHttpHandler. That handler hides the dialog and finishes the activity
 * for every message; it saves the profile only on a zero result and toasts on any other message
 * kind.
 */
package com.cyvolio.reader.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.AutoLogin;
import com.cyvolio.reader.memory.OnUserListener;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.net.bean.UserInfoBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.util.Tools;

/**
 * 账号密码登录：成功后记下用户、取用户信息（108）后关闭
 */
public class LoginActivity extends LoadingActivtiy implements View.OnClickListener {

	private EditText mAccount;
	private EditText mPassword;

	/**
	 * Any message other than USER_INFO is treated as a network error.
	 */
	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			if (msg.what == IReaderHttpRequestIdent.USER_INFO) {
				UserInfoBean bean = (UserInfoBean) msg.obj;
				// A non-zero result closes the screen without a message; the login itself was
				// already recorded.
				if (bean.result == 0) {
					ReaderPreferences.UserInfo.setUserInfo(getApplicationContext(), bean.data);
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.tip_net_error, Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mAccount = (EditText) findViewById(R.id.edittext_accout);
		mPassword = (EditText) findViewById(R.id.edittext_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		XLUserUtil userUtil = XLUserUtil.getInstance();
		// The SDK is initialized on every click, right before userLogin.
		userUtil.Init(this, OnUserListener.BUSINESS_TYPE, String.valueOf(Tools.getClientVersionCode()), "", OnUserListener.APP_KEY);
		// The account is trimmed but the password is sent as typed, so leading or trailing spaces
		// stay part of the password.
		userUtil.userLogin(mAccount.getText().toString().trim(), mPassword.getText().toString(), new OnUserListener() {
			@Override
			public boolean onUserLogin(int errorCode, XLUserInfo userInfo, Object obj, String from, int types) {
				if (errorCode == 0) {
					AutoLogin.recordUserInfo(userInfo, LoginActivity.this);
					showLoadingDialog();
					RequestManager.addRequest(ReaderHttpApi.requestUserInfo(mReaderHttpHandler));
				} else {
					Toast.makeText(getApplicationContext(), XLErrorCode.getErrorDesc(errorCode), Toast.LENGTH_SHORT).show();
				}
				// The base listener's return value is kept for both success and failure.
				return super.onUserLogin(errorCode, userInfo, obj, from, types);
			}
		}, null);
	}
}
