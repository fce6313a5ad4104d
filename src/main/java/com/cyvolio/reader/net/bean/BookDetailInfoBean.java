/*
 * Response carrying a single Book in data.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.Book;

/**
 *  书籍详细信息的返回实体类
 * 
 */
public class BookDetailInfoBean  extends BaseBean
{

	public Book data;
}
