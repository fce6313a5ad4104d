/*
 * Per-chapter audio download contract keyed by book and chapter id: query a chapter's status,
 * request or cancel its download, and read its progress.
 */
package com.cyvolio.reader.ui.activity.manager;

public interface ITingshuDownloadManager {
	public abstract DownloadStatues checkChapter(String book_id,String chapter_id);
	public abstract void requestDownloadChapterContent(String book_id,String chapter_id);
	public abstract void cancelDownloadChapterContent(String book_id,String chapter_id);
	public abstract float getProgress(String book_id,String chapter_id);
}
