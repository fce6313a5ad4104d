/*
 * Holds one scanned local text file as three string fields, so any formatting of the size is done
 * by whoever fills it.
 */
package com.cyvolio.reader.net.bean;

/**
 * 扫描到的一个本地 txt 文件：书名、路径、大小
 */
public class BookScanInfo {

	private String title;
	private String file;
	private String size;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
