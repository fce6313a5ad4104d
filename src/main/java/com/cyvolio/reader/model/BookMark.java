/*
 * Serializable bookmark record tying a position and saved text to one chapter of one book.
 */
package com.cyvolio.reader.model;

import java.io.Serializable;

public class BookMark  implements Serializable{
	
    public long id = -1;
	
	public String book_id;    //书籍id
	
	public String chapter_id;  //章节id
	
	public String chapter_title;  //章节标题

	public int start ;   //书签位置
	
	public String content;     //书签内容
	
	
}
