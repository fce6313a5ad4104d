package com.cyvolio.reader.ui.activity.manager;

import com.cyvolio.reader.app.ReaderApplication;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.util.FileUtils;

import java.io.File;

public class TingshuDownloadFactory {
	/**
	 * Public and not final, and getTingshuChapterUri reads it on every call, so replacing it
	 * changes which manager reports status.
	 */
	public static ITingshuDownloadManager manager = null;
	static{
		manager = new TingshuDownloadManager2();
	}

	public static String getLocalUri(String book_id, String chapter_id) {
		return BookFileStorage.getChapterFilePath(book_id, chapter_id);
	}
	
	public static String getNetUri(String book_id, String chapter_id){
		// A random 0 to 9999 value sent as the r parameter, so repeated calls usually produce
		// different URLs.
		int r = (int)(Math.random() * 10000);
		String url = String.format(
				"http://data.reader.example/caller.mp3?c=book&a=read&sid=%s,%s&bookid=%s&chapterid=%s&r=%s",
				ReaderPreferences.UserInfo.getSessionId(ReaderApplication.getContext()),
				ReaderPreferences.UserInfo.getUserId(ReaderApplication.getContext()),
				book_id,
				chapter_id,
				r);
		return url;
	}
	
	//检查本地文件的正确性
	private static boolean validateLocalFile(String fileName){
		boolean result = false;
		try{
			//文件应大于1KB
			if (FileUtils.getFileSize(new File(fileName)) > 1024) {
				result = true;
			}
		}catch(Exception e){
		}
		return result;
	}
	
	//对外呈现下载的接口
	public static String getTingshuChapterUri(String book_id, String chapter_id){
		// Completed status alone is not enough: if the status is DownloadCompleted but the file is
		// 512 bytes, the network URL is returned.
		if (manager.checkChapter(book_id, chapter_id) == DownloadStatues.DownloadCompleted) {
			return validateLocalFile(getLocalUri(book_id, chapter_id)) ? "file://" + getLocalUri(book_id, chapter_id) : getNetUri(book_id,chapter_id);
		}
		else{
			return getNetUri(book_id, chapter_id);
		}
	}
}
