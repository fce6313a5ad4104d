/*
 * Management screen for the tingshu books. It shows used and available storage, lists the books
 * read from ReaderDBManager through a TingshuAdapter, and lets the user choose rows one by one or
 * all at once and delete them. Row taps and the select-all control change the adapter's choice
 * state; refreshButtons then updates the delete label with the count and sets the select-all flag.
 * Delete sends the chosen books to the server through RequestManager, and the adapter drops the
 * chosen rows locally only when the reply's result is 0.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.net.bean.BaseBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.ui.adapter.TingshuAdapter;

import java.util.ArrayList;

public class TingshuManagerActivity extends LoadingActivtiy implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout mBtnSelectAll;
	private Button mBtnDelete;
	private ImageView mChoseAllFlag;
	private ListView mTingshuListView;
	private TingshuAdapter mTingshuAdapter;
	private TextView mSpaceView;

	/**
	 * 启动当前的一个activity
	 */
	public static void launchTingshuManagerActivity(Activity context) {
		Intent intent = new Intent(context, TingshuManagerActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tingshu_manager);
		// init must run first: findViewAndShowContent attaches mTingshuAdapter to the list and
		// fills it, which needs a non-null adapter.
		init();
		findViewAndShowContent();
	}

	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	private void findViewAndShowContent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		mSpaceView = (TextView) findViewById(R.id.space);
		mTingshuListView = (ListView) findViewById(R.id.tingshu);
		this.mBtnDelete = (Button) findViewById(R.id.delete);
		mBtnDelete.setOnClickListener(this);;
		this.mChoseAllFlag = (ImageView) findViewById(R.id.chose_all_flag);
		mBtnSelectAll = (LinearLayout) findViewById(R.id.select_all);
		mBtnSelectAll.setOnClickListener(this);
		mSpaceView.setText(String.format("已占用空间%s, 可用空间%s", BookFileStorage.getReaderUsedStore(),
				BookFileStorage.getAvailableStore()));

		mTingshuListView.setAdapter(mTingshuAdapter);
		// The book list is read once at creation; it is not read again after a delete.
		ArrayList<Book> books = ReaderDBManager.getTingshuList(getContentResolver());
		setTingshuList(books);
		mTingshuListView.setOnItemClickListener(this);

	}

	/**
	 * 初始化adapter
	 * 
	 */
	private void init() {
		if (mTingshuAdapter == null) {
			mTingshuAdapter = new TingshuAdapter(this, true);
		}
	}
	
	/**
	 * 置听书list
	 * 
	 * @param bookList
	 */
	public void setTingshuList(final ArrayList<Book> bookList) {
		// Replaces the adapter's data and redraws the list; init must have created the adapter
		// before this call.
		mTingshuAdapter.setBookList(bookList);
		mTingshuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.cancel:
			finish();
			break;
		case R.id.select_all:
			mTingshuAdapter.ChoseAll();
			refreshButtons();
			break;
		case R.id.delete:
			// Nothing is sent when no row is chosen; the chosen list itself goes into the delete
			// request.
			if (mTingshuAdapter.getmChoiceList() != null && mTingshuAdapter.getmChoiceList().size() > 0)
				RequestManager.addRequest(ReaderHttpApi.requestDelBooks(mReaderHttpHandler, mTingshuAdapter.getmChoiceList()));
			break;
		}
	}

	private void refreshButtons() {
		// With three rows chosen the label reads 删除(3); with none it shows the plain label without
		// a count.
		if (mTingshuAdapter.getChosedCount() == 0) {
			mBtnDelete.setText("删除");
		} else {
			mBtnDelete.setText(String.format("删除(%d)", mTingshuAdapter.getChosedCount()));
		}

		// The select-all flag is lit only when the chosen count equals the row count; with an
		// empty list both are 0, so the flag is lit as well.
		if (mTingshuAdapter.getChosedCount() == mTingshuAdapter.getCount()) {
			mChoseAllFlag.getDrawable().setLevel(1);
		} else {
			mChoseAllFlag.getDrawable().setLevel(0);
		}
	}
	
	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 删除
			case IReaderHttpRequestIdent.DEL_BOOK:
				// A null reply counts as a network error, and the return skips the rest of the
				// handler.
				if (msg.obj == null) {
					Toast.makeText(TingshuManagerActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					return;
				}
				BaseBean bean = (BaseBean) msg.obj;
				int result = 0;
				// Local rows are removed only after the server reports result 0, so a failed
				// delete leaves both the list and the choices as they were.
				if (bean.result == result) {
					mTingshuAdapter.deleteChoice();
					refreshButtons();
					Toast.makeText(TingshuManagerActivity.this,  "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TingshuManagerActivity.this,  "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// 网络错误
			case IReaderHttpRequestIdent.ERROR:
				dismissLoadingDialog();
				Toast.makeText(TingshuManagerActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mTingshuAdapter.Chose(position);
		refreshButtons();
		
	}
}
