package com.cyvolio.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.Server;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.net.web.api.ReaderWebApi;
import com.cyvolio.reader.ui.activity.CatalogWebActivity;
import com.cyvolio.reader.ui.activity.LoginActivity;
import com.cyvolio.reader.ui.activity.RechangeActivity;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.activity.ReadbookActivity;
import com.cyvolio.reader.ui.activity.SearchActivity;
import com.cyvolio.reader.ui.activity.TingshuDetailActivity;
import com.cyvolio.reader.ui.activity.VipActivity;
import com.cyvolio.reader.ui.activity.WebActivity;
import com.cyvolio.reader.ui.fragment.BookStoreFragment;
import com.cyvolio.reader.ui.widget.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class StoreAndWebTest {

    private static String lastUrl(View webView) {
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    @Test
    public void storeTabLoadsTheSelectedTabsEntryPerChannelShowsLoadingAndRetriesAfterAnError() {
        Server.get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio).performClick(); // the shelf's audio channel
        main.findViewById(R.id.text_net).performClick();
        Server.await(() -> main.findViewById(R.id.book_store_web) != null && lastUrl(main.findViewById(R.id.book_store_web)) != null);
        WebView web = (WebView) main.findViewById(R.id.book_store_web);
        assertEquals("http://app.reader.example/l_index.html", lastUrl(web));

        BookStoreFragment store = (BookStoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_root);
        store.getView().findViewById(R.id.book).performClick();
        assertEquals("http://app.reader.example/store.html?gender=0", lastUrl(web));
        main.findViewById(R.id.btn_change_channel).performClick();
        assertEquals("http://app.reader.example/store.html?gender=1", lastUrl(web));
        assertEquals("1", ReaderPreferences.UserInfo.getEnterChoose(main));

        WebViewClient client = shadowOf(web).getWebViewClient();
        LoadingView loading = store.getLoadingView();
        client.onPageStarted(web, lastUrl(web), null);
        assertTrue(ReflectionHelpers.<View>getField(loading, "mProgressBar").isShown());
        client.onReceivedError(web, -2, "host lookup", lastUrl(web));
        assertFalse(loading.isShowing());
        View error = main.findViewById(R.id.book_store_web_null);
        assertEquals(View.VISIBLE, error.getVisibility());
        main.findViewById(R.id.book_store_web_null_p).performClick();
        assertEquals(View.GONE, error.getVisibility());
        ReaderPreferences.UserInfo.setEnterChoose(main, "0");
    }

    @Test
    public void searchShowsHotKeysSuggestsTitlesRefusesAnEmptyFieldAndOpensTheResultPage() {
        Server.get();
        ReaderPreferences.SearchKey.setHotSearchKey(RuntimeEnvironment.getApplication(), "{\"data\":[]}");
        org.robolectric.android.controller.ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = screen.get();
        TextView first = (TextView) search.findViewById(R.id.recommond1);
        Server.await(() -> first.getText().length() > 0);

        EditText input = (EditText) search.findViewById(R.id.edittext_input);
        input.setText("星河");
        ListView suggestions = (ListView) search.findViewById(R.id.pre_search_list);
        Server.await(() -> suggestions.getAdapter() != null);
        assertEquals("星河旧梦", suggestions.getAdapter().getItem(0));

        input.setText("");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(search.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
        input.setText("星河");
        search.findViewById(R.id.btn_search).performClick();
        Intent web = shadowOf(search).getNextStartedActivity();
        for (Intent i; (i = shadowOf(search).getNextStartedActivity()) != null; ) web = i;
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ReaderWebApi.getSearchUrl("%E6%98%9F%E6%B2%B3"), web.getStringExtra("intent_link"));

        Thread[] dispatchers = ReflectionHelpers.getField(ReflectionHelpers.getField(search, "mRequestQueue"), "mDispatchers");
        screen.destroy(); // the screen's request threads end with it
        Server.await(() -> java.util.Arrays.stream(dispatchers).noneMatch(Thread::isAlive));
    }

    private static String standInPage(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static WebActivity web() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("intent_link", "http://app.reader.example/book.html?bookid=1001");
        return Robolectric.buildActivity(WebActivity.class, open).setup().get();
    }

    private static Intent follow(WebActivity page, String url, boolean handled) {
        assertEquals(handled, shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, url));
        return shadowOf(page).getNextStartedActivity();
    }

    private static boolean downloaded(android.content.ContentResolver db, String bookId) {
        return !ReaderDBManager.getBookById(db, bookId).isEmpty() && ReaderDBManager.getBookById(db, bookId).get(0).is_download == 1;
    }

    @Test
    public void routerHandlesTheAppLinksAndLetsOtherPagesLoad() {
        Server.get();
        WebActivity page = web();
        android.content.ContentResolver db = page.getContentResolver();

        follow(page, "xlreader:///addfav?bookid=2001", true);
        Server.await(() -> ReaderDBManager.getTingshuList(db).size() == 1);
        assertTrue(Server.get().shelfOf("0").remove("2001")); // off the shared server shelf again for later tests
        follow(page, "xlreader:///download?bookid=1002", true);
        follow(page, "xlreader:///download?bookid=1001", true);
        Server.await(() -> downloaded(db, "1002") && downloaded(db, "1001"));
        follow(page, "xlreader:///addfav?bookid=1001", true);
        Server.awaitAnswers();
        assertTrue(downloaded(db, "1001"));

        assertEquals(TingshuDetailActivity.class.getName(), follow(page, "xlreader:///gotorecorddetail?bookid=2001", true).getComponent().getClassName());
        assertEquals(VipActivity.class.getName(), follow(page, "xlreader:///upgradevip", true).getComponent().getClassName());
        assertEquals(ReadbookActivity.class.getName(), follow(page, "http://app.reader.example/showreader?bookid=1001&dirid=1001002", true).getComponent().getClassName());
        Intent list = follow(page, "http://app.reader.example/list.html?c=1&title=%E6%8E%92%E8%A1%8C", true);
        assertEquals(WebActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("排行", list.getStringExtra("intent_action"));
        assertEquals(null, follow(page, "http://app.reader.example/about.html", false));
        assertFalse(page.isFinishing());
        follow(page, "xlreader:///gobacksuccess", true);
        assertTrue(page.isFinishing());

        WebActivity login = web();
        follow(login, "http://account.reader.example/client_login.html?login=ok&userid=77&usernewno=88&sessionid=s77&username=wu&nickname=Wu", true);
        assertTrue(ReaderPreferences.UserInfo.isLogin(login));
        assertEquals("s77", ReaderPreferences.UserInfo.getSessionId(login));
        assertEquals("wu", ReaderPreferences.UserInfo.getUserName(login));
        assertTrue(login.isFinishing());
        ReaderPreferences.UserInfo.setLogin(login, false);
    }

    @Test
    public void theStoresCategoryLinkOpensTheCategoryPageWhichLoadsTheFirstSortAndSwitchesFromTheDropDown() throws Exception {
        Server.get();
        String men = standInPage("http://app.reader.example/store.html?gender=0"), audio = standInPage(ReaderWebApi.getTingshuUrl());
        assertTrue(men.contains("山海行记") && !men.contains("星河旧梦") && !men.contains("夜航船"));
        assertTrue(audio.contains("夜航船") && !audio.contains("山海行记"));
        java.util.regex.Matcher href = java.util.regex.Pattern.compile("href=\"([^\"]*)\">武侠<").matcher(men);
        assertTrue(href.find());
        String link = "http://app.reader.example" + href.group(1);
        Intent started = follow(web(), link, true);
        assertEquals(CatalogWebActivity.class.getName(), started.getComponent().getClassName());
        CatalogWebActivity page = Robolectric.buildActivity(CatalogWebActivity.class, started).setup().get();
        assertEquals(link + "&sortid=1", lastUrl(page.mWebView));
        assertEquals("武侠", ((TextView) page.findViewById(R.id.txt_name)).getText().toString());

        page.findViewById(R.id.btn_drop_down).performClick();
        ListView rows = (ListView) ReflectionHelpers.<PopupWindow>getField(page, "mDropDownView").getContentView();
        rows.performItemClick(null, 1, 1);
        assertEquals(link + "&sortid=2", lastUrl(page.mWebView));
        assertEquals("最新", ((TextView) page.findViewById(R.id.txt_catalog_name)).getText().toString());
    }

    @Test
    public void theRecordPagesScriptInterfaceOpensRechargeAndLogin() throws Exception {
        Server.get();
        String html = standInPage(ReaderWebApi.getPayRecordUrl());
        assertTrue(html.contains("reader.toChange()") && html.contains("reader.toLogin()"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("intent_link", ReaderWebApi.getPayRecordUrl());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        Object script = shadowOf(page.mWebView).getJavascriptInterface("reader");
        ReflectionHelpers.callInstanceMethod(script, "toChange");
        ShadowLooper.idleMainLooper();
        assertEquals(RechangeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ReflectionHelpers.callInstanceMethod(script, "toLogin");
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
