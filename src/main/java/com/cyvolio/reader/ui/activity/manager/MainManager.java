/*
 * Gate for actions that need a login. A stored user id of 0 counts as logged out; in that case it
 * shows a tip toast and starts LoginActivity, and it returns whether the user was logged in.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.ui.activity.LoginActivity;

public class MainManager {

	public static boolean checkLogin(Context context) {
		boolean isLogin = ReaderPreferences.UserInfo.getUserId(context) == 0 ? false : true;
		if (!isLogin) {
			Toast.makeText(context, R.string.tip_no_login, Toast.LENGTH_SHORT).show();
			Intent nLoginIntent = new Intent(context, LoginActivity.class);
			// The login screen starts from the given context, so callers should pass an Activity,
			// because starting an activity from a non-Activity context without
			// FLAG_ACTIVITY_NEW_TASK fails.
			context.startActivity(nLoginIntent);
		}
		return isLogin;
	}

}
