/*
 * Loads a chapter's stored bytes from local storage: BookFileStorage gives the file path for the
 * book and chapter ids, and the whole file is read into one array.
 */
package com.cyvolio.reader.read;

import com.cyvolio.reader.memory.BookFileStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ChapterLoader {
	/**
	 * Returns null when the chapter file is missing or is a directory, or when reading it throws.
	 */
	public static byte[] getLocalContent(String book_id, String chapter_id) {
		File file = new File(BookFileStorage.getChapterFilePath(book_id, chapter_id));
		if (file.exists() && !file.isDirectory()) {
			FileInputStream fileInputStream = null;
			byte buffer[] = null;
			try {
				fileInputStream = new FileInputStream(file);
				// The array length comes from available() on the just-opened stream, before any
				// byte is read.
				int size = fileInputStream.available();
				buffer = new byte[size];
				fileInputStream.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
				buffer = null;
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					}
					catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
			return buffer;
		} else {
			return null;
		}
	}
	public static void getNetContent(String book_id, String chapter_id){
	}
}
