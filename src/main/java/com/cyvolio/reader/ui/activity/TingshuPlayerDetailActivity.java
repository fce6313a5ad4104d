/*
 * Shows a player screen for one book passed in through the intent: cover, title, playing chapter,
 * a seek bar and play controls. Button presses go to static calls on TingshuPlayerService. The
 * activity hears back through OnPlayerListener callbacks only between onResume and onPause. The
 * shelf button changes the book's flags, the local database and the server, and redraws once the
 * server confirms. Paying for a chapter, by the pay screen or by auto-buy, ends in
 * onActivityResult with request code 2 and result code 1, which replays the current chapter.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ImageMemoryManager;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.BaseBean;
import com.cyvolio.reader.net.bean.BuyBookBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.service.OnPlayerListener;
import com.cyvolio.reader.service.TingshuPlayerService;

import java.util.ArrayList;

/**
 * Implements the pay screen's auto-buy interface, so the pay flow can call back into
 * AutoBuyChapter and getActivity here.
 */
public class TingshuPlayerDetailActivity extends LoadingActivtiy implements
		View.OnClickListener, OnPlayerListener, TingshuPayActivity.TingshuPayAutoBuyInterface {
	private ImageLoader mImageLoader;
	private Book mBook;
	private TextView mTitle;
	private TextView mChapterTitle;
	private ImageView mBookCover;
	private SeekBar mSeekbar;
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private TextView mBtnFav;
	private ImageView mBtnMulu;
	private ImageView mBtnPrev;
	private ImageView mBtnPlay;
	private ImageView mBtnPause;
	private ImageView mBtnNext;
	private ImageView mBtnDown;

	/**
	 * Rotation for the cover, started on create, on each new chapter and on resume, and cleared on
	 * pause.
	 */
	private Animation mRoteateAnim;

	/**
	 * The book travels as a serializable extra under the key "book", which init reads back; both
	 * sides must use the same key.
	 */
	public static void launchTingshuPlayerDetailActivity(Activity context,
			Book book) {
		Intent intent = new Intent(context, TingshuPlayerDetailActivity.class);
		intent.putExtra("book", book);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tingshu_play_detail);

		// init must come first, since findViewAndShowContent reads mBook, mImageLoader and
		// mRoteateAnim.
		init();
		findViewAndShowContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Player callbacks arrive only while the screen is in front; onPause unregisters this same
		// instance.
		TingshuPlayerService.addOnPlayerListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TingshuPlayerService.removeOnPlayerListener(this);
	}

	private void findViewAndShowContent() {
		findViewById(R.id.btn_back).setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.txt_title);
		mChapterTitle = (TextView) findViewById(R.id.chapter_title);
		mBookCover = (ImageView) findViewById(R.id.cover);
		mSeekbar = (SeekBar) findViewById(R.id.seekbar);
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The player is told to seek only when the thumb is released, so a drag moves the
				// label but not playback.
				TingshuPlayerService.SeekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// Only user drags change the label here; progress pushed by onProgressChange
					// has fromUser false and sets the label itself. A drag to 65000 shows 01:05.
					mCurrentTime.setText(clock(progress));
				}
			}
		});
		mCurrentTime = (TextView) findViewById(R.id.currenttime);
		mTotalTime = (TextView) findViewById(R.id.totaltime);
		mBtnFav = (TextView) findViewById(R.id.btn_fav);
		mBtnMulu = (ImageView) findViewById(R.id.btn_mulu);
		mBtnPrev = (ImageView) findViewById(R.id.btn_prev);
		mBtnPlay = (ImageView) findViewById(R.id.btn_play);
		mBtnPause = (ImageView) findViewById(R.id.btn_pause);
		mBtnNext = (ImageView) findViewById(R.id.btn_next);
		mBtnDown = (ImageView) findViewById(R.id.btn_down);

		mBtnFav.setOnClickListener(this);
		mBtnMulu.setOnClickListener(this);
		mBtnPrev.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnPause.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnDown.setOnClickListener(this);

		// The label starts from the flags the book carried in the intent.
		updateFavBtn();
		mTitle.setText(mBook.book_title);

		mImageLoader.displayImage(mBook.book_coverimg_small, mBookCover,
				ImageMemoryManager.getCircleImageOptions());
		mBookCover.startAnimation(mRoteateAnim);
	}

	private void init() {
		mImageLoader = ImageLoader.getInstance();

		mBook = (Book) getIntent().getSerializableExtra("book");

		mRoteateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
	}

	private void updateFavBtn() {
		// String.valueOf turns the int flag 1 into "1", so either flag set to "1" counts as on the
		// shelf.
		if ("1".equals(String.valueOf(mBook.is_collection))
				|| "1".equals(mBook.book_addracked)) {
			mBtnFav.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.collection_white_on_selector, 0, 0, 0);
			mBtnFav.setText("  已在书架");
		} else {
			mBtnFav.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.collection_white_off_selector, 0, 0, 0);
			mBtnFav.setText("  放入书架");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_fav:
			// Off the shelf unless either flag is "1", the same test updateFavBtn labels by. The
			// local flags change right away, but the button is redrawn only when the server
			// answers with result 0.
			if (!"1".equals(String.valueOf(mBook.is_collection))
					&& !"1".equals(mBook.book_addracked)) {
				mBook.book_addracked = "1";
				mBook.is_collection = 1;
				// The outcome comes back to mReaderHttpHandler as ADD_BOOK.
				RequestManager.addRequest(ReaderHttpApi.requestAddBook(
						mReaderHttpHandler,
						mBook.book_id));
				ReaderDBManager
						.conllectBook(getContentResolver(), mBook.book_id, true);
			} else {
				// The delete request takes a list, so the one book is wrapped in one.
				ArrayList<Book> list = new ArrayList<Book>();
				list.add(mBook);
				mBook.book_addracked = "0";
				mBook.is_collection = 0;
				RequestManager.addRequest(ReaderHttpApi.requestDelBooks(
						mReaderHttpHandler,
						list));
				ReaderDBManager.conllectBook(getContentResolver(), mBook.book_id,
						false);
			}
			break;
		case R.id.btn_play:
			// The buttons swap at once, without waiting for a player callback.
			mBtnPause.setVisibility(View.VISIBLE);
			mBtnPlay.setVisibility(View.GONE);
			TingshuPlayerService.Resume();
			break;
		case R.id.btn_mulu:
			TingshuDetailActivity.launchRecordDetailActivity(getActivity(), mBook.book_id, "2");
			finish();
			break;
		case R.id.btn_prev:
			// TopOfList shows a toast. NoPay opens the pay screen with request code 2, which
			// onActivityResult handles.
			TingshuPlayerService.PlayerControlResult result = TingshuPlayerService.Prev();
			if (result == TingshuPlayerService.PlayerControlResult.TopOfList) {
				Toast.makeText(this, "已经是第一章了", Toast.LENGTH_SHORT).show();
			} else if (result == TingshuPlayerService.PlayerControlResult.NoPay) {
				TingshuPayActivity.launchTingshuPayActivity(this,
						TingshuPlayerService.getPlayingChapter(), 2);
			}
			break;
		case R.id.btn_pause:
			mBtnPause.setVisibility(View.GONE);
			mBtnPlay.setVisibility(View.VISIBLE);
			TingshuPlayerService.Pause();
			break;
		case R.id.btn_next:
			// This reuses the result variable declared in the btn_prev case, since every case
			// shares the switch's scope.
			result = TingshuPlayerService.Next();
			if (result == TingshuPlayerService.PlayerControlResult.EndOfList) {
				Toast.makeText(this, "已经是最后一章了", Toast.LENGTH_SHORT).show();
			} else if (result == TingshuPlayerService.PlayerControlResult.NoPay) {
				TingshuPayActivity.launchTingshuPayActivity(this,
						TingshuPlayerService.getPlayingChapter(), 2);
			}
			break;
		}
	}

	@Override
	public void onPlay(Chapter chapter) {
		mChapterTitle.setText(chapter.chapter_title);
		mBtnPause.setVisibility(View.VISIBLE);
		mBtnPlay.setVisibility(View.GONE);
		mBookCover.startAnimation(mRoteateAnim);
	}

	@Override
	public void onPlayerPause() {
		mBtnPause.setVisibility(View.GONE);
		mBtnPlay.setVisibility(View.VISIBLE);
		mBookCover.clearAnimation();
	}

	@Override
	public void onPlayerResume() {
		mBookCover.startAnimation(mRoteateAnim);
	}

	/**
	 * It is created with the activity on the main thread, so runnables posted to it run there and
	 * may touch the views.
	 */
	private Handler handler = new Handler();

	/**
	 * The update is posted to the handler rather than applied inline, so the views change on the
	 * handler's thread.
	 */
	@Override
	public void onProgressChange(final int current, final int total) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The max is set before the progress, since SeekBar clamps progress to the current
				// max.
				mSeekbar.setMax(total);
				mSeekbar.setProgress(current);
				mCurrentTime.setText(clock(current));
				mTotalTime.setText(clock(total));
			}
		});
	}

	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// add to bookshelf
			case IReaderHttpRequestIdent.ADD_BOOK:
				// A null object means the request failed; the flags onClick already changed stay
				// as they are.
				if (msg.obj == null) {
					Toast.makeText(TingshuPlayerDetailActivity.this,
							R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				} else {
					BaseBean bean = (BaseBean) msg.obj;
					// Result 0 counts as success, and only then is the button redrawn.
					if (bean.result == 0) {
						mBook.book_addracked = "1";
						updateFavBtn();
					}
				}
				break;
			// remove from bookshelf
			case IReaderHttpRequestIdent.DEL_BOOK:
				if (msg.obj == null) {
					Toast.makeText(TingshuPlayerDetailActivity.this,
							R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				} else {
					BaseBean bean = (BaseBean) msg.obj;
					if (bean.result == 0) {
						mBook.book_addracked = "0";
						updateFavBtn();
					}
				}
				break;
			// automatic chapter purchase
			case IReaderHttpRequestIdent.BUY_CHAPTER:
				// This closes the dialog opened by AutoBuyChapter, whatever the outcome.
				dismissLoadingDialog();
				if (msg.obj == null) {
					Toast.makeText(TingshuPlayerDetailActivity.this,
							R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				} else {
					BuyBookBean buy_bean = (BuyBookBean) msg.obj;
					if (buy_bean.result == 0) {
						// A successful buy takes the same path as a pay screen returning result 1,
						// so the chapter is marked readable and replayed.
						onActivityResult(2, 1, null);
					} else {
						Toast.makeText(TingshuPlayerDetailActivity.this, buy_bean.message,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// On ERROR the loading dialog is closed with no toast.
			case IReaderHttpRequestIdent.ERROR:
				dismissLoadingDialog();
				break;
			}
		}
	};

	// request code 2 with result code 1 means the playing chapter has been paid for
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == 1) {
			// The flag is set on the object the service returns as playing, right before the
			// replay.
			TingshuPlayerService.getPlayingChapter().chapter_readable = "1";
			TingshuPlayerService.TryRePlay();
		}
	}

	@Override
	public boolean onAutoNextSuccess(Chapter chapter) {
		Toast.makeText(this, "自动进入下一章", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onAutoNextRequestPay(Chapter chapter) {
		// Opens the pay screen in auto mode with request code 2, so a finished payment lands in
		// onActivityResult.
		TingshuPayActivity.autoLaunchTingshuPayActivity(this,
				chapter, 2);
		return true;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public boolean onAutoNextEndofList() {
		Toast.makeText(this, "已播放到最后一章", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void AutoBuyChapter(Chapter chapter) {
		// The dialog stays up until BUY_CHAPTER or ERROR reaches mReaderHttpHandler.
		showLoadingDialog("自动购买中,请稍候");
		RequestManager.addRequest(ReaderHttpApi.requestBuyBook(
				mReaderHttpHandler, chapter.chapter_bookid,
				chapter.chapter_id));
	}

	/** Whole minutes and seconds of a position in ms, past an hour too, whatever the time zone. */
	private static String clock(int millis) {
		// Minutes are not wrapped at 60, so 3725000 ms gives 62:05.
		return String.format("%02d:%02d", millis / 60000, millis / 1000 % 60);
	}
}
