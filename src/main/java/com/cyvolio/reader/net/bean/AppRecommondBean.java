/*
 * Response whose data is a list of Book objects, beside the inherited result and message.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.Book;

import java.util.ArrayList;

/**
 * 书架小精灵为您推荐返回实体类
 * 
 */
public class AppRecommondBean extends BaseBean
{

	public ArrayList<Book> data;

}
