/*
 * Shows one audiobook's detail page and plays its chapters. It takes the book id from the
 * launching intent. Online, it requests the book details and then the chapter list; offline, it
 * reads both from the local database. Every network reply reaches one handler that switches on the
 * request type, fills the shared mBook and chapter adapter, and saves what arrived. Chapter taps,
 * the play button and the mini player bar drive the static player service. Chapters that are not
 * readable go through an automatic buy request or the pay screen, and both results come back
 * through onActivityResult to start playback.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserInfo.USERINFOKEY;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.memory.ImageMemoryManager;
import com.cyvolio.reader.memory.OnUserListener;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.ReaderPreferences.ListenMark;
import com.cyvolio.reader.memory.ReaderPreferences.Tingshu;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.BaseBean;
import com.cyvolio.reader.net.bean.BookDetailInfoBean;
import com.cyvolio.reader.net.bean.BuyBookBean;
import com.cyvolio.reader.net.bean.ChapterBean;
import com.cyvolio.reader.net.bean.UserInfoBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.service.OnPlayerListener;
import com.cyvolio.reader.service.TingshuPlayerService;
import com.cyvolio.reader.service.TingshuPlayerService.PlayerControlResult;
import com.cyvolio.reader.ui.activity.TingshuPayActivity.TingshuPayAutoBuyInterface;
import com.cyvolio.reader.ui.activity.manager.DownloadStatues;
import com.cyvolio.reader.ui.activity.manager.TingshuDownloadFactory;
import com.cyvolio.reader.ui.adapter.TingChapterAdapter;
import com.cyvolio.reader.ui.adapter.TingChapterAdapter.OnTingshuChapterAdapterActionListener;
import com.cyvolio.reader.ui.widget.CircleProgressBarView;
import com.cyvolio.reader.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class TingshuDetailActivity extends LoadingActivtiy implements OnClickListener, OnItemClickListener, OnPlayerListener, OnTingshuChapterAdapterActionListener, TingshuPayAutoBuyInterface {
	private LinearLayout mContentLayout = null;
	private ImageButton mBackButton;
	private TextView mTitle;
	private TextView mBtnFav;
	private TextView mBtnShare;
	private TextView mBtnPlay;
	private TextView mBtnDownAll;
	private View mIndicator;
	private TextView mTabChapter;
	private TextView mTabAbout;
	private LinearLayout mChapterListLayout;
	private LinearLayout mBookAboutLayout;
	private TextView mChapterCount;
	private ListView mChapterList;
	private TextView mBookAbout;

	private TingChapterAdapter mChapterAdapter;
	private String mBookId;
	/**
	 * Null until the details reply or the local database lookup fills it. The favourite, play,
	 * download and purchase paths all read it, so they expect the details to have loaded first.
	 */
	private Book mBook;

	private ImageLoader mImageLoader;

	/**
	 * Receives every network reply, with msg.what naming the request. A null msg.obj means no bean
	 * was produced and is shown as a network error; a bean whose result is not 0 is a server-side
	 * failure.
	 */
	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case IReaderHttpRequestIdent.BOOK_DETAIL_INFORMATION:// 获取书籍详细信息
				dismissLoadingDialog();
				if (msg.obj == null) {
					Toast.makeText(TingshuDetailActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					return;
				}
				BookDetailInfoBean bean = (BookDetailInfoBean) msg.obj;
				if (bean.result == 0) {
					mBook = bean.data;
					ReaderDBManager.insertOrUpdateBook(getContentResolver(), mBook);
					// When the activity was launched with way "2", the book is marked collected in
					// the database and its shelf flag is set to "1" before the page is drawn, so
					// the favourite button starts in the "on" state.
					if (((String) getIntent().getSerializableExtra("intent_way")).equals("2")) {
						ReaderDBManager.conllectBook(getContentResolver(), mBook.book_id, true);
						mBook.book_addracked = "1";
					}
					// showBookDetail fires the chapter request, so the chapter list always arrives
					// after the details.
					showBookDetail();
				} else {
					Toast.makeText(TingshuDetailActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				}
				break;

			case IReaderHttpRequestIdent.BOOK_CHAPTER_LIST:// 获取书籍章节信息
				dismissLoadingDialog();
				if (msg.obj == null) {
					Toast.makeText(TingshuDetailActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					return;
				}

				ChapterBean chapterBean = (ChapterBean) msg.obj;
				if (chapterBean.result == 0) {
					// Chapters are stored under the book's id, so the offline path in
					// getLocalChapter can load them later by mBookId.
					ReaderDBManager.saveChapterList(getContentResolver(), chapterBean.data, mBook.book_id);
					// A reply with 24 chapters shows "集数:  24".
					mChapterCount.setText("集数:  " + String.format("%d", chapterBean.data.size()));
					// The first reply creates the adapter. Later replies, such as the refresh
					// after a purchase, swap the new list into the existing adapter.
					if (mChapterAdapter == null) {
						mChapterAdapter = new TingChapterAdapter(TingshuDetailActivity.this, mBookId, chapterBean.data, TingshuDetailActivity.this);
						mChapterList.setAdapter(mChapterAdapter);
					} else {
						mChapterAdapter.setChapterList(chapterBean.data);
						mChapterAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(TingshuDetailActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				}
				break;

			// The shelf flag changes only after the server confirms. The local database was
			// already updated when the request was sent.
			case IReaderHttpRequestIdent.ADD_BOOK:// 添加书籍
				if (msg.obj == null) {
					Toast.makeText(TingshuDetailActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					return;
				}
				BaseBean addBookBean = (BaseBean) msg.obj;
				if (addBookBean.result == 0) {
					mBook.book_addracked = "1";
					updateFavBtn();
				}
				break;

			case IReaderHttpRequestIdent.DEL_BOOK:// 删除书籍
				if (msg.obj == null) {
					Toast.makeText(TingshuDetailActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					return;
				}
				BaseBean delBookBean = (BaseBean) msg.obj;
				if (delBookBean.result == 0) {
					mBook.book_addracked = "0";
					updateFavBtn();
				}
				break;
			// The reply to the user-info request that logIn sends after a successful automatic
			// login; the profile is stored in preferences.
			case IReaderHttpRequestIdent.USER_INFO: {
				UserInfoBean bean_userinfo = (UserInfoBean) msg.obj;
				if (bean_userinfo == null) {
					Toast.makeText(TingshuDetailActivity.this.getApplicationContext(), R.string.tip_net_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (bean_userinfo.result == 0) {

					ReaderPreferences.UserInfo.setUserInfo(getApplicationContext(), bean_userinfo.data);
					Log.i("AutoLogin", "TingshuDetail :" + "登录成功");
				} else {
					Toast.makeText(TingshuDetailActivity.this, "加载付费状态失败", Toast.LENGTH_SHORT).show();
				}
			}
				break;

			// A generic failure for any request, so the loading dialog must also be closed here.
			case IReaderHttpRequestIdent.ERROR:
				dismissLoadingDialog();
				Toast.makeText(TingshuDetailActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				break;

			case IReaderHttpRequestIdent.BUY_CHAPTER: {// buy book
				dismissLoadingDialog();
				if (msg.obj == null) {
					Toast.makeText(TingshuDetailActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					return;
				}
				BuyBookBean buy_bean = (BuyBookBean) msg.obj;
				// A successful automatic purchase reuses the pay screen's success path (resultCode
				// 1), so playing the bought chapter and refreshing chapters happen in one place.
				if (buy_bean.result == 0) {
					onActivityResult(ChapterPay_Request, 1, null);
				} else {
					Toast.makeText(TingshuDetailActivity.this, buy_bean.message, Toast.LENGTH_SHORT).show();
				}
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Request codes that tell the download-all screen's result apart from the pay screen's result
	 * in onActivityResult.
	 */
	private static final int DownloanAll_Request = 1;
	private static final int ChapterPay_Request = 2;

	private XLUserUtil mXlUserUtil;
	private LinearLayout mPlayerBar;
	private TextView mPlayerTitle;
	private ImageView mPlayerPrev;
	private ImageView mPlayerPause;
	private ImageView mPlayerResume;
	private ImageView mPlayerNext;
	private CircleProgressBarView mPlayerProgressBar;

	/**
	 * The id goes in "intent_data" and the way in "intent_way"; the details reply reads the way
	 * and compares it with "2".
	 */
	public static void launchRecordDetailActivity(Context context, String book_id, String way) {
		Intent intent = new Intent(context, TingshuDetailActivity.class);
		intent.putExtra("intent_data", book_id);
		intent.putExtra("intent_way", way);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// The activity listens to the player only while visible, so player callbacks stop touching
		// this page's views once it is paused.
		TingshuPlayerService.addOnPlayerListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TingshuPlayerService.removeOnPlayerListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChapterAdapter != null) {
			mChapterAdapter.release();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tingshu_detail);
		// init must run first because findViewAndShowContent uses mBookId to start loading.
		init();
		findViewAndShowContent();
	}

	private void init() {
		mBookId = (String) getIntent().getSerializableExtra("intent_data");
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Requires mBook to be set. It fills the header views, then loads chapters from the network
	 * when connected and from the database otherwise.
	 */
	private void showBookDetail() {
		mContentLayout.setVisibility(View.VISIBLE);
		mTitle.setText(mBook.book_title);
		((TextView) findViewById(R.id.speaker)).setText(String.format("播音:  %s", mBook.book_playauthor));
		((TextView) findViewById(R.id.auther)).setText(String.format("作者:  %s", mBook.book_author));
		((TextView) findViewById(R.id.statues)).setText(String.format("状态:  %s", "1".equals(mBook.book_state) ? "已完结" : "连载中"));
		((TextView) findViewById(R.id.prices)).setText(String.format("价格:  %s", mBook.book_payvalue));
		((TextView) findViewById(R.id.label)).setText(String.format("标签:  %s", mBook.book_tag));
		((TextView) findViewById(R.id.viewnum)).setText(mBook.book_viewnum);
		mImageLoader.displayImage(mBook.book_coverimg_small, (ImageView) findViewById(R.id.coverimg),
				ImageMemoryManager.getDisplayImageOptions());
		mBookAbout.setText(mBook.book_about);
		updateFavBtn();
		if (isNetConnect()) {
			showLoadingDialog("加载中...");
			RequestManager.addRequest(ReaderHttpApi.requestChapter(mReaderHttpHandler, mBook.book_id));
		} else {
			getLocalChapter();
		}
	}

	private void getLocalBook() {
		// If several rows match, the loop keeps the last one; if none match, mBook stays null.
		List<Book> listBook = ReaderDBManager.getBookById(getContentResolver(), mBookId);
		for (int i = 0; i < listBook.size(); i++) {
			mBook = listBook.get(i);
		}
		// Offline with no stored copy there is nothing to show, as when the details request fails.
		if (mBook == null) {
			Toast.makeText(this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
			return;
		}
		showBookDetail();
	}

	/**
	 * An empty list from the database still builds an adapter, so the list shows no rows instead
	 * of staying without an adapter.
	 */
	private void getLocalChapter() {
		ArrayList<Chapter> listChapter = ReaderDBManager.getChapterList(getContentResolver(), mBookId);
		if (mChapterAdapter == null) {
			mChapterAdapter = new TingChapterAdapter(TingshuDetailActivity.this, mBookId, listChapter, TingshuDetailActivity.this);
			mChapterList.setAdapter(mChapterAdapter);
		} else {
			mChapterAdapter.setChapterList(listChapter);
			mChapterAdapter.notifyDataSetChanged();
		}
	}

	private void findViewAndShowContent() {
		mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mContentLayout = (LinearLayout) findViewById(R.id.content);
		mTitle = (TextView) findViewById(R.id.txt_title);
		mBtnFav = (TextView) findViewById(R.id.btn_fav);
		mBtnShare = (TextView) findViewById(R.id.btn_share);
		mBtnPlay = (TextView) findViewById(R.id.btn_play);
		mTabChapter = (TextView) findViewById(R.id.tab_chaper);
		mTabChapter.setTextColor(Color.parseColor("#ec6400"));
		mTabAbout = (TextView) findViewById(R.id.tab_about);
		mTabAbout.setTextColor(Color.parseColor("#757575"));
		mIndicator = findViewById(R.id.indicator);
		mChapterListLayout = (LinearLayout) findViewById(R.id.chapter_list_layout);
		mBookAboutLayout = (LinearLayout) findViewById(R.id.book_about_layout);
		mChapterCount = (TextView) findViewById(R.id.chapter_count);
		mBtnDownAll = (TextView) findViewById(R.id.download_all);
		mChapterList = (ListView) findViewById(R.id.listview);
		mBookAbout = (TextView) findViewById(R.id.book_about);
		mPlayerBar = (LinearLayout) findViewById(R.id.player_bar);
		mPlayerTitle = (TextView) findViewById(R.id.playing_chapter_title);
		mPlayerPrev = (ImageView) findViewById(R.id.btn_play_prev);
		mPlayerPause = (ImageView) findViewById(R.id.btn_play_pause);
		mPlayerResume = (ImageView) findViewById(R.id.btn_play_resume);
		mPlayerNext = (ImageView) findViewById(R.id.btn_play_next);
		mPlayerProgressBar = (CircleProgressBarView) findViewById(R.id.progressbar);

		mBackButton.setOnClickListener(this);
		mBtnFav.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mTabChapter.setOnClickListener(this);
		mTabAbout.setOnClickListener(this);
		mBtnDownAll.setOnClickListener(this);
		findViewById(R.id.godetail).setOnClickListener(this);

		mPlayerPrev.setOnClickListener(this);
		mPlayerPause.setOnClickListener(this);
		mPlayerResume.setOnClickListener(this);
		mPlayerNext.setOnClickListener(this);

		mChapterList.setOnItemClickListener(this);

		// Online, the details request and the automatic login start together. Offline, the page
		// skips login and shows the stored copy.
		if (isNetConnect()) {
			showLoadingDialog("加载中...");
			RequestManager.addRequest(ReaderHttpApi.requestBookDetailInfo(mReaderHttpHandler, mBookId));
			logIn();
		} else {
			getLocalBook();
		}
	}

	/**
	 * On a successful automatic login, it records the identity in preferences and request headers,
	 * then asks for the user info. That reply arrives in the handler's USER_INFO case.
	 */
	private void logIn() {
		mXlUserUtil = XLUserUtil.getInstance();
		mXlUserUtil.Init(this, 94, String.valueOf(Tools.getClientVersionCode()), "", "YOUR_XL_PLUGIN_KEY");
		ReaderPreferences.UserInfo.getNames(this.getApplicationContext());
		ReaderPreferences.UserInfo.getSex(this.getApplicationContext());
		mXlUserUtil.userAutoLogin("", "", new OnUserListener() {

			@Override
			public boolean onUserLogin(int result, com.cyvolio.common.member.XLUserInfo userInfo, Object userData, String errorDesc, int taskId) {
				errorDesc = XLErrorCode.getErrorDesc(result);
				if (result == 0) {
					ReaderPreferences.UserInfo.setSubmit(getApplication(), true);
					recordUserInfo(userInfo);
					requestUserInfo();
				}
				return super.onUserLogin(result, userInfo, userData, errorDesc, taskId);
			}

		}, null);
	}

	private void recordUserInfo(XLUserInfo userInfo) {
		ReaderPreferences.UserInfo.setLogin(TingshuDetailActivity.this, true);
		ReaderPreferences.UserInfo.setHeadImage(TingshuDetailActivity.this, userInfo.getStringValue(USERINFOKEY.ImgURL));
		ReaderPreferences.UserInfo.setUserId(TingshuDetailActivity.this, userInfo.getIntValue(USERINFOKEY.UserID));
		ReaderPreferences.UserInfo.setSessionId(TingshuDetailActivity.this, userInfo.getStringValue(USERINFOKEY.SessionID));
		ReaderPreferences.UserInfo.setUserName(TingshuDetailActivity.this, userInfo.getStringValue(USERINFOKEY.UserName));
		// Any nonzero IsVip value counts as VIP.
		ReaderPreferences.UserInfo.setIsVip(TingshuDetailActivity.this, userInfo.getIntValue(USERINFOKEY.IsVip) != 0);
		ReaderPreferences.UserInfo.setNewNo(TingshuDetailActivity.this, userInfo.getIntValue(USERINFOKEY.UserNewNo));
		ReaderPreferences.UserInfo.setNickName(TingshuDetailActivity.this, userInfo.getStringValue(USERINFOKEY.NickName));

		// Later requests carry this user id, session, number and names as header data.
		ReaderHttpApi.setHeaderData(String.valueOf(userInfo.getIntValue(USERINFOKEY.UserID)),
				userInfo.getStringValue(USERINFOKEY.SessionID),
				String.valueOf(userInfo.getIntValue(USERINFOKEY.UserNewNo)),
				userInfo.getStringValue(USERINFOKEY.UserName),
				userInfo.getStringValue(USERINFOKEY.NickName));
	}

	private void requestUserInfo() {
		RequestManager.addRequest(ReaderHttpApi.requestUserInfo(mReaderHttpHandler));
	}

	private boolean isNetConnect() {
		return Tools.isNetworkConnected(this);
	}

	private void updateFavBtn() {
		// Guarded because it can be reached from network replies before a book or the views exist.
		if (mBook == null || mBtnFav == null) {
			return;
		}
		if ("1".equals(mBook.book_addracked)) {
			mBtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection_on_selector, 0, 0, 0);
		} else {
			mBtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection_off_selector, 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_fav:
			// "0" means the book is not on the shelf. The local database changes at once, and
			// mBook.book_addracked changes only when the add or delete reply succeeds.
			if ("0".equals(mBook.book_addracked)) {
				RequestManager.addRequest(ReaderHttpApi.requestAddBook(mReaderHttpHandler, mBookId));
				ReaderDBManager.conllectBook(getContentResolver(), mBookId, true);
				mBook.is_collection = 1;
			} else {
				ArrayList<Book> list = new ArrayList<Book>();
				list.add(mBook);
				RequestManager.addRequest(ReaderHttpApi.requestDelBooks(mReaderHttpHandler, list));
				ReaderDBManager.conllectBook(getContentResolver(), mBookId, false);
				mBook.is_collection = 0;
			}
			break;
		case R.id.btn_play:
			if (mChapterAdapter != null) {
				// With no saved mark, play starts at the first chapter. Otherwise it resumes at
				// the saved chapter index, and it seeks to the saved position only when Play
				// reports Success, so a refused or failed start is not seeked.
				ListenMark mark = Tingshu.getListenMark(this, mBook.book_id);
				if (mark == ListenMark.nullMark) {
					CheckPlayerControlResult(TingshuPlayerService.Play(mChapterAdapter.getChapterList(), (Chapter) mChapterAdapter.getItem(0)));
				} else {
					PlayerControlResult result = TingshuPlayerService.Play(mChapterAdapter.getChapterList(), (Chapter) mChapterAdapter.getItem(mark.current_chapter_index));
					if (CheckPlayerControlResult(result) == PlayerControlResult.Success) {
						TingshuPlayerService.SeekTo(mark.current_listen_position);
					}
				}
				TingshuPlayerDetailActivity.launchTingshuPlayerDetailActivity(this, mBook);
			}
			break;
		case R.id.tab_chaper: {
			mBookAboutLayout.setVisibility(View.GONE);
			mChapterListLayout.setVisibility(View.VISIBLE);
			mTabChapter.setTextColor(Color.parseColor("#ec6400"));
			mTabAbout.setTextColor(Color.parseColor("#757575"));
			// Slides the tab indicator back under the chapter tab; the about tab below slides it
			// to the 50% position.
			TranslateAnimation anima = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.to_x_0p);
			mIndicator.startAnimation(anima);
		}
			break;
		case R.id.tab_about: {
			mBookAboutLayout.setVisibility(View.VISIBLE);
			mChapterListLayout.setVisibility(View.GONE);
			mTabChapter.setTextColor(Color.parseColor("#757575"));
			mTabAbout.setTextColor(Color.parseColor("#ec6400"));
			TranslateAnimation anima = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.to_x_50p);
			mIndicator.startAnimation(anima);
		}
			break;

		case R.id.download_all:
			// 全部下载
			if (mChapterAdapter != null) {
				// The download screen's result comes back with DownloanAll_Request; resultCode 1
				// refreshes the rows and shelves the book.
				TingshuMutilDownloadActivity.launchTingshuMutilDownloadActivity(this, mBook, DownloanAll_Request);
			}
			break;
		case R.id.godetail:
			TingshuPlayerDetailActivity.launchTingshuPlayerDetailActivity(this, mBook);
			break;
		case R.id.btn_play_prev:
			CheckPlayerControlResult(TingshuPlayerService.Prev());
			break;
		case R.id.btn_play_pause:
			// The pause and resume buttons are swapped before the service call, so the bar
			// reflects the tap at once.
			mPlayerPause.setVisibility(View.GONE);
			mPlayerResume.setVisibility(View.VISIBLE);
			TingshuPlayerService.Pause();
			break;
		case R.id.btn_play_resume:
			mPlayerPause.setVisibility(View.VISIBLE);
			mPlayerResume.setVisibility(View.GONE);
			TingshuPlayerService.Resume();
			break;
		case R.id.btn_play_next:
			CheckPlayerControlResult(TingshuPlayerService.Next());
			break;
		default:
			break;
		}
	}

	private Chapter buyChapter;

	/**
	 * Tapping the chapter already loaded just resumes it. For any other chapter, a download still
	 * running for the old chapter is cancelled, then the bought chapter plays while its audio
	 * downloads.
	 */
	protected void startPlayNext(Chapter buyChapterw) {
		// 在这里开始下载到播放的过程
		Chapter oldChapter = TingshuPlayerService.getPlayingChapter();
		if (oldChapter != null && oldChapter.equals(buyChapterw)) {
			TingshuPlayerService.Resume();
		} else {
			if (oldChapter != null && TingshuDownloadFactory.manager.checkChapter(oldChapter.chapter_bookid, oldChapter.chapter_id) == DownloadStatues.Downloading) {
				TingshuDownloadFactory.manager.cancelDownloadChapterContent(oldChapter.chapter_bookid, oldChapter.chapter_id);
			}
			onPlay(buyChapterw);
			mPlayerPause.setVisibility(View.VISIBLE);
			mPlayerResume.setVisibility(View.GONE);
			TingshuPlayerService.Play(mChapterAdapter.getChapterList(), buyChapterw);
			TingshuDownloadFactory.manager.requestDownloadChapterContent(buyChapterw.chapter_bookid, buyChapterw.chapter_id);
			mPlayerBar.setVisibility(View.VISIBLE);
			mPlayerTitle.setText(buyChapterw.chapter_title);
			// Cleared so a later pay result does not start this chapter again.
			buyChapter = null;
		}
	}

	@Override
	public void onPlay(Chapter chapter) {
		// The player service is shared across books, so the bar is shown only for chapters of this
		// book.
		if (chapter.chapter_bookid.equals(mBookId)) {
			mPlayerBar.setVisibility(View.VISIBLE);
			mPlayerTitle.setText(chapter.chapter_title);
		}
	}

	@Override
	public void onPlayerPause() {
		mPlayerPause.setVisibility(View.GONE);
		mPlayerResume.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPlayerResume() {

	}

	private Handler handler = new Handler();

	@Override
	public void onProgressChange(final int current, final int total) {
		if (mPlayerBar.getVisibility() == View.VISIBLE) {
			// The handler was created with the activity on the main thread, so posting to it keeps
			// the progress view updates on that thread, whichever thread reports progress.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// With total 300000 and current 150000, the ring draws half full.
					mPlayerProgressBar.setMax(total);
					mPlayerProgressBar.setProgress(current);
				}
			});
		}
	}

	@Override
	public boolean onAutoNextSuccess(Chapter chapter) {
		Toast.makeText(this, "自动进入下一章", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onAutoNextRequestPay(Chapter chapter) {
		// When the next chapter must be paid for, the pay screen opens with ChapterPay_Request;
		// its success result resumes playback in onActivityResult.
		TingshuPayActivity.autoLaunchTingshuPayActivity(this, chapter, ChapterPay_Request);
		return true;
	}

	@Override
	public boolean onAutoNextEndofList() {
		Toast.makeText(this, "已播放到最后一章", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Chapter chapter = (Chapter) mChapterAdapter.getItem(position);
		Chapter oldChapter = TingshuPlayerService.getPlayingChapter();
		// Tapping the chapter already loaded resumes it and skips every other step.
		if (oldChapter != null && oldChapter.equals(chapter)) {
			TingshuPlayerService.Resume();
		} else {
			if ("1".equals(chapter.chapter_readable)) {

				if (oldChapter != null && TingshuDownloadFactory.manager.checkChapter(oldChapter.chapter_bookid, oldChapter.chapter_id) == DownloadStatues.Downloading) {
					TingshuDownloadFactory.manager.cancelDownloadChapterContent(oldChapter.chapter_bookid, oldChapter.chapter_id);
				}

				onPlay(chapter);
				mPlayerPause.setVisibility(View.VISIBLE);
				mPlayerResume.setVisibility(View.GONE);
				TingshuPlayerService.Play(mChapterAdapter.getChapterList(), chapter);
				Log.i("tingshu", "down: bookid:" + chapter.chapter_bookid + "chapter" + chapter.chapter_id);
				if (isNetConnect()) {
					TingshuDownloadFactory.manager.requestDownloadChapterContent(chapter.chapter_bookid, chapter.chapter_id);
				}
				mPlayerBar.setVisibility(View.VISIBLE);
				mPlayerTitle.setText(chapter.chapter_title);
				if (isNetConnect()) {

					RequestManager.addRequest(ReaderHttpApi.requestAddBook(mReaderHttpHandler, mBookId));
				}
				ReaderDBManager.conllectBook(getContentResolver(), mBookId, true);

			} else if (ReaderPreferences.Tingshu.getAutoBuy(this, chapter.chapter_bookid)) {
				AutoBuyChapter(chapter);
			} else {
				TingshuPayActivity.launchTingshuPayActivity(this, chapter, ChapterPay_Request);
			}
		}
	}

	/**
	 * Turns a player command result into a toast or a purchase step and returns it unchanged, so
	 * callers can test for Success. NoPay buys or pays for the service's current chapter, and a
	 * successful play shelves the book when it is not already on the shelf.
	 */
	private PlayerControlResult CheckPlayerControlResult(PlayerControlResult result) {
		if (result == PlayerControlResult.TopOfList) {
			Toast.makeText(this, "已经是第一章了", Toast.LENGTH_SHORT).show();
		} else if (result == PlayerControlResult.EndOfList) {
			Toast.makeText(this, "已经是最后一章了", Toast.LENGTH_SHORT).show();
		} else if (result == PlayerControlResult.NoPay) {
			if (ReaderPreferences.Tingshu.getAutoBuy(this, TingshuPlayerService.getPlayingChapter().chapter_bookid)) {
				AutoBuyChapter(TingshuPlayerService.getPlayingChapter());
			} else {
				TingshuPayActivity.launchTingshuPayActivity(this, TingshuPlayerService.getPlayingChapter(), ChapterPay_Request);
			}
		} else if (result == PlayerControlResult.Failed) {
			Toast.makeText(this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
		} else {
			// 播放成功
			if ("0".equals(mBook.book_addracked)) {
				RequestManager.addRequest(ReaderHttpApi.requestAddBook(mReaderHttpHandler, mBookId));
				ReaderDBManager.conllectBook(getContentResolver(), mBookId, true);
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DownloanAll_Request) {

			if (resultCode == 1) {
				Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
				mChapterAdapter.notifyDataSetChanged();
				if ("0".equals(mBook.book_addracked)) {
					// 把书加入到书架
					RequestManager.addRequest(ReaderHttpApi.requestAddBook(mReaderHttpHandler, mBookId));
					ReaderDBManager.conllectBook(getContentResolver(), mBookId, true);
				}
			}
		} else if (requestCode == ChapterPay_Request) {
			if (resultCode == 1) {
				if ("0".equals(mBook.book_addracked)) {
					RequestManager.addRequest(ReaderHttpApi.requestAddBook(mReaderHttpHandler, mBookId));
					ReaderDBManager.conllectBook(getContentResolver(), mBookId, true);
				}
				// buyChapter is set only by AutoBuyChapter, so a purchase made on the pay screen
				// skips this step and relies on TryRePlay.
				if (buyChapter != null) {
					startPlayNext(buyChapter);
					buyChapter = null;
				}

				TingshuPlayerService.TryRePlay();

				// The chapter list is requested again so readable flags that changed with the
				// purchase reach the adapter through the BOOK_CHAPTER_LIST reply.
				showLoadingDialog("刷新章节");
				RequestManager.addRequest(ReaderHttpApi.requestChapter(mReaderHttpHandler, mBook.book_id));
			}
		}
	}

	@Override
	public void deleteChapter(String book_id, String chapter_id) {
		// 删除
		BookFileStorage.deleteChapter(book_id, chapter_id);
		// Refreshed so the row shows its new download state.
		mChapterAdapter.notifyDataSetChanged();

	}

	@Override
	public void cancelDownloadChapter(String book_id, String chapter_id) {
		// 取消下载
		TingshuDownloadFactory.manager.cancelDownloadChapterContent(book_id, chapter_id);
		mChapterAdapter.notifyDataSetChanged();
	}

	@Override
	public void downloadChapter(String book_id, String chapter_id) {
		// 下载
		TingshuDownloadFactory.manager.requestDownloadChapterContent(book_id, chapter_id);
		mChapterAdapter.notifyDataSetChanged();
		if ("0".equals(mBook.book_addracked)) {
			RequestManager.addRequest(ReaderHttpApi.requestAddBook(mReaderHttpHandler, mBookId));
			ReaderDBManager.conllectBook(getContentResolver(), mBookId, true);
		}

	}

	@Override
	public void AutoBuyChapter(Chapter chapter) {
		showLoadingDialog("自动购买中,请稍候");
		buyChapter = chapter;
		RequestManager.addRequest(ReaderHttpApi.requestBuyBook(mReaderHttpHandler, chapter.chapter_bookid, chapter.chapter_id));

	}

	@Override
	public Activity getActivity() {
		return TingshuDetailActivity.this;
	}
}
