/*
 * Lists a book's chapters for batch downloading, letting the user pick chapters not yet downloaded
 * and reporting the count and total size of the pick. getView asks the download manager for each
 * chapter's status and writes the result into the chapter's isDownloaded flag. Chose, ChoseAll and
 * getNoDownloadCount rely on that flag, so they reflect the statuses seen at the last bind.
 * Completed, downloading and pending chapters count as downloaded and cannot be chosen.
 */
package com.cyvolio.reader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.ui.activity.manager.DownloadStatues;
import com.cyvolio.reader.ui.activity.manager.TingshuDownloadFactory;

import java.util.ArrayList;

public class TingshuMutilDownloadAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	
	private ArrayList<Chapter> mChatperList;
	
	private ArrayList<Chapter> mChoiceList;
	
	public TingshuMutilDownloadAdapter(Context context, ArrayList<Chapter> list){
		this.mContext = context;
		this.mChatperList = list;
		mChoiceList = new ArrayList<Chapter>();
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Chapters flagged as downloaded are ignored; any other chapter toggles in or out of the
	 * choice list, compared through equals.
	 */
	public void Chose(int position){
		Chapter chapter = (Chapter)getItem(position);
		if(!chapter.isDownloaded){
			if(mChoiceList.contains(getItem(position))){
				mChoiceList.remove(getItem(position));
			}else{
				mChoiceList.add((Chapter)getItem(position));
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Counts chapters whose flag is false; a chapter not yet bound keeps whatever flag it was
	 * created with.
	 */
	public int getNoDownloadCount(){
		int c = 0;
		for(Chapter chapter : mChatperList){
			if(!chapter.isDownloaded){
				c++;
			}
		}
		return c;
	}
	
	
	/**
	 * Sums sizes in megabytes and switches to gigabytes above 1024 MB: two chapters of 1073741824
	 * bytes give 2048 MB, shown as "2.00G", while 512 MB shows as "512.00M". A non-numeric size
	 * makes parseInt throw.
	 */
	public String getChosedChapterSize(){
		double c = 0.0f;
		for(Chapter chapter : mChoiceList){
			int size = Integer.parseInt(chapter.chapter_filesize);
			c += (size / 1024.0 / 1024.0);
		}
		return c > 1024 ? String.format("%.2fG", c/1024)  : String.format("%.2fM", c); 
	}
	
	public void ChoseAll() {
		// If every undownloaded chapter is already chosen, the call clears the choice; otherwise
		// it chooses exactly the undownloaded chapters.
		if (mChoiceList.size() == getNoDownloadCount()) {
			mChoiceList.clear();
		} else {
			mChoiceList.clear();
			for(Chapter chapter : mChatperList){
				if(!chapter.isDownloaded){
					mChoiceList.add(chapter);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	public ArrayList<Chapter> getChosedChapter() {
		return mChoiceList;
	}
	
	public int getChosedCount(){
		return mChoiceList.size();
	}
	
	@Override
	public int getCount() {
		return mChatperList == null ? 0 : mChatperList.size();
	}
	
	public void setChapterList(ArrayList<Chapter> list){
		this.mChatperList = list;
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
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.adapter_tingshu_mutil_download, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Chapter chapter = (Chapter) getItem(position);
		holder.title.setText(chapter.chapter_title);
		DownloadStatues statues = TingshuDownloadFactory.manager.checkChapter(chapter.chapter_bookid, chapter.chapter_id);
		// Pending and in-progress downloads are treated like completed ones, so they show as
		// downloaded and their check level stays 0 even if they are in the choice list.
		if (statues == DownloadStatues.DownloadCompleted || statues == DownloadStatues.Downloading || statues == DownloadStatues.DownloadPending) {
			chapter.isDownloaded = true;
			holder.subTitle.setText(String.format("时长: %s      已下载", chapter.chapter_soundtime));
			holder.chose.getDrawable().setLevel(0);
		}else{
			chapter.isDownloaded = false;
			holder.subTitle.setText(String.format("时长: %s      大小: %s",chapter.chapter_soundtime, parseFileSize(chapter.chapter_filesize)));
			if(mChoiceList.contains(chapter)){
				holder.chose.getDrawable().setLevel(1);
			}else{
				holder.chose.getDrawable().setLevel(0);
			}
		}

		if("0".equals(chapter.chapter_paytype)){
			holder.free.setVisibility(View.VISIBLE);
		}else{
			holder.free.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class Holder {
		TextView title;
		TextView subTitle;
		TextView free;
		ImageView chose;
		
		public Holder(View parent){
			title = (TextView) parent.findViewById(R.id.txt_title);
			subTitle = (TextView) parent.findViewById(R.id.txt_sub_title);
			free = (TextView) parent.findViewById(R.id.free);
			chose = (ImageView) parent.findViewById(R.id.choice);
		}
	}
	
	/**
	 * 文件大小
	 */
	private String parseFileSize(String intValue){
		int size = Integer.parseInt(intValue);
		
		double dsize = size / 1024.0 / 1024.0;
		return String.format("%.2fM", dsize);
	}
}
