/*
 * Lists one audiobook's chapters, showing each chapter's title, sound time, file size, free marker
 * and a download control chosen from the shared download manager's status for that chapter. The
 * constructor registers a receiver for an action built from the book id. Each broadcast carries a
 * chapter id and a fractional progress, which is stored on the matching Chapter before the list is
 * redrawn. Taps on the download, delete and downloading controls go to the listener given at
 * construction, with the row's book and chapter ids. release is the unregister that pairs with the
 * constructor.
 */
package com.cyvolio.reader.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.ui.activity.manager.DownloadStatues;
import com.cyvolio.reader.ui.activity.manager.TingshuDownloadFactory;
import com.cyvolio.reader.ui.widget.CircleProgressBarView;

import java.util.ArrayList;

public class TingChapterAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Chapter> mChatperList;
	private OnTingshuChapterAdapterActionListener mActionListener;
	private String mBookId;
	
	/**
	 * Runs on each progress broadcast for this book; a broadcast with no chapter id, or with an id
	 * not in the current list, changes nothing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) { 
		    String cid = intent.getStringExtra("chapter_id");
		    // Progress arrives as a fraction and is scaled to a whole percent, truncated: 0.375
		    // becomes 37, and a missing extra gives 0.
		    int progress = (int) (100 * intent.getDoubleExtra("progress", 0.00f));
		    if(cid != null){
		    	Chapter c = getChapterById(cid);
		    	if(c != null){
		    		c.progress = progress;
		    		// Redraws every row, but only rows in a downloading or pending state show the
		    		// stored percent.
		    		notifyDataSetChanged();
		    	}
		    }
		}
	}; 
	
	public TingChapterAdapter(Context context, String book_id, ArrayList<Chapter> list, OnTingshuChapterAdapterActionListener listener){
		this.mContext = context;
		this.mBookId = book_id;
		this.mChatperList = list;
		this.mActionListener = listener;
		mInflater = LayoutInflater.from(mContext);
		// The action name is built from the book id, so book id 12 gives
		// DOWNLOAD_BROADCAST_INTENT_12 and this adapter hears only its own book's broadcasts.
		IntentFilter filter = new IntentFilter(String.format("DOWNLOAD_BROADCAST_INTENT_%s", mBookId));  
		mContext.registerReceiver(receiver, filter); 
	}
	
	/** Stops listening for this book's download progress, when the screen that shows it is destroyed. */
	public void release(){
		mContext.unregisterReceiver(receiver);
	}
	
	@Override
	public int getCount() {
		return mChatperList == null ? 0 : mChatperList.size();
	}
	
	/**
	 * Replaces the list without notifying, so the caller has to call notifyDataSetChanged; later
	 * progress lookups search the new list.
	 */
	public void setChapterList(ArrayList<Chapter> list){
		this.mChatperList = list;
	}
	
	public ArrayList<Chapter> getChapterList(){
		return mChatperList;
	}

	@Override
	public Object getItem(int position) {
		return mChatperList == null ? null : mChatperList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		
		// Rows are recycled: a view is inflated only when none is passed in, and its Holder is
		// kept in the tag so later binds skip the view lookups.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.adapter_tingshu_catalogue, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Chapter chapter = (Chapter) getItem(position);
		holder.title.setText(chapter.chapter_title);
		holder.subTitle.setText(String.format("时长: %s      大小: %s",chapter.chapter_soundtime, parseFileSize(chapter.chapter_filesize)));
		// Pay type "0" marks a free chapter; any other value, including null, hides the marker.
		if("0".equals(chapter.chapter_paytype)){
			holder.free.setVisibility(View.VISIBLE);
		}else{
			holder.free.setVisibility(View.GONE);
		}
		
		// The status is read from the shared download manager on every bind, so the visible
		// control follows the manager rather than the stored progress.
		DownloadStatues statues = TingshuDownloadFactory.manager.checkChapter(chapter.chapter_bookid, chapter.chapter_id);
		switch (statues) {
		// A paused chapter shows the same download button as one never started, so tapping it goes
		// through downloadChapter again.
		case DownloadPaused:
		case NoDownload:
			holder.down.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
			break;
		case DownloadCompleted:
			holder.down.setVisibility(View.GONE);
			holder.downloading.setVisibility(View.GONE);
			holder.delete.setVisibility(View.VISIBLE);
			break;
		case DownloadPending:
		case Downloading:
			holder.down.setVisibility(View.GONE);
			holder.downloading.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.GONE);
			// This is the percent last written by the receiver; before any broadcast it is
			// whatever value the Chapter already holds.
			holder.progressBar.setProgress(chapter.progress);
			break;
		default:
			break;
		}
		
		// New listeners are set on each bind because a recycled row may have shown another
		// chapter; each one captures this chapter's ids.
		holder.down.setOnClickListener(new downloadButtonListener(chapter.chapter_bookid, chapter.chapter_id));
		holder.delete.setOnClickListener(new deleteButtonListener(chapter.chapter_bookid, chapter.chapter_id));
		holder.downloading.setOnClickListener(new pausedButtonListener(chapter.chapter_bookid, chapter.chapter_id));
		
		return convertView;
	}

	public class Holder {
		TextView title;
		TextView subTitle;
		TextView free;
		ImageView paused;
		ImageView down;
		ImageView delete;
		RelativeLayout downloading;
		CircleProgressBarView progressBar;
		
		public Holder(View parent){
			title = (TextView) parent.findViewById(R.id.txt_title);
			subTitle = (TextView) parent.findViewById(R.id.txt_sub_title);
			free = (TextView) parent.findViewById(R.id.free);
			down = (ImageView) parent.findViewById(R.id.down);
			delete = (ImageView) parent.findViewById(R.id.delete);
			paused = (ImageView) parent.findViewById(R.id.paused);
			downloading = (RelativeLayout) parent.findViewById(R.id.downloading);
			progressBar = (CircleProgressBarView) parent.findViewById(R.id.progressbar);
		}
	}
	
	/**
	 * 文件大小
	 */
	private String parseFileSize(String intValue){
		// Takes a byte count as a decimal string, and a null or non-numeric value makes parseInt
		// throw. For example, "5242880" gives 5242880 / 1048576 = 5.00, shown as "5.00M".
		int size = Integer.parseInt(intValue);
		
		double dsize = size / 1024.0 / 1024.0;
		return String.format("%.2fM", dsize);
	}
	
	class deleteButtonListener implements View.OnClickListener{
		private String book_id;
		private String chapter_id;
		public deleteButtonListener(String book_id, String chapter_id){
			this.book_id = book_id;
			this.chapter_id = chapter_id;
		}
		@Override
		public void onClick(View v) {
			mActionListener.deleteChapter(book_id, chapter_id);
		}
		
	}
	
	class pausedButtonListener implements View.OnClickListener{
		private String book_id;
		private String chapter_id;
		public pausedButtonListener(String book_id, String chapter_id){
			this.book_id = book_id;
			this.chapter_id = chapter_id;
		}
		@Override
		public void onClick(View v) {
			mActionListener.cancelDownloadChapter(book_id, chapter_id);
		}
		
	}
	
	class downloadButtonListener implements View.OnClickListener{
		private String book_id;
		private String chapter_id;
		public downloadButtonListener(String book_id, String chapter_id){
			this.book_id = book_id;
			this.chapter_id = chapter_id;
		}
		@Override
		public void onClick(View v) {
			mActionListener.downloadChapter(book_id, chapter_id);
		}
		
	}
	
	private Chapter getChapterById(String id){
		Chapter chapter = null;
		// Linear search by chapter id that returns the first match or null; the list has to be
		// non-null when a broadcast arrives.
		for(Chapter c : mChatperList){
			if(c.chapter_id.equals(id)){
				chapter = c;
				break;
			}
		}
		return chapter;
	}
	
	/**
	 * Implemented by the screen that hosts the list; each method receives the book id and chapter
	 * id of the tapped row.
	 */
	public static interface OnTingshuChapterAdapterActionListener{
		public void downloadChapter(String book_id, String chapter_id);
		
		public void deleteChapter(String book_id, String chapter_id);
		
		public void cancelDownloadChapter(String book_id, String chapter_id);
	}
}
