/*
 * Lays out a book's chapters as ChapterPanel objects and maps one running page index across the
 * whole book to a chapter and a page inside it. The constructor reads the chapter list from the
 * database and sizes the panel array, then posts a task that starts a worker thread; that thread
 * fills mParams and mTextPaint before building panels and reports through ReadListener.
 * mPanelArray, mPageCount and mBookMark are shared by the index lookups, the draw path and the
 * worker started by setTextSize, so a page count only covers panels that already exist.
 */
package com.cyvolio.reader.read;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;

import java.util.ArrayList;

public class BookReadPanelManager {

	private static final String TAG = "BookReadPanelManager";

	/**
	 * Packed colour ints given to the text paint by setNight.
	 */
	private static final int TEXT_COLOR_DAY = -11130346;
	private static final int TEXT_COLOR_NIGHT = -11437174;

	private Context mContext;

	private Book mBook;
	private ChapterPanel[] mPanelArray;
	/**
	 * initDrawParams must run before initPanel: slicing pages reads mTextPaint and the line count
	 * from mParams, and mTextPaint stays null until initDrawParams creates it.
	 */
	public Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			initDrawParams();
			initPanel();
		}

	};
	
	public static class BaseParams {

		public int page_width;			// 边界
		public int page_height;			// 边界

		public float text_size;			// 字号
		public int line_space;			// 行距
		public int text_color;			// 字体颜色

		public int background_color;	// 背景颜色
		public Drawable backgroud_drawable;

		public int light;				// 背景亮度

		public boolean night = false;	// 夜间模式

		/**
		 * Whole lines only: page_height 800, text_size 30.5 and line_space 10 give 800 / (30 + 10)
		 * = 20, the truncated text size and integer division dropping any partial line.
		 */
		public int getLineCount() {
			
			return page_height / ((int) text_size + line_space);
		}

	}
	private BaseParams mParams = new BaseParams();

	private Paint mTextPaint;

	public static class BookRecord {

		public int current_chapter_index;
		public int current_chapter_page;
	}

	private int mChapterTotal = 0;
	public BookReadPanelManager(Context context, Book book, int displayWidth,
			int displayHeight) {

		mContext = context;
		mBook = book;
		mBookMark = new BookRecord();
		// Integer.valueOf throws NumberFormatException if book_chapternum is not a decimal number.
		mChapterTotal = Integer.valueOf(mBook.book_chapternum);
		refreshPageSize(displayWidth, displayHeight);
		initBookContentById();

		// Started after the caller's current step, which sets the listener the thread reports to.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				new Thread(mRunnable).start();
			}
		});
	}

	public void recycle() {

		ChapterPanel panel = new ChapterPanel(mContext);
		panel.recycle();
	}

	private BookRecord mBookMark;

	public BookRecord getMark() {

		return mBookMark;
	}

	/**
	 * The returned global index uses a page clamped to the chapter's last page, but the bookmark
	 * keeps pageIndex as given.
	 */
	public  int setCurrentChapter(int chapterIndex, int pageIndex) {

		int index = getPageIndex(chapterIndex, pageIndex);

		mBookMark.current_chapter_index = chapterIndex;
		mBookMark.current_chapter_page = pageIndex;

		return index;
	}

	public int getPageIndex(int chapterIndex) {
		return getPageIndex(chapterIndex, 0);
	}
	
	public void saveReadMark(BookRecord mark) {

		ReaderPreferences.ReadMark.saveChapterMark(mContext, mark,
				mBook.book_id);
		ReaderPreferences.ReadMark.saveReadParams(mContext, mParams);
	}

	public void savePercent(String percent) {
		ReaderPreferences.UserInfo.setProgress(mContext, percent, mBook.book_id);
	}

	/**
	 * Returns false in every case; its effect is replacing mBookMark, which becomes null when item
	 * lies past the last page.
	 */
	public boolean movePrimaryItem(int item) {

		boolean move = false;

		mBookMark = getMarkByIndex(item);

		return move;
	}

	public void drawPage(Canvas canvas,int item) {

		BookRecord mark = getMarkByIndex(item);

		mBookMark = mark;
		
		if (canvas != null)
			drawPrimaryPage(canvas);

	}

	/**
	 * Walks the panels keeping the first global index of each chapter in count_temp. With page
	 * counts 3, 5 and 2, item 6 falls in [3, 8), giving chapter 1, page 3; an item of 10 or more
	 * matches no chapter and yields null.
	 */
	public BookRecord getMarkByIndex(int primaryItem) {

		BookRecord mark = null;

		int count_temp = 0;

		for (int i = 0, j = mPanelArray.length; i < j; i++) {
			int total_count = count_temp + mPanelArray[i].getPageCount();

			if (primaryItem >= count_temp && primaryItem < total_count) {
				mark = new BookRecord();

				mark.current_chapter_index = i;
				mark.current_chapter_page = primaryItem - count_temp;
				break;
			}
			count_temp = total_count;
		}

		return mark;
	}
	
	public BookRecord getMark(int chapterIndex,int chapterPage) {

		BookRecord mark = new BookRecord();

		mark.current_chapter_index = chapterIndex;
		mark.current_chapter_page = chapterPage;
		
		return mark;
	}

	
	public boolean chapterExist() {
		
		return getCurrentPanel() != null;
	}
	public boolean firstChapter() {
		return mBookMark.current_chapter_index == 0;
	}

	public boolean lastChapter() {
		// Compares against the loaded chapter list, not book_chapternum, so it is true at the last
		// chapter stored so far.
		return mChapterList.size() == mBookMark.current_chapter_index + 1;
	}

	public ChapterPanel getCurrentPanel() {
		return getPanel(mBookMark.current_chapter_index);
	}

	public ChapterPanel getPanel(int index) {

		return mPanelArray[index];
	}

	public int getPageCount(int index) {
		
		// A missing panel is built on demand with its content loaded, so asking for a count can
		// trigger a full chapter load.
		if (mPanelArray[index] == null) {
			loadChapter(index, true);
		}
		return mPanelArray[index].getPageCount();

	}

	/**
	 * Adds the page counts of all earlier chapters to the page within this one, clamped to its
	 * last page. With counts 3, 5 and 2, index 1 and page 9 give min(9, 4) + 3 = 7.
	 */
	public int getPageIndex(int index,int page) {

		int pageCount = 0;

		Log.e(TAG, "绘制：" + mPanelArray.length + "/" + mBook.book_chapternum);
		Log.e(TAG, "index:" + index);

		for (int j = 0; j < index; j++) {
			pageCount += mPanelArray[j].getPageCount();
		}

		return Math.min(page, mPanelArray[index].getPageCount() - 1)
				+ pageCount;
	}

	public int getChapterIndex(String chapterId) {
		Chapter tempChapter;

		for (int i = 0, j = mChapterList.size(); i < j; i++) {
			tempChapter = mChapterList.get(i);

			if (tempChapter.chapter_id.equals(chapterId)) {
				return i;
			}
		}

		// An unknown id also returns 0, which callers cannot tell apart from the first chapter.
		return 0;
	}

	public ArrayList<Chapter> getChapterList() {
		return mChapterList;
	}

	private ArrayList<Chapter> mChapterList;

	/**
	 * Takes in the chapters stored since the reader opened (the contents screen stores them page
	 * by page) with empty panels, as initPanel gives every chapter but the current one.
	 */
	public void updateChapterList() {
		ArrayList<Chapter> list = ReaderDBManager.getChapterList(
				mContext.getContentResolver(), mBook.book_id);
		// Starts at the current list size so chapters already held are neither re-added nor
		// re-sliced; each new panel's count joins mPageCount, and getPageCount does not reload it
		// because loadEmptyChapter has just filled the slot.
		for (int i = mChapterList.size(); i < list.size(); i++) {
			mChapterList.add(list.get(i));
			loadEmptyChapter(i);
			mPageCount += getPageCount(i);
		}
	}

	private void initBookContentById() {

		mChapterList = ReaderDBManager.getChapterList(
				mContext.getContentResolver(), mBook.book_id);

		mPanelArray = new ChapterPanel[mChapterList.size()];

		Log.e(TAG, "总：" + mChapterTotal + "/" + mChapterList.size());
		// The final array is sized from book_chapternum plus one, not from the list size, so that
		// chapters stored later find their slots. Slots without a loaded chapter stay null.
		mPanelArray = new ChapterPanel[Integer.valueOf(mBook.book_chapternum) + 1];
	}

	private void initDrawParams() {

		Resources res = mContext.getResources();
		mParams.line_space = (int) res
				.getDimension(R.dimen.read_book_line_space);
		mParams.text_size = ReaderPreferences.ReadMark.getTextSize(mContext,
				res.getDimension(R.dimen.read_book_text_size));
		mParams.text_color = res.getColor(R.color.read_book_text_color);

		mParams.background_color = res
				.getColor(R.color.read_book_background);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(mParams.text_size);

		setLight(ReaderPreferences.ReadMark.getLight(mContext));
		// setNight sets the paint colour, so it has to come after mTextPaint is created.
		setNight(ReaderPreferences.ReadMark.getNight(mContext));
	}

	public void refreshPageSize(int width, int height) {

		mParams.page_width = width;
		mParams.page_height = height;
	}

	public void setLight(int count) {
		mParams.light = count;
	}
	
	private int mPageCount;
	public int getPageCount() {
		return mPageCount;
	}
	
	public int getCurrentChapterPageCount() {
		return getCurrentPanel().getPageCount();
	}
	public int getLight() {
		return mParams.light;
	}

	public void setNight(boolean night) {
		mParams.night = night;

		mTextPaint.setColor(night ? TEXT_COLOR_NIGHT : TEXT_COLOR_DAY);

	}

	public boolean isNight() {
		return mParams.night;
	}

	public void setReadListener(ReadListener listener) {
		mReadListener = listener;
	}

	public static interface ReadListener {

		public static final int ACTION_START = 0;
		public static final int ACTION_DOWNLOAD = 1;
		public void read(int action);

		public void error();

		public void changeFinish();

	}

	private ReadListener mReadListener;

	
	private int pos;
	private int size;
	public void initPanel() {
		
		 pos = ReaderPreferences.ReaderLoadInfo.getPosition(mContext);
		 size = ReaderPreferences.ReaderLoadInfo.getSize(mContext);
		 
		 int chapt = ReaderPreferences.ReaderLoadInfo.getBookStoreid(mContext);
		 // With no chapters, error is reported and read is never called.
		 if(mChapterList==null||mChapterList.size()==0){
			 if(mReadListener!=null)
				 mReadListener.error();
			 return;
		 }
		for (int i = 0; i < mChapterList.size(); i++) {
			// Only the chapter whose index equals the stored chapt value gets its content loaded;
			// every other chapter gets a panel sliced without content.
			loadChapter(i, chapt == i);
			mPageCount += getPageCount(i);
		}

		if (mReadListener != null) {
			mReadListener.read(ReadListener.ACTION_START);
		}
	}
	
	private void loadEmptyChapter(int index) {
		Chapter chapter = mChapterList.get(index);

		ChapterPanel panel = new ChapterPanel(mContext, chapter);

		panel.setBase(mTextPaint, mParams.page_width, mParams.line_space);
		panel.sliceBlock();
		panel.slicePages(mTextPaint, mParams.page_width, mParams.getLineCount());

		mPanelArray[index] = panel;
		
	}
	public void loadChapter(int index,boolean isEncrypt) {

		Chapter chapter = mChapterList.get(index);

		ChapterPanel panel = new ChapterPanel(mContext, chapter);

		panel.setBase(mTextPaint, mParams.page_width, mParams.line_space);

		// When isEncrypt is false the panel is sliced without loadContent, matching
		// loadEmptyChapter.
		if(isEncrypt)
			panel.loadContent(index);
		
		panel.sliceBlock();
		
		panel.slicePages(mTextPaint, mParams.page_width, mParams.getLineCount());

		mPanelArray[index] = panel;
	}
	
	public void insertChapter(String chapterId,boolean encrypt) {
		int chapterIndex = getChapterIndex(chapterId);
		
		// Measures before and after reloading so only the change joins the running total: a
		// chapter going from 1 page to 12 adds 11.
		int temp = getPageCount(chapterIndex);
		loadChapter(chapterIndex, encrypt);
		int now = getPageCount(chapterIndex);
		
		mPageCount += (now - temp);
	}
	
	public void insertChapterByIndex(int chapterIndex,boolean encrypt) {
		
		int temp = getPageCount(chapterIndex);
		// If loading throws, the slot keeps its previous panel, so now equals temp and mPageCount
		// is unchanged.
		try {
			loadChapter(chapterIndex, encrypt);
		} catch (Exception e) {
		}
		int now = getPageCount(chapterIndex);
		
		mPageCount += (now - temp);
	}
	
	public void insertBook() {
		// Recounts from zero, loading content for any slot that is null or whose panel reports
		// empty content, then reports ACTION_DOWNLOAD.
		mPageCount = 0;
		int chapter_count = mChapterList.size();

		for (int i = 0; i < chapter_count; i++) {
			if (mPanelArray[i] == null
					|| mPanelArray[i].contentEmpty()) {
				loadChapter(i, true);
			}
			mPageCount += getPageCount(i);
		}

		if (mReadListener != null) {
			mReadListener.read(ReadListener.ACTION_DOWNLOAD);
		}
	}

	
	public void setTextSize(final float font) {

		// Re-slicing runs on a new thread; mPageCount is rebuilt from zero across all chapters,
		// and changeFinish signals when the new totals are ready.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				mTextPaint.setTextSize(font);
				
				mParams.text_size = font;
				
				mPageCount = 0;
				int length = mChapterList.size();
				for (int i = 0; i < length; i++) {
					ChapterPanel panel = mPanelArray[i];
					
				panel.sliceBlock();
				panel.slicePages(mTextPaint, mParams.page_width, mParams.getLineCount());
				
				
				mPageCount += panel.getPageCount();
				}

				if (mReadListener != null) {
					mReadListener.changeFinish();
				}
			}
		}).start();
	}
	
	public float getTextSize () {
		return mTextPaint.getTextSize();
	}

	private void drawPrimaryPage(Canvas canvas) {
		ChapterPanel currentPanel = getCurrentPanel();
		
		// mBookMark must already point at a valid chapter; drawPage sets it from the global index
		// just before calling here.
		currentPanel.setCurrentIndex(mBookMark.current_chapter_page);
		currentPanel.draw(canvas);
	}
}
