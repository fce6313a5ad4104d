/*
 * Splits chapter bytes into ChapterBlock paragraphs and paginates them. sliceBlock cuts at newline
 * bytes. The four-argument fillPage walks the blocks, asks each to fill the lines left on the
 * page, and records each page's start in the table it is given. fillPage(block, remainLines)
 * measures lines with Paint.breakText and advances the block's mCharPosition, so a block keeps its
 * layout progress.
 */
package com.cyvolio.reader.read;

import android.graphics.Paint;
import android.util.SparseArray;

import java.util.Vector;

public class ReadBookHelper {
	private static final String TAG = "ReadBookHelper";
	public static Vector<ChapterBlock> sliceBlock(ChapterPanel panel, byte[] content) {
		// Example: bytes a, b, 0A, c, d give two blocks, covering bytes 0..2 and 3..4; empty
		// content gives an empty vector.
		Vector<ChapterBlock> chapterBlocks = new Vector<ChapterBlock>();
		boolean newBlock = true;
		ChapterBlock block = null;
		// A block is closed at a 0A byte, which is included in its bytes, or at the content's last byte.
		for(int i=0; i<content.length; i++) {
			if(newBlock) {
				block = new ChapterBlock();
				block.setBase(panel.mPaint, panel.mWidth ,panel.mLineSpace);
				block.mStart = i;
				newBlock = false;
			}
			// 0A 换行
			if(10 == content[i] || i == content.length - 1) {
				//读取内容并设置到block中
				block.mEnd = i;
				int length = block.mEnd - block.mStart + 1;
				byte[] block_content = new byte[length];
				System.arraycopy(content, block.mStart, block_content, 0, length);
				block.setContent(block_content);
				//将转化好的添加到block集合中
				chapterBlocks.add(block);
				block = null;
				newBlock = true;
			}
		}
		return chapterBlocks;
	}
	/**
	 * 初始化页面数据
	 * 
	 * @return 页数
	 */
	public static int fillPage(Paint paint, SparseArray<ChapterPanel.PageParams> params, Vector<ChapterBlock> blocks, int width, int max_line) {
		params.clear();
		int pageCount = 0;
		boolean isNewPage = true;
		int blockSize = blocks.size();
		int remainLines = max_line;
		for (int i = 0; i < blockSize; i++) {
			if (isNewPage) {
				ChapterPanel.PageParams pp = new ChapterPanel.PageParams();
				ChapterBlock cb = blocks.get(i);
				pp.mBlockIndex = i;
				pp.mBlockOffset = cb.mCharPosition;
				int start = 0;
				// The page start is the byte offset of its first character: the block's mStart plus the
				// bytes of the block's characters before mCharPosition.
				start += cb.mStart;// page在chapter的起点
				start += cb.mContent.subSequence(0, cb.mCharPosition).toString().getBytes().length;// page在块的起点
				pp.mStart = start;
				params.put(pageCount, pp);
				isNewPage = false;
			}
			remainLines = blocks.get(i).fillPage(remainLines);
			// A positive result means the block ended with lines to spare, so the next block
			// continues the page unless this was the last block. Zero means block and page ended
			// together. -1 means the page filled mid-block, so i steps back and the same block
			// opens the next page from its advanced mCharPosition.
			if (remainLines > 0) {
				if(i == blockSize - 1){
					pageCount++;
					remainLines = max_line;
					isNewPage = true;
				}
			} else if (remainLines == 0) {
				pageCount++;
				remainLines = max_line;
				isNewPage = true;
			} else if(-1 == remainLines){
				pageCount++;
				i -= 1;
				remainLines = max_line;
				isNewPage = true;
			}
		}
		return pageCount;
	}
	
	/**
	 * Returns 0 when the block and the free lines run out on the same line, -1 when the lines run
	 * out first, and otherwise the lines still free: remainLines 5 and a two-line block give 3.
	 */
	public static int fillPage(ChapterBlock block, int remainLines) {
		/**breakText 测量从start开始 返回实际能容纳的字符数量**/
		boolean blockEnd = false;
		boolean lineFull = false;
		int measuredCount = 0;
		int length = block.mContent.length();
		//测量每次应填入的字符个数
		do{
			int measureChars = block.mPaint.breakText(
					block.mContent, 
					block.mCharPosition,
					length,
					true, 
					block.mWidth,//段落的宽度
					null);
			block.mCharPosition += measureChars;
			measuredCount += 1;
			if(block.mCharPosition >= length){
				blockEnd = true;
			}
			if(measuredCount >= remainLines){
				lineFull = true;
			}
			if(blockEnd && lineFull){
				return 0;
			}
			if(lineFull){
				return -1;
			}
		}while(!blockEnd);
			return remainLines-measuredCount;
	}
}
