/*
 * Base activity that gives subclasses one shared loading dialog. It is created on first use,
 * cannot be cancelled by the user, and has a transparent window background.
 */
package com.cyvolio.reader.ui.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.cyvolio.reader.R;

public class LoadingActivtiy extends FragmentActivity {

	final public static String LOADING = "loading";

	private ProgressDialog mLoadingDialog;

	public void showLoadingDialog() {
		showLoadingDialog(LOADING);
	}

	public void showLoadingDialog(String message) {
		// The dialog is built only once per activity and reused by later calls.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this, R.style.transdialog);
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		// While the dialog is showing, a new message is ignored, so nested calls do not stack
		// dialogs.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.setMessage(message);
			mLoadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		// Dismissing before any show, or twice, does nothing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

}
