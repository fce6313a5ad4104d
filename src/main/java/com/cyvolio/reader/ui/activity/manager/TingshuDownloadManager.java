/*
 * Tracks audio chapter downloads through the system DownloadManager, linking each chapter id to a
 * download task id stored in ReaderPreferences.Tingshu. requestDownloadChapterContent enqueues a
 * task titled with the chapter id and saves the task id. checkChapter and getProgress look that id
 * up and read the task's row through the private cursor helpers. The completion receiver reads the
 * task title back to find the chapter and drops the saved id, so later checks fall back to whether
 * the chapter file exists on disk. initTingshuDownloadManager must run before completion
 * broadcasts can be handled.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cyvolio.reader.app.ReaderApplication;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.util.FileUtils;

import java.io.File;

@Deprecated
public class TingshuDownloadManager {

    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	/**
	 * Registered only by initTingshuDownloadManager; the title read by getChapterId is the chapter
	 * id set at enqueue time, which is how a finished task id maps back to its stored chapter
	 * entry.
	 */
	private static BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// A broadcast without the id extra yields -1 and is ignored; if the task row is gone,
			// getChapterId returns an empty string and removal is asked for that empty chapter id.
			if (downId != -1 ) {
				ReaderPreferences.Tingshu.removeDownloadId(ReaderApplication.getContext(), getChapterId(downId));
			}
		}
	};

	/**
	 * 获取下载进度
	 * 
	 * @param bookId
	 * @param chapterId
	 * @return
	 */
	public static float getProgress(String bookId, String chapterId) {
		// Delegates to the task-id overload, which returns 0 when no DownloadManager row matches
		// the id.
		long id = ReaderPreferences.Tingshu.getDownloadId(ReaderApplication.getContext(), chapterId);
		return getProgress(id);
	}

	public static DownloadStatues checkChapter(String bookId, String chapterId) {
		DownloadStatues statues = DownloadStatues.NoDownload;
		long id = ReaderPreferences.Tingshu.getDownloadId(ReaderApplication.getContext(), chapterId);
		// -1 means no task is recorded for the chapter, so the answer comes from whether the
		// chapter file already exists locally.
		if ( id == -1 ) {
			if ( ReaderManager.checkChapterExist(ReaderApplication.getContext(), bookId, chapterId) ) {
				statues = DownloadStatues.DownloadCompleted;
			} else {
				statues = DownloadStatues.NoDownload;
			}
		} else {
			// getDownloadStatus returns -1 when the task row no longer exists; that and any code
			// not matched below leave the result at NoDownload.
			int statuesCode = getDownloadStatus(id);
			switch (statuesCode) {
				case DownloadManager.STATUS_PAUSED:
					statues = DownloadStatues.DownloadPaused;
					break;

				case DownloadManager.STATUS_PENDING:
					statues = DownloadStatues.DownloadPending;
					break;

				case DownloadManager.STATUS_RUNNING:
					statues = DownloadStatues.Downloading;
					break;

				case DownloadManager.STATUS_SUCCESSFUL:
					// Clearing the stored id on success makes later calls take the local file
					// check instead of querying a finished task.
					ReaderPreferences.Tingshu.removeDownloadId(ReaderApplication.getContext(), chapterId);
					statues = DownloadStatues.DownloadCompleted;
					break;

				case DownloadManager.STATUS_FAILED:
					statues = DownloadStatues.DownloadFailed;
					break;
			}
		}
		return statues;
	}


	public static String getChapterUri(String bookId, String chapterId) {
		// The sid parameter joins session id and user id with a comma, e.g. session abc and user
		// 42 give sid=abc,42, followed by the book and chapter ids.
		String uri = String.format(
				"http://data.audiobook.example/caller.mp3?c=book&a=read&sid=%s,%s&bookid=%s&chapterid=%s",
				ReaderPreferences.UserInfo.getSessionId(ReaderApplication.getContext()),
				ReaderPreferences.UserInfo.getUserId(ReaderApplication.getContext()), bookId,
				chapterId);
		return uri;
	}
	
	/**
	 * 请求下载音频内容
	 * 
	 * @param bookId
	 * @param chapterId
	 * @return 创建的任务id，章节已存在时为-1
	 */
	public static long requestDownloadChapterContent(String bookId, String chapterId) {

		long downloadId = -1;
		// Returns -1 without enqueuing when the chapter already exists, as the method comment
		// documents.
		if ( ReaderManager.checkChapterExist(ReaderApplication.getContext(), bookId, chapterId) ) {
			return downloadId;
		}

		// 检测
		FileUtils.checkFolder(BookFileStorage.getBookFolderPath(bookId));
		String uriImp = getChapterUri(bookId, chapterId);
		Uri uri = Uri.parse(uriImp);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// Allowed over mobile data or Wi-Fi, but not while roaming.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);

		// 筛选类型，设置标题内容，可见类型
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uriImp));
		request.setMimeType(mimeString);
		// No running notification and hidden from the Downloads app, so progress is visible only
		// through getProgress and checkChapter.
		request.setShowRunningNotification(false);
		request.setVisibleInDownloadsUi(false);

		// 设置下载路径
		request.setDestinationInExternalPublicDir(File.separator +"xunlei_reader"+ File.separator + bookId + File.separator, chapterId);
		// The title carries the chapter id so the completion receiver can recover it through
		// getChapterId; changing it breaks that lookup.
		request.setTitle(chapterId);

		// 加入下载队列
		DownloadManager downloadManager = (DownloadManager) ReaderApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		downloadId = downloadManager.enqueue(request);
		// Stored only after enqueue returns, keyed by chapter id.
		ReaderPreferences.Tingshu.addDownloadId(ReaderApplication.getContext(), chapterId, downloadId);
		return downloadId;
	}
    /**
     * 通过查询Download下载管理器，获取下载任务某一列的字符串值
     */
    private static String getString(long downloadId, String columnName) {
        // Reads one column from the row matching the id; the cursor is closed in finally even if
        // reading throws, and null is returned when no row matches.
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        DownloadManager mgr = (DownloadManager)  ReaderApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        String result=null;
		try {
			c = mgr.query(query);
			if (c != null && c.moveToFirst()) {
			    result = c.getString(c.getColumnIndex(columnName));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
    }

    private static int getInt(long downloadId, String columnName) {
	    final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
	    Cursor c = null;
	    DownloadManager mgr = (DownloadManager)  ReaderApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
	    // Stays -1 when no row matches, which checkChapter treats as an unmatched status.
	    int result = -1;
	    try {
	        c = mgr.query(query);
	        if (c != null && c.moveToFirst()) {
	            result = c.getInt(c.getColumnIndex(columnName));
	        }
	    } finally {
	        if (c != null) {
	            c.close();
	        }
	    }
	    return result;
	}  

    /**
     * 下载进度<0~1>
     */
    private static float getProgress(long downloadId) {
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        DownloadManager mgr = (DownloadManager)  ReaderApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        float result = 0;
        try {
            c = mgr.query(query);
            if (c != null && c.moveToFirst()) {
                int downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // 总大小未知时保持为0
                if (total > 0) {
                    // For example 512 of 2048 bytes gives 0.25, so the result stays within 0 to 1.
                    result = ((float)downloaded)/total;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }
	
    private static int getDownloadStatus(long downId) {
    	return getInt(downId, DownloadManager.COLUMN_STATUS);
    }
    private static String getChapterId(long downId) {
    	String title = getString(downId,DownloadManager.COLUMN_TITLE);
     	// Returns an empty string rather than null when the task row is missing.
     	return title!=null ? title : "";
    }
	public static void initTingshuDownloadManager(Context context) {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The receiver is static, so this one registration serves every chapter's completion.
		context.registerReceiver(receiver, intentFilter);
	}
}
