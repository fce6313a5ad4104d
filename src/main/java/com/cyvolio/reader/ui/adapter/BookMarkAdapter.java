/*
 * Feeds a ListView with bookmark rows, each showing a bookmark's chapter_title and content in the
 * adapter_book_mark layout. The list given to the constructor is kept by reference, and a null
 * list shows as an empty ListView.
 */
package com.cyvolio.reader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.model.BookMark;

import java.util.ArrayList;

/**
 * @Description: 书签列表
 */
public class BookMarkAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<BookMark> mMarkList;
	
	public BookMarkAdapter(Context c, ArrayList<BookMark> markList) {
		mContext = c;
		mMarkList = markList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list counts as zero rows, so the ListView shows nothing instead of failing.
		if (mMarkList != null ) {
			count = mMarkList.size();
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (mMarkList != null ) {
			obj = mMarkList.get(position);
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// A row is inflated only when no recycled view is offered, and its Holder is stored as the
		// view tag, so reused rows skip the findViewById lookups.
		if (convertView == null) {
			// 通过LayoutInflater实例化布局
			convertView = mInflater.inflate(R.layout.adapter_book_mark, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		BookMark book_mark = (BookMark)getItem(position);

		// 刷新视图
		holder.name.setText(book_mark.chapter_title);
		holder.content.setText(book_mark.content);

		return convertView;
	}
	
	/**
	 * Caches the two TextViews of one row view, so getView only has to set their text.
	 */
	public class Holder {
		TextView name;
		TextView content;
		public Holder(View view) {
			name = (TextView)view.findViewById(R.id.textview_title);
			content = (TextView)view.findViewById(R.id.textview_content);
		}
	}
}
