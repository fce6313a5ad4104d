/*
 * Drives the main screen's title bar. The constructor looks up the title text and the left and
 * right image buttons once. changeTitleByTag then switches the text, the button visibility and the
 * right icon to match the tag of the fragment being shown.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.ui.activity.MainActivity;

public class MainTitleManager implements View.OnClickListener {

	private MainActivity mMainActivity;
	private TextView mTitleView;
	private ImageButton mLeftView;
	private ImageButton mRightView;

	public MainTitleManager(MainActivity activity) {
		mMainActivity = activity;
		// This runs in the constructor, so the activity's content view with these ids must already
		// be set; otherwise findViewById returns null and setting the listeners throws.
		findViewAndShowContent();
	}

	/**
	 * 获取视图并且显示内容。
	 */
	private void findViewAndShowContent() {
		mTitleView = (TextView) mMainActivity.findViewById(R.id.txt_title);
		mLeftView = (ImageButton) mMainActivity.findViewById(R.id.btn_left);
		mRightView = (ImageButton) mMainActivity.findViewById(R.id.btn_right);
		mLeftView.setOnClickListener(this);
		mRightView.setOnClickListener(this);
	}

	/**
	 * 根据fragment的tag改变Title的内容。
	 * 
	 * @param tag
	 */
	public void changeTitleByTag(String tag) {
		// Tags other than local, book_store and user_info leave the bar as it was. INVISIBLE keeps
		// a hidden button's space, so the title does not shift between tabs.
		if ("local".equals(tag)) {
			mTitleView.setText(R.string.tab_title_loacl);
			mLeftView.setVisibility(View.INVISIBLE);
			mRightView.setVisibility(View.VISIBLE);
			mRightView.setImageResource(R.drawable.bg_main_menu_selector);
		} else if ("book_store".equals(tag)) {
			mTitleView.setText(R.string.tab_title_book_store);
			mLeftView.setVisibility(View.VISIBLE);
			mRightView.setVisibility(View.VISIBLE);
			mRightView.setImageResource(R.drawable.btn_search_selector);
		} else if ("user_info".equals(tag)) {
			mTitleView.setText(R.string.tab_title_user_info);
			mLeftView.setVisibility(View.INVISIBLE);
			mRightView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
