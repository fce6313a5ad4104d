/*
 * Handles HTTP results that arrive as Messages, keyed by msg.what. A bookcase recommendation is
 * merged into the local database, and then the local fragment's book list and audiobook list are
 * both reloaded from the database. An app recommendation bean is serialized to JSON and saved in
 * preferences.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.net.bean.AppRecommondBean;
import com.cyvolio.reader.net.bean.BookCaseRecommBean;
import com.cyvolio.reader.net.bean.HotSearchKeyBean;
import com.cyvolio.reader.net.bean.RequestErrorBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.fragment.LocalBookFragment;
import com.cyvolio.reader.ui.fragment.ReaderFragmentManager;

public class MainNetManager extends ReaderHttpHandler {
	
	private MainActivity mMainActivity;

	public MainNetManager(MainActivity activity) {
		mMainActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case IReaderHttpRequestIdent.BOOK_CASE_RECOMMOND: {
			BookCaseRecommBean result = (BookCaseRecommBean) msg.obj;
			// The fragment is looked up by its "local" tag each time a result arrives.
			LocalBookFragment page = (LocalBookFragment) ReaderFragmentManager.getLocalFragment(mMainActivity, "local");
			
			Log.i("book", "得到书的data" + result.data);
			
			// When data is null, control still reaches the reload below, so the page refreshes
			// from whatever the database already holds; the success record is written only when
			// data is present.
			if (result.data != null) {
				ReaderPreferences.OperationRecord.bookRecommendSuccess(mMainActivity);
				// An empty list skips the sync but still counts as a successful recommendation.
				if (result.data.list.size() != 0) {
					ReaderDBManager.synchronousBookCase(mMainActivity
							.getContentResolver(), result.data.list);
				}
			}
			// This read comes after the sync, so the list includes merged books, ordered by the
			// user's stored order preference.
			page.setBookList(ReaderDBManager.getLocalBookList(
					mMainActivity.getContentResolver(),
					ReaderPreferences.UserInfo
							.getOrder(mMainActivity)));
			
			page.setTingshuList(ReaderDBManager.getTingshuList(mMainActivity.getContentResolver()));
		}
			break;
		case IReaderHttpRequestIdent.HOT_SEARCH_KEY: {
			HotSearchKeyBean result = (HotSearchKeyBean) msg.obj;
		}
			break;
		case IReaderHttpRequestIdent.BOOK_APP_RECOMMOND:
			AppRecommondBean  appRecommondBean = (AppRecommondBean) msg.obj;
			// Gson turns the bean into a string so it can be stored as a preferences value.
			String json = new Gson().toJson(appRecommondBean);
            ReaderPreferences.SearchKey.setHotSearchKey(mMainActivity, json);
			break;
		case IReaderHttpRequestIdent.ERROR: {
			//获取错误码和错误的请求
			RequestErrorBean requestErrorBean = (RequestErrorBean) msg.obj;

			switch (requestErrorBean.action) {
			default:
				break;
			}
		}
			break;
		}
	}
}
