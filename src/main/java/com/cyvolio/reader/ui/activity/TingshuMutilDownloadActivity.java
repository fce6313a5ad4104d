/*
 * Lets the user pick chapters of an audio book and queue them for download, asking to buy first
 * when any chosen chapter has chapter_readable "0". The chapter list comes from the local
 * database, or from a chapter-list request whose reply is stored and then shown. Row clicks and
 * select-all change the adapter's choice, and refreshButtons then redraws the label, flag and
 * space line. A zero-cost choice is queued at once; otherwise a confirm dialog sends a buy
 * request, and a successful reply queues the same chosen chapters and finishes with result 1.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.BuyBookBean;
import com.cyvolio.reader.net.bean.ChapterBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.ui.activity.manager.MainManager;
import com.cyvolio.reader.ui.activity.manager.TingshuDownloadFactory;
import com.cyvolio.reader.ui.adapter.TingshuMutilDownloadAdapter;

import java.util.ArrayList;

public class TingshuMutilDownloadActivity extends LoadingActivtiy implements View.OnClickListener,AdapterView.OnItemClickListener {
	private TextView mCountView;
	private ListView mTingshuListView;
	private TingshuMutilDownloadAdapter mTingshuAdapter;
	private TextView mChoseSpace; 
	private Button mBtnDownload;
	private ImageView mChoseAllFlag;
	private LinearLayout mBtnSelectAll;
	
	/**
	 * Book passed in under the "book" extra; its id keys the database lookup and both requests,
	 * and its pay type picks the pricing rule in download.
	 */
	private Book mBook;
	
	/**
	 * The caller gets result 1 when chapters were queued or bought, and 0 otherwise.
	 */
	public static void launchTingshuMutilDownloadActivity(Activity context,Book book,int request_code){
		Intent intent = new Intent(context,TingshuMutilDownloadActivity.class);
		intent.putExtra("book", book);
		context.startActivityForResult(intent,request_code);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tingshu_mutil_download);
		// init must run first because findViewAndShowContent reads mBook.book_id.
		init();
		findViewAndShowContent();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	private void findViewAndShowContent(){
		findViewById(R.id.btn_back).setOnClickListener(this);
		mCountView = (TextView)findViewById(R.id.head_text);
		mTingshuListView = (ListView)findViewById(R.id.tingshu);
		mChoseAllFlag = (ImageView)findViewById(R.id.chose_all_flag);
		mBtnDownload = (Button)findViewById(R.id.download_all);
		mBtnDownload.setOnClickListener(this);
		mBtnSelectAll = (LinearLayout)findViewById(R.id.select_all);
		mBtnSelectAll.setOnClickListener(this);
		mChoseSpace = (TextView)findViewById(R.id.selectspace);
		
		ArrayList<Chapter> list = ReaderDBManager.getChapterList(getContentResolver(),mBook.book_id);
		// An empty stored list means nothing was fetched yet; the adapter is then built when the
		// reply reaches mReaderHttpHandler.
		if(list.size()==0){
			RequestManager.addRequest(ReaderHttpApi.requestChapter(mReaderHttpHandler,mBook.book_id));
		}else{
			mTingshuAdapter = new TingshuMutilDownloadAdapter(this,list);
			mTingshuListView.setAdapter(mTingshuAdapter);
			mCountView.setText(String.format("集数:  %d",list.size()));
		}
		mTingshuListView.setOnItemClickListener(this);
	}

	private void init() {
		mBook = (Book) getIntent().getSerializableExtra("book");
	}
	
	/**
	 * Prices the adapter's current choice, then either queues it at once or opens a buy dialog
	 * that leaves the screen open until the reply arrives.
	 */
	private void download(){
		int cost=0;
		String chapterIds = "";
		ArrayList<Chapter> mChoiceList = mTingshuAdapter.getChosedChapter();
		for(Chapter chapter:mChoiceList){
			if("0".equals(chapter.chapter_readable)){
				// Pay type "1" overwrites cost, so it ends as the price of the last such chapter
				// rather than a sum; pay type "2" adds each price, and any other type adds nothing
				// and takes the free path.
				if("1".equals(mBook.book_paytype)){
					//整本
					cost = Integer.parseInt(chapter.chapter_payvalue);
				}else if("2".equals(mBook.book_paytype)){
					//按章节算
					cost += Integer.parseInt(chapter.chapter_payvalue);
					// Each id gets a leading comma that the substring below strips: chapters 12 at
					// 5 and 15 at 8 give cost 13 and ",12,15", sent as "12,15".
					chapterIds += String.format(",%s", chapter.chapter_id);
				}
			}
		}
		// Also taken when nothing is chosen, which queues nothing and returns 0.
		if(cost==0){
			//无需花费
			for(Chapter chapter:mChoiceList){
				TingshuDownloadFactory.manager.requestDownloadChapterContent(chapter.chapter_bookid, chapter.chapter_id);
			}
			setResult(mChoiceList.size()>0 ? 1 : 0);
			finish();
		}else{
			// whole-book purchases collect no chapter ids
			final String ids = chapterIds.length() > 0 ? chapterIds.substring(1) : "";
			
			// show() comes before setContentView so the custom layout replaces the dialog's
			// default content rather than being replaced by it.
			AlertDialog dlg = new AlertDialog.Builder(this).create();
	        dlg.show();
	        final Window window = dlg.getWindow();
	        window.setContentView(R.layout.alert_ok_cancel_dialog);
	        TextView t = (TextView)window.findViewById(R.id.content);
	        t.setText(String.format("购买本书将花费您%s阅读点,是否确认购买?", cost));
	        Button ok = (Button)window.findViewById(R.id.ok);
	        ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If checkLogin returns false the dialog stays open and nothing is sent.
					if(MainManager.checkLogin(TingshuMutilDownloadActivity.this)){
						dlg.dismiss();
						showLoadingDialog();
						RequestManager.addRequest(ReaderHttpApi.requestBuyBook(mReaderHttpHandler,mBook.book_id, ids));
					}

				}
			});
	        Button cancel = (Button)window.findViewById(R.id.cancel);
	        cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			setResult(0);
			finish();
			break;
		
		// Both wait for the chapter list when the screen opened with none stored.
		case R.id.download_all:
			if (mTingshuAdapter != null) {
				download();
			}
			break;
		case R.id.select_all:
			if (mTingshuAdapter != null) {
				mTingshuAdapter.ChoseAll();
				refreshButtons();
			}
			break;
		}
	}
	
	/**
	 * Called after every change of choice. The flag goes to level 1 when the chosen count equals
	 * the not-yet-downloaded count: with 3 undownloaded chapters, 3 chosen gives level 1 and 2
	 * chosen gives level 0.
	 */
	private void refreshButtons(){
		if(mTingshuAdapter.getChosedCount()==0){
			mBtnDownload.setText("下载");
		}else{
			mBtnDownload.setText(String.format("下载(%d)", mTingshuAdapter.getChosedCount()));
		}
		
		if(mTingshuAdapter.getChosedCount()==mTingshuAdapter.getNoDownloadCount()){
			mChoseAllFlag.getDrawable().setLevel(1);
		}else{
			mChoseAllFlag.getDrawable().setLevel(0);
		}
		
		mChoseSpace.setText(String.format("占用%s/%s", mTingshuAdapter.getChosedChapterSize(),BookFileStorage.getAvailableStore()));
	}

	/**
	 * ERROR only removes the loading dialog, leaving the screen as it was.
	 */
	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			case IReaderHttpRequestIdent.ERROR:
				dismissLoadingDialog();
				break;
			case IReaderHttpRequestIdent.BOOK_CHAPTER_LIST:
				dismissLoadingDialog();
				if (null == msg.obj) {
					Toast.makeText(TingshuMutilDownloadActivity.this,
							R.string.tip_download_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				ChapterBean chapterBean = (ChapterBean) msg.obj;
				if (chapterBean.result == 0) {
					// Stored so the next opening reads the list locally instead of requesting it
					// again.
					ReaderDBManager.saveChapterList(getContentResolver(),
							chapterBean.data, mBook.book_id);
					mCountView.setText(String.format("集数:  %d", chapterBean.data.size()));
					// The adapter is null only when the screen opened without stored chapters;
					// otherwise its list is swapped in place.
					if(mTingshuAdapter==null){
						mTingshuAdapter = new TingshuMutilDownloadAdapter(TingshuMutilDownloadActivity.this,chapterBean.data);
						mTingshuListView.setAdapter(mTingshuAdapter);
					}else{
						mTingshuAdapter.setChapterList(chapterBean.data);
						mTingshuAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(TingshuMutilDownloadActivity.this,
							R.string.tip_download_fail, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case IReaderHttpRequestIdent.BUY_CHAPTER:
			case IReaderHttpRequestIdent.BUY_BOOK:
				dismissLoadingDialog();
				if (null == msg.obj) {
					Toast.makeText(TingshuMutilDownloadActivity.this,
							R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					break;
				}
				BuyBookBean buy_bean = (BuyBookBean) msg.obj;
				if (buy_bean.result == 0) {
					// Queues every chosen chapter, readable or not, as the free path does.
					ArrayList<Chapter> mChoiceList = mTingshuAdapter.getChosedChapter();
					for(Chapter chapter:mChoiceList){
						TingshuDownloadFactory.manager.requestDownloadChapterContent(chapter.chapter_bookid, chapter.chapter_id);
					}
					
					setResult(1);
					finish();
				} else {
					Toast.makeText(TingshuMutilDownloadActivity.this,
							buy_bean.message, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows exist only once an adapter is set, so mTingshuAdapter is not null here.
		mTingshuAdapter.Chose(position);
		refreshButtons();
	}
}
