/*
 * Drives the reading screen under Robolectric against the Server helper. open builds
 * ReadbookActivity for a book and an optional chapter. tap sends finger touches at a fraction of
 * the pager's width. page captures the text the current page draws, and awaitPage waits on it. The
 * tests cover paging, the menu and its popups, the saved reading mark, and the table of contents
 * and bookmarks, which are opened from a captured intent and answered with returnResult. They also
 * cover buying locked chapters or whole books. Book 9002 is written into the database and chapter
 * files by storeLongBook itself.
 */
package com.cyvolio.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.Server;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.read.BookReadPanelManager;
import com.cyvolio.reader.ui.activity.ChapterListActivity;
import com.cyvolio.reader.ui.activity.LoginActivity;
import com.cyvolio.reader.ui.activity.ReadbookActivity;
import com.cyvolio.reader.ui.activity.RechangeActivity;
import com.cyvolio.reader.ui.activity.VipActivity;
import com.cyvolio.reader.ui.activity.manager.ReaderManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Content resolver of the Robolectric application, used to read and write the reader's
     * database directly.
     */
    private final ContentResolver db = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Starts the reader as the shelf would. It sends the stored Book for bookId if the database
     * has one, otherwise a new Book carrying only the id. A null chapterId leaves out the
     * intent_link extra, so the activity picks where to open.
     */
    static ActivityController<ReadbookActivity> open(String bookId, String chapterId) {
        Server.get();
        java.util.List<Book> stored = ReaderDBManager.getBookById(RuntimeEnvironment.getApplication().getContentResolver(), bookId);
        Book book = stored.isEmpty() ? new Book() : stored.get(0);
        book.book_id = bookId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadbookActivity.class).putExtra("intent_data", book);
        if (chapterId != null) intent.putExtra("intent_link", chapterId);
        // setup() takes the activity through create, start and resume before the pager is looked
        // up.
        ActivityController<ReadbookActivity> reader = Robolectric.buildActivity(ReadbookActivity.class, intent).setup();
        ViewPager pager = (ViewPager) reader.get().findViewById(R.id.viewpager);
        // Returns only once the pager has an adapter, so callers can find page views by id
        // straight away.
        Server.await(() -> pager.getAdapter() != null);
        return reader;
    }

    /** The text the current page's ReadPannelView draws. */
    static String page(ReadbookActivity read) {
        ViewPager pager = (ViewPager) read.findViewById(R.id.viewpager);
        // Page views carry ids 100, 101 and 102 by pager position modulo 3, so pager item 4 is
        // looked up as 101. Its view_mybook child is the view drawn below.
        View page = pager.findViewById(100 + pager.getCurrentItem() % 3).findViewById(R.id.view_mybook);
        StringBuilder drawn = new StringBuilder();
        // Drawing into a throwaway 320x480 bitmap runs the view's drawing code. The Canvas
        // subclass collects only the CharSequence overload of drawText and draws nothing for it,
        // so text sent through other overloads is not captured.
        page.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.append(text, start, end);
            }
        });
        return drawn.toString();
    }

    static void awaitPage(ReadbookActivity read, String text) {
        // The condition renders the page again each time it is checked, so it holds only once the
        // current page's drawn text contains the given text.
        Server.await(() -> page(read).contains(text));
    }

    /** Touches the pager as a finger does, so that a page view that takes the touch keeps it. */
    static void tap(ReadbookActivity read, float fractionOfWidth) {
        View pager = read.findViewById(R.id.viewpager);
        long now = SystemClock.uptimeMillis();
        // The fraction picks the zone: the tests use 0.9 for the right edge, 0.1 for the left and
        // 0.5 for the middle. On a pager 480 pixels wide, 0.9 gives x = 432.
        float x = pager.getWidth() * fractionOfWidth;
        // Down and up go to the same point 10 ms apart with no move between them, so the gesture
        // reads as a tap rather than a swipe.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 100, 0));
    }

    private static boolean loading() {
        // Counts as loading while the latest dialog Robolectric has seen is still showing, and is
        // false when no dialog was ever shown.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void openFetchesChaptersAndTextDrawsPagesTurnsThemAndSavesTheMarkOnStop() {
        ActivityController<ReadbookActivity> reader = open("1001", null);
        ReadbookActivity read = reader.get();
        awaitPage(read, "清晨，他背起行囊离开了小镇。");
        // Opening book 1001 must leave its four chapters in the database and its first chapter
        // present for ReaderManager.
        assertEquals(4, ReaderDBManager.getChapterList(db, "1001").size());
        assertTrue(ReaderManager.checkChapterExist(read, "1001", "1001001"));

        // A right-edge tap leads to chapter index 1. The left tap then goes back to page index 0
        // before moving forward again.
        tap(read, 0.9f);
        assertEquals(1, read.getCurrentChapterIndex());
        awaitPage(read, "山口的风很大");
        tap(read, 0.1f);
        assertEquals(0, read.getCurrentIndex());
        tap(read, 0.9f);

        // A middle tap shows the top menu layer instead of turning the page.
        tap(read, 0.5f);
        View menu = read.findViewById(R.id.layout_read_book_top_layer);
        assertEquals(View.VISIBLE, menu.getVisibility());
        read.findViewById(R.id.btn_night).performClick();
        assertTrue(read.getNight());
        read.findViewById(R.id.btn_brightness).performClick();
        ((SeekBar) popup(read).getContentView().findViewById(R.id.seekBar2)).setProgress(30);
        popup(read).dismiss();
        read.findViewById(R.id.btn_progress).performClick();
        SeekBar progress = (SeekBar) popup(read).getContentView().findViewById(R.id.seekBar4);
        // The progress bar sets the page index directly: progress 0 shows index 0 and progress 1
        // shows index 1.
        progress.setProgress(0);
        assertEquals(0, read.getCurrentIndex());
        progress.setProgress(1);
        assertEquals(1, read.getCurrentIndex());
        popup(read).dismiss();
        // getLight must answer 80 after the brightness bar was set to 30 and both popups are
        // closed.
        assertEquals(80, read.getLight());

        // Text size is read before the change, so the value saved after stop can be compared with
        // it.
        float before = ReaderPreferences.ReadMark.getTextSize(read, 0);
        read.findViewById(R.id.btn_text_size).performClick();
        popup(read).getContentView().findViewById(R.id.iv_font_incre).performClick();
        // A font change shows a loading dialog while pages are laid out again. The test waits for
        // it to close and for the second chapter's text to return.
        Server.await(() -> !loading());
        awaitPage(read, "山口的风很大");

        // Pausing and stopping must write the reading mark, night mode and text size asserted
        // below.
        reader.pause().stop();
        assertEquals(1, ReaderPreferences.ReadMark.getChapterMark(read, "1001").current_chapter_index);
        assertTrue(ReaderPreferences.ReadMark.getNight(read));
        assertTrue(ReaderPreferences.ReadMark.getTextSize(read, 0) > before);
    }

    /**
     * A book of the test's own as the shelf stores it: three free chapters of 40 numbered lines, the
     * third followed by one paragraph of 300 numbered sentences with no line break.
     */
    private void storeLongBook() throws Exception {
        // Book 9002 claims three chapters, matching the three chapter rows saved below.
        Book book = new Book();
        book.book_id = "9002";
        book.book_chapternum = "3";
        ReaderDBManager.insertOrUpdateBook(db, book);
        java.util.ArrayList<Chapter> chapters = new java.util.ArrayList<>();
        for (int c = 1; c <= 3; c++) {
            Chapter chapter = new Chapter();
            // Chapter ids are 9002001, 9002002 and 9002003. Each is readable and saved as a file
            // before the list goes to the database.
            chapter.chapter_id = "900200" + c;
            chapter.chapter_bookid = "9002";
            chapter.chapter_readable = "1";
            chapter.chapter_content = "";
            // Each numbered line ends with a newline, so every line is its own paragraph.
            for (int line = 1; line <= 40; line++) chapter.chapter_content += "第" + c + "章第" + line + "行\n";
            if (c == 3) {
                // n runs from 100 to 399, so all 300 sentences carry a three-digit number. The
                // whole run is closed by a single newline.
                for (int n = 100; n < 400; n++) chapter.chapter_content += "长句" + n + "，灯影摇晃在水面上夜泊";
                chapter.chapter_content += "\n";
            }
            BookFileStorage.saveChapter("9002", chapter);
            chapters.add(chapter);
        }
        ReaderDBManager.saveChapterList(db, chapters, "9002");
    }

    @Test
    public void theLeftPageOpensAgainAndAFontChangeKeepsTheTextOnScreenAndTheEnginesPageCount() throws Exception {
        storeLongBook();
        ActivityController<ReadbookActivity> reader = open("9002", null);
        ReadbookActivity read = reader.get();
        awaitPage(read, "第1章第1行");
        while (read.getCurrentChapterIndex() == 0) tap(read, 0.9f);
        tap(read, 0.9f);
        String left = page(read);
        reader.pause().stop();
        assertEquals(1, ReaderPreferences.ReadMark.getChapterMark(read, "9002").current_chapter_page);

        // Reopening must show exactly the page left before. Stopping again must leave the saved
        // page at 1 rather than reset it.
        ActivityController<ReadbookActivity> reopened = open("9002", null);
        ReadbookActivity again = reopened.get();
        awaitPage(again, left);
        reopened.pause().stop();
        assertEquals(1, ReaderPreferences.ReadMark.getChapterMark(read, "9002").current_chapter_page);
        // restart and resume bring the reopened screen back after the stop, so its menu can be
        // used.
        reopened.restart().resume();

        // firstLine is the page text up to and including its first 行, one whole line of the form
        // 第2章第N行.
        String firstLine = left.substring(0, left.indexOf('行') + 1);
        tap(again, 0.5f);
        again.findViewById(R.id.btn_text_size).performClick();
        // Three font increases, each waited out, must keep that line on screen. They must also
        // leave the activity's page count equal to the count of the paging engine read from
        // mManager.
        for (int i = 0; i < 3; i++) {
            popup(again).getContentView().findViewById(R.id.iv_font_incre).performClick();
            Server.await(() -> !loading());
        }
        BookReadPanelManager engine = ReflectionHelpers.getField(again, "mManager");
        assertEquals(engine.getPageCount(), again.getPageCount());
        assertTrue(page(again).contains(firstLine));
    }

    /**
     * Reads mPopupWindow from the activity's mTopLayerManager by reflection, answering whichever
     * popup that field holds at the time of the call.
     */
    private static android.widget.PopupWindow popup(ReadbookActivity read) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(read, "mTopLayerManager"), "mPopupWindow");
    }

    /** Closes the menu as a tap on its background does. */
    static void closeMenu(ReadbookActivity read) {
        // The click lands on the top-layer view itself. Idling the main looper for a second lets
        // work posted by the click finish before the next tap.
        read.findViewById(R.id.layout_read_book_top_layer).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Opens the table of contents from the menu as the reader does; answers the screen. */
    static ChapterListActivity tableOfContents(ReadbookActivity read) {
        // The middle tap opens the menu. The directory button's intent is captured and the
        // contents screen is built from it, since Robolectric records a started activity without
        // launching it.
        tap(read, 0.5f);
        read.findViewById(R.id.btn_directory).performClick();
        Intent toc = shadowOf(read).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChapterListActivity.class, toc).setup().get();
    }

    static void returnResult(ReadbookActivity read, Activity from) {
        // Hands from's result code and result intent back to read through Robolectric's
        // receiveResult, as if from had finished.
        shadowOf(read).receiveResult(new Intent(read, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void tableOfContentsPagesByTwentyAndTheChosenChapterAndTheNextOneAreRead() {
        ReadbookActivity read = open("1003", null).get();
        awaitPage(read, "第一首短歌");
        // Saving an empty list for 1003 before the contents screen opens makes the database count
        // checked below depend on what that screen stores.
        ReaderDBManager.saveChapterList(db, new java.util.ArrayList<>(), "1003");
        ChapterListActivity toc = tableOfContents(read);
        ListView rows = ((PullToRefreshListView) toc.findViewById(R.id.listview_chapter)).getRefreshableView();
        // The adapter count includes the list's header and footer rows. So more than 20 is
        // awaited, and then the chapter rows alone are counted: 20 on the first page.
        Server.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 20);
        int shown = rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
        assertEquals(20, shown);
        // A pull-up loads the next page, and 25 chapter rows must then show and be stored.
        toc.onPullUpToRefresh(null);
        Server.await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 25);
        assertEquals(25, ReaderDBManager.getChapterList(db, "1003").size());

        // After choosing the third chapter, a right tap must reach the fourth.
        chooseThirdChapter(read, toc);
        tap(read, 0.9f);
        awaitPage(read, "第四首短歌");

        // opened again with 20 chapters stored, a chapter the contents screen stores later is read,
        // then the next one from its file
        ReaderDBManager.saveChapterList(db, new java.util.ArrayList<>(ReaderDBManager.getChapterList(db, "1003").subList(0, 20)), "1003");
        ReadbookActivity again = open("1003", null).get();
        awaitPage(again, "第一首短歌");
        toc = tableOfContents(again);
        ListView more = ((PullToRefreshListView) toc.findViewById(R.id.listview_chapter)).getRefreshableView();
        toc.onPullUpToRefresh(null);
        Server.await(() -> more.getAdapter().getCount() - more.getHeaderViewsCount() - more.getFooterViewsCount() == 25);
        // Position header count + 22 is the 23rd chapter, which only the list's second page brings
        // in.
        more.performItemClick(null, more.getHeaderViewsCount() + 22, 0);
        returnResult(again, toc);
        awaitPage(again, "第二十三首短歌");
        tap(again, 0.9f);
        awaitPage(again, "第二十四首短歌");
    }

    private static void chooseThirdChapter(ReadbookActivity read, ChapterListActivity toc) {
        ListView rows = ((PullToRefreshListView) toc.findViewById(R.id.listview_chapter)).getRefreshableView();
        // Header rows come first, so header count + 2 is the third chapter row, index 2.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0);
        returnResult(read, toc);
        assertEquals(2, read.getCurrentChapterIndex());
        awaitPage(read, "第三首短歌");
    }

    @Test
    public void aStoredPartialPageIsReplacedWhenTheTableOfContentsLoadsMore() {
        ReadbookActivity read = open("1003", null).get();
        awaitPage(read, "第一首短歌");
        // 25 chapters are stored after opening, before the contents screen loads anything.
        assertEquals(25, ReaderDBManager.getChapterList(db, "1003").size());
        ChapterListActivity toc = tableOfContents(read);
        ListView rows = ((PullToRefreshListView) toc.findViewById(R.id.listview_chapter)).getRefreshableView();
        // Only requests sent after this index are searched, so earlier getchapters calls cannot
        // satisfy the check.
        int from = Server.get().requests().size();
        toc.onPullUpToRefresh(null);
        Server.awaitAnswers();
        // The pull-up must ask for page=1 of the chapter list. The 25 rows shown and stored must
        // stay 25, not grow with repeated chapters.
        assertTrue(Server.get().requests().subList(from, Server.get().requests().size()).stream().anyMatch(r -> r.contains("a=getchapters") && r.contains("page=1")));
        assertEquals(25, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertEquals(25, ReaderDBManager.getChapterList(db, "1003").size());
    }

    @Test
    public void theMarkButtonAddsTheMarkThenRemovesItAndTheListJumpsToIt() {
        ReadbookActivity read = open("1001", null).get();
        awaitPage(read, "清晨");
        tap(read, 0.5f);
        // The same button toggles: the first click adds a mark with the success toast, and the
        // second removes it with the fail toast.
        read.findViewById(R.id.ib_add_mark_top).performClick();
        assertEquals(read.getString(R.string.read_mark_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ReaderDBManager.getBookMarkList(db, "1001").size());
        read.findViewById(R.id.ib_add_mark_top).performClick();
        assertEquals(read.getString(R.string.read_mark_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ReaderDBManager.getBookMarkList(db, "1001").size());
        closeMenu(read);

        // A mark is added again on the first chapter, so the bookmark list below has one entry to
        // jump to.
        tap(read, 0.5f);
        read.findViewById(R.id.ib_add_mark_top).performClick();
        closeMenu(read);

        // After moving into the next chapter, picking the first bookmark must bring the reader
        // back to chapter index 0.
        tap(read, 0.9f);
        awaitPage(read, "山口");
        ChapterListActivity toc = tableOfContents(read);
        toc.findViewById(R.id.btn_bookmark).performClick();
        ListView marks = (ListView) toc.findViewById(R.id.listview);
        marks.performItemClick(null, 0, 0);
        returnResult(read, toc);
        assertEquals(0, read.getCurrentChapterIndex());
    }

    /**
     * Breaks text into lines as a device does, a character one unit wide as Robolectric's own
     * measureText counts it; Robolectric's breakText puts a whole paragraph on one line.
     */
    @Implements(Paint.class)
    public static class LineBreakingPaint extends ShadowPaint {
        /**
         * The char-array overload fits as many chars as the integer part of maxWidth, bounded by
         * count. With count 500 and maxWidth 300.7 it answers 300.
         */
        @Implementation
        protected static int nBreakText(long paint, char[] text, int index, int count, float maxWidth, int bidiFlags, float[] measuredWidth) {
            return Math.min(count, (int) maxWidth);
        }

        /**
         * The String overload ignores direction and is bounded by the string's length. With a
         * 12-char string and maxWidth 40 it answers 12.
         */
        @Implementation
        protected static int nBreakText(long paint, String text, boolean forwards, float maxWidth, int bidiFlags, float[] measuredWidth) {
            return Math.min(text.length(), (int) maxWidth);
        }
    }

    @Test
    @Config(shadows = LineBreakingPaint.class)
    public void aMarkOnAPageThatOpensInsideAParagraphKeepsThatPagesTextAndLeadsBackToIt() throws Exception {
        storeLongBook();
        // Opens chapter 9002003 directly through the intent_link extra.
        ReadbookActivity read = open("9002", "9002003").get();
        awaitPage(read, "第3章第1行");
        while ((page(read).contains("第3章") || !page(read).contains("长句")) && read.getCurrentIndex() + 1 < read.getPageCount()) tap(read, 0.9f);
        String marked = page(read);
        // The marked page must hold no numbered line and must not begin at 长句100，, the start of
        // the long run. So the page opens in the middle of it.
        assertFalse(marked.contains("第3章") || marked.startsWith("长句100，"));
        tap(read, 0.5f);
        read.findViewById(R.id.ib_add_mark_top).performClick();
        closeMenu(read);
        // The stored mark's content must be a prefix of the page text, longer than 20 chars, with
        // no U+FFFD replacement character.
        String excerpt = ReaderDBManager.getBookMarkList(db, "9002").get(0).content;
        assertTrue(excerpt, excerpt.length() > 20 && marked.startsWith(excerpt) && !excerpt.contains("\uFFFD"));

        // Moving one page back first makes the jump observable: the mark must bring back exactly
        // the marked page's text.
        tap(read, 0.1f);
        ChapterListActivity toc = tableOfContents(read);
        toc.findViewById(R.id.btn_bookmark).performClick();
        ((ListView) toc.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        returnResult(read, toc);
        assertEquals(marked, page(read));
    }

    static View currentPage(ReadbookActivity read) {
        ViewPager pager = (ViewPager) read.findViewById(R.id.viewpager);
        // Uses the same id rule as page: pager position modulo 3, plus 100.
        return pager.findViewById(100 + pager.getCurrentItem() % 3);
    }

    private static void askedToRecharge(ReadbookActivity read) {
        // Waits for an alert dialog whose window holds an ok button and clicks it. The next
        // started screen must be RechangeActivity.
        Server.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok) != null);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
        assertEquals(RechangeActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLockedChapterIsBoughtWithCoinsAfterLoginAndAutoBuyTakesTheNextOne() {
        // Without a login, chapter 1001003 shows the no-authority layer priced at 20 points, and
        // the buy button starts LoginActivity.
        ReadbookActivity stranger = open("1001", "1001003").get();
        Server.await(() -> currentPage(stranger).findViewById(R.id.layout_no_authority).getVisibility() == View.VISIBLE);
        assertEquals("本章价格：20阅读点", ((TextView) currentPage(stranger).findViewById(R.id.textview_price)).getText().toString());
        currentPage(stranger).findViewById(R.id.button_buy_chapter).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(stranger).getNextStartedActivity().getComponent().getClassName());

        AccountTest.logIn("reader1");
        String uid = String.valueOf(ReaderPreferences.UserInfo.getUserId(RuntimeEnvironment.getApplication()));
        ReadbookActivity read = open("1001", "1001003").get();
        Server.await(() -> currentPage(read).findViewById(R.id.layout_no_authority).getVisibility() == View.VISIBLE);
        currentPage(read).findViewById(R.id.button_buy_chapter).performClick();
        askedToRecharge(read);
        // A tap on the no-authority layer must open the menu rather than buy.
        currentPage(read).findViewById(R.id.layout_no_authority).performClick();
        assertEquals(View.VISIBLE, read.findViewById(R.id.layout_read_book_top_layer).getVisibility());
        closeMenu(read);
        // The VIP image starts VipActivity for a result, and its intent is kept to answer it
        // later.
        currentPage(read).findViewById(R.id.imageview_vip).performClick();
        Intent vip = shadowOf(read).getNextStartedActivityForResult().intent;
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());

        // With 50 coins and auto-buy checked, buying this 20-point chapter must also take the
        // next: 50 − 20 − 20 leaves 10.
        Server.get().giveCoins(uid, 50);
        ((CheckBox) currentPage(read).findViewById(R.id.autobuynext)).setChecked(true);
        currentPage(read).findViewById(R.id.button_buy_chapter).performClick();
        awaitPage(read, "夜里下起了雨");
        Server.await(() -> Server.get().coinsOf(uid) == 10);
        tap(read, 0.9f);
        awaitPage(read, "走了七天");

        Server.get().giveVip(uid, 1);
        // After the server grants VIP, the stored user info is replaced with the data from a fresh
        // user-info request.
        ReaderPreferences.UserInfo.setUserInfo(RuntimeEnvironment.getApplication(), ((com.cyvolio.reader.net.bean.UserInfoBean) Server.send(com.cyvolio.reader.net.http.api.ReaderHttpApi::requestUserInfo).obj).data);
        int from = Server.get().requests().size();
        shadowOf(read).receiveResult(vip, 1, null); // the VIP page's answer: the whole book is fetched
        Server.awaitAnswers();
        // The purchase that follows must be a buy request with no chapterids parameter.
        assertTrue(Server.get().requests().subList(from, Server.get().requests().size()).stream().anyMatch(r -> r.contains("a=buy") && !r.contains("chapterids")));
    }

    @Test
    public void aBookSoldWholeIsBoughtAndDownloaded() {
        AccountTest.logIn("reader2");
        String uid = String.valueOf(ReaderPreferences.UserInfo.getUserId(RuntimeEnvironment.getApplication()));
        ReadbookActivity read = open("1002", "1002002").get();
        Server.await(() -> currentPage(read).findViewById(R.id.layout_no_authority).getVisibility() == View.VISIBLE);
        // Book 1002 is priced whole at 60 points. With no coins yet, the buy button leads to the
        // recharge prompt.
        assertEquals("整本：60阅读点", ((TextView) currentPage(read).findViewById(R.id.txt_book_price)).getText().toString());
        currentPage(read).findViewById(R.id.button_buy_book).performClick();
        askedToRecharge(read);

        // 60 coins buy it exactly, leaving 0. The reader then shows chapter index 1, and a left
        // tap must reach the earlier chapter's text.
        Server.get().giveCoins(uid, 60);
        currentPage(read).findViewById(R.id.button_buy_book).performClick();
        Server.await(() -> !loading() && page(read).contains("抽屉里有一封没寄出的信"));
        assertEquals(1, read.getCurrentChapterIndex());
        tap(read, 0.1f);
        awaitPage(read, "那一夜");
        assertEquals(0, Server.get().coinsOf(uid));
    }
}
