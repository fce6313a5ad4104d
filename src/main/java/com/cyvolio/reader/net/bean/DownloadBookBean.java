/*
 * Response holding a list of Chapter objects in data, the same shape as ChapterBean.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.Chapter;

import java.util.ArrayList;

/**
 * 
 * 下载整本书的返回实体类
 * 
 */
public class DownloadBookBean  extends BaseBean
{

	public ArrayList<Chapter> data;
}
