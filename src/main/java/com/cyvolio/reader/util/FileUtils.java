/*
 * Static helpers for files on device storage. They give the external storage root path and the
 * free bytes on a volume. They also total bytes and delete whole trees recursively, write a string
 * as UTF-8, and create a folder chain. Another helper gives a file size but throws when the file
 * is absent. The methods share no state.
 */
package com.cyvolio.reader.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static long getAvailableStore(String path) {
		StatFs stat = new StatFs(path);
		return stat.getAvailableBytes();
	}

	/**
	 * Sums file lengths depth first. A path where listFiles gives null counts as 0, because it is
	 * neither a file nor a listable folder; a missing path is one example.
	 */
	public static long getUsedStore(String path) {
		File file = new File(path);
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getUsedStore(child.getPath());
			}
		}
		return size;
	}

	/**
	 * Replaces any existing file, and null content gives an empty file. The answer is always true;
	 * a failure comes out as an IOException instead.
	 */
	public static boolean writeFileSdcardFile(String path, String content) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * Children are deleted first because File.delete will not remove a non-empty folder. The
	 * delete results are not checked.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static File checkFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * File.length gives 0 for a missing file, so this throws FileNotFoundException with the path
	 * instead.
	 */
	public static long getFileSize(File file) throws Exception {
		if (!file.exists()) {
			throw new java.io.FileNotFoundException(file.getPath());
		}
		return file.length();
	}
}
