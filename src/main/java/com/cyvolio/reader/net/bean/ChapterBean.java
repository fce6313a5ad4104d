/*
 * Response whose data is a list of Chapter objects.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.Chapter;

import java.util.ArrayList;

/**
 * 章节列表返回实体类
 * 
 */
public class ChapterBean  extends BaseBean
{
	public ArrayList<Chapter> data;
}
