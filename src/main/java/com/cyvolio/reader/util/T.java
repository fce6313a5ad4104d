/*
 * Builds Toasts whose view is inflated from layout toast, with the text set into toast_tv. The
 * resource-id overload looks up the text and hands it to the CharSequence overload. Callers still
 * have to call show().
 */
package com.cyvolio.reader.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.reader.R;

/**
 * 自定义样式的 Toast（layout/toast）
 */
public class T {

	public static Toast makeText(Context context, int resId, boolean isLong) {
		return makeText(context, context.getText(resId), isLong);
	}

	public static Toast makeText(Context context, CharSequence text, boolean isLong) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		((TextView) view.findViewById(R.id.toast_tv)).setText(text);
		// The Toast is built on the application context, not on the context passed in.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		return toast;
	}
}
