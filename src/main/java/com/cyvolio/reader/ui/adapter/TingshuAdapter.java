/*
 * Shows the locally stored audiobooks with cover, title, narrator, listening mark and chapter
 * count, and in edit mode lets the user pick books to delete. The chosen books are kept in a
 * separate list that Chose and ChoseAll toggle and that getView reads to set each row's check
 * drawable level. deleteChoice removes each chosen book and its chapters from the database, then
 * drops them from the shown list. The book list comes through setBookList, which has to run before
 * ChoseAll or deleteChoice.
 */
package com.cyvolio.reader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ImageMemoryManager;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.fragment.LocalBookFragment;

import java.util.ArrayList;

public class TingshuAdapter extends BaseAdapter{
	
	private Context mContext;
	private MainActivity mMainActivity;
	private LocalBookFragment mFragment;
	
	private LayoutInflater mInflater;
	
	private ArrayList<Book> mBookList;
	
	private ArrayList<Book> mChoiceList;
	
	private boolean mIsEdit;
	private int mReadIndex;
	private ImageLoader mImageLoader;
	
	/**
	 * Ties the adapter to the fragment's MainActivity and leaves edit mode off.
	 */
	public TingshuAdapter(LocalBookFragment fragment){
		mFragment = fragment;
		mMainActivity = (MainActivity) fragment.getActivity();
		this.mContext = mMainActivity;
		mInflater = LayoutInflater.from(mMainActivity);
		mChoiceList = new ArrayList<Book>();
		mImageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Keeps no fragment or activity, and fixes edit mode from the flag.
	 */
	public TingshuAdapter(Context context, boolean edit){
		this.mContext = context;
		
		this.mIsEdit = edit;
		mInflater = LayoutInflater.from(context);
		mChoiceList = new ArrayList<Book>();
		mImageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Toggles the book at this position, matched through equals: choosing it once adds it, and
	 * choosing it again removes it.
	 */
	public void Chose(int position){
		if(mChoiceList.contains(getItem(position))){
			mChoiceList.remove(getItem(position));
		}else{
			mChoiceList.add((Book)getItem(position));
		}
		notifyDataSetChanged();
	}
	
	public void ChoseAll() {
		// The whole selection toggles: with 3 books and all 3 chosen the call clears it, and with
		// 3 books and 2 chosen it selects all 3.
		if (mChoiceList.size() == mBookList.size()) {
			mChoiceList.clear();
		} else {
			mChoiceList.clear();
			mChoiceList.addAll(mBookList);
		}
		notifyDataSetChanged();
	}
	
	public int getChosedCount(){
		return mChoiceList.size();
	}
	
	public ArrayList<Book> getmChoiceList() {
		return mChoiceList;
	}
	
	public void deleteChoice(){
		// Each chosen book's row and its chapter rows are deleted from the database before the
		// in-memory list is trimmed.
		for(Book book : mChoiceList){
			ReaderDBManager.deleteLocalBookById(mContext.getContentResolver(), book.book_id);
			ReaderDBManager.deleteChapterByBookId(mContext.getContentResolver(), book.book_id);
		}
		// removeAll matches through equals, so any listed book equal to a chosen one is dropped.
		mBookList.removeAll(mChoiceList);
		mChoiceList.clear();
		notifyDataSetChanged();
	}
	
	public void setBookList(ArrayList<Book> books){
		this.mBookList = books;
	}

	@Override
	public int getCount() {
		return mBookList == null ? 0 : mBookList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBookList == null ? null : mBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.adapter_tingshu_local, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Book book = (Book) getItem(position);
		
		mImageLoader.displayImage(book.book_coverimg_small, holder.cover, ImageMemoryManager.getDisplayImageOptions());
		holder.title.setText(book.book_title);
		// nullMark means the book has no listening mark, so only the narrator is shown; otherwise
		// the mark's status text is appended.
		ReaderPreferences.ListenMark mark = ReaderPreferences.Tingshu.getListenMark(mContext, book.book_id);
		if(mark == ReaderPreferences.ListenMark.nullMark){
			holder.auther.setText(String.format("播音: %s", book.book_playauthor));
		}else{
			holder.auther.setText(String.format("播音: %s    %s", book.book_playauthor, mark.getStatus()));
		}
		holder.status.setText(String.format("集数: %s", book.book_chapternum));
		
		
		if(mIsEdit){
			holder.choice.setVisibility(View.VISIBLE);
			if(mChoiceList.contains(book)){
				// Level 1 draws the chosen state and level 0 the unchosen one; both are set on
				// every bind because the row may be recycled.
				holder.choice.getDrawable().setLevel(1);
			}else{
				holder.choice.getDrawable().setLevel(0);
			}
		}else{
			// Outside edit mode the choice icon is hidden.
			holder.choice.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public class Holder {
		
		TextView title;
		TextView auther;
		TextView status;
		
		ImageView choice;
		ImageView cover;
		
		public Holder(View parent){
			title = (TextView) parent.findViewById(R.id.title);
			auther = (TextView) parent.findViewById(R.id.auther);
			status = (TextView) parent.findViewById(R.id.statues);
			choice = (ImageView) parent.findViewById(R.id.choice);
			cover = (ImageView) parent.findViewById(R.id.coverimg);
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
