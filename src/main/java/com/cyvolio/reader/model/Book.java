/*
 * Plain serializable record for one book: two int flags and about thirty String fields, read and
 * written directly since there are no accessors, with toString rendering every field for logs.
 */
package com.cyvolio.reader.model;

import java.io.Serializable;

/**
 * Values that look numeric, such as counts, prices and times, are held as Strings, so code that
 * compares or sums them must parse them first and cope with null or non-numeric text.
 */
public class Book implements Serializable
{
	/**
	 * is_collection and is_download are the only int fields, so they default to 0 rather than null
	 * when never set.
	 */
	public int is_collection;
	public int is_download;
	public String book_about;
	public String book_addtime;
	public String book_author;
	public String book_coverimg_small;
	public String book_coverimg_middle;
	public String book_coverimg_big;
	public String book_id;
	public String book_isbn;
	public String book_isnew;
	public String book_newchapterid;
	public String book_paytype;
	public String book_payvalue;
	public String book_state;
	public String book_tag;
	public String book_title;
	public String book_typeid;
	public String book_wordnum;// 字数
	public String book_uptime;
	public String book_status;
	public String book_addracked;
	public String book_readable;
	public String newchapter_title;// 最新一章
	public String book_isvoice;
	public String book_chapternum;// 章节数
	public String book_playauthor;
	public String book_viewnum;// 浏览数
	public String book_limittime_free;
	public String book_selecttime;
	public String book_select;
	public String newchapter_preview; // 预告

	@Override
	public String toString()
	{
		// Fields appear in a different order from their declarations; each String is wrapped in
		// single quotes, so a null field prints as 'null' and looks the same as the text null.
		return "Book{" +
				"is_collection=" + is_collection +
				", is_download=" + is_download +
				", book_about='" + book_about + '\'' +
				", book_addtime='" + book_addtime + '\'' +
				", book_author='" + book_author + '\'' +
				", book_coverimg_small='" + book_coverimg_small + '\'' +
				", book_coverimg_middle='" + book_coverimg_middle + '\'' +
				", book_coverimg_big='" + book_coverimg_big + '\'' +
				", book_id='" + book_id + '\'' +
				", book_isbn='" + book_isbn + '\'' +
				", book_isnew='" + book_isnew + '\'' +
				", book_newchapterid='" + book_newchapterid + '\'' +
				", book_paytype='" + book_paytype + '\'' +
				", book_payvalue='" + book_payvalue + '\'' +
				", book_state='" + book_state + '\'' +
				", book_tag='" + book_tag + '\'' +
				", book_title='" + book_title + '\'' +
				", book_typeid='" + book_typeid + '\'' +
				", book_wordnum='" + book_wordnum + '\'' +
				", book_uptime='" + book_uptime + '\'' +
				", book_status='" + book_status + '\'' +
				", book_limittime_free='" + book_limittime_free + '\'' +
				", book_selecttime='" + book_selecttime + '\'' +
				", book_select='" + book_select + '\'' +
				", newchapter_title='" + newchapter_title + '\'' +
				", newchapter_preview='" + newchapter_preview + '\'' +
				", book_isvoice='" + book_isvoice + '\'' +
				", book_playauthor='" + book_playauthor + '\'' +
				", book_chapternum='" + book_chapternum + '\'' +
				", book_viewnum='" + book_viewnum + '\'' +
				", book_addracked='" + book_addracked + '\'' +
				", book_readable='" + book_readable + '\'' +
				'}';
	}
}
