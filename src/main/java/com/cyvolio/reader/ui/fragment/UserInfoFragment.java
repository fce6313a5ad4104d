/*
 * Shows the account page. showUser draws everything from the saved user preferences, and onResume
 * refreshes those preferences from the server whenever the user is logged in. The handler stores a
 * fetched profile and redraws the page. After a successful free-VIP claim, it requests the profile
 * again so that the page shows the new VIP state. Clicks open login, recharge, VIP, settings or
 * record pages, or send the free-VIP request.
 */
package com.cyvolio.reader.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ImageMemoryManager;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.net.bean.BaseBean;
import com.cyvolio.reader.net.bean.UserInfoBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.net.web.api.ReaderWebApi;
import com.cyvolio.reader.ui.activity.LoginActivity;
import com.cyvolio.reader.ui.activity.RechangeActivity;
import com.cyvolio.reader.ui.activity.SettingActivity;
import com.cyvolio.reader.ui.activity.VipActivity;
import com.cyvolio.reader.ui.activity.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * “我的”页：已登录时显示用户名、头像、VIP 和余额，未登录时显示登录入口
 */
public class UserInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view used by showUser's lookups; it is set in onCreateView, so showUser must not run
	 * before that.
	 */
	private View mMainView;

	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment is detached; getActivity() is then null and
			// the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case IReaderHttpRequestIdent.USER_INFO:
				UserInfoBean info = (UserInfoBean) msg.obj;
				// The free-VIP flag is stored separately; showUser reads it to decide whether to
				// show the claim button.
				if (info.result == 0) {
					ReaderPreferences.UserInfo.setUserInfo(getActivity(), info.data);
					ReaderPreferences.UserInfo.setFreeVip(getActivity(), info.data.freegetvip);
					showUser();
				}
				break;
			case IReaderHttpRequestIdent.GET_FREE_VIP:
				BaseBean bean = (BaseBean) msg.obj;
				Toast.makeText(getActivity(), bean.message, Toast.LENGTH_SHORT).show();
				if (bean.result == 0) {
					// Passing this handler brings the refreshed profile back to the USER_INFO
					// case, which redraws the page.
					RequestManager.addRequest(ReaderHttpApi.requestUserInfo(this));
				}
				break;
			default:
				// Any other what value, including the error reply, shows the network error toast.
				Toast.makeText(getActivity(), R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_userinfo, container, false);
		// Every id listed must exist in the layout, because the findViewById results are used
		// without a null check.
		int[] buttons = { R.id.layout_top_no_login, R.id.btn_recharge, R.id.btn_login_recharge, R.id.btn_vip,
				R.id.btn_getfreevip, R.id.btn_activation_code, R.id.btn_consume_record, R.id.btn_recharge_record,
				R.id.btn_setting };
		for (int id : buttons) {
			mMainView.findViewById(id).setOnClickListener(this);
		}
		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Saved state is drawn at once and redrawn when the server reply arrives.
		showUser();
		if (ReaderPreferences.UserInfo.isLogin(getActivity())) {
			RequestManager.addRequest(ReaderHttpApi.requestUserInfo(mReaderHttpHandler));
		}
	}

	/**
	 * Login state decides which top block is visible; for a logged-out user, nothing else is
	 * filled in.
	 */
	private void showUser() {
		Context context = getActivity();
		boolean login = ReaderPreferences.UserInfo.isLogin(context);
		mMainView.findViewById(R.id.layout_top_no_login).setVisibility(login ? View.GONE : View.VISIBLE);
		mMainView.findViewById(R.id.login_layout).setVisibility(login ? View.VISIBLE : View.GONE);
		if (!login) {
			return;
		}
		((TextView) mMainView.findViewById(R.id.user_name)).setText(ReaderPreferences.UserInfo.getNickName(context));
		((TextView) mMainView.findViewById(R.id.user_balance)).setText(getString(R.string.userinfo_money,
				ReaderPreferences.UserInfo.getUserMessageByKey(context, ReaderPreferences.UserInfo.COIN_KEY, "0")));
		((TextView) mMainView.findViewById(R.id.user_vip_expired)).setText(
				ReaderPreferences.UserInfo.isVip(context) && !ReaderPreferences.UserInfo.isExpired(context)
						? getString(R.string.userinfo_vip_expired, ReaderPreferences.UserInfo.getExpire(context))
						: getString(R.string.userinfo_tips_vip));
		// The claim button shows only for a VIP user whose saved free-VIP flag is the string "0".
		mMainView.findViewById(R.id.btn_getfreevip).setVisibility(
				ReaderPreferences.UserInfo.isVip(context) && "0".equals(ReaderPreferences.UserInfo.getFreeVip(context))
						? View.VISIBLE : View.GONE);
		String head = ReaderPreferences.UserInfo.getHeadImage(context);
		// A saved head image URL is used when non-empty; otherwise the URL is built from the user
		// id.
		ImageLoader.getInstance().displayImage(head != null && head.length() > 0 ? head
				: ReaderWebApi.getUserHeadImageUrl(String.valueOf(ReaderPreferences.UserInfo.getUserId(context))),
				(ImageView) mMainView.findViewById(R.id.head_icon), ImageMemoryManager.getCircleImageOptions());
	}

	@Override
	public void onClick(View v) {
		Context context = getActivity();
		switch (v.getId()) {
		case R.id.layout_top_no_login:
			startActivity(new Intent(context, LoginActivity.class));
			break;
		// Both recharge buttons open the same page.
		case R.id.btn_recharge:
		case R.id.btn_login_recharge:
			startActivity(new Intent(context, RechangeActivity.class));
			break;
		case R.id.btn_vip:
			startActivity(new Intent(context, VipActivity.class));
			break;
		case R.id.btn_getfreevip:
			RequestManager.addRequest(ReaderHttpApi.requestGetFreeVip(mReaderHttpHandler));
			break;
		case R.id.btn_activation_code:
			WebActivity.launchWebActivity(context, ReaderWebApi.getActivationCodeUrl(), "",
					getString(R.string.userinfo_button_activation_code));
			break;
		case R.id.btn_consume_record:
			WebActivity.launchWebActivity(context, ReaderWebApi.getBuyRecordUrl(), "",
					getString(R.string.userinfo_button_consume_record));
			break;
		case R.id.btn_recharge_record:
			WebActivity.launchWebActivity(context, ReaderWebApi.getPayRecordUrl(), "",
					getString(R.string.userinfo_button_rechange_record));
			break;
		case R.id.btn_setting:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		}
	}
}
