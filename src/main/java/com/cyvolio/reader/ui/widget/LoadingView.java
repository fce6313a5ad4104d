/*
 * Wraps a ProgressBar that starts hidden and can be moved into a FrameLayout or RelativeLayout,
 * centered there; show and dismiss only toggle its visibility.
 */
package com.cyvolio.reader.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 覆盖在内容上的加载圈
 */
public class LoadingView {

	private final ProgressBar mProgressBar;

	public LoadingView(Context context) {
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
	}

	public void show() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		mProgressBar.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return mProgressBar.getVisibility() == View.VISIBLE;
	}

	public void attachToFramelayout(FrameLayout content) {
		// A view can have only one parent, so the bar is removed from any earlier parent before it
		// is added again.
		detach();
		content.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void attachToRelativeLayout(RelativeLayout content) {
		detach();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.addView(mProgressBar, params);
	}

	/**
	 * Does nothing when the bar has no parent yet, as on the first attach.
	 */
	private void detach() {
		if (mProgressBar.getParent() != null) {
			((ViewGroup) mProgressBar.getParent()).removeView(mProgressBar);
		}
	}
}
