/*
 * Tests ReaderHttpApi request builders end to end against the test server. Server.send builds a
 * request with a capturing handler, queues it and returns the Message that handler received. Its
 * what field holds the action code, and obj holds the parsed bean. The tests cover chapter lists
 * and paging, paid content and buying with coins, shelf add and delete, search keys, user info,
 * update checks and registration result codes. The server is started once per JVM and keeps its
 * state, so several checks depend on the calls made before them.
 */
package com.cyvolio.reader.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.cyvolio.reader.Server;
import com.cyvolio.reader.net.bean.BookCaseRecommBean;
import com.cyvolio.reader.net.bean.BuyBookBean;
import com.cyvolio.reader.net.bean.ChapterBean;
import com.cyvolio.reader.net.bean.DownloadChapterBean;
import com.cyvolio.reader.net.bean.EmailBean;
import com.cyvolio.reader.net.bean.HotSearchKeyBean;
import com.cyvolio.reader.net.bean.RegistBean;
import com.cyvolio.reader.net.bean.UpdateBean;
import com.cyvolio.reader.net.bean.UserInfoBean;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReaderHttpApiTest {

    /**
     * The user id set in the request headers; the server's coin and shelf records for this user
     * are looked up by the same value.
     */
    private static final String USER = "424242";

    @Before
    public void signIn() {
        // The header values are set before every test, so each request in each test goes out as
        // USER.
        ReaderHttpApi.setHeaderData(USER, "session", "7", "reader", "reader");
    }

    @Test
    public void chaptersArriveParsedUnderTheirActionIdAndArePagedByPageAndLength() {
        Message all = Server.send(h -> ReaderHttpApi.requestChapter(h, "1001"));
        // what carries the action code, and the chapter-list reply must arrive as 102.
        assertEquals(102, all.what);
        ChapterBean bean = (ChapterBean) all.obj;
        assertEquals(4, bean.data.size());
        assertEquals("1001001", bean.data.get(0).chapter_id);

        // With four chapters, page "1" of length "3" holds only the fourth chapter. Pages
        // therefore count from 0, and page 0 covers chapters one to three.
        ChapterBean page = (ChapterBean) Server.send(h -> ReaderHttpApi.requestChapter(h, "1001", "1", "3")).obj;
        assertEquals(1, page.data.size());
        assertEquals("1001004", page.data.get(0).chapter_id);

        ChapterBean soldWhole = (ChapterBean) Server.send(h -> ReaderHttpApi.requestChapter(h, "1002")).obj;
        assertEquals("60", soldWhole.data.get(1).chapter_payvalue); // what the pay screens show is what user/buy charges
    }

    @Test
    public void paidChapterIsRefusedUntilBoughtWithCoinsAndShortCoinsAnswerFive() {
        // The free chapter comes back readable with text. Chapter 1001003 comes back with readable
        // "0" and empty content until it is bought.
        DownloadChapterBean free = (DownloadChapterBean) Server.send(h -> ReaderHttpApi.requestDownloadChapterContent(h, "1001", "1001001")).obj;
        assertEquals("1", free.data.chapter_readable);
        assertTrue(free.data.chapter_content.length() > 0);

        DownloadChapterBean locked = (DownloadChapterBean) Server.send(h -> ReaderHttpApi.requestDownloadChapterContent(h, "1001", "1001003")).obj;
        assertEquals("0", locked.data.chapter_readable);
        assertEquals("", locked.data.chapter_content);

        // With no coins the buy answers under action 119 with result 5.
        Message poor = Server.send(h -> ReaderHttpApi.requestBuyBook(h, "1001", "1001003"));
        assertEquals(119, poor.what);
        assertEquals(5, ((BuyBookBean) poor.obj).result);

        // After 25 coins are granted the buy succeeds and 5 remain, so this chapter costs 20.
        Server.get().giveCoins(USER, 25);
        assertEquals(0, ((BuyBookBean) Server.send(h -> ReaderHttpApi.requestBuyBook(h, "1001", "1001003")).obj).result);
        assertEquals(5, Server.get().coinsOf(USER));
        // The purchase is remembered for this user, so the same download now returns the text.
        DownloadChapterBean bought = (DownloadChapterBean) Server.send(h -> ReaderHttpApi.requestDownloadChapterContent(h, "1001", "1001003")).obj;
        assertEquals("1", bought.data.chapter_readable);
        assertTrue(bought.data.chapter_content.contains("夜里"));
    }

    @Test
    public void shelfSyncAnswersWhatAddAndDeleteLeft() {
        // Adding 1002 must put it last in the synced shelf list. The delete is checked against the
        // server's own shelf record for USER.
        Server.send(h -> ReaderHttpApi.requestAddBook(h, "1002"));
        BookCaseRecommBean shelf = (BookCaseRecommBean) Server.send(ReaderHttpApi::requestBookCaseRecommond).obj;
        assertEquals("1002", shelf.data.list.get(shelf.data.list.size() - 1).book_id);
        com.cyvolio.reader.model.Book b = new com.cyvolio.reader.model.Book();
        b.book_id = "1002";
        // requestDelBooks takes an ArrayList of Books; here only book_id is filled.
        Server.send(h -> ReaderHttpApi.requestDelBooks(h, new java.util.ArrayList<>(Collections.singletonList(b))));
        assertTrue(!Server.get().shelfOf(USER).contains("1002"));
    }

    @Test
    public void searchKeysUserInfoUpdateAndRegistration() {
        // The key "星河" with count "5" must match exactly one stored key.
        HotSearchKeyBean keys = (HotSearchKeyBean) Server.send(h -> ReaderHttpApi.requestSearchKey(h, "星河", "5")).obj;
        assertEquals(Collections.singletonList("星河旧梦"), keys.data);

        UserInfoBean info = (UserInfoBean) Server.send(ReaderHttpApi::requestUserInfo).obj;
        assertEquals("0", info.data.yueduvip);

        // The server offers an update whose download URL ends in .apk.
        UpdateBean update = (UpdateBean) Server.send(ReaderHttpApi::requestAppUpdate).obj;
        assertEquals("1", update.data.isupdate);
        assertTrue(update.data.downurl.endsWith(".apk"));

        // An empty phone gives 600, a new number gives 0 and the same number again gives 6003. The
        // 6003 check depends on the call before it, so the order matters.
        assertEquals(600, ((RegistBean) Server.send(h -> ReaderHttpApi.requestRegist(h, "", "pw", "1")).obj).result);
        assertEquals(0, ((RegistBean) Server.send(h -> ReaderHttpApi.requestRegist(h, "13800000001", "pw", "1")).obj).result);
        assertEquals(6003, ((RegistBean) Server.send(h -> ReaderHttpApi.requestRegist(h, "13800000001", "pw", "1")).obj).result);
        // A null handler is enough when only the built URL is inspected. The password must not
        // appear in the URL for either registration route.
        assertFalse(ReaderHttpApi.requestRegist(null, "13800000002", "secret9", "1").getUrl().contains("secret9"));
        assertFalse(ReaderHttpApi.requestRegistEmail(null, "c@b.example", "secret9", "", "", "").getUrl().contains("secret9"));

        // Email registration uses the same codes: no @ gives 600, first use gives 0 and a repeat
        // gives 6003.
        assertEquals(600, ((EmailBean) Server.send(h -> ReaderHttpApi.requestRegistEmail(h, "no-at-sign", "pw", "", "", "")).obj).result);
        assertEquals(0, ((EmailBean) Server.send(h -> ReaderHttpApi.requestRegistEmail(h, "a@b.example", "pw", "", "", "")).obj).result);
        assertEquals(6003, ((EmailBean) Server.send(h -> ReaderHttpApi.requestRegistEmail(h, "a@b.example", "pw", "", "", "")).obj).result);
    }
}
