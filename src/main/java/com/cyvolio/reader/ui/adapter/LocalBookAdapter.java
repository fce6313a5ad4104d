/*
 * Binds the user's local books to a list of cover cells, adding one extra cell that switches the
 * main activity to tab 1 when tapped. Tapping a cover opens the reader; a long press asks the
 * fragment to enter edit mode, after which taps add books to or remove them from mChoiceList and
 * report the chosen count to the fragment. mIsEdit and mSelect are shared by getView, the click
 * listeners and the public selection methods, and getView also writes mIsEdit through
 * switchEditMode. delete() clears each chosen book's progress, marks and database rows, then sends
 * one removal request. mHandler answers book-info replies by storing the book and its chapters and
 * opening the reader.
 */
package com.cyvolio.reader.ui.adapter;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ImageMemoryManager;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.GetBookInfoBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.read.BookReadPanelManager;
import com.cyvolio.reader.ui.activity.LoadingActivtiy;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.activity.ReadbookActivity;
import com.cyvolio.reader.ui.fragment.LocalBookFragment;

import java.util.ArrayList;

public class LocalBookAdapter extends BaseAdapter{
	private MainActivity mContext;
	private LayoutInflater mInflater;
	private ArrayList<Book> mBookList;
	/**
	 * Books chosen in edit mode; filled by taps or selectAll and emptied by selectNull, cancelEdit
	 * and delete.
	 */
	private ArrayList<Book> mChoiceList;
	private LocalBookFragment mFragment;
	/**
	 * True while rows show choice overlays; while true, getCount drops the extra add-book cell.
	 */
	private boolean mIsEdit;
	/**
	 * Set by selectAll and cleared by selectNull and cancelEdit; while true, binding a row reports
	 * the chosen count to the fragment.
	 */
	private boolean mSelect;
	private ImageLoader mImageLoader;
	private Object mLocalObject;
	private ReadbookActivity mActivity;
	private LocalBookFragment mLocalBookFragment;
	
	public LocalBookAdapter(LocalBookFragment fragment) {
		mFragment = fragment;
		mContext = ((MainActivity) fragment.getActivity());
		mInflater = LayoutInflater.from(mContext);
		mChoiceList = new ArrayList<Book>();
		mLocalBookFragment = fragment;
		mImageLoader = ImageLoader.getInstance();
	}

	public void setBookList(ArrayList<Book> booklist) {
		mBookList = booklist;
	}

