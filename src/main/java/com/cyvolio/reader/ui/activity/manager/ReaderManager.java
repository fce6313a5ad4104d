/*
 * Static window helpers for the reader. They check whether a chapter's file exists on disk, switch
 * fullscreen on or off, and set this window's brightness from a value from 0 to 255.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.cyvolio.reader.memory.BookFileStorage;

import java.io.File;

public class ReaderManager {

	public static boolean checkChapterExist(Context context, String book_id, String chapter_id) {
		File f = new File(BookFileStorage.getChapterFilePath(book_id, chapter_id));
		return f.exists();
	}

	public static void full(Activity activity, boolean enable) {
		// The two layout flags are added in both cases, so only FLAG_FULLSCREEN differs between
		// entering and leaving fullscreen.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		if (enable) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static void changeLight(Activity activity, int light) {
		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		// Scales 0 to 255 into the 0 to 1 window brightness: 255 gives 1.0 and 80 gives about
		// 0.314. This changes only this window, not the system setting.
		lp.screenBrightness = light * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}

}
