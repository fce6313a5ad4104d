/*
 * Wraps one String, set only through the constructor and package-private with no getter.
 */
package com.cyvolio.reader.net.bean;

public class ChapterAll {
	
	String chapterall;//所有目录
	
	public ChapterAll(String chapterall){
		this.chapterall = chapterall;
	}
}
