/*
 * Drives account flows through the real screens against the test server. It covers sign-in through
 * LoginActivity and auto sign-in when MainActivity starts. It also covers both states of the user
 * tab and the screens its buttons open, the free VIP offer, the login gate and registration tips.
 * Coins and VIP months are granted on the server directly. Requests the app sent are read from the
 * server's request log, starting at an index taken just before the step under test, so earlier
 * requests are ignored.
 */
package com.cyvolio.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.Server;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.net.bean.BaseBean;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.ui.activity.LoginActivity;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.activity.RechangeActivity;
import com.cyvolio.reader.ui.activity.SettingActivity;
import com.cyvolio.reader.ui.activity.TingshuDetailActivity;
import com.cyvolio.reader.ui.activity.VipActivity;
import com.cyvolio.reader.ui.activity.WebActivity;
import com.cyvolio.reader.ui.activity.manager.MainManager;
import com.cyvolio.reader.ui.activity.manager.RegistManager;
import com.cyvolio.reader.ui.fragment.UserInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Signs in through the login screen as the given name; answers the screen. */
    static LoginActivity logIn(String name) {
        Server.get();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edittext_accout)).setText(name);
        ((EditText) login.findViewById(R.id.edittext_password)).setText("pw");
        login.findViewById(R.id.btn_login).performClick();
        Server.await(login::isFinishing);
        return login;
    }

    /**
     * Scans the request log from index from onward. It keeps the last request containing both
     * c=user and a=getinfo, or null if there is none.
     */
    private static String lastUserInfoRequest(int from) {
        List<String> seen = Server.get().requests();
        String last = null;
        for (String r : seen.subList(from, seen.size())) if (r.contains("a=getinfo") && r.contains("c=user")) last = r;
        return last;
    }

    @Test
    public void loginRefusesAnEmptyPasswordThenRecordsTheUserAndStoresTheirInfo() {
        Server.get();
        // Only the account is filled, so the screen must refuse with a toast and stay open.
        LoginActivity empty = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) empty.findViewById(R.id.edittext_accout)).setText("wang");
        empty.findViewById(R.id.btn_login).performClick();
        Server.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        // The log index is taken before sign-in, so the info request checked below is one caused
        // by this sign-in.
        int from = Server.get().requests().size();
        logIn("wang");
        int userId = ReaderPreferences.UserInfo.getUserId(app);
        assertTrue(ReaderPreferences.UserInfo.isLogin(app));
        assertEquals("wang", ReaderPreferences.UserInfo.getUserName(app));
        String asked = lastUserInfoRequest(from);
        // The info request must carry the stored user id and the name. A new user's stored coin
        // balance is "0".
        assertTrue(asked, asked.contains("usernewno=" + userId) && asked.contains("username=wang"));
        assertEquals("0", ReaderPreferences.UserInfo.getUserMessageByKey(app, ReaderPreferences.UserInfo.COIN_KEY, ""));
    }

    @Test
    public void autoLoginRecordsTheRememberedUserAndStoresCoinsAndVip() {
        logIn("li");
        int userId = ReaderPreferences.UserInfo.getUserId(app);
        // Coins and VIP are granted after sign-in, so they can reach preferences only through the
        // auto sign-in of the next MainActivity.
        Server.get().giveCoins(String.valueOf(userId), 30);
        Server.get().giveVip(String.valueOf(userId), 3);
        int from = Server.get().requests().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        // isVip turning true shows that the info reply was stored. It must bring 30 coins and an
        // ISO expiry three months from today.
        Server.await(() -> ReaderPreferences.UserInfo.isVip(app));
        assertEquals("30", ReaderPreferences.UserInfo.getUserMessageByKey(app, ReaderPreferences.UserInfo.COIN_KEY, ""));
        assertEquals(java.time.LocalDate.now().plusMonths(3).toString(), ReaderPreferences.UserInfo.getExpire(app));
        // The trailing & makes the id match exactly. For example, id 12 does not match
        // usernewno=123.
        assertTrue(lastUserInfoRequest(from).contains("usernewno=" + userId + "&"));

        from = Server.get().requests().size();
        // The detail screen also asks for user info when it opens. since is a final copy of from
        // for use in the lambda.
        Intent detail = new Intent(app, TingshuDetailActivity.class).putExtra("intent_data", "2001").putExtra("intent_way", "1");
        Robolectric.buildActivity(TingshuDetailActivity.class, detail).setup();
        final int since = from;
        Server.await(() -> lastUserInfoRequest(since) != null);
        assertTrue(lastUserInfoRequest(from).contains("usernewno=" + userId + "&"));
    }

    @Test
    public void noAutoLoginWithoutARecordedLogin() {
        Server.get();
        int from = Server.get().requests().size();
        // With no recorded login, MainActivity must send no info request. awaitAnswers waits until
        // every queued request and every follow-up has been handled, so a late request would still
        // be seen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Server.awaitAnswers();
        assertEquals(null, lastUserInfoRequest(from));
        assertFalse(ReaderPreferences.UserInfo.isLogin(main));
    }

    /**
     * Clicks the user tab and waits until the content area holds UserInfoFragment.
     */
    private static UserInfoFragment userTab(MainActivity main) {
        main.findViewById(R.id.text_user).performClick();
        Server.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_root) instanceof UserInfoFragment);
        return (UserInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_root);
    }

    @Test
    public void userTabShowsTheLoginEntryOrTheUserAndOpensWhatItOffers() {
        Server.get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = userTab(main).getView();
        // When signed out, the login entry shows while the name and the free VIP button are not
        // shown. Tapping the entry opens LoginActivity.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_top_no_login).getVisibility());
        assertFalse(tab.findViewById(R.id.user_name).isShown() || tab.findViewById(R.id.btn_getfreevip).isShown());
        tab.findViewById(R.id.layout_top_no_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn("zhao");
        // The 12 coins are granted after sign-in. They appear in the balance once the new
        // MainActivity's info request is answered.
        Server.get().giveCoins(String.valueOf(ReaderPreferences.UserInfo.getUserId(app)), 12);
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        View user = userTab(signedIn).getView();
        Server.await(() -> ((TextView) user.findViewById(R.id.user_balance)).getText().toString().contains("12"));
        assertEquals(View.VISIBLE, user.findViewById(R.id.login_layout).getVisibility());
        assertEquals("zhao", ((TextView) user.findViewById(R.id.user_name)).getText().toString());
        // Without VIP, the expiry line shows the plain userinfo_tips_vip text.
        assertEquals(signedIn.getString(R.string.userinfo_tips_vip), ((TextView) user.findViewById(R.id.user_vip_expired)).getText().toString());

        // Buttons and the screens they must open are paired by index, and the last three all open
        // WebActivity.
        int[] buttons = { R.id.btn_recharge, R.id.btn_vip, R.id.btn_setting, R.id.btn_activation_code, R.id.btn_consume_record, R.id.btn_recharge_record };
        Class<?>[] opens = { RechangeActivity.class, VipActivity.class, SettingActivity.class, WebActivity.class, WebActivity.class, WebActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            user.findViewById(buttons[i]).performClick();
            Intent next = null;
            // Drains every started intent and keeps the last, so a click is judged by the final
            // activity it starts.
            for (Intent n; (n = shadowOf(signedIn).getNextStartedActivity()) != null; ) next = n;
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void freeVipIsOfferedToAVipWhoHasNotTakenItAndGrantedOnce() {
        logIn("sun");
        // A one-month VIP who has not taken the free VIP is offered the button. The expiry text
        // shows the date one month ahead.
        Server.get().giveVip(String.valueOf(ReaderPreferences.UserInfo.getUserId(app)), 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View free = userTab(main).getView().findViewById(R.id.btn_getfreevip);
        Server.await(() -> free.getVisibility() == View.VISIBLE);
        String expiry = main.getString(R.string.userinfo_vip_expired, java.time.LocalDate.now().plusMonths(1).toString());
        assertEquals(expiry, ((TextView) userTab(main).getView().findViewById(R.id.user_vip_expired)).getText().toString());
        // Taking the offer stores the free VIP flag "1" and hides the button. A second request
        // then gets a non-zero result, so the offer is granted only once.
        free.performClick();
        Server.await(() -> "1".equals(ReaderPreferences.UserInfo.getFreeVip(app)));
        assertEquals(View.GONE, free.getVisibility());
        assertTrue(((BaseBean) Server.send(ReaderHttpApi::requestGetFreeVip).obj).result != 0);
    }

    @Test
    public void loginGateOpensTheLoginScreenUntilSignedIn() {
        // When signed out, checkLogin answers false and starts LoginActivity from the caller.
        // After sign-in it answers true.
        SettingActivity from = Robolectric.setupActivity(SettingActivity.class);
        assertFalse(MainManager.checkLogin(from));
        assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        logIn("qian");
        assertTrue(MainManager.checkLogin(from));
    }

    @Test
    public void registrationCallsReachTheServerAndTheirCodesBecomeTheNamedTips() throws Exception {
        // The number 13800000002 gets result 0 and "12" gets 600.
        assertEquals(0, ((BaseBean) Server.send(h -> ReaderHttpApi.requestSendVerity(h, "13800000002")).obj).result);
        assertEquals(600, ((BaseBean) Server.send(h -> ReaderHttpApi.requestSendVerity(h, "12")).obj).result);
        // The URL from requestImage is opened directly, outside the app's queue, and must serve
        // image/png.
        HttpURLConnection image = (HttpURLConnection) new URL(ReaderHttpApi.requestImage()).openConnection();
        assertEquals("image/png", image.getContentType());

        // checkRegistResult shows each result code as a toast with the matching tips_regist_check_
        // string.
        RegistManager.checkRegistResult(app, 600);
        assertEquals(app.getString(R.string.tips_regist_check_600), ShadowToast.getTextOfLatestToast());
        RegistManager.checkRegistResult(app, 6003);
        assertEquals(app.getString(R.string.tips_regist_check_6003), ShadowToast.getTextOfLatestToast());
    }
}
