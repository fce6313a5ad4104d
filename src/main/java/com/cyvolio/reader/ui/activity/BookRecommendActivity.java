/*
 * Shows a short splash of recommended book titles before the main screen. It reads a JSON string
 * saved in preferences, parses it with Gson into a bean whose data list holds books, and writes up
 * to twelve titles into twelve text views that share one asset font. When a string is stored, a
 * task posted for one second later opens MainActivity and finishes this screen. When nothing is
 * stored, it goes to MainActivity at once. Resume and pause are reported to two analytics agents.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.net.bean.AppRecommondBean;

import java.util.ArrayList;

public class BookRecommendActivity extends Activity{
	
	/**
	 * Slots for titles 0 to 11 of the parsed list, in order; the layout must provide all twelve
	 * ids, since each view is dereferenced without a check.
	 */
	private TextView mRecommendView1,mRecommendView2,mRecommendView3,mRecommendView4,
	mRecommendView5,mRecommendView6,mRecommendView7,mRecommendView8,mRecommendView9,
	mRecommendView10,mRecommendView11,mRecommendView12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_recommd);
		findViewAndShowContent();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	private void findViewAndShowContent() {
		// The font is loaded once and shared by all twelve views.
		Typeface mTypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/blacksimplifiedFashion.ttf");
		
		mRecommendView1 = (TextView) findViewById(R.id.recommond1);
		mRecommendView2 = (TextView) findViewById(R.id.recommond2);
		mRecommendView3 = (TextView) findViewById(R.id.recommond3);
		mRecommendView4 = (TextView) findViewById(R.id.recommond4);
		mRecommendView5 = (TextView) findViewById(R.id.recommond5);
		mRecommendView6 = (TextView) findViewById(R.id.recommond6);
		mRecommendView7 = (TextView) findViewById(R.id.recommond7);
		mRecommendView8 = (TextView) findViewById(R.id.recommond8);
		mRecommendView9 = (TextView) findViewById(R.id.recommond9);
		mRecommendView10 = (TextView) findViewById(R.id.recommond10);
		mRecommendView11 = (TextView) findViewById(R.id.recommond11);
		mRecommendView12 = (TextView) findViewById(R.id.recommond12);
		
		mRecommendView1.setTypeface(mTypeFace);
		mRecommendView2.setTypeface(mTypeFace);
		mRecommendView3.setTypeface(mTypeFace);
		mRecommendView4.setTypeface(mTypeFace);
		mRecommendView5.setTypeface(mTypeFace);
		mRecommendView6.setTypeface(mTypeFace);
		mRecommendView7.setTypeface(mTypeFace);
		mRecommendView8.setTypeface(mTypeFace);
		mRecommendView9.setTypeface(mTypeFace);
		mRecommendView10.setTypeface(mTypeFace);
		mRecommendView11.setTypeface(mTypeFace);
		mRecommendView12.setTypeface(mTypeFace);
		
		// Runs last because showBookTitle writes into the views found above.
		showBookTitle();
	}
	
	private void showBookTitle(){
		String mString = ReaderPreferences.SearchKey
				.getHotSearchKey(BookRecommendActivity.this);
		// A null or empty stored string skips parsing and opens the main screen with no delay.
		if (!TextUtils.isEmpty(mString)) {
			AppRecommondBean appRecommondBean = new Gson().fromJson(
					mString, AppRecommondBean.class);
			ArrayList<Book> mList = appRecommondBean.data;
			int size = mList.size();
			// Index i picks slot i+1, so a list of 15 fills all twelve slots and drops books 12 to
			// 14, while a list of 5 leaves slots 6 to 12 with their layout text.
			for (int i = 0; i < size; i++) {
				switch (i) {
				case 0:
					mRecommendView1.setText(mList.get(i).book_title);
					break;
				case 1:
					mRecommendView2.setText(mList.get(i).book_title);
					break;
				case 2:
					mRecommendView3.setText(mList.get(i).book_title);
					break;
				case 3:
					mRecommendView4.setText(mList.get(i).book_title);
					break;
				case 4:
					mRecommendView5.setText(mList.get(i).book_title);
					break;
				case 5:
					mRecommendView6.setText(mList.get(i).book_title);
					break;
				case 6:
					mRecommendView7.setText(mList.get(i).book_title);
					break;
				case 7:
					mRecommendView8.setText(mList.get(i).book_title);
					break;
				case 8:
					mRecommendView9.setText(mList.get(i).book_title);
					break;
				case 9:
					mRecommendView10.setText(mList.get(i).book_title);
					break;
				case 10:
					mRecommendView11.setText(mList.get(i).book_title);
					break;
				case 11:
					mRecommendView12.setText(mList.get(i).book_title);
					break;

				default:
					break;
				}
			}
			// Posted through a view, so it runs on the main thread after 1000 ms; it is posted
			// even for an empty list, which still waits one second.
			mRecommendView1.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Back during the display has closed this screen, and the main screen stays shut.
					if (isFinishing()) {
						return;
					}
					startActivity(new Intent(BookRecommendActivity.this,
							MainActivity.class));
					BookRecommendActivity.this.finish();
				}
			}, 1000);
		}else{
			startActivity(new Intent(BookRecommendActivity.this,
					MainActivity.class));
			BookRecommendActivity.this.finish();
		}
	}

}