	@Override
	public int getCount() {
		int count = mBookList == null ? 0 : mBookList.size();
		// Outside edit mode one extra cell follows the books: with 3 books the count is 4 and
		// position 3 is the add-book cell.
		return !mIsEdit ? count + 1 : count;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_local_book, parent,
					false);
			holder = new Holder();
			holder.bindView(convertView);
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		// A recycled view may still hold another book's cover, so the image is cleared before
		// either kind of cell is bound.
		holder.img.setImageDrawable(null);
		// Position equal to the book count (0 when the list is null) is the add-book cell, not a
		// book.
		if (position == (mBookList == null ? 0 : mBookList.size())) {
			switchEditMode(holder, false);//关闭编辑模式
			holder.name.setText("");
			holder.state.setImageDrawable(null);
			if(mIsEdit){
				convertView.setVisibility(View.GONE);
			}else{
				convertView.setVisibility(View.VISIBLE);
			}
			holder.img.setImageDrawable(null);
			holder.img.setVisibility(View.GONE);
			holder.add_book.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			// The listener is set again on every bind because the view may have been recycled from
			// a book row.
			holder.add_book.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.tabChange(1);
				}
			});
		} else {
			holder.progress.setVisibility(View.VISIBLE);
			final Book book = mBookList.get(position);
			final Holder localHolder = holder;
			// switchEditMode also stores mIsEdit, so the flag is written on each bind.
			switchEditMode(holder, mIsEdit);
			if (mIsEdit) {
				// Only in edit mode does the row show whether this book is chosen; outside it
				// switchEditMode has already reset the checkmark.
				switchEditAll(holder, mSelect, book);
			} 
			holder.name.setText(book.book_title);
			// 书籍封面
			mImageLoader.displayImage(book.book_coverimg_small, holder.img,
					ImageMemoryManager.getDisplayImageOptions());
			
			// Only the first matching branch applies. Status "1" shows the label and is never
			// opened from the click handler; a recycled row hides it for other books.
			holder.gone.setVisibility(View.GONE);
			if("1".equals(book.book_status)){
				holder.gone.setVisibility(View.VISIBLE);
			}else if("2".equals(book.book_status)){
				holder.state.setImageResource(R.drawable.book_status2);
			}else if("3".equals(book.book_status)&&"0".equals(book.book_select)){
				holder.state.setImageResource(R.drawable.book_status3);
			}else if("0".equals(book.book_state)&&"0".equals(book.book_select)){
				holder.state.setImageResource(R.drawable.book_status1);
			}else if("0".equals(book.book_status)){
				if("0".equals(book.book_select)){
					holder.state.setImageResource(R.drawable.ic_book_isnew);
				} else {
					holder.state.setImageResource(R.drawable.book_status0);
				}
			}else {
				holder.state.setImageDrawable(null);
			}
			if(mSelect){
				mLocalBookFragment.setDeleteCount(mChoiceList.size());
			}
			ReaderPreferences.ReadMark.getChapterMark(mContext,book.book_id);
			// Progress text comes from the per-book value in preferences, which delete() resets to
			// "0.00%".
			holder.progress.setText("已读："+ReaderPreferences.UserInfo.getProgerss(mContext,book.book_id));
			holder.img.setVisibility(View.VISIBLE);
			holder.add_book.setVisibility(View.GONE);
			holder.img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// In edit mode a tap toggles membership in mChoiceList and updates the
						// overlay; the count sent to the fragment is read after the change.
						if(mIsEdit){
							if (mChoiceList.contains(book)) {// 已选中则取消
								mChoiceList.remove(book);								
								editCancel(localHolder);
							} else {
								mChoiceList.add(book);
								
								if(mSelect){
									editSelectAll(localHolder);	
								}
								editSelect(localHolder);
							}
							mLocalBookFragment.setDeleteCount(mChoiceList.size());
						}else{
							// Status "1" books, which show the gone label, are not opened.
							if(!"1".equals(book.book_status)){
								// Stores the read time in the database and sets the saved order to
								// SELECTTIME DESC before the reader opens.
								setSelectTime(book);
								ReaderPreferences.UserInfo.setOrder(mContext, "SELECTTIME DESC");
								ReadbookActivity.launchBookReadActivity(mContext,book);
							}
						}
					}
				});
			holder.img.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Only the first long press enters edit mode; returning false leaves the event
					// unconsumed.
					if (!mIsEdit) {
						mFragment.editMode(true);
					}
					return false;
				}
			});
		}
		return convertView;
	}

	/**
	 * Writes the book's read time through ReaderDBManager so lists ordered by SELECTTIME put it
	 * first.
	 */
	public void setSelectTime(Book book) {
		//设置读取书籍的时间,以排序截取
		ReaderDBManager.updateTime(mContext.getContentResolver(),book);
	}
	 /**
	  * 全选
      */
	public void selectAll() {
		// Sets the flag and chooses every book; the rows show the choice as they are bound.
		mSelect = true;
		mChoiceList.clear();
		mChoiceList.addAll(mBookList);
	}
	 /**
	  * 全不选
	  */
	public void selectNull() {
		// Also turns edit mode on, so the rows show empty choice overlays when they are next
		// bound.
		mSelect = false;//初始化为未选择
		mIsEdit=true;//编辑模式
		mChoiceList.clear();
	}
	/**
	 * 批量删除
	*/
	public void delete() {
		// With nothing chosen, delete only leaves edit mode and redraws the rows.
		if (mChoiceList.size() == 0) {
			mIsEdit = false;
			notifyDataSetChanged();
			return;
		}
		BookReadPanelManager.BookRecord record = null;		
		int i=0;
		int count = mChoiceList.size();
		for (i=0; i<count; i++)  {
			// A fresh record at chapter 0, page 0 is saved as the book's mark, so its reading
			// position starts over.
			record = new BookReadPanelManager.BookRecord();
			record.current_chapter_index = 0;
			record.current_chapter_page = 0;
			Book book = mChoiceList.get(i);
			ReaderPreferences.UserInfo.setProgress(mContext,"0.00%",book.book_id);
			ReaderPreferences.ReadMark.saveChapterMark(mContext, record, book.book_id);
			// The book row and its chapters are removed for each chosen book before the server
			// request is queued.
			ReaderDBManager.deleteLocalBookById(mContext.getContentResolver(),book.book_id);
			ReaderDBManager.deleteChapterByBookId(mContext.getContentResolver(),book.book_id);
		}
		// One request covers all chosen books; afterwards they are removed from mBookList and the
		// choice is cleared.
		RequestManager.addRequest(ReaderHttpApi.requestDelBooks(null,mChoiceList));
		mBookList.removeAll(mChoiceList);
		mChoiceList.clear();
		mIsEdit = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the flag only; the rows change after the next notifyDataSetChanged.
	 */
	public void edit() {
		mIsEdit = true;
	}

	public int getDeleteCount() {
		return mChoiceList.size();
	}

	/**
	 * Leaves edit and select-all and empties the choice without calling notifyDataSetChanged.
	 */
	public void cancelEdit() {
		mIsEdit = false;
		mSelect = false;
		mChoiceList.clear();
	}

	/**
	 * Caches the views of one adapter_local_book cell, stored as the view's tag so recycled views
	 * skip findViewById.
	 */
	private class Holder {
		TextView name;
		TextView progress;
		TextView gone;
		ImageView img;
		ImageView state;
		ProgressBar proressbar;
		//下载相关的
		View bgDown;
		ImageView down;
		ImageView choice;
		ImageView add_book;
		/**
		 * Must run once on a newly inflated view before the holder is used.
		 */
		public void bindView(View rootView) {
			name = (TextView) rootView.findViewById(R.id.txt_name);
			progress = (TextView) rootView.findViewById(R.id.txt_progress);
			gone = (TextView) rootView.findViewById(R.id.book_stutus_gone);
			img = (ImageView) rootView.findViewById(R.id.img);
			state = (ImageView) rootView.findViewById(R.id.state);
			proressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
			bgDown = rootView.findViewById(R.id.bg_down);
			down = (ImageView) rootView.findViewById(R.id.down);
			choice = (ImageView) rootView.findViewById(R.id.image_choice);
			add_book=(ImageView)rootView.findViewById(R.id.imageview_add_book);
		}
	}

	/**
	 *      
	 * 隐藏和消失  
	 */
	private void switchEditMode(Holder holder, boolean edit) {
		// Edit mode shows the choice mark and the bg_down overlay; leaving it also resets the mark
		// to unselected.
		if(edit) {
			holder.choice.setVisibility(View.VISIBLE);
			holder.bgDown.setVisibility(View.VISIBLE);
		} else {
			holder.choice.setImageResource(R.drawable.main_choice_normal);
			holder.choice.setVisibility(View.GONE);
			holder.bgDown.setVisibility(View.GONE);
		}
		mIsEdit = edit;
	}

	/**
	 * With edit true, shows whether the book is in mChoiceList (rows are bound again while
	 * scrolling, so binding changes no choice) and reports the count. With false, only resets the
	 * checkmark.
	 */
	private void switchEditAll(Holder holder, boolean edit, Book book) {
		if (edit) {// 全选
			if (!mChoiceList.contains(book)) {
				editCancel(holder);
			} else {
				// editSelect hides bg_down as well, so the extra editSelectAll call changes
				// nothing further.
				if(mSelect){
					editSelectAll(holder);	
				}
				editSelect(holder);
			}
			mLocalBookFragment.setDeleteCount(mChoiceList.size());
		} else {// 全不选
			holder.choice.setImageResource(R.drawable.main_choice_normal);
		}
	}
	/**
	 * A chosen book has bg_down hidden and the selected checkmark.
	 */
	public void editSelect(Holder holder){
		holder.bgDown.setVisibility(View.GONE);
		holder.choice.setImageResource(R.drawable.main_choice_selected);
	
	}
	public void editSelectAll(Holder holder){
		holder.bgDown.setVisibility(View.GONE);
	
	}
	/**
	 * An unchosen book in edit mode keeps bg_down visible with the normal checkmark.
	 */
	public void editCancel(Holder holder){
		holder.bgDown.setVisibility(View.VISIBLE);
		holder.choice.setImageResource(R.drawable.main_choice_normal);
	
	}

	//用来接收网络请求用于显示内容跳转过来
	public ReaderHttpHandler mHandler = new ReaderHttpHandler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Book info reply: the loading dialog closes first; a result of 0 stores the book and
			// its chapters, then opens the reader.
			case IReaderHttpRequestIdent.CHAPTER_DETAIL_INFORMATION: // 书籍信息
				((LoadingActivtiy) mLocalBookFragment.getActivity()).dismissLoadingDialog();
				if(msg.obj != null) {
					GetBookInfoBean _info = (GetBookInfoBean) msg.obj;
					if(_info.result == 0) {	
						ReaderDBManager.insertOrUpdateBook(mContext.getContentResolver(),_info.data.info);
						// Chapters are saved under the book_id of the book in mLocalObject, not
						// the id in the reply.
						ReaderDBManager.saveChapterList(mContext.getContentResolver(),_info.data.chapters,((Book)mLocalObject).book_id);		
						ReadbookActivity.launchBookReadActivity(mContext,_info.data.info);
					} else {
						// A nonzero result shows the server's message; a null reply shows the
						// network error tip.
						Toast.makeText(mContext, _info.message, Toast.LENGTH_SHORT).show();
					}
				} else {					
					Toast.makeText(mContext, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				}
				break;
			// On a failed request the book can still open if its chapters are already stored
			// locally; otherwise the network error tip is shown.
			case IReaderHttpRequestIdent.ERROR: // 章节信息
				((LoadingActivtiy) mLocalBookFragment.getActivity()).dismissLoadingDialog();
				Book _book = (Book) mLocalObject;
				ArrayList<Chapter> _chapterList = ReaderDBManager.getChapterList(mContext.getContentResolver(),_book.book_id) ;
				if( _chapterList != null && _chapterList.size() != 0) {
					ReadbookActivity.launchBookReadActivity(mContext, _book);
				} else {					
					Toast.makeText(mContext, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
		
	};
}
