/*
 * Feeds a ListView with chapter rows from adapter_catalogue. The row at the read index given to
 * the constructor gets a marker, and paid chapters show a lock or unlock icon. setChapterList
 * swaps the backing list, and a null list reads as empty.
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

import java.util.ArrayList;

/**
 * @Description: 章节列表
 */
public class ChapterAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Chapter> mChatperList;
	/**
	 * Position of the row showing the read marker, set only in the constructor, so it does not
	 * follow a list swapped in by setChapterList.
	 */
	private int mReadIndex;
	
	public ChapterAdapter(Context c, ArrayList<Chapter> list, int readIndex) {
		mContext = c;
		mChatperList = list;
		mReadIndex = readIndex;
		
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mChatperList != null) {
			count = mChatperList.size();
		}
		
		return count;
	}
	
	/**
	 * Replaces only the reference, so callers must call notifyDataSetChanged for the ListView to
	 * show the new rows.
	 */
	public void setChapterList(ArrayList<Chapter> list) {
		mChatperList = list;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (mChatperList != null ) {
			obj = mChatperList.get(position);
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

		// 第一步：实例化列表项，优化ListView的Item，使滚动顺畅
		if (convertView == null) {
			// 通过LayoutInflater实例化布局
			convertView = mInflater.inflate(R.layout.adapter_catalogue, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		Chapter chapter = (Chapter)getItem(position);

		// 刷新视图
		if (mReadIndex == position) {
			holder.read.setVisibility(View.VISIBLE);
		} else {
			holder.read.setVisibility(View.GONE);
		}
		
		// A chapter_paytype of "0" hides the icon, and any other value, null included, shows it:
		// ic_lock when chapter_readable is "0", ic_unlock otherwise.
		if ("0".equals(chapter.chapter_paytype)) {
			holder.img.setVisibility(View.GONE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
			
			if ("0".equals(chapter.chapter_readable)) {
				holder.img.setImageResource(R.drawable.ic_lock);
			} else {
				holder.img.setImageResource(R.drawable.ic_unlock);
			}
		}
		holder.name.setText(chapter.chapter_title);

		return convertView;
	}
	
	/**
	 * Caches the title and two icon views of one row, so getView only sets their state.
	 */
	public class Holder {
		TextView name;
		ImageView img;
		ImageView read;
		
		public Holder(View view) {
			name = (TextView)view.findViewById(R.id.txt_name);
			img = (ImageView)view.findViewById(R.id.img);
			read = (ImageView)view.findViewById(R.id.imageview_read);
		}
	}
}
