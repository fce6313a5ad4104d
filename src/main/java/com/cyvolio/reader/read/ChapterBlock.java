/*
 * Draws one block of chapter text into a page line by line and records how the block and the page
 * ended; fillPage hands layout to ReadBookHelper.
 */
package com.cyvolio.reader.read;

import android.graphics.Canvas;

class ChapterBlock extends TextPanel {

	private static final String TAG = "ChapterBlock";
	CharSequence mContent;
	int mStart;
	int mEnd;
	
	int mCharPosition;
	private int mLength;
	public void setContent(byte [] b){

		mCharPosition = 0;
		
		mContent = new String(b);
		mLength = mContent.length();
		
	}
		

	public int fillPage(int remainLineCount) {
		
		return ReadBookHelper.fillPage(this, remainLineCount);
	}
	
	public void setDrawParams(ChapterPanel.BlockParams parmams) {
		mParams = parmams;
	}
	
	public int getRemainLinesTemp() {
		return mRemainLinesTemp;
	}
	
	private ChapterPanel.BlockParams mParams;
	private int mRemainLinesTemp;
	public void draw(Canvas canvas) {
		
		mRemainLinesTemp = mParams.remainLines;
		
		int lines = 0;
		int position_temp = mParams.offset;
		
		boolean endText = false;
		boolean endLine = false;
		
		float ascent = mPaint.ascent();
		float lineHeight = mPaint.getTextSize();
	
	do {
		// breakText counts how many characters from position_temp fit in mWidth; that many are
		// drawn and then skipped.
		int measureLength = mPaint.breakText(mContent, position_temp, mLength, true, mWidth, null);
	
		int top = mParams.line_start+lines;
		// Rows count from line_start: with ascent -28, text size 30 and line space 10, row 2 has
		// its baseline at 28 + 2 × 40 = 108.
		float start_y = -ascent+top*(mLineSpace+lineHeight);
		
		// A null canvas still runs the loop, so the remaining-line result can be measured without
		// drawing.
		if(canvas!=null)
		canvas.drawText(mContent, position_temp , position_temp+measureLength, 0, start_y, mPaint);
		
		position_temp += measureLength;		
		
		lines++;
		
		if(position_temp>= mLength)endText = true;
		if(lines>= mParams.remainLines)endLine = true;
		
		// 0: 块和页同时结束；-1: 页已满但块未结束；其余为页中剩余行数
		if(endText&&endLine){
			mRemainLinesTemp = 0;
			break;
		}else if(endLine){
			mRemainLinesTemp = -1;
			break;
		}else if(endText){
			mRemainLinesTemp = mParams.remainLines-lines;
			break;
		}
		
		
	} while (true);
		
	
	}
}
