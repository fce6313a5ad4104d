/*
 * Maps book and chapter ids to file paths of the form root/bookId/chapterId on the SD card, writes
 * chapter text to those files, deletes books or chapters, and formats storage sizes for display.
 * saveBook calls saveChapter for each chapter, and saveChapter gets the book folder from
 * FileUtils.checkFolder before it writes. deleteChapter asks ReaderManager whether the chapter
 * exists before it removes the file.
 */
package com.cyvolio.reader.memory;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.reader.app.ReaderApplication;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.ui.activity.manager.ReaderManager;
import com.cyvolio.reader.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * @功能描述 书籍文件的处理操作
 * 
 */
public class BookFileStorage {

	public static final String READER_ROOT_NAME = "xunlei_reader";
	/**
	 * Computed once, when the class loads, from FileUtils.getSDCardPath().
	 */
	public static final String READER_ROOT_PATH = FileUtils.getSDCardPath() + File.separator + READER_ROOT_NAME;

	/**
	 * 格式化文件的大小
	 * 
	 * @param size
	 * @return
	 */
	public static String parseFileSize(long size) {
		String fileSize = "";
		// Only sizes strictly above 1073741824 bytes are shown in G; anything else is shown in M.
		// For example 1572864 bytes gives 1.50M, and exactly 1073741824 bytes gives 1024.00M.
		if (size > (1024L * 1024 * 1024)) {
			double dsize = ((double) size) / 1024 / 1024 / 1024;
			fileSize = String.format("%.2fG", dsize);
		} else {
			double dsize = ((double) size) / 1024 / 1024;
			fileSize = String.format("%.2fM", dsize);
		}
		return fileSize;
	}
	
	/**
	 * @param bookId
	 * @return
	 */
	public final static String getBookFolderPath(String bookId) {
		return READER_ROOT_PATH + File.separator + bookId;
	}

	/**
	 * 指定某本书和某章节id,返回文件的地址信息
	 * 
	 * @param bookId
	 * @param chapterId
	 * @return
	 */
	public final static String getChapterFilePath(String bookId, String chapterId) {
		return getBookFolderPath(bookId) + File.separator + chapterId;
	}

	/**
	 * 获取系统存储的可用部分
	 * 
	 * @return
	 */
	public static String getAvailableStore() {
		return parseFileSize(FileUtils.getAvailableStore(FileUtils.getSDCardPath()));
	}

	/**
	 * 获取到的是阅读器在存储设备中所使用的大小
	 * 
	 * @return
	 */
	public static String getReaderUsedStore() {
		// If measuring fails, the result is the bare "0" with no unit rather than a formatted
		// size.
		String result = "0";
		try {
			result = parseFileSize(FileUtils.getUsedStore(READER_ROOT_PATH));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 书籍的保存
	 * 
	 * @param bookId
	 * @param dataList
	 *            章节内容
	 * @throws IOException
	 */
	public static boolean saveBook(String bookId, ArrayList<Chapter> dataList) throws IOException {
		boolean flag = false;
		// A null or empty bookId writes nothing and returns false. Otherwise the result is true
		// whatever each saveChapter returned, and an IOException from any chapter stops the loop
		// and propagates.
		if (!TextUtils.isEmpty(bookId)) {
			int size = dataList.size();
			for (int i = 0; i < size; i++) {
				saveChapter(bookId, dataList.get(i));
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 章节保存
	 * 
	 * @param bookId
	 * @param chapter
	 * @throws IOException
	 */
	public static boolean saveChapter(String bookId, Chapter chapter) throws IOException {
		boolean flag = false;
		// Chapters with an empty id are skipped and give false; bookId itself is not checked here.
		if (!TextUtils.isEmpty(chapter.chapter_id)) {
			String path = BookFileStorage.getChapterFilePath(bookId, chapter.chapter_id);
			File direct = BookFileStorage.checkBookFolder(bookId);
			// The write happens only if the folder returned by checkFolder exists on disk.
			if (direct.exists()) {
				File chapterFile = new File(path);
				if (!chapterFile.exists() || chapterFile.isDirectory()) {
					chapterFile.createNewFile();
				}
				// The method's result is the result of this write, to the same path that
				// getChapterFilePath built.
				flag = FileUtils.writeFileSdcardFile(direct.getPath() + File.separator + chapter.chapter_id, chapter.chapter_content);
			}
		}
		return flag;
	}

	/**
	 * 删除某本书
	 * 
	 * @param bookId
	 *            书籍的编号
	 * @return true 为删除成功 如果传入的编号为空，则不会删除，返回false
	 */
	public static boolean deleteBook(String bookId) {
		boolean flag = false;
		if (!TextUtils.isEmpty(bookId)) {
			// Returns true for any non-empty id whether or not the folder was actually there or
			// removed.
			FileUtils.delete(new File(getBookFolderPath(bookId)));
			flag = true;
		}
		return flag;
	}

	/**
	 * 检查是否存在记录此书的文件夹
	 * 
	 * @param bookId
	 * @return
	 */
	private static File checkBookFolder(String bookId) {
		return FileUtils.checkFolder(getBookFolderPath(bookId));
	}

	/**
	 * 删除某章
	 * 
	 * @param bookId
	 *            书籍的编号
	 * @param chapterId
	 *            章节编号
	 * @return true 为删除成功 如果章节不存在，则不会删除，返回false
	 */
	public static boolean deleteChapter(String bookId, String chapterId) {
		boolean flag = false;
		Context context = ReaderApplication.getContext();
		// Relies on the application context, so ReaderApplication.onCreate must have run before
		// this is called.
		if (ReaderManager.checkChapterExist(context, bookId, chapterId)) {
			FileUtils.delete(new File(getChapterFilePath(bookId, chapterId)));
			flag = true;
		}
		return flag;
	}

}
