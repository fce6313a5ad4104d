/*
 * A smoke test that builds every activity the manifest declares, one at a time. Each one gets an
 * intent carrying all the extras its callers use: a link, name, action, a sample Book and Chapter,
 * a way flag, and an intent_data value of the type that screen expects. Failures are collected
 * rather than thrown, so one run reports every activity that fails while being created, started
 * and resumed.
 */
package com.cyvolio.reader;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Catalog;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.CatalogListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every activity in the manifest opens, with the extras its callers give, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyManifestActivityOpensWithItsCallersExtras() throws Exception {
        // Starts the test server before any screen can send requests to it during setup.
        Server.get();
        Book book = new Book();
        book.book_id = "1001";
        book.book_title = "山海行记";
        book.book_paytype = "2";
        book.book_chapternum = "4";
        Chapter chapter = new Chapter();
        chapter.chapter_bookid = "2001";
        chapter.chapter_id = "2001003";
        chapter.chapter_paytype = "1";
        chapter.chapter_payvalue = "10";
        CatalogListBean catalogs = new CatalogListBean();
        catalogs.sort_field = new ArrayList<>();
        Catalog c = new Catalog();
        c.sortname = "热门";
        c.sortid = 1;
        catalogs.sort_field.add(c);

        List<String> failures = new ArrayList<>();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The GET_ACTIVITIES flag is needed, or the activities array is not filled.
        for (ActivityInfo info : pm.getPackageInfo("com.cyvolio.reader", PackageManager.GET_ACTIVITIES).activities) {
            Intent intent = new Intent().setClassName("com.cyvolio.reader", info.name)
                    .putExtra("intent_link", "http://app.reader.example/list.html?")
                    .putExtra("intent_name", "name").putExtra("intent_action", "title")
                    .putExtra("book", book).putExtra("chapter", chapter).putExtra("intent_way", "1");
            // The type of intent_data differs by screen. TingshuDetailActivity gets a book id
            // String, CatalogWebActivity gets a CatalogListBean holding one catalog, and every
            // other screen gets the Book.
            if (info.name.endsWith("TingshuDetailActivity")) intent.putExtra("intent_data", "2001");
            else if (info.name.endsWith("CatalogWebActivity")) intent.putExtra("intent_data", catalogs);
            else intent.putExtra("intent_data", book);
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable t) {
                failures.add(info.name + ": " + t);
            }
        }
        // The failure message lists each failing activity with its throwable, one per line.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
