/*
 * Checks how BookReadPanelManager slices chapters into pages by line height. It also checks the
 * mapping between book page indexes, chapter pages, text offsets and marks. Two chapters of book
 * 9001 are saved to file storage and listed in the database. A manager is built with a page
 * exactly two lines tall, and both chapters are inserted before counts, mappings, substrings and
 * drawn text are compared.
 */
package com.cyvolio.reader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cyvolio.reader.R;
import com.cyvolio.reader.Server;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves the chapter's content to local storage under book 9001, where the manager and
     * ChapterLoader read it. The chapter is returned for the database list.
     */
    private Chapter chapter(String id, String text) throws Exception {
        Chapter c = new Chapter();
        c.chapter_id = id;
        c.chapter_bookid = "9001";
        c.chapter_title = id;
        c.chapter_readable = "1";
        c.chapter_content = text;
        BookFileStorage.saveChapter("9001", c);
        return c;
    }

    /** A two-line page: five one-line paragraphs, the last with no newline, make three pages, two make one. */
    @Test
    public void chaptersAreSlicedAtLineBreaksIntoPagesThatMapToBookPositionsMarksAndText() throws Exception {
        ArrayList<Chapter> chapters = new ArrayList<>();
        chapters.add(chapter("9001001", "一\n二\n三\n四\n五"));
        chapters.add(chapter("9001002", "甲\n乙\n"));
        ReaderDBManager.saveChapterList(context.getContentResolver(), chapters, "9001");
        Book book = new Book();
        book.book_id = "9001";
        book.book_chapternum = "2";
        // One line is the text size plus the line space, with the space truncated to int. A page
        // of 2 × lineHeight + 1 pixels fits two lines but not three.
        float lineHeight = context.getResources().getDimension(R.dimen.read_book_text_size) + (int) context.getResources().getDimension(R.dimen.read_book_line_space);
        BookReadPanelManager manager = new BookReadPanelManager(context, book, 1000, (int) (2 * lineHeight) + 1);
        // Waits for the manager's first load to give a page count, then inserts both chapters
        // explicitly.
        Server.await(() -> manager.getPageCount() > 0);
        manager.insertChapterByIndex(0, true);
        manager.insertChapterByIndex(1, true);

        // Chapter 0 has five lines, so it makes 3 pages of 2, 2 and 1 lines. Chapter 1 has two
        // lines and makes 1 page, for 4 in all. Chapter 1's first page is therefore book page 3.
        assertEquals(3, manager.getPageCount(0));
        assertEquals(1, manager.getPageCount(1));
        assertEquals(4, manager.getPageCount());
        assertEquals(3, manager.getPageIndex(1, 0));
        assertEquals(2, manager.getPageIndex(0, 7));
        // Book page 2 maps to a mark at chapter 0, chapter page 2.
        BookReadPanelManager.BookRecord mark = manager.getMarkByIndex(2);
        assertEquals(0, mark.current_chapter_index);
        assertEquals(2, mark.current_chapter_page);
        assertEquals(1, manager.getChapterIndex("9001002"));

        ChapterPanel first = manager.getPanel(0);
        int third = first.getStart(2);
        // The third page starts at 五. Asking for 100 characters from there returns only what is
        // left.
        assertEquals("五", first.getSubContent(third, 100));
        assertEquals(2, first.getPageIndex(third));
        // An offset just past page 1's start still maps to page 1.
        assertEquals(1, first.getPageIndex(first.getStart(1) + 1));

        StringBuilder drawn = new StringBuilder();
        // The Canvas subclass captures each drawText range. Book page 1 is chapter 0's second
        // page, so it draws 三 and 四 with their newlines.
        manager.drawPage(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.append(text, start, end);
            }
        }, 1);
        assertEquals("三\n四\n", drawn.toString());
        // The second chapter is read back from local storage as UTF-8 bytes.
        assertTrue(new String(ChapterLoader.getLocalContent("9001", "9001002"), "UTF-8").startsWith("甲"));
    }
}
