/*
 * Drives the audiobook screens under Robolectric against Server: the book detail screen, the
 * player service, the full player screen, the chapter pay screen, single-chapter downloads and the
 * batch download screen. Each test opens the detail screen through detail(), acts on its views,
 * and checks the player service, the download manager, the local database and Server's shelf,
 * coins and request log. The player service keeps its player and its listener list in static
 * fields, which the tests reach by reflection. The @Before step therefore clears the listeners and
 * creates the service again before each test.
 */
package com.cyvolio.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.Server;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.UserInfoBean;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.service.TingshuPlayerService;
import com.cyvolio.reader.ui.activity.LoginActivity;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.activity.TingshuDetailActivity;
import com.cyvolio.reader.ui.activity.TingshuMutilDownloadActivity;
import com.cyvolio.reader.ui.activity.TingshuPayActivity;
import com.cyvolio.reader.ui.activity.TingshuPlayerDetailActivity;
import com.cyvolio.reader.ui.activity.VipActivity;
import com.cyvolio.reader.ui.activity.manager.DownloadStatues;
import com.cyvolio.reader.ui.activity.manager.TingshuDownloadFactory;
import com.cyvolio.reader.ui.fragment.LocalBookFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {

    /**
     * The application context; db is its ContentResolver, which ReaderDBManager reads to check the
     * chapter and audio-shelf tables.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver db = app.getContentResolver();

    /** The host's part: the system creates the player service, and MediaPlayer knows every source as a 60 s clip. */
    @Before
    public void startThePlayerService() {
        // mListeners is static, so it outlives each test's activities; clearing it before the
        // service is created leaves only this test's screens to be told about playback.
        ReflectionHelpers.<java.util.List<?>>getStaticField(TingshuPlayerService.class, "mListeners").clear(); // screens of earlier tests were never paused
        // MediaInfo(60000, 0) is a 60000 ms duration with no preparation delay. Every clip
        // therefore prepares at once and completes after 60 s of looper time, which the auto-next
        // steps rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setupService creates the service and runs its onCreate, so the static player exists
        // before any screen asks it to play.
        Robolectric.setupService(TingshuPlayerService.class);
        Server.get();
    }

    /**
     * Opens the detail screen with the book id in intent_data and the entry way in intent_way,
     * then waits until the chapter list has an adapter with exactly four rows. Every book opened
     * this way must therefore have four chapters, from the server or from the local cache when
     * offline.
     */
    static TingshuDetailActivity detail(String bookId, String way) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TingshuDetailActivity.class).putExtra("intent_data", bookId).putExtra("intent_way", way);
        TingshuDetailActivity detail = Robolectric.buildActivity(TingshuDetailActivity.class, intent).setup().get();
        ListView chapters = (ListView) detail.findViewById(R.id.listview);
        Server.await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 4);
        return detail;
    }

    /**
     * Clicks a chapter row with a null view, passing the position as the row id as well.
     */
    static void tapChapter(TingshuDetailActivity detail, int position) {
        ListView chapters = (ListView) detail.findViewById(R.id.listview);
        chapters.performItemClick(null, position, position);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the static mPlayer object from the service and returns its mMediaPlayer field, so
     * callers see whichever MediaPlayer the player holds at that moment.
     */
    private static MediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(TingshuPlayerService.class, "mPlayer"), "mMediaPlayer");
    }

    @Test
    public void detailShowsTheBookAndChaptersFavouriteTogglesTheShelfAndTheAudioShelfOpensIt() {
        // The book is taken off user "0"'s shelf first, so the favourite button starts from the
        // unshelved state and the local audio list is empty.
        Server.get().shelfOf("0").remove("2001");
        TingshuDetailActivity detail = detail("2001", "1");
        assertEquals("播音:  陈声", text(detail, R.id.speaker));
        assertEquals(4, ReaderDBManager.getChapterList(db, "2001").size());
        assertEquals(0, ReaderDBManager.getTingshuList(db).size());

        // The first click shelves the book both on Server and in the local audio list; the second
        // click removes it from both.
        detail.findViewById(R.id.btn_fav).performClick();
        Server.awaitAnswers();
        assertTrue(Server.get().shelfOf("0").contains("2001"));
        assertEquals(1, ReaderDBManager.getTingshuList(db).size());
        detail.findViewById(R.id.btn_fav).performClick();
        Server.awaitAnswers();
        assertFalse(Server.get().shelfOf("0").contains("2001"));
        assertEquals(0, ReaderDBManager.getTingshuList(db).size());
        // Opening the detail with way "2" adds the book to the local audio list with no click on
        // the favourite button.
        detail("2001", "2");
        assertEquals(1, ReaderDBManager.getTingshuList(db).size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBookFragment shelf = (LocalBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_root);
        // The radio button switches the shelf fragment to its audio list.
        shelf.getView().findViewById(R.id.radio).performClick();
        ListView audio = (ListView) shelf.getView().findViewById(R.id.tingshu);
        // Row 0 is built straight from the adapter, so the test needs no layout pass; its speaker
        // label has one space after the colon, where the detail screen's has two.
        View row = audio.getAdapter().getView(0, null, audio);
        assertEquals("播音: 陈声", ((TextView) row.findViewById(R.id.auther)).getText().toString());
        audio.performItemClick(row, 0, 0);
        // Tapping the audio row opens the detail screen with the book id as a serializable extra.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("2001", open.getSerializableExtra("intent_data"));

        // A null active network makes the device offline; the detail screen still shows the title
        // and the four chapters from what the earlier opens stored locally.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TingshuDetailActivity offline = detail("2001", "1");
        assertEquals("夜航船", text(offline, R.id.txt_title));
        // A second detail screen is built only to count the registered receivers; destroying it
        // must unregister exactly one.
        org.robolectric.android.controller.ActivityController<TingshuDetailActivity> closing = Robolectric.buildActivity(TingshuDetailActivity.class, offline.getIntent()).setup();
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        closing.destroy();
        assertEquals(receivers - 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        // Book 2999 has nothing stored locally, so opening it offline ends in the network-error
        // toast.
        Robolectric.buildActivity(TingshuDetailActivity.class, new Intent(offline.getIntent()).putExtra("intent_data", "2999")).setup();
        assertEquals(app.getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the private dataSource string from the DataSource that the shadow MediaPlayer was
     * given, to tell a server stream from a local file.
     */
    private static String playedSource() {
        return ReflectionHelpers.getField(shadowOf(mediaPlayer()).getDataSource(), "dataSource");
    }

    @Test
    public void aReadableChapterPlaysFromTheServerThenFromItsDownloadIsControlledMarkedAndFollowedByTheNext() {
        // The local file is removed first, so the first play must come from the server's audio
        // address with the chapter id in its query.
        BookFileStorage.deleteChapter("2001", "2001001");
        TingshuDetailActivity detail = detail("2001", "1");
        tapChapter(detail, 0);
        assertTrue(TingshuPlayerService.isPlay());
        assertEquals("2001001", TingshuPlayerService.getPlayingChapter().chapter_id);
        assertTrue(playedSource(), playedSource().startsWith("http://data.reader.example/caller.mp3?") && playedSource().contains("chapterid=2001001"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.player_bar).getVisibility());
        // Playing a readable chapter also downloads it; the later prev step depends on that file
        // existing.
        Server.await(() -> TingshuDownloadFactory.manager.checkChapter("2001", "2001001") == DownloadStatues.DownloadCompleted);

        detail.findViewById(R.id.btn_play_pause).performClick();
        assertFalse(mediaPlayer().isPlaying());
        detail.findViewById(R.id.btn_play_resume).performClick();
        assertTrue(mediaPlayer().isPlaying());
        // After 2.1 s of playing, the listening mark records chapter index 0 for the book.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(0, ReaderPreferences.Tingshu.getListenMark(detail, "2001").current_chapter_index);
        // The play button opens the full player screen and leaves the playing chapter unchanged.
        detail.findViewById(R.id.btn_play).performClick();
        assertEquals(TingshuPlayerDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2001001", TingshuPlayerService.getPlayingChapter().chapter_id);

        // 2.1 s plus 58 s gives 60.1 s, past the 60 s clip, so the clip completes and playback
        // moves to 2001002 with the auto-next toast.
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertEquals("2001002", TingshuPlayerService.getPlayingChapter().chapter_id);
        assertEquals("自动进入下一章", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_play_prev).performClick();
        assertEquals("file://" + TingshuDownloadFactory.getLocalUri("2001", "2001001"), playedSource());

        // The second next reaches 2001003, which is locked, so the pay screen is started for a
        // result; prev then leads to 2001002.
        detail.findViewById(R.id.btn_play_next).performClick();
        detail.findViewById(R.id.btn_play_next).performClick();
        assertEquals(TingshuPayActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
        detail.findViewById(R.id.btn_play_prev).performClick();
        assertEquals("2001002", TingshuPlayerService.getPlayingChapter().chapter_id);
        // 61 s completes the 2001002 clip; auto-next lands on the locked 2001003 and opens the pay
        // screen again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("2001003", TingshuPlayerService.getPlayingChapter().chapter_id);
        assertEquals(TingshuPayActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The downloaded 2001001 file is made to fail with an IOException the next time the shadow
        // MediaPlayer is given it.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + TingshuDownloadFactory.getLocalUri("2001", "2001001")), new java.io.IOException("unreadable"));
        detail.findViewById(R.id.btn_play_prev).performClick();
        detail.findViewById(R.id.btn_play_pause).performClick();
        detail.findViewById(R.id.btn_play_prev).performClick(); // stops the paused chapter, then its audio fails to load
        assertEquals(app.getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(TingshuPlayerService.isPlay());
    }

    @Test
    public void thePlayerScreenTellsTheTopOfTheListSeeksAndLeadsToTheDetail() {
        // The book is not on the shelf at the start of this test; playing a chapter puts it there.
        TingshuDetailActivity detail = detail("2001", "1");
        tapChapter(detail, 0);
        Server.awaitAnswers(); // playing shelves the book
        detail.findViewById(R.id.godetail).performClick();
        Intent intent = null;
        // Several screens were started before the godetail click, so the loop drains the queue and
        // keeps only the last intent, the player screen.
        for (Intent i; (i = shadowOf(detail).getNextStartedActivity()) != null; ) intent = i;
        TingshuPlayerDetailActivity player = Robolectric.buildActivity(TingshuPlayerDetailActivity.class, intent).setup().get();
        // The favourite label reads as already shelved; one click removes the book from Server's
        // shelf and swaps the label.
        assertEquals("  已在书架", text(player, R.id.btn_fav));
        player.findViewById(R.id.btn_fav).performClick();
        Server.awaitAnswers();
        assertFalse(Server.get().shelfOf("0").contains("2001"));
        assertEquals("  放入书架", text(player, R.id.btn_fav));
        assertEquals("第1集 起锚", text(player, R.id.chapter_title));
        // At the first chapter, prev only shows a toast; next then moves to chapter 2.
        player.findViewById(R.id.btn_prev).performClick();
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.btn_next).performClick();
        assertEquals("第2集 灯塔", text(player, R.id.chapter_title));
        android.widget.SeekBar seek = (android.widget.SeekBar) player.findViewById(R.id.seekbar);
        // The bar's max is set to the 60000 ms clip length, so progress 30000 is the half-way
        // point; stopping the touch seeks the player there.
        seek.setMax(60000);
        seek.setProgress(30000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        ShadowLooper.idleMainLooper();
        assertTrue(mediaPlayer().getCurrentPosition() >= 30000);
        player.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_play).getVisibility());
        // The list button opens the detail screen and finishes the player screen.
        player.findViewById(R.id.btn_mulu).performClick();
        assertEquals(TingshuDetailActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    /**
     * Clicks a button that must open an AlertDialog holding an R.id.ok view, then clicks that ok.
     */
    private static void confirm(android.app.Activity screen, int button) {
        screen.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
    }

    private static ListView chapterRows(TingshuDetailActivity detail) {
        return (ListView) detail.findViewById(R.id.listview);
    }

    @Test
    public void aLockedChapterIsPaidWithCoinsAfterLoginThenPlaysAndAutoBuyTakesTheNext() {
        TingshuDetailActivity detail = detail("2001", "1");
        // Position 2 is 2001003, a locked chapter, so tapping it starts the pay screen for a
        // result instead of playing.
        tapChapter(detail, 2);
        Intent pay = shadowOf(detail).getNextStartedActivityForResult().intent;
        TingshuPayActivity stranger = Robolectric.buildActivity(TingshuPayActivity.class, pay).setup().get();
        assertEquals("本章价格:10阅读点", text(stranger, R.id.textview_price));
        // With no one logged in, buying leads to the login screen.
        confirm(stranger, R.id.button_buy_chapter);
        assertEquals(LoginActivity.class.getName(), shadowOf(stranger).getNextStartedActivity().getComponent().getClassName());

        AccountTest.logIn("listener1");
        String uid = String.valueOf(ReaderPreferences.UserInfo.getUserId(app));
        // A fresh pay screen from the same intent picks up the login; with no coins the purchase
        // is refused and the screen stays open.
        TingshuPayActivity screen = Robolectric.buildActivity(TingshuPayActivity.class, pay).setup().get();
        confirm(screen, R.id.button_buy_chapter);
        Server.awaitAnswers();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // 20 coins pay for two chapters at 10 each: this one, then 2001004 through auto-buy,
        // leaving 0.
        Server.get().giveCoins(uid, 20);
        ((android.widget.CheckBox) screen.findViewById(R.id.autobuynext)).setChecked(true);
        confirm(screen, R.id.button_buy_chapter);
        Server.await(screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        // The detail screen gets result 1 from the pay screen and reloads the list until row 2 is
        // marked readable ("1").
        shadowOf(detail).receiveResult(pay, 1, null);
        Server.await(() -> "1".equals(((Chapter) chapterRows(detail).getAdapter().getItem(2)).chapter_readable));
        tapChapter(detail, 2);
        assertEquals("2001003", TingshuPlayerService.getPlayingChapter().chapter_id);

        // Tapping locked 2001004 with auto-buy on buys and plays it with no pay screen, spending
        // the last 10 coins.
        tapChapter(detail, 3);
        Server.await(() -> "2001004".equals(TingshuPlayerService.getPlayingChapter().chapter_id));
        assertEquals(0, Server.get().coinsOf(uid));
        assertTrue(mediaPlayer().isPlaying());

        // The VIP way opens VipActivity for a result. Once Server has made the user VIP and the
        // stored user info is refreshed, even result 0 from VipActivity lets the pay screen finish
        // with 1.
        TingshuPayActivity vipWay = Robolectric.buildActivity(TingshuPayActivity.class, pay).setup().get();
        vipWay.findViewById(R.id.imageview_vip).performClick();
        Intent vip = shadowOf(vipWay).getNextStartedActivityForResult().intent;
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        Server.get().giveVip(uid, 1);
        ReaderPreferences.UserInfo.setUserInfo(app, ((UserInfoBean) Server.send(ReaderHttpApi::requestUserInfo).obj).data);
        shadowOf(vipWay).receiveResult(vip, 0, null);
        assertEquals(1, shadowOf(vipWay).getResultCode());
    }

    @Test
    public void chaptersDownloadTwoAtATimeWithProgressAndAreCancelledOrDeleted() {
        // All four local files are removed so that each row offers a download; from marks where
        // this test's requests begin in Server's log.
        for (int i = 1; i <= 4; i++) BookFileStorage.deleteChapter("2001", "200100" + i);
        TingshuDetailActivity detail = detail("2001", "1");
        ListView rows = chapterRows(detail);
        int from = Server.get().requests().size();
        // Four download clicks: the first two chapters are downloading while the other two wait,
        // since only two run at a time.
        for (int i = 0; i < 4; i++) rows.getAdapter().getView(i, null, rows).findViewById(R.id.down).performClick();
        assertEquals(DownloadStatues.Downloading, TingshuDownloadFactory.manager.checkChapter("2001", "2001001"));
        assertEquals(DownloadStatues.DownloadPending, TingshuDownloadFactory.manager.checkChapter("2001", "2001003"));
        // Cancelling the waiting 2001004 drops it; cancelling the running 2001002 frees a slot
        // that 2001003 takes.
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.downloading).performClick();
        assertEquals(DownloadStatues.NoDownload, TingshuDownloadFactory.manager.checkChapter("2001", "2001004"));
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.downloading).performClick();
        assertEquals(DownloadStatues.NoDownload, TingshuDownloadFactory.manager.checkChapter("2001", "2001002"));
        assertEquals(DownloadStatues.Downloading, TingshuDownloadFactory.manager.checkChapter("2001", "2001003"));

        Server.await(() -> TingshuDownloadFactory.manager.checkChapter("2001", "2001001") == DownloadStatues.DownloadCompleted);
        Server.await(() -> ((Chapter) rows.getAdapter().getItem(0)).progress == 100);
        // 2001003 is expected to end as NoDownload with no file left, while 2001001 completes with
        // its row's progress at 100.
        Server.await(() -> TingshuDownloadFactory.manager.checkChapter("2001", "2001003") == DownloadStatues.NoDownload);
        assertFalse(new java.io.File(TingshuDownloadFactory.getLocalUri("2001", "2001003")).exists());
        // The cancelled 2001004 was waiting when it was cancelled, so no audio request for it may
        // appear after the mark.
        assertTrue(Server.get().requests().subList(from, Server.get().requests().size()).stream().noneMatch(r -> r.startsWith("data.") && r.contains("chapterid=2001004")));

        // The delete button on a completed row returns the chapter to NoDownload.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete).performClick();
        assertEquals(DownloadStatues.NoDownload, TingshuDownloadFactory.manager.checkChapter("2001", "2001001"));
    }

    @Test
    public void batchDownloadQueuesFreeChaptersAtOnceAndBuysThePaidOnesFirst() {
        for (int i = 1; i <= 4; i++) BookFileStorage.deleteChapter("2001", "200100" + i);
        TingshuDetailActivity detail = detail("2001", "1");
        // The batch screen is started for a result; its intent is reused below for a logged-in
        // user and for an unknown book.
        detail.findViewById(R.id.download_all).performClick();
        Intent batch = shadowOf(detail).getNextStartedActivityForResult().intent;
        TingshuMutilDownloadActivity free = Robolectric.buildActivity(TingshuMutilDownloadActivity.class, batch).setup().get();
        ListView rows = (ListView) free.findViewById(R.id.tingshu);
        // Picking one free row makes the button count 1; downloading queues 2001001 at once and
        // finishes with result 1.
        rows.performItemClick(null, 0, 0);
        assertEquals("下载(1)", text(free, R.id.download_all));
        free.findViewById(R.id.download_all).performClick();
        assertEquals(1, shadowOf(free).getResultCode());
        assertTrue(TingshuDownloadFactory.manager.checkChapter("2001", "2001001") != DownloadStatues.NoDownload);

        // After login, 20 coins cover the two paid chapters at 10 each. Select all and the confirm
        // dialog buy them, leaving 0 coins, and then every chapter down to 2001004 downloads.
        AccountTest.logIn("listener2");
        String uid = String.valueOf(ReaderPreferences.UserInfo.getUserId(app));
        Server.get().giveCoins(uid, 20);
        TingshuMutilDownloadActivity paid = Robolectric.buildActivity(TingshuMutilDownloadActivity.class, batch).setup().get();
        paid.findViewById(R.id.select_all).performClick();
        confirm(paid, R.id.download_all);
        Server.await(paid::isFinishing);
        assertEquals(1, shadowOf(paid).getResultCode());
        assertEquals(0, Server.get().coinsOf(uid));
        Server.await(() -> TingshuDownloadFactory.manager.checkChapter("2001", "2001004") == DownloadStatues.DownloadCompleted);

        // A book id with no chapter list on Server leaves the batch screen with no rows.
        Book unknown = new Book();
        unknown.book_id = "2999";
        TingshuMutilDownloadActivity listless = Robolectric.buildActivity(TingshuMutilDownloadActivity.class, new Intent(batch).putExtra("book", unknown)).setup().get();
        Server.awaitAnswers();
        listless.findViewById(R.id.select_all).performClick(); // no chapter list: nothing to choose or download
        listless.findViewById(R.id.download_all).performClick();
        assertFalse(listless.isFinishing());
    }
}
