/*
 * Checks importing local text books: files are written under a path given to Robolectric as
 * external storage, then the shelf's drop-down opens the scan screen. The scan must list only .txt
 * files of at least one kilobyte and survive a stop and restart. Adding two found books must split
 * each into numbered chapter files at its headings. The @After step removes everything written
 * under that path.
 */
package com.cyvolio.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.Server;
import com.cyvolio.reader.net.bean.BookScanInfo;
import com.cyvolio.reader.ui.activity.BookScanActivity;
import com.cyvolio.reader.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {

    /** The test gives Robolectric's external storage this path. */
    private final Path storage = Paths.get("/storage/emulated/0");

    /**
     * Files.walk yields parents before children; the reverse order deletes files and subfolders
     * before their folders, since File.delete does not remove a folder that still has content.
     */
    @After
    public void clearStorage() throws IOException {
        try (Stream<Path> all = Files.walk(storage)) {
            all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void dropDownOpensTheScanWhichListsTextBooksOfAtLeastOneKilobyteAndImportsOneByChapters() throws Exception {
        Files.createDirectories(storage.resolve("Download/novels"));
        // The text grows past 600 characters of mostly three-byte UTF-8 Chinese, about 1800 bytes,
        // so it passes the one-kilobyte limit; the single character in small.txt is 3 bytes and is
        // left out, and cover.jpg is not a .txt file.
        StringBuilder text = new StringBuilder("序言：写在前面\n\n第1章 出发\n");
        while (text.length() < 600) text.append("清晨，他背起行囊离开了小镇。\n");
        // Three heading lines, preface, chapter 1 and chapter 2, give three chapter files, 1.txt
        // to 3.txt.
        text.append("第二章：山口\n山口的风很大。\n");
        Files.write(storage.resolve("Download/novels/山海行记.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
        // The second book swaps one word, so its chapter 3 can be told apart from the first
        // book's.
        Files.write(storage.resolve("另一本.txt"), text.toString().replace("山口", "河谷").getBytes(StandardCharsets.UTF_8));
        Files.write(storage.resolve("small.txt"), "短".getBytes(StandardCharsets.UTF_8));
        Files.write(storage.resolve("cover.jpg"), new byte[4096]);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Server.get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The right title button opens the shelf's drop-down; its third row leads to the scan
        // screen.
        main.findViewById(R.id.btn_right).performClick();
        ShelfTest.dropDownRows(main).getChildAt(2).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(BookScanActivity.class.getName(), scan.getComponent().getClassName());

        BookScanActivity screen = Robolectric.buildActivity(BookScanActivity.class, scan).setup().get();
        // Start, stop and a quick second start must still end with exactly the two text books
        // listed.
        screen.findViewById(R.id.start).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the walk starts
        screen.findViewById(R.id.stop).performClick();
        screen.findViewById(R.id.start).performClick(); // again, before the stopped walk's end is shown
        ListView list = (ListView) screen.findViewById(R.id.fileListView);
        Server.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The scan does not fix the order of its results, so the row is picked by title.
        int at = "山海行记".equals(((BookScanInfo) list.getAdapter().getItem(0)).getTitle()) ? 0 : 1;
        BookScanInfo found = (BookScanInfo) list.getAdapter().getItem(at);
        assertEquals("山海行记", found.getTitle());
        assertEquals(storage.resolve("Download/novels/山海行记.txt").toString(), found.getFile());

        list.getAdapter().getView(at, null, list).findViewById(R.id.addbtn).performClick();
        list.getAdapter().getView(1 - at, null, list).findViewById(R.id.addbtn).performClick(); // a second book keeps its own chapter files
        // Each imported book gets a folder named after its file, holding one numbered file per
        // chapter.
        Path books = storage.resolve("yaoread/books/山海行记.txt");
        // An IOException only means a chapter file is not written yet, so the wait goes on until
        // chapter 3 of both books exists.
        Server.await(() -> {
            try {
                return Files.readAllLines(books.resolve("3.txt")).contains("山口的风很大。")
                        && Files.readAllLines(storage.resolve("yaoread/books/另一本.txt/3.txt")).contains("河谷的风很大。");
            } catch (IOException e) {
                return false;
            }
        });
        // Each chapter file starts with its own heading line.
        assertEquals("序言：写在前面", Files.readAllLines(books.resolve("1.txt")).get(0));
        assertEquals("第1章 出发", Files.readAllLines(books.resolve("2.txt")).get(0));
        assertEquals("第二章：山口", Files.readAllLines(books.resolve("3.txt")).get(0));
    }
}
