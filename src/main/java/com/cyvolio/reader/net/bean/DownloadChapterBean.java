/*
 * Response holding one Chapter in data, for a single-chapter download.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.Chapter;

/**
 * 下载一章的返回实体类
 * 
 */
public class DownloadChapterBean  extends BaseBean
{

	public Chapter data;
}
