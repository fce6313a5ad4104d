/*
 * Computes the size of the reading text area as the screen size minus the left and right, or top
 * and bottom, margin dimensions.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.content.Context;

import com.cyvolio.reader.R;
import com.cyvolio.reader.util.Tools;

public class ReadBookActivityManager {
	public static int getReadWidth(Context context){
		// Dimensions come back in pixels as floats and the difference is truncated; for example,
		// width 1080 with margins 24.5 and 24.5 gives 1031.
		return (int) (Tools.getScreenWidth()-context.getResources().getDimension(R.dimen.read_book_margin_left)-context.getResources().getDimension(R.dimen.read_book_margin_right));
	}
	public static int getReadHeight(Context context){
		return (int) (Tools.getScreenHeight()-context.getResources().getDimension(R.dimen.read_book_margin_top)-context.getResources().getDimension(R.dimen.read_book_margin_bottom));
	}
}
