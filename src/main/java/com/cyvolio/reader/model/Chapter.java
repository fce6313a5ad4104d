/*
 * Serializable record for one chapter, mixing String fields with three primitive fields,
 * isDownloaded, index and progress, that default to false and 0 when unset.
 */
package com.cyvolio.reader.model;

import java.io.Serializable;

public class Chapter implements Serializable
{
	public String chapter_bookid;// 书ID

	public String chapter_wordnum;// 字数

	public String chapter_id;// 章节ID

	// 付费类型
	public String chapter_paytype;

	public String chapter_payvalue;

	public String chapter_title;// 章节名称

	public String chapter_updatetime;// 最后修改时间

	public String chapter_readable;

	public String chapter_content;// 章节内容

	public String chapter_soundtime;// 朗读长度

	public String chapter_filesize;// 文件大小

	public boolean isDownloaded;// 是否被下载过

	public int index;

	public int progress;

	/**
	 * Sets only the id and content; every other field stays null, false or 0.
	 */
	public Chapter(String chapter_id, String chapter_content)
	{
		this.chapter_id = chapter_id;
		this.chapter_content = chapter_content;
	}

	/**
	 * Leaves all fields at their defaults, for code that fills them in by assignment afterwards.
	 */
	public Chapter(){

	}

	@Override
	public String toString()
	{
		// Includes chapter_content in full, so the string grows with the chapter text.
		return "Chapter{" + "chapter_bookid='" + chapter_bookid + '\'' + ", chapter_wordnum='"
				+ chapter_wordnum + '\'' + ", chapter_id='" + chapter_id + '\'' + ", chapter_paytype='"
				+ chapter_paytype + '\'' + ", chapter_payvalue='" + chapter_payvalue + '\'' + ", chapter_title='"
				+ chapter_title + '\'' + ", chapter_updatetime='" + chapter_updatetime + '\'' + ", chapter_readable='"
				+ chapter_readable + '\'' + ", chapter_content='" + chapter_content + '\'' + ", chapter_soundtime='"
				+ chapter_soundtime + '\'' + ", chapter_filesize='" + chapter_filesize + '\'' + ", isDownloaded="
				+ isDownloaded + ", index=" + index + ", progress=" + progress + '}';
	}

}
