/*
 * Runs the reading screen's tap-to-show control layer: a top bar with back, title and bookmark, a
 * bottom bar of buttons, and one PopupWindow whose content is swapped between three inflated
 * panels. show() leaves fullscreen and slides the bars in. dismiss() slides them out, and
 * onAnimationEnd hides the layer and returns to fullscreen. Seek bar changes go back into
 * ReadbookActivity, and the mark button toggles a database row based on the isMark flag that
 * showMark() sets.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.BookMark;
import com.cyvolio.reader.ui.activity.ChapterListActivity;
import com.cyvolio.reader.ui.activity.ReadbookActivity;

import java.text.DecimalFormat;

public class ReadTopLayerManager implements View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Parent for inflating the popup panels and anchor for showing the popup at the bottom.
	 */
	private RelativeLayout mMainLayout;

	// ======================================================================
	private View mTopLayerView;
	private RelativeLayout mTopLayout;
	private LinearLayout mBottomLayout;

	/**
	 * The up animations move the top bar and the down animations move the bottom bar. Only
	 * mUpInAnimation's start and mUpOutAnimation's end change visibility, so both bars follow the
	 * top bar's timing.
	 */
	private TranslateAnimation mDownInAnimation;
	private TranslateAnimation mDownOutAnimation;
	private TranslateAnimation mUpInAnimation;
	private TranslateAnimation mUpOutAnimation;

	private ImageButton mBackButton;
	private TextView mNameView;
	private ImageButton mMarKButton;

	private TextView mDirectoryButton;
	private TextView mProgressButton;
	private TextView mTextSizeButton;
	private TextView mNightButton;
	private TextView mBrightnessButton;
	private ImageView mAddTextSizeButton;
	private ImageView mDelTextSizeButton;

	// ========================================================================
	private View mBrightnessView;
	/**
	 * Range 0 to 255, matching the division by 255 in ReaderManager.changeLight.
	 */
	private SeekBar mBrightBar;

	private View mRateView;
	/**
	 * Its max is set to the activity's page count, so positions 0 through page count map to page
	 * indexes.
	 */
	private SeekBar mRateBar;
	private TextView mRateTextView;

	private View mTextSizeView;

	/**
	 * One popup shared by the progress, text size and brightness panels; each click swaps in its
	 * own content view before showing it.
	 */
	private PopupWindow mPopupWindow;
	private ReadbookActivity mActivity;
	private Book mBook;
	/**
	 * Whether the current page's mark is stored, as last found by showMark; the mark button uses
	 * it to choose between delete and insert.
	 */
	private boolean isMark;
	private BookMark mCurrentMark = new BookMark();

	/**
	 * The book is read from the activity only once, here, so the activity's item must be set
	 * before this object is constructed.
	 */
	public ReadTopLayerManager(ReadbookActivity activity) {
		mActivity = activity;

		mBook = mActivity.getItem();

		findView();
		initAnimation();
		initPopupWindow();
	}
	/**
	 * Covers the six top and bottom bar buttons; the back button and the popup panels stay
	 * clickable.
	 */
	public void setClickAble(boolean flag) {
		mDirectoryButton.setClickable(flag);
		mTextSizeButton.setClickable(flag);
		mProgressButton.setClickable(flag);
		mBrightnessButton.setClickable(flag);
		mNightButton.setClickable(flag);
		mMarKButton.setClickable(flag);
	}

	private void findView() {
		mMainLayout = (RelativeLayout) mActivity.findViewById(R.id.layout_main);
		// =======================================================================
		mTopLayerView = mActivity.findViewById(R.id.layout_read_book_top_layer);
		mTopLayout = (RelativeLayout) mActivity.findViewById(R.id.layout_top);
		mBottomLayout = (LinearLayout) mActivity.findViewById(R.id.layout_bottom);

		mBackButton = (ImageButton) mActivity.findViewById(R.id.ib_back_top);
		mNameView = (TextView) mActivity.findViewById(R.id.tv_name_top);
		mMarKButton = (ImageButton) mActivity.findViewById(R.id.ib_add_mark_top);

		mDirectoryButton = (TextView) mActivity.findViewById(R.id.btn_directory);
		mProgressButton = (TextView) mActivity.findViewById(R.id.btn_progress);
		mTextSizeButton = (TextView) mActivity.findViewById(R.id.btn_text_size);
		mNightButton = (TextView) mActivity.findViewById(R.id.btn_night);
		mBrightnessButton = (TextView) mActivity.findViewById(R.id.btn_brightness);

		// ========================================================================
		mBrightnessView = mActivity.getLayoutInflater().inflate(R.layout.tool22, mMainLayout, false);
		mBrightBar = (SeekBar) mBrightnessView.findViewById(R.id.seekBar2);
		mBrightBar.setMax(255);
		mBrightBar.setOnSeekBarChangeListener(this);

		mRateView = mActivity.getLayoutInflater().inflate(R.layout.tool44, mMainLayout, false);
		mRateBar = (SeekBar) mRateView.findViewById(R.id.seekBar4);
		mRateTextView = (TextView) mRateView.findViewById(R.id.markEdit4);
		mRateBar.setOnSeekBarChangeListener(this);

		mTextSizeView = mActivity.getLayoutInflater().inflate(R.layout.tool11, mMainLayout, false);
		mDelTextSizeButton = (ImageView) mTextSizeView.findViewById(R.id.iv_font_discre);
		mAddTextSizeButton = (ImageView) mTextSizeView.findViewById(R.id.iv_font_incre);
		mDelTextSizeButton.setOnClickListener(this);
		mAddTextSizeButton.setOnClickListener(this);

		mDirectoryButton.setOnClickListener(this);
		mProgressButton.setOnClickListener(this);
		mTextSizeButton.setOnClickListener(this);
		mNightButton.setOnClickListener(this);
		mBrightnessButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mMarKButton.setOnClickListener(this);

		// Tapping the layer outside the bars hides them.
		mTopLayerView.setOnClickListener(this);
	}

	private void initPopupWindow() {
		// Full width, with the height wrapping whichever panel is set as content.
		mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//需要设置这个才能点击外边可取消
		mPopupWindow.setAnimationStyle(R.style.pop_up_animation);
		mPopupWindow.setOutsideTouchable(true);//设置可以点击
		mPopupWindow.setFocusable(true);

	}

	/**
	 * Sets the night button's label and top icon from the activity's night flag. It is called on
	 * every show and after each toggle, so the button matches the current mode.
	 */
	private void initNight() {
		Drawable drawableNight = mActivity.getResources().getDrawable(R.drawable.btn_night);
		Drawable drawableDay = mActivity.getResources().getDrawable(R.drawable.btn_day);
		if (mActivity.getNight()) {
			mNightButton.setText(mActivity.getString(R.string.bookpop_night));
			mNightButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableNight, null, null);
		} else {
			mNightButton.setText(mActivity.getString(R.string.bookpop_day));
			mNightButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableDay, null, null);
		}
	}

	private void initAnimation() {
		mDownInAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.in_from_down);
		mDownOutAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.out_to_down);
		mUpInAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.in_from_up);
		mUpOutAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.out_to_up);

		// One listener serves all four animations; the callbacks tell them apart with equals.
		mDownInAnimation.setAnimationListener(this);
		mDownOutAnimation.setAnimationListener(this);
		mUpInAnimation.setAnimationListener(this);
		mUpOutAnimation.setAnimationListener(this);
	}

	public void setTextName(String str) {
		mNameView.setText(str);
	}

	public boolean isShowing() {
		// Based on the whole layer, which stays VISIBLE until the top bar's exit animation ends,
		// not on the bars themselves.
		return mTopLayerView.getVisibility() == View.VISIBLE;
	}

	public static final int REQUEST_CODE_CHOOSE_CHAPTER = 0x01;

	public void show() {
		if (!isShowing()) {
			// Fullscreen is left before the layer appears, so the status bar shows together with
			// the controls; onAnimationEnd restores fullscreen.
			ReaderManager.full(mActivity, false);
			mTopLayerView.setVisibility(View.VISIBLE);
			mTopLayout.startAnimation(mUpInAnimation);
			mBottomLayout.startAnimation(mDownInAnimation);
			initNight();
			if (mActivity.currentPageHasText()) { // a locked or loading page has no mark
				showMark();
			}
		}
	}

	/**
	 * Takes the activity's mark for the current page and asks the database whether it exists, then
	 * sets the icon and isMark to match.
	 */
	public void showMark() {
		mCurrentMark = mActivity.getCurrentBookMark();
		boolean b = ReaderDBManager.getBookMark(mActivity.getContentResolver(), mCurrentMark);
		if (b) {
			mMarKButton.setBackgroundResource(R.drawable.ib_mark_select);
			isMark = true;
		} else {
			mMarKButton.setBackgroundResource(R.drawable.ib_mark);
			isMark = false;
		}
	}

	/**
	 * Only starts the exit animations; hiding the layer and returning to fullscreen happen in
	 * onAnimationEnd.
	 */
	public void dismiss() {
		if (isShowing()) {
			mTopLayout.startAnimation(mUpOutAnimation);
			mBottomLayout.startAnimation(mDownOutAnimation);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_directory:
			ChapterListActivity.launchChapterListActivity(mActivity, mBook, mActivity.getCurrentChapterIndex(), REQUEST_CODE_CHOOSE_CHAPTER);
			dismiss();
			break;
		case R.id.btn_progress:
			// Each popup button hides the bars first, then swaps the shared popup's content and
			// shows it at the bottom of mMainLayout.
			dismiss();
			mPopupWindow.setContentView(mRateView);
			mPopupWindow.update();

			int page_count = mActivity.getPageCount();
			int page_index = mActivity.getCurrentIndex();
			// The percentage treats page_count as the last index: with page_index 4 and page_count
			// 9, (5 * 100.0) / 10 gives 50.00%, and the label below shows 5/10.
			double d = ((page_index + 1) * 100.0) / ((page_count + 1) * 1.0);
			DecimalFormat df = new DecimalFormat("0.00"); //格式化小数  
			String progress = df.format(d) + "%";
			// Stored per book id as a formatted string, both when this panel opens and on each bar
			// change.
			ReaderPreferences.UserInfo.setProgress(mActivity, progress, mBook.book_id);
			mRateBar.setMax(page_count);
			// onProgressChanged ignores fromUser, so if this changes the bar's value it runs the
			// same page selection as a drag.
			mRateBar.setProgress(page_index);
			mRateTextView.setText(page_index + 1 + "/" + (page_count + 1));

			mPopupWindow.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_text_size:
			dismiss();
			mPopupWindow.setContentView(mTextSizeView);
			mPopupWindow.update();

			mPopupWindow.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_brightness:
			dismiss();
			mPopupWindow.setContentView(mBrightnessView);
			mPopupWindow.update();

			// Seeds the bar from the activity's stored light; if this changes the value,
			// onProgressChanged runs and applies the floor of 80.
			mBrightBar.setProgress(mActivity.getLight());

			mPopupWindow.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_night:
			// The activity's flag is flipped before initNight reads it, so the button shows the
			// new mode.
			mActivity.setNight(!mActivity.getNight());
			initNight();
			mActivity.changeNight();
			break;
		case R.id.iv_font_discre:
			mActivity.delTextSize();
			break;
		case R.id.iv_font_incre:
			mActivity.addTextSize();
			break;
		case R.id.ib_back_top:
			mActivity.finish();
			break;
		case R.id.ib_add_mark_top:
			// Read again at click time, because the page may have turned since show() last read
			// it.
			mCurrentMark = mActivity.getCurrentBookMark();
			if (isMark) {
				// Deletion is keyed by the mark's content, not by the whole mark.
				ReaderDBManager.deleteBookMark(mActivity.getContentResolver(), mCurrentMark.content);
				Toast.makeText(mActivity, R.string.read_mark_fail, Toast.LENGTH_SHORT).show();
			} else {
				ReaderDBManager.insertBookMark(mActivity.getContentResolver(), mCurrentMark);
				Toast.makeText(mActivity, R.string.read_mark_success, Toast.LENGTH_SHORT).show();
			}
			// Queries the database again, so the icon and isMark reflect what is actually stored
			// after the insert or delete.
			showMark();
			break;
		case R.id.layout_read_book_top_layer:
			dismiss();
			break;
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation.equals(mUpInAnimation)) {
			mTopLayout.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation.equals(mUpOutAnimation)) {
			ReaderManager.full(mActivity, true);
			mTopLayerView.setVisibility(View.GONE);
			mTopLayout.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
		}
		mTopLayout.clearAnimation();
		mBottomLayout.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekBar2:
			int tmpInt = mBrightBar.getProgress();
			// Brightness never goes below 80 of 255, about 0.31: a drag to 20 applies and saves
			// 80, while 200 passes through unchanged.
			if (tmpInt < 80)
				tmpInt = 80;
			ReaderManager.changeLight(mActivity, tmpInt);
			mActivity.setLight(tmpInt);

			break;
		case R.id.seekBar4:
			// Moves the reader to the chosen page index, then recomputes the percentage and the
			// n/total label as the progress button does; for example, position 9 with max 9 gives
			// 100.00% and 10/10.
			mActivity.selectIndex(mRateBar.getProgress());

			double d = ((mRateBar.getProgress() + 1) * 100.0) / ((mRateBar.getMax() + 1) * 1.0);
			DecimalFormat df = new DecimalFormat("0.00"); //格式化小数  
			String progress2 = df.format(d) + "%";
			ReaderPreferences.UserInfo.setProgress(mActivity, progress2, mBook.book_id);
			mRateTextView.setText(mRateBar.getProgress() + 1 + "/"
					+ (mRateBar.getMax() + 1));

			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
