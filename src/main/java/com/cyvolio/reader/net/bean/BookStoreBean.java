/*
 * Response carrying one BookStore object in data.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.BookStore;

public class BookStoreBean  extends BaseBean
{

	public BookStore data;
}
