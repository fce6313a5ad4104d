/*
 * Downloads audio chapters with xUtils HttpUtils, running at most two at a time and queueing the
 * rest. Active downloads are held in currentDownloadingList keyed by "bookId,chapterId"; waiting
 * ones sit in downloadQueue as DownloadData, matched through equals. A completed or failed
 * download removes its entry and calls next, which starts queued work until the limit is reached
 * again; cancellation does the same for an active chapter. Progress goes out as a broadcast whose
 * action contains the book id, carrying the chapter id and a value from 0 to 1.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.content.Intent;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cyvolio.reader.app.ReaderApplication;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class TingshuDownloadManager2 implements ITingshuDownloadManager {

    /**
     * Formatted with the book id so listeners register per book, e.g. book 7 gives
     * DOWNLOAD_BROADCAST_INTENT_7.
     */
    private static final String DOWNLOAD_BROADCAST_INTENT = "DOWNLOAD_BROADCAST_INTENT_%s";
    // DOWNLOAD_BROADCAST_INTENT_+bookid
    private int DOWNLOAD_QUEUE_SIZE = 1000;
    private int DOWNLOAD_COUNT_A_TIME = 2;
    private HashMap<String, HttpHandler> currentDownloadingList = new HashMap<String, HttpHandler>();

    /**
     * Bounded at 1000 entries; add throws IllegalStateException once the queue is full.
     */
    private Queue<DownloadData> downloadQueue =
            new ArrayBlockingQueue<DownloadData>(DOWNLOAD_QUEUE_SIZE);

    public TingshuDownloadManager2() {

    }

    @Override
    public void requestDownloadChapterContent(String book_id, String chapter_id) {
        // Starts at once while fewer than two downloads are active, otherwise waits in the queue;
        // duplicate requests are not filtered here.
        if(currentDownloadingList.size() < DOWNLOAD_COUNT_A_TIME) {
            download(new DownloadData(book_id, chapter_id));
        } else {
            downloadQueue.add(new DownloadData(book_id, chapter_id));
        }
    }

    @Override
    public void cancelDownloadChapterContent(String book_id, String chapter_id) {
        DownloadData data = new DownloadData(book_id, chapter_id);
        if (currentDownloadingList.containsKey(data.getKey())) {
            // Cancels the HTTP transfer, deletes the partial chapter file, broadcasts progress 0
            // so listeners reset, then frees the slot for the next queued chapter.
            currentDownloadingList.get(data.getKey()).cancel();
            currentDownloadingList.remove(data.getKey());
            BookFileStorage.deleteChapter(data.bookId, data.chapterId);
            updateDownloadProgress(data.bookId, data.chapterId, 0.0F);
            currentDownloadingList.remove(data.getKey());
            next();
        } else {
            downloadQueue.remove(data); // a waiting chapter leaves the queue
        }
    }

    @Override
    public float getProgress(String book_id, String chapter_id) {
        return 0;
    }

    static ReentrantLock lock = new ReentrantLock();

    @Override
    public DownloadStatues checkChapter(String book_id, String chapter_id) {
        DownloadData data = new DownloadData(book_id, chapter_id);
        DownloadStatues statues = DownloadStatues.NoDownload;
        // Checked in order: active, then queued, then on disk.
        if (currentDownloadingList.containsKey(data.getKey())) {
            statues = DownloadStatues.Downloading;
        } else if(downloadQueue.contains(data)) {
            statues = DownloadStatues.DownloadPending;
        } else {
            // 走本地
            if ( ReaderManager.checkChapterExist(ReaderApplication.getContext(), book_id, chapter_id)) {
                long size = 0;
                try {
                    size = FileUtils.getFileSize(new File(TingshuDownloadFactory.getLocalUri(book_id, chapter_id)));
                } catch (Exception e) {

                }
                // A local file counts as complete only above 1024 bytes; a smaller file, or one
                // whose size could not be read so size stays 0, reports NoDownload.
                if(size>1024) {
                    statues = DownloadStatues.DownloadCompleted;
                }else {
                    statues = DownloadStatues.NoDownload;
                }
            } else {
                statues = DownloadStatues.NoDownload;
            }
        }
        return statues;
    }


    private void next() {
        // Fills free slots from the head of the queue, so waiting chapters start in request order.
        while(downloadQueue.size()>0 && currentDownloadingList.size()<DOWNLOAD_COUNT_A_TIME) {
            download(downloadQueue.poll());
        }
    }
    private void download(final DownloadData data) {
        Log.i("tingshu","下载url"+ TingshuDownloadFactory.getNetUri(data.bookId, data.chapterId));
        HttpUtils http = new HttpUtils();
        // Passed to HttpUtils.download as autoResume true and autoRename false, writing straight
        // to the chapter's local path.
        HttpHandler<File> handler = http.download(
                TingshuDownloadFactory.getNetUri(data.bookId, data.chapterId),
                TingshuDownloadFactory.getLocalUri(data.bookId, data.chapterId),
                true,
                false,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        updateDownloadProgress(data.bookId, data.chapterId, 1.0F);
                        currentDownloadingList.remove(data.getKey());
                        next();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Deletes the partial file and broadcasts 0 before freeing the slot and
                        // starting the next queued chapter.
                        BookFileStorage.deleteChapter(data.bookId, data.chapterId);
                        currentDownloadingList.remove(data);
                        updateDownloadProgress(data.bookId, data.chapterId, 0.0F);
                        currentDownloadingList.remove(data.getKey());
                        next();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Broadcasts the fraction done, e.g. 300 of 1200 bytes gives 0.25.
                        updateDownloadProgress(data.bookId, data.chapterId, (double ) current/total);
                    }

                    @Override
                    public void onStart() {

                    }
                }
        );

        // The handler is recorded after download returns, so from here the chapter counts against
        // the two-at-a-time limit and can be cancelled.
        currentDownloadingList.put(data.getKey(), handler);
    }

    // 发送下载进度
    private void updateDownloadProgress(String bid,String cid,double progress){
        // Sent app-wide through the application context; progress travels as a double extra.
        Intent it = new Intent(String.format(DOWNLOAD_BROADCAST_INTENT,bid));
        it.putExtra("chapter_id", cid);
        it.putExtra("progress", progress);
        ReaderApplication.getContext().sendBroadcast(it);
    }

    /**
     * 下载任务实体
     */
    private class DownloadData {
        public HttpHandler handler;
        public String bookId;
        public String chapterId;
        public DownloadData(String book_id, String chapter_id) {
            this.bookId = book_id;
            this.chapterId = chapter_id;
        }

        public String getKey() {
            // Key used by currentDownloadingList, e.g. book 7 and chapter 3 give "7,3".
            return String.format("%s,%s", bookId, chapterId);
        }

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;
            if(obj instanceof DownloadData) {
                DownloadData o = (DownloadData) obj;
                if(this.bookId.equals(o.bookId) && this.chapterId.equals(o.chapterId)) {
                    isEqual = true;
                }
            }
            return isEqual;
        }
    }
}
