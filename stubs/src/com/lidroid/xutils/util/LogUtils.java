/* Stand-in for xUtils' LogUtils (the xUtils library is not served). */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String msg) {
        Log.e("xUtils", String.valueOf(msg));
    }
}
