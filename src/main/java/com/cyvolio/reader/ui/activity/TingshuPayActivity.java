/*
 * Shows a chapter's price and lets the user buy that chapter, the whole book, or VIP access,
 * finishing with result 1 once any of them succeeds. The stored book's pay type decides which
 * purchase row stays visible, and for per-chapter books a checkbox keeps an auto-buy flag per
 * book. autoLaunchTingshuPayActivity reads that flag and the stored coin balance so a caller can
 * skip this screen: it buys through the caller's interface, opens VipActivity when coins fall
 * short, or opens this screen. Confirmed purchases send a buy request whose reply is handled in
 * mReaderHttpHandler.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.BuyBookBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.ui.activity.manager.MainManager;

import java.util.ArrayList;

public class TingshuPayActivity extends LoadingActivtiy implements
		View.OnClickListener {

	private TextView mTitle;
	private TextView mChapterTitle;
	private TextView mChapterPrice;
	private TextView mBookPrice;

	private Button mChapterBuy;
	private Button mBookBuy;
	private CheckBox mAutoBuyNext;

	private Chapter mChapter = null;
	private Book mBook = null;

	private ImageView mBuyVipButton;

	/**
	 * Opens the screen without the auto-buy check; the chapter's chapter_bookid drives both the
	 * preference and the book lookup in onCreate.
	 */
	public static void launchTingshuPayActivity(Activity context,
			Chapter chapter, int request_code) {
		Intent intent = new Intent(context, TingshuPayActivity.class);
		intent.putExtra("chapter", chapter);
		context.startActivityForResult(intent, request_code);
	}
	
	/**
	 * Callback for autoLaunchTingshuPayActivity: getActivity supplies the content resolver, the
	 * preferences context and the activity that starts screens, and AutoBuyChapter is called
	 * instead of showing this screen, leaving the purchase to the implementer.
	 */
	public interface TingshuPayAutoBuyInterface{
		void AutoBuyChapter(Chapter chapter);
		Activity getActivity();
	}

	public static void autoLaunchTingshuPayActivity(
			TingshuPayAutoBuyInterface context, Chapter chapter,
			int request_code) {
		ArrayList<Book> list = ReaderDBManager.getBookById(context.getActivity().getContentResolver(),
				chapter.chapter_bookid);
		String paytype;
		// The stored book's pay type wins; the chapter's own is used only when the book is not in
		// the database.
		if (list.size() > 0) {
			paytype = list.get(0).book_paytype;
		} else {
			paytype = chapter.chapter_paytype;
		}

		// Only per-chapter books ("2") can skip this screen; every other type opens it.
		if ("2".equals(paytype)) {
			if (ReaderPreferences.Tingshu.getAutoBuy(context.getActivity(),
					chapter.chapter_bookid)) {
				// 自动购买
				String coin = ReaderPreferences.UserInfo
						.getUserMessageByKey(context.getActivity(), "coin", "0");
				// Both values must be integer strings, since parseInt throws NumberFormatException
				// otherwise; a missing coin entry reads as "0".
				int intvalue = Integer.parseInt(coin);
				int payvalue = Integer.parseInt(chapter.chapter_payvalue);
				// Example: 30 coins for a 50-point chapter opens VipActivity with the caller's
				// request code, while 50 or 60 coins call AutoBuyChapter, as equal counts as
				// enough.
				if (intvalue < payvalue) {
					// VIP
					Intent intent = new Intent(context.getActivity(),
							VipActivity.class);
					context.getActivity().startActivityForResult(intent,
							request_code);
				} else {
					context.AutoBuyChapter(chapter);
				}
			} else {
				Intent intent = new Intent(context.getActivity(),
						TingshuPayActivity.class);
				intent.putExtra("chapter", chapter);
				context.getActivity()
						.startActivityForResult(intent, request_code);
			}
		} else {
			Intent intent = new Intent(context.getActivity(),
					TingshuPayActivity.class);
			intent.putExtra("chapter", chapter);
			context.getActivity().startActivityForResult(intent, request_code);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tingshu_pay);

		init();
		findViewAndShowContent();

	}

	private void init() {
		// Must run before findViewAndShowContent, which reads mChapter on its first step.
		mChapter = (Chapter) getIntent().getSerializableExtra("chapter");
	}

	private void findViewAndShowContent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mChapterTitle = (TextView) findViewById(R.id.textview_title);
		mChapterTitle.setText(mChapter.chapter_title);

		mChapterPrice = (TextView) findViewById(R.id.textview_price);
		mChapterBuy = (Button) findViewById(R.id.button_buy_chapter);
		mChapterBuy.setOnClickListener(this);

		mBookPrice = (TextView) findViewById(R.id.txt_book_price);
		mBookBuy = (Button) findViewById(R.id.button_buy_book);
		mBookBuy.setOnClickListener(this);

		mAutoBuyNext = (CheckBox) findViewById(R.id.autobuynext);
		// The box mirrors the stored auto-buy flag for this book, and each toggle writes it at
		// once; that flag is what autoLaunchTingshuPayActivity reads later.
		mAutoBuyNext.setChecked(ReaderPreferences.Tingshu.getAutoBuy(this,
				mChapter.chapter_bookid));
		mAutoBuyNext
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ReaderPreferences.Tingshu.setAutoBuy(
								TingshuPayActivity.this, mChapter.chapter_bookid,
								isChecked);
					}
				});

		ArrayList<Book> list = ReaderDBManager.getBookById(getContentResolver(),mChapter.chapter_bookid);
		// mBook is the first stored row, so the chapter's book must be in the local database; its
		// title feeds both confirmation dialogs.
		mBook = list.get(0);

		String paytype;
		if (list.size() > 0) {
			paytype = list.get(0).book_paytype;
		} else {
			paytype = mChapter.chapter_paytype;
		}

		// For "1" the chapter's chapter_payvalue is shown as the whole-book price and only the
		// book row stays; for "2" only the chapter row and the auto-buy box show. Other values
		// hide neither row.
		if ("1".equals(paytype)) {
			mChapterPrice.setVisibility(View.GONE);
			mChapterBuy.setVisibility(View.GONE);

			mBookPrice.setText(String.format("整本价格:%s阅读点",
					mChapter.chapter_payvalue));

			mTitle.setText("整本购买");
		} else if ("2".equals(paytype)) {
			mBookPrice.setVisibility(View.GONE);
			mBookBuy.setVisibility(View.GONE);

			mChapterPrice.setText(String.format("本章价格:%s阅读点",mChapter.chapter_payvalue));

			mTitle.setText("按章节购买");
			mAutoBuyNext.setVisibility(View.VISIBLE);
		}
		
		mBuyVipButton = (ImageView) findViewById(R.id.imageview_vip);
		mBuyVipButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// finish without setResult leaves RESULT_CANCELED, so the caller sees 0.
			finish();
			break;
		case R.id.button_buy_chapter:
			// show() comes before setContentView so the custom layout replaces the dialog's
			// default content rather than being replaced by it.
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			final Window window = dlg.getWindow();
			window.setContentView(R.layout.alert_ok_cancel_dialog);
			TextView t = (TextView) window.findViewById(R.id.content);
			t.setText(String.format("您确定购买《%s》:%s?\n价格%s阅读点",
					mBook.book_title,mChapter.chapter_title, mChapter.chapter_payvalue));
			Button ok = (Button) window.findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Nothing is sent if checkLogin returns false; otherwise the single chapter id
					// goes as the ids string, and the dialog is not dismissed first.
					if(MainManager.checkLogin(TingshuPayActivity.this)){
						showLoadingDialog();
						RequestManager.addRequest(ReaderHttpApi.requestBuyBook(
								mReaderHttpHandler, mChapter.chapter_bookid,
								mChapter.chapter_id));
					}
				}
			});
			Button cancel = (Button) window.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			break;
		case R.id.button_buy_book:
			AlertDialog dlg2 = new AlertDialog.Builder(this).create();
			dlg2.show();
			final Window window2 = dlg2.getWindow();
			window2.setContentView(R.layout.alert_ok_cancel_dialog);
			TextView t2 = (TextView) window2.findViewById(R.id.content);
			t2.setText(String.format("您确定购买《%s》整本书籍?\n价格%s阅读点",mBook.book_title, mChapter.chapter_payvalue));
			Button ok2 = (Button) window2.findViewById(R.id.ok);
			ok2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(MainManager.checkLogin(TingshuPayActivity.this)){
						showLoadingDialog();
						// An empty ids string asks for the whole book, priced with the chapter's
						// chapter_payvalue as shown above.
						RequestManager.addRequest(ReaderHttpApi.requestBuyBook(
								mReaderHttpHandler, mChapter.chapter_bookid, ""));
					}
				}
			});
			Button cancel2 = (Button) window2.findViewById(R.id.cancel);
			cancel2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg2.cancel();
				}
			});
			break;
		case R.id.imageview_vip:
			Intent intent = new Intent(this, VipActivity.class);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1:
			// Only the stored VIP flag matters, not VipActivity's result code; becoming VIP gives
			// the caller result 1, the same as a purchase.
			if (ReaderPreferences.UserInfo.isVip(this)) {
				setResult(1);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * ERROR only removes the loading dialog; a buy failure shows the server's message and keeps
	 * the screen open.
	 */
	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			case IReaderHttpRequestIdent.ERROR:
				dismissLoadingDialog();
				break;
			case IReaderHttpRequestIdent.BUY_CHAPTER:
			case IReaderHttpRequestIdent.BUY_BOOK:
				dismissLoadingDialog();
				if (null == msg.obj) {
					Toast.makeText(TingshuPayActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				BuyBookBean buy_bean = (BuyBookBean) msg.obj;
				// Success returns 1 and finishes; nothing about the purchase is written locally
				// here.
				if (buy_bean.result == 0) {
					setResult(1);
					finish();
				} else {
					Toast.makeText(TingshuPayActivity.this, buy_bean.message, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};
}
