/*
 * Holds one chapter's bytes and lays them out as pages. loadContent reads the bytes, sliceBlock
 * splits them into ChapterBlock lines, slicePages measures the blocks and fills mPageParams with
 * each page's start, and draw renders the page at mCurrentIndex. Calls must follow that order,
 * since draw and getStart read the page table. getSubContent and getPageIndex map between byte
 * offsets and pages.
 */
package com.cyvolio.reader.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyvolio.reader.model.Chapter;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ChapterPanel extends TextPanel {
	
	/**
	 * Where a block starts drawing: the character offset within it, the page line it begins on,
	 * and the page lines left.
	 */
	public static class BlockParams {
		public int offset = 0;
		public int line_start = 0;
		public int remainLines = 0;
		public BlockParams(int os, int ls, int rl) {
			offset = os;
			line_start = ls;
			remainLines = rl;
		}
	}

	/**
	 * Start of one page: its first block, the character offset inside that block, and the page's
	 * byte offset in the chapter.
	 */
	public static class PageParams {
		public int mBlockIndex;
		public int mBlockOffset;
		public int mStart;
	}

	private Context mContext;
	private int mPageCount = 1;
	private Chapter mChapter;
	private Vector<ChapterBlock> mBlocks;
	private byte[] mChapterContent;
	private SparseArray<PageParams> mPageParams = new SparseArray<PageParams>();
	private static final String TAG = "ChapterPanel";
	private int mMaxLines;
	private int mCurrentIndex;

	public ChapterPanel(Context context) {
		mContext = context;
	}

	public ChapterPanel(Context context, Chapter chapter) {
		mContext = context;
		mChapter = chapter;
	}

	public void setCurrentIndex(int current_index) {
		mCurrentIndex = current_index;
	}

	/**
	 * SparseArray.get gives null for an index with no page, so this throws NullPointerException
	 * until slicePages has filled the table.
	 */
	public int getStart(int index) {
		return mPageParams.get(index).mStart;
	}

	public Chapter getChapter() {
		return mChapter;
	}

	/**
	 * 将chapter内容分块
	 */
	public void sliceBlock() {
		if (!contentEmpty()) {
			if (mBlocks != null) {
				mBlocks.clear();
				mBlocks = null;
			}
			mBlocks = ReadBookHelper.sliceBlock(this, mChapterContent);
			
		}
	}

	public boolean contentEmpty() {
		return mChapterContent == null || mChapterContent.length == 0;
	}

	public void recycle() {
		mChapterContent = null;
		mPageParams.clear();
	}
	
	/**
	 * 将blocks分页
	 */
	public void slicePages(Paint paint, int width, int max_line) {
		if(contentEmpty()){
			return;
		}
		mMaxLines = max_line;
		mPageCount = ReadBookHelper.fillPage(paint, mPageParams, mBlocks, width, max_line);
	}

	public int getPageCount() {
		return mPageCount;
	}
	
	public void loadContent(int current_chapter_index) {
		mChapterContent = ChapterLoader.getLocalContent(
				mChapter.chapter_bookid, mChapter.chapter_id);
	}

	public boolean contentExist() {
		return !TextUtils.isEmpty(mChapter.chapter_content);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBlocks == null || mBlocks.size() == 0) {
			return;
		}
		// The page's first block begins at its stored offset and later blocks at 0. Each block
		// reports the lines it left, and the next block starts on the line below. Drawing stops
		// when 0 or -1 lines are left, or after the last block.
		PageParams pp = mPageParams.get(mCurrentIndex);
		int blockSize = mBlocks.size();
		int remainLines = mMaxLines;
		int lineStart = mMaxLines - remainLines;
		for (int i = pp.mBlockIndex; i < blockSize; i++) {
			int offset = 0;
			if (pp.mBlockIndex == i) {
				offset = pp.mBlockOffset;
			} 
			ChapterBlock cb = mBlocks.get(i);
			cb.setDrawParams(new BlockParams(offset, lineStart, remainLines));
			cb.draw(canvas);
			remainLines = cb.getRemainLinesTemp();
			if (remainLines > 0) {
				if(i != blockSize - 1){
					lineStart = mMaxLines - remainLines;
				}else{
					return;
				}
			} else if (remainLines == 0 || -1 == remainLines) {
				return;
			}
		}
	}

	/**
	 * @param start 本页起始
	 * @param count 本页字节数
	 */
	public String getSubContent(int start, int count) {
		String str = "";
		// The count is clipped at the content end: 100 bytes, start 90 and count 20 give length
		// 10.
		int length = start + count < mChapterContent.length ? count : mChapterContent.length - start;
		// A cut before a UTF-8 continuation byte falls inside a character: it moves back to that
		// character's first byte, so the excerpt ends on a whole character.
		while (start + length < mChapterContent.length && (mChapterContent[start + length] & 0xC0) == 0x80) length--;
		byte[] b = new byte[length];
		System.arraycopy(mChapterContent, start, b, 0, length);
		try {
			// Decoded as UTF-8: start is a page's byte offset and the end was moved to a boundary.
			str = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 给定位置,找到所在页
	 */
	public int getPageIndex(int start) {
		// start belongs to page i when the mStart of i <= start < the mStart of i+1, and offsets
		// matching no earlier page go to the last page: starts 0, 300 and 650 with start 400 give
		// 1.
		int pageCount = mPageParams.size();
		for (int i = 0; i < pageCount; i++) {
			if (i == pageCount - 1) {
				return i;
			}
			PageParams currentPage = mPageParams.get(i);
			PageParams nextPage = mPageParams.get(i + 1);
			if (start >= currentPage.mStart && start < nextPage.mStart) {
				return i;
			}
		}
		return 0;
	}
}
