/*
 * Stores downloaded books and checks that they are complete. saveDownloadBook writes every chapter
 * to disk through BookFileStorage and then marks the book as downloaded in ReaderDBManager.
 * isExsit takes the chapter list from the database and confirms that each readable chapter has its
 * file under the book folder.
 */
package com.cyvolio.reader.memory;

import android.content.Context;

import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.DownloadBookBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

//下载书籍的保存与检查
public class ReaderMemoryManager {
	
	
	/**
	 * 用于保存整本书
	 * @param context
	 * @param bookId
	 * @param bean
	 * @throws IOException 
	 */
	public static void saveDownloadBook(Context context, String bookId, DownloadBookBean bean) throws IOException{
		// A null bean does nothing. An IOException from saveBook skips the database update, so the
		// book is not marked downloaded.
		if (bean != null) {
			ArrayList<Chapter> data = bean.data;
			BookFileStorage.saveBook(bookId, bean.data);
			ReaderDBManager.updateDownloadBook(context.getContentResolver(), bookId.toString(), "1");
		}
	}

	/**
	 * 查找此书可读的章节文件是否都存在
	 * @param context
	 * @param bookId
	 * @return true为存在，false为不存在
	 */
	public static boolean isExsit(Context context, String bookId) {
		ArrayList<Chapter> chapterList = null;
		boolean flag = false;
		// 获取数据库中此书的章节
		chapterList = ReaderDBManager.getChapterList(context.getContentResolver(), bookId);

		// A book with no chapters in the database counts as not present.
		if (chapterList == null || chapterList.size() == 0) {
			return false;
		}
		// 获取文件存储的路径
		String bookPath = BookFileStorage.getBookFolderPath(bookId);
		File bookFile = new File(bookPath);
		//检查书籍路径是否存在并且为文件夹
		if (bookFile.exists() && bookFile.isDirectory()) {
			int chaptersSize = chapterList.size();
			for (int i = 0; i < chaptersSize; i++) {
				Chapter cpt = chapterList.get(i);
				// Only chapters whose chapter_readable is "1" need a file. In a list of three
				// chapters where one is marked "0", two files are checked, and the first missing
				// one returns false at once.
				if ("1".equals(cpt.chapter_readable)) {
					String chaptersPath = BookFileStorage.getChapterFilePath(bookId,cpt.chapter_id);
					File chapterFile = new File(chaptersPath);
					if(chapterFile.exists() == false){
						return flag;
					}
				}
			}
			flag = true;
		}
		return flag;
	}
}
