/*
 * Pairs a book id with a chapter id; the constructor takes book_id first.
 */
package com.cyvolio.reader.model;

public class ChapterFlag
{
	public String chapter_id;

	public String book_id;

	public ChapterFlag(String book_id, String chapter_id)
	{
		this.book_id = book_id;
		this.chapter_id = chapter_id;
	}
}
