/*
 * Static pay entry point that takes the calling activity and an order information string.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.app.Activity;

public class PayManager {

	public static void pay(Activity activity, String order_info) {
	}

}
