/*
 * Maps a numeric registration result code to a string resource and shows that message as a short
 * toast.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.content.Context;
import android.widget.Toast;

import com.cyvolio.reader.R;

public class RegistManager {

	public static void checkRegistResult(Context context, int result) {
		// 0 means no message. Codes not listed fall to default with 0 still set, so for example
		// 200 shows nothing.
		int msg_resid = 0;
		switch (result) {
		// These eleven codes share one generic message, while 600, 702 and the 6001 to 6011 codes
		// each get their own; for example, 6003 shows tips_regist_check_6003.
		case 201:
		case 300:
		case 301:
		case 400:
		case 401:
		case 402:
		case 403:
		case 408:
		case 500:
		case 703:
		case 704:
			msg_resid = R.string.tips_regist_check;
			break;
		case 600:
			msg_resid = R.string.tips_regist_check_600;
			break;
		case 702:
			msg_resid = R.string.tips_regist_check_702;
			break;
		case 6001:
			msg_resid = R.string.tips_regist_check_6001;
			break;
		case 6002:
			msg_resid = R.string.tips_regist_check_6002;
			break;
		case 6003:
			msg_resid = R.string.tips_regist_check_6003;
			break;
		case 6004:
			msg_resid = R.string.tips_regist_check_6004;
			break;
		case 6005:
			msg_resid = R.string.tips_regist_check_6005;
			break;
		case 6006:
			msg_resid = R.string.tips_regist_check_6006;
			break;
		case 6007:
			msg_resid = R.string.tips_regist_check_6007;
			break;
		case 6008:
			msg_resid = R.string.tips_regist_check_6008;
			break;
		case 6009:
			msg_resid = R.string.tips_regist_check_6009;
			break;
		case 6011:
			msg_resid = R.string.tips_regist_check_6011;
			break;
		default:
		}
		if (msg_resid != 0) {
			Toast.makeText(context, msg_resid, Toast.LENGTH_SHORT).show();
		}
	}
}
