/*
 * Response nesting a String count and a Book list inside data.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.Book;

import java.util.ArrayList;

/**
 * 书架好书推荐bean
 * 
 */
public class BookCaseRecommBean  extends BaseBean
{

	public BookListBean data;

	/**
	 * Non-static inner class, tied to an enclosing bean instance.
	 */
	public class BookListBean
	{
		public String count;

		public ArrayList<Book> list;
	}

}
