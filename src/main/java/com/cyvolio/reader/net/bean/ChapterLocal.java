/*
 * Holds one chapter's title line and text as public fields, filled in by the constructor.
 */
package com.cyvolio.reader.net.bean;

/**
 * 本地导入 txt 的一个章节：标题行和内容
 */
public class ChapterLocal {

	public String title;
	public String content;

	public ChapterLocal(String title, String content) {
		this.title = title;
		this.content = content;
	}
}
