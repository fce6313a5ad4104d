/*
 * Base panel holding the paint, width and line spacing set by setBase; its draw does nothing,
 * which leaves drawing to subclasses.
 */
package com.cyvolio.reader.read;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextPanel implements IPanel {
	protected Paint mPaint;
	protected int mWidth;
	protected int mLineSpace;
	
	public void setBase(Paint paint, int width, int lineSpace){
		mPaint = paint;
		mWidth = width;
		mLineSpace = lineSpace;
	}
	
	@Override
	public void draw(Canvas canvas) {
		
	}

}
