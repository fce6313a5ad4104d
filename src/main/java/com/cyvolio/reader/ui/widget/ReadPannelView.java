/*
 * Renders one reading page by handing the canvas and mIndex to BookReadPanelManager; until
 * setManager is called, only the background is drawn.
 */
package com.cyvolio.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolio.reader.read.BookReadPanelManager;

/**
 * 阅读页的一页，由 BookReadPanelManager 画出
 */
public class ReadPannelView extends View {

	private BookReadPanelManager mManager;
	/**
	 * Page index passed to drawPage; it stays 0 until a non-negative index is set.
	 */
	private int mIndex;

	public ReadPannelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setManager(BookReadPanelManager manager) {
		mManager = manager;
	}

	/**
	 * 负数表示页不变，只重画（如换了日夜间颜色）
	 */
	public void setIndex(int index) {
		if (index >= 0) {
			mIndex = index;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mManager != null) {
			mManager.drawPage(canvas, mIndex);
		}
	}
}
