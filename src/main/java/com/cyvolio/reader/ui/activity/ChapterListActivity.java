/*
 * Shows one book's table of contents as a paged pull-to-refresh chapter list, with a second tab
 * for that book's bookmarks, and hands the reader's choice back to the activity that started it.
 * Stored chapters are read from the database first, and the network is asked for page 0 only when
 * none are stored. Each pull-up then asks for the page held in page, and mReaderHttpHandler saves
 * the result, appends it to dbChapter and advances page. A tap sets RESULT_OK with either a
 * chapter index or a BookMark under "intent_data" and finishes the activity.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.BookMark;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.BookDetailInfoBean;
import com.cyvolio.reader.net.bean.ChapterBean;
import com.cyvolio.reader.net.bean.DownloadChapterBean;
import com.cyvolio.reader.net.bean.GetBookInfoBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.ui.adapter.BookMarkAdapter;
import com.cyvolio.reader.ui.adapter.ChapterAdapter;
import com.cyvolio.reader.util.T;

import java.io.IOException;
import java.util.ArrayList;

public class ChapterListActivity extends LoadingActivtiy implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private TextView mAuthorView, mTitleView;
	private ImageButton mBackButton;
	private View mCatalogButton, mLabelButton;
	private View mCatalogFlag, mLabelFlag;
	private ListView mListView;
	// paging state for chapter requests
	private int page = 0;
	/**
	 * Page size sent with each chapter request; the fixed 20 used in init and in the handler's
	 * trim must stay equal to it.
	 */
	private String length = "20";
	private ChapterAdapter mChapterAdapter;
	private BookMarkAdapter mBookMarkAdapter;
	private ArrayList<Chapter> mChapterList;
	private Book mBook;
	/**
	 * Chapter index the caller was reading; the adapter receives it and the list scrolls to it on
	 * open.
	 */
	private int mReadIndex;

	protected static final int CHAPTER_DETAIL_INFORMATIONC = 0;
	private Request<DownloadChapterBean> mDownloadRequest;
	private PullToRefreshListView listview_chapter;
	/**
	 * Chapters currently listed; it starts as the stored list and grows by each fetched page.
	 */
	private ArrayList<Chapter> dbChapter;
	// number of stored chapters beyond the last full page of 20
	private int moreChapter = 0;

	/**
	 * Starts this screen for a result; the book travels as a Serializable under "intent_data" and
	 * the current index under "intent_link", which init reads back.
	 */
	public static void launchChapterListActivity(Activity context, Book book,
			int index, int request_code) {
		Intent intent = new Intent(context, ChapterListActivity.class);
		intent.putExtra("intent_data", book);
		intent.putExtra("intent_link", index);
		context.startActivityForResult(intent, request_code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_list);
		findViewAndShowContent();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents are told of each resume and pause so that time on this screen is
		// counted.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs before init, so mChapterAdapter is still null when selectTab(0) attaches it below; init
	 * attaches the real adapter once chapters are known.
	 */
	private void findViewAndShowContent() {
		mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mTitleView = (TextView) findViewById(R.id.textview_title);
		mAuthorView = (TextView) findViewById(R.id.textview_name);
		mCatalogFlag = findViewById(R.id.catalog_flag);
		mLabelFlag = findViewById(R.id.label_flag);
		mCatalogButton = findViewById(R.id.btn_catalogue);
		mLabelButton = findViewById(R.id.btn_bookmark);

		mListView = (ListView) findViewById(R.id.listview);

		listview_chapter = (PullToRefreshListView) findViewById(R.id.listview_chapter);
		listview_chapter.setOnRefreshListener(this);
		listview_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ChapterListActivity.this,
						ReadbookActivity.class);
				// the pull-to-refresh header takes position 0
				intent.putExtra("intent_data", position - 1);
				// The selected chapter is stored as the raw list position, one higher than the
				// index put in the result.
				ReaderPreferences.ReadMark.saveSelectChapter(getApplicationContext(),
						String.valueOf(position));
				// Also records the zero-based index in the load-info preferences, under a key
				// built from the book id.
				ReaderPreferences.ReaderLoadInfo.InsertChapter(getApplicationContext(), mBook.book_id + "2015", position - 1);
				Log.e("BookReadActivity", "pos" + position);
				// A chapter tap returns an int index under "intent_data", a bookmark tap returns a
				// BookMark, so the caller tells them apart by type.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mBackButton.setOnClickListener(this);
		mCatalogButton.setOnClickListener(this);
		mLabelButton.setOnClickListener(this);

		// The plain ListView serves only the bookmark tab, so its items are always BookMark
		// objects from mBookMarkAdapter.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookMark bookMark = (BookMark) mBookMarkAdapter
						.getItem(position);
				Intent intent = new Intent(ChapterListActivity.this,
						ReadbookActivity.class);
				intent.putExtra("intent_data", bookMark);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		selectTab(0);
	}

	/**
	 * Switches between the chapter list and the bookmark list.
	 * 
	 * @param flag
	 *            0 for chapters, 1 for bookmarks
	 */
	private void selectTab(int flag) {
		switch (flag) {
		case 0:
			// The orange underline marks the active tab, and colour 0 clears the other one.
			mCatalogFlag.setBackgroundColor(0xffeb6401);
			mLabelFlag.setBackgroundColor(0);
			mListView.setVisibility(View.GONE);
			listview_chapter.setVisibility(View.VISIBLE);
			listview_chapter.setAdapter(mChapterAdapter);
			break;
		case 1:
			mCatalogFlag.setBackgroundColor(0);
			mLabelFlag.setBackgroundColor(0xffeb6401);
			mListView.setVisibility(View.VISIBLE);
			listview_chapter.setVisibility(View.GONE);
			// The bookmark adapter is read from the database once per activity, so switching tabs
			// again reuses the same list.
			if (mBookMarkAdapter == null) {
				mBookMarkAdapter = new BookMarkAdapter(
						this,
						ReaderDBManager.getBookMarkList(getContentResolver(),
								mBook.book_id));
			}
			mListView.setAdapter(mBookMarkAdapter);
			break;
		}
	}

	private void init() {
		// The Book extra is required; a missing one makes the next line fail on null.
		mBook = (Book) getIntent().getSerializableExtra("intent_data");
		mReadIndex = getIntent().getIntExtra("intent_link", 0);
		mTitleView.setText(mBook.book_title);

		// Without an author the detail request is sent, and the BOOK_DETAIL_INFORMATION case fills
		// the author line when it answers.
		if (StringUtils.isEmpty(mBook.book_author)) {
			RequestManager.addRequest(ReaderHttpApi.requestBookDetailInfo(
					mReaderHttpHandler, mBook.book_id));
		} else {
			mAuthorView.setText(String.format(
					getString(R.string.chapter_list_author), mBook.book_author));
		}

		dbChapter = ReaderDBManager.getChapterList(getContentResolver(), mBook.book_id);
		// With nothing stored, page 0 is requested now, and the adapter is created when that page
		// arrives.
		if (dbChapter.size() == 0) {
			RequestManager.addRequest(ReaderHttpApi.requestChapter(
					mReaderHttpHandler, mBook.book_id, String.valueOf(page),
					length));
		} else {
			mChapterAdapter = new ChapterAdapter(this, dbChapter,
					mReadIndex);
			listview_chapter.setAdapter(mChapterAdapter);
			// getRefreshableView gives the inner ListView, so the selection index is not shifted
			// by the header.
			listview_chapter.getRefreshableView().setSelection(mReadIndex);
			// Example: 45 stored chapters give moreChapter 5 and page 2, so the next pull asks for
			// page 2 (chapters 40 to 59) and the handler drops the 5 partial ones before saving.
			// With exactly 40, moreChapter stays 0 and page is 2.
			if (dbChapter.size()%20 > 0) {
				moreChapter = dbChapter.size()%20;
			}
			page = dbChapter.size()/20; 
		}
	}

	@Override
	public void onClick(View v) {
		// Each of the three header buttons shares this one listener.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_catalogue:
			selectTab(0);
			mListView.setAdapter(mChapterAdapter);
			break;
		case R.id.btn_bookmark:
			selectTab(1);
			break;
		}
	}

	/**
	 * Pulling down does nothing; only pull-up loads more.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Loads the next page of chapters, or just ends the refresh when fewer
	 * than 20 chapters are known.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Fewer than 20 known chapters means the book has no second page, so no request is sent.
		if (dbChapter.size()>= 20) {
			RequestManager.addRequest(ReaderHttpApi.requestChapter(
					mReaderHttpHandler, mBook.book_id, String.valueOf(page),
					length));
		} else {
			// The refresh indicator stays on until onRefreshComplete is called, so it is ended
			// after one second instead of at once.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listview_chapter.onRefreshComplete();
				}
			}, 1000);
		}
		

	}

	/**
	 * Receives each HTTP reply: msg.what names the request, and msg.obj holds the parsed bean or
	 * null when the request failed.
	 */
	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// chapter list page
			case IReaderHttpRequestIdent.BOOK_CHAPTER_LIST:
				// Each case must end the pull-up with onRefreshComplete, on success and on
				// failure, or the footer keeps spinning.
				dismissLoadingDialog();
				if (msg.obj == null) {
					Toast.makeText(ChapterListActivity.this,
							R.string.tip_download_fail, Toast.LENGTH_SHORT)
							.show();
					listview_chapter.onRefreshComplete();
				} else {
					ChapterBean info = (ChapterBean) msg.obj;
					if (info.result == 0) {
						// Runs only for the first page after a partial stored page, which comes again
						// whole: it replaces the partial one, the whole list is saved again and
						// moreChapter is cleared. Later pages take the saveNewChapterList path.
						if (moreChapter > 0) {
							moreChapter = 0;
							// Example: with page 2, entries from 40 to the end are removed, so the
							// full fetched page takes their place.
							dbChapter.subList(page * 20, dbChapter.size()).clear();
							ArrayList<Chapter> all = new ArrayList<Chapter>(dbChapter);
							all.addAll(info.data);
							ReaderDBManager.saveChapterList(
									getContentResolver(), all,
									mBook.book_id);
						}else {
							ReaderDBManager.saveNewChapterList(
									getContentResolver(), info.data,
									mBook.book_id);
						}
						// A null adapter means nothing was stored at start, so the first page
						// becomes the whole list.
						if (mChapterAdapter == null) {
							dbChapter = info.data;
							mChapterAdapter = new ChapterAdapter(
									ChapterListActivity.this, dbChapter,
									mReadIndex);
							listview_chapter.setAdapter(mChapterAdapter);

						} else {
							dbChapter.addAll(info.data);
							mChapterAdapter.notifyDataSetChanged();
						}
						// An empty page leaves page unchanged, so the next pull asks for the same
						// page again.
						if (info.data.size() > 0) {
							page++;
						}

						listview_chapter.onRefreshComplete();
					} else {
						listview_chapter.onRefreshComplete();
						Toast.makeText(ChapterListActivity.this,
								R.string.tip_download_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;

			// loading finished
			case IReaderHttpRequestIdent.ERROR:
				dismissLoadingDialog();
				break;
			// single chapter download
			case IReaderHttpRequestIdent.DOWNLOAD_CHAPTER_CONTENT:
				dismissLoadingDialog();
				if (msg.obj == null) {
					Toast.makeText(ChapterListActivity.this,
							R.string.tip_sy_fail, Toast.LENGTH_SHORT).show();
				} else {
					DownloadChapterBean bean = (DownloadChapterBean) msg.obj;
					Chapter chapter = bean.data;
					// The request tag supplies the book id that the chapter file is saved under.
					chapter.chapter_bookid = mDownloadRequest.getTag()
							.toString();
					// A failed write is only printed; no message reaches the user.
					try {
						BookFileStorage.saveChapter(chapter.chapter_bookid,
								chapter);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			// book detail info
			case IReaderHttpRequestIdent.BOOK_DETAIL_INFORMATION:
				if (msg.obj == null) {
					dismissLoadingDialog();
					T.makeText(ChapterListActivity.this,
							R.string.tip_net_error, false).show();
				} else {
					BookDetailInfoBean b = (BookDetailInfoBean) msg.obj;
					if (b.result == 0) {
						// The fetched detail replaces the passed-in book for the rest of this
						// screen.
						mBook = b.data;
						mAuthorView.setText(String.format(
								getString(R.string.chapter_list_author),
								mBook.book_author));

					} else {
						dismissLoadingDialog();
						T.makeText(ChapterListActivity.this, b.message, false)
								.show();
					}
				}
				break;

			// book info together with its chapters
			case IReaderHttpRequestIdent.CHAPTER_DETAIL_INFORMATION:
				dismissLoadingDialog();
				if (msg.obj == null) {
					Toast.makeText(ChapterListActivity.this,
							R.string.tip_download_fail, Toast.LENGTH_SHORT)
							.show();
				} else {
					// A successful reply replaces the stored book and its whole chapter list, then
					// shows the new title and author.
					GetBookInfoBean getBookInfoBean = (GetBookInfoBean) msg.obj;
					if (getBookInfoBean.result == 0) {
						Book book = getBookInfoBean.data.info;
						if (book != null) {
							mBook = book;
						}
						// keep the locally stored collection and download flags
						ArrayList<Book> list = ReaderDBManager.getBookById(
								getContentResolver(), book.book_id);
						if (list != null && list.size() > 0) {
							Book b = list.get(0);
							// The flags are copied onto the fetched book before the upsert, so the
							// stored values survive it.
							book.is_collection = b.is_collection;
							book.is_download = b.is_download;
						}
						ReaderDBManager.insertOrUpdateBook(getContentResolver(),
								book);
						ReaderDBManager.saveChapterList(getContentResolver(),
								getBookInfoBean.data.chapters, book.book_id);
						mTitleView.setText(mBook.book_title);
						mAuthorView.setText(String.format(
								getString(R.string.chapter_list_author),
								mBook.book_author));
						if (mChapterAdapter == null) {
							mChapterAdapter = new ChapterAdapter(
									ChapterListActivity.this,
									getBookInfoBean.data.chapters, mReadIndex);
							mListView.setAdapter(mChapterAdapter);
						} else {
							mChapterAdapter.setChapterList(getBookInfoBean.data.chapters);
							mChapterAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(ChapterListActivity.this,
								R.string.tip_download_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
		};
	};

}
