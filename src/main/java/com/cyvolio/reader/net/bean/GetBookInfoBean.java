/*
 * Response nesting one Book and a Chapter list inside data.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;

import java.util.ArrayList;

public class GetBookInfoBean  extends BaseBean{

	public BookInfoBean data;
	
	/**
	 * Non-static inner class, so it belongs to an enclosing bean instance.
	 */
	public class BookInfoBean{
		public Book info;
		public ArrayList<Chapter> chapters;
	}
	
}
