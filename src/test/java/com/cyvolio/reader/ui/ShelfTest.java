/*
 * Tests the main screen's bookshelf against the Server helper and the reader's database.
 * storedBook saves book rows, openMain returns MainActivity once its grid has an adapter, and
 * cellOf finds a grid cell by title. The tests cover login details sent after start-up, tabs and
 * the first-run guide, and shelf sync with the server. They also cover opening, choosing and
 * deleting books, sort order, the listening shelf, and update dialogs. The rest cover the
 * recommendation screen and row-level access to the chapter table through its content URI.
 */
package com.cyvolio.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.Server;
import com.cyvolio.reader.app.ReaderApplication;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.memory.db.ReaderDBTable;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.ui.activity.BookRecommendActivity;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.activity.ReadbookActivity;
import com.cyvolio.reader.ui.activity.TingshuManagerActivity;
import com.cyvolio.reader.ui.fragment.BookStoreFragment;
import com.cyvolio.reader.ui.fragment.UserInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    /**
     * The Robolectric application cast to the reader's own application class, so its onCreate can
     * be called again.
     */
    private final ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();

    private MainActivity openMain() {
        Server.get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the shelf grid has an adapter.
        Server.await(() -> ((GridView) main.findViewById(R.id.gridview)).getAdapter() != null);
        return main;
    }

    /**
     * Saves a non-audio book row and returns it, so a test can change the object and save it
     * again.
     */
    private Book storedBook(String id, String title, String status, String select) {
        Book b = new Book();
        b.book_id = id;
        b.book_title = title;
        b.book_status = status;
        b.book_select = select;
        b.book_isvoice = "0";
        ReaderDBManager.insertOrUpdateBook(app.getContentResolver(), b);
        return b;
    }

    private static View cellOf(MainActivity main, String title) {
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Binds each position afresh with a null convertView and matches on txt_name. Cells
            // without that view are passed over, and no match fails the test.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (cell.findViewById(R.id.txt_name) != null && title.equals(((TextView) cell.findViewById(R.id.txt_name)).getText().toString())) return cell;
        }
        throw new AssertionError("no cell " + title);
    }

    static android.view.ViewGroup dropDownRows(MainActivity main) {
        Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_root);
        // The drop-down is the PopupWindow held in the current fragment's mHomeDropDownView field.
        // Its content view's children are the menu rows.
        return (android.view.ViewGroup) ReflectionHelpers.<android.widget.PopupWindow>getField(fragment, "mHomeDropDownView").getContentView();
    }

    @Test
    public void startUpSendsTheSavedLoginInEveryRequest() {
        ReaderPreferences.UserInfo.setUserId(app, 77);
        ReaderPreferences.UserInfo.setSessionId(app, "s77");
        // onCreate runs again after the user id and session are saved. The last request sent
        // afterwards must then carry userid=77 and sessionid=s77.
        app.onCreate();
        Server.send(ReaderHttpApi::requestUserInfo);
        String last = Server.get().requests().get(Server.get().requests().size() - 1);
        assertTrue(last, last.contains("userid=77") && last.contains("sessionid=s77"));
    }

    @Test
    public void tabsSwitchFragmentsAndTheGuideClosesOnce() {
        MainActivity main = openMain();
        View guide = main.findViewById(R.id.first_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Closing the guide hides it and clears the first-guide preference.
        main.findViewById(R.id.btn_i_see).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(ReaderPreferences.UserInfo.getFirstGuide(main));

        main.findViewById(R.id.text_net).performClick();
        Server.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_root) instanceof BookStoreFragment);
        main.findViewById(R.id.text_user).performClick();
        Server.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_root) instanceof UserInfoFragment);

        // A first back press only shows the exit tip, and the activity keeps running.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void shelfSyncsFromTheServerAndShowsTheNewBadge() {
        // Server shelf 0 gets 1002 and 2001, while 1001 is only stored locally. 2001 is taken off
        // that shelf again at the end of the test.
        Server.get().shelfOf("0").add("1002");
        Server.get().shelfOf("0").add("2001");
        storedBook("1001", "山海行记", "0", "0");
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        Server.await(() -> grid.getAdapter().getCount() >= 3);
        boolean sawSynced = false;
        // The loop stops one short of the adapter count, so the grid's last position is not read.
        // 星河旧梦 must appear from the sync, and 山海行记 must carry the new badge.
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            String title = ((TextView) cell.findViewById(R.id.txt_name)).getText().toString();
            sawSynced |= title.equals("星河旧梦");
            if (title.equals("山海行记")) {
                ImageView state = (ImageView) cell.findViewById(R.id.state);
                assertEquals(R.drawable.ic_book_isnew, shadowOf(state.getDrawable()).getCreatedFromResId());
            }
        }
        assertTrue(sawSynced);
        main.findViewById(R.id.radio).performClick();
        android.widget.ListView audio = (android.widget.ListView) main.findViewById(R.id.tingshu);
        assertEquals(1, audio.getAdapter().getCount()); // the server shelf's audio book on the listening shelf
        Server.get().shelfOf("0").remove("2001");
    }

    @Test
    public void openingABookStoresTheReadTimeAndStartsTheReader() {
        storedBook("1001", "山海行记", "0", "1");
        MainActivity main = openMain();
        // A tap on the cover starts ReadbookActivity. The saved order afterwards is SELECTTIME
        // DESC, and the book row is still stored.
        cellOf(main, "山海行记").findViewById(R.id.img).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadbookActivity.class.getName(), next.getComponent().getClassName());
        Book stored = ReaderDBManager.getBookById(app.getContentResolver(), "1001").get(0);
        assertEquals("SELECTTIME DESC", ReaderPreferences.UserInfo.getOrder(main));
        assertNotNull(stored);
    }

    @Test
    public void deletingChosenBooksRemovesThemHereAndOnTheServer() {
        storedBook("1001", "山海行记", "0", "1");
        storedBook("1002", "夜航船", "0", "1");
        MainActivity main = openMain();
        // A long press enters choosing mode and shows the bottom bar. The all button then chooses
        // both books.
        cellOf(main, "山海行记").findViewById(R.id.img).performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_local_bottom).getVisibility());
        main.findViewById(R.id.fragment_local_all).performClick();
        com.cyvolio.reader.ui.adapter.LocalBookAdapter shelf = (com.cyvolio.reader.ui.adapter.LocalBookAdapter) ((GridView) main.findViewById(R.id.gridview)).getAdapter();
        // Binding 夜航船's cell again before counting must not change the two choices.
        cellOf(main, "夜航船");
        assertEquals(2, shelf.getDeleteCount());
        cellOf(main, "夜航船").findViewById(R.id.img).performClick(); // rows bound again keep their choice; a tap unchooses
        assertEquals(1, shelf.getDeleteCount());
        // With 夜航船 unchosen, only 1001 is deleted. It goes from the database at once and from the
        // server through a bookcasedel request with bookids=1001.
        main.findViewById(R.id.textview_delete_count).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
        assertTrue(ReaderDBManager.getBookById(app.getContentResolver(), "1001").isEmpty());
        Server.await(() -> Server.get().requests().stream().anyMatch(r -> r.contains("a=bookcasedel") && r.contains("bookids=1001")));
    }

    @Test
    public void sortFromTheDropDownTogglesLastReadOrder() {
        Book older = storedBook("1001", "山海行记", "0", "1");
        // updateTime is called for the older book, then after a 5 ms sleep for the newer, so their
        // read times differ.
        ReaderDBManager.updateTime(app.getContentResolver(), older);
        Book newer = storedBook("1002", "星河旧梦", "0", "1");
        android.os.SystemClock.sleep(5);
        ReaderDBManager.updateTime(app.getContentResolver(), newer);
        MainActivity main = openMain();
        main.findViewById(R.id.btn_right).performClick();
        // The second drop-down row toggles the order. The test reads the order now saved and
        // expects the matching first book. It then toggles once more and expects both to flip.
        dropDownRows(main).getChildAt(1).performClick();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        boolean desc = "SELECTTIME DESC".equals(ReaderPreferences.UserInfo.getOrder(main));
        assertEquals(desc ? "1002" : "1001", ((Book) grid.getAdapter().getItem(0)).book_id);
        main.findViewById(R.id.btn_right).performClick();
        dropDownRows(main).getChildAt(1).performClick();
        assertEquals(desc ? "SELECTTIME ASC" : "SELECTTIME DESC", ReaderPreferences.UserInfo.getOrder(main));
        assertEquals(desc ? "1001" : "1002", ((Book) grid.getAdapter().getItem(0)).book_id);
    }

    @Test
    public void audioManagerDeletesTheChosenBooksOnTheServerAndInTheDatabase() {
        Server.get().shelfOf("0").add("2001");
        // The book is saved again as an audio book in the collection, with book_isvoice 1 and
        // is_collection 1, which puts it on the listening list.
        Book audio = storedBook("2001", "夜航船", "0", "1");
        audio.book_isvoice = "1";
        audio.is_collection = 1;
        ReaderDBManager.insertOrUpdateBook(app.getContentResolver(), audio);
        assertEquals(1, ReaderDBManager.getTingshuList(app.getContentResolver()).size());
        TingshuManagerActivity manager = Robolectric.buildActivity(TingshuManagerActivity.class).setup().get();
        // Choosing all and deleting must empty the listening list and take 2001 off server shelf
        // 0.
        manager.findViewById(R.id.select_all).performClick();
        manager.findViewById(R.id.delete).performClick();
        Server.await(() -> ReaderDBManager.getTingshuList(app.getContentResolver()).isEmpty());
        assertFalse(Server.get().shelfOf("0").contains("2001"));
    }

    @Test
    public void automaticUpdateCheckOffersTheNewerVersionAndHandsTheApkToTheInstaller() {
        MainActivity main = openMain();
        // Opening the main screen must bring an update dialog. Confirming it must end in an
        // ACTION_VIEW intent with the APK MIME type, pointing at a non-empty file.
        Server.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(R.id.ok).performClick();
        Server.await(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void recommendationScreenShowsTheTitlesMainCachedInTheAssetFontThenHandsOver() {
        openMain();
        // Waits until the main screen has saved the hot search key before the recommendation
        // screen is built.
        Server.await(() -> ReaderPreferences.SearchKey.getHotSearchKey(app) != null);
        BookRecommendActivity shown = Robolectric.setupActivity(BookRecommendActivity.class);
        TextView first = (TextView) shown.findViewById(R.id.recommond1);
        assertEquals("山海行记", first.getText().toString());
        // The title must use a typeface other than Typeface.DEFAULT.
        assertTrue(first.getTypeface() != null && first.getTypeface() != Typeface.DEFAULT);
        // Idling the looper for a second lets the screen's delayed hand-over run. The loop drains
        // every started intent and keeps the last, which must open MainActivity while the
        // recommendation screen finishes.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) next = i;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void noUpdateDialogWhenTheVersionIsCurrent() {
        // With the server at 2.21 no update dialog is expected. The finally block restores 2.22
        // even when an assertion fails.
        Server.get().setAppVersion("2.21");
        try {
            int before = Server.get().requests().size();
            MainActivity main = openMain();
            Server.awaitAnswers();
            // Only requests after before are searched, so the upgrade request must come from this
            // opening.
            assertTrue(Server.get().requests().subList(before, Server.get().requests().size()).stream().anyMatch(r -> r.contains("a=upgrade")));
            ReflectionHelpers.<com.cyvolio.reader.net.http.api.ReaderHttpHandler>getField(main, "mReaderHttpHandler").handleHttpResult(107, null); // an answer with no body
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // Even after that result and pending main-looper work, no alert dialog may have been
            // created.
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            Server.get().setAppVersion("2.22");
        }
    }

    @Test
    public void aDownloadedChapterUpdatesItsOwnRowAndAnItemUriReachesOneRow() {
        android.content.ContentResolver resolver = app.getContentResolver();
        java.util.ArrayList<Chapter> chapters = new java.util.ArrayList<>();
        // Two chapters of book b7 whose ids and titles are c1 and c2.
        for (String id : new String[] {"c1", "c2"}) {
            Chapter c = new Chapter();
            c.chapter_bookid = "b7";
            c.chapter_id = c.chapter_title = id;
            chapters.add(c);
        }
        ReaderDBManager.saveChapterList(resolver, chapters, "b7");
        chapters.get(0).chapter_title = "downloaded";
        // updateDownloadChapterList gets only c1 with a new title. c1's row must change and c2's
        // must stay as it was.
        ReaderDBManager.updateDownloadChapterList(resolver, new java.util.ArrayList<>(chapters.subList(0, 1)));
        java.util.List<Chapter> stored = ReaderDBManager.getChapterList(resolver, "b7");
        assertEquals(2, stored.size());
        assertEquals("downloaded", stored.get(0).chapter_title);
        assertEquals("c2", stored.get(1).chapter_title);

        // Rows are read in ROWID order, and the first column of the first row is taken as its id
        // to build an item URI.
        android.database.Cursor all = resolver.query(ReaderDBTable.ReaderBookChater.CONTENT_URI, null, null, null, "ROWID ASC");
        all.moveToFirst();
        android.net.Uri first = android.content.ContentUris.withAppendedId(ReaderDBTable.ReaderBookChater.CONTENT_URI, all.getLong(0));
        all.close();
        // The item URI must reach exactly one row for query, update and delete. After the delete
        // only c2 is left.
        android.database.Cursor one = resolver.query(first, null, null, null, null);
        assertEquals(1, one.getCount());
        one.close();
        android.content.ContentValues title = new android.content.ContentValues();
        title.put("CHAPTER_TITLE", "renamed");
        assertEquals(1, resolver.update(first, title, null, null));
        assertEquals(1, resolver.delete(first, null, null));
        stored = ReaderDBManager.getChapterList(resolver, "b7");
        assertEquals(1, stored.size());
        assertEquals("c2", stored.get(0).chapter_title);
    }
}
