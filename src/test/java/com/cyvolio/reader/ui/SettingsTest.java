/*
 * Exercises a settings screen built fresh for each test. It checks the Wi-Fi sync toggle and its
 * saved preference. It checks the version check, which either hands a downloaded APK to an
 * ACTION_VIEW intent or shows a toast. It also checks the rating and feedback buttons.
 */
package com.cyvolio.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.Server;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.net.web.api.ReaderWebApi;
import com.cyvolio.reader.ui.activity.SettingActivity;
import com.cyvolio.reader.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric.setupActivity creates, starts and resumes a new SettingActivity for each test
     * instance.
     */
    private final SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);

    @Test
    public void wifiToggleIsSavedAndShown() {
        boolean was = ReaderPreferences.UserInfo.getWifiAutoSync(settings);
        settings.findViewById(R.id.btn_wifi_sync).performClick();
        assertEquals(!was, ReaderPreferences.UserInfo.getWifiAutoSync(settings));
        // The checkbox image takes level 1 when sync is now on and 0 when off, so a toggle from
        // false gives level 1.
        assertEquals(was ? 0 : 1, ((ImageView) settings.findViewById(R.id.checkbox_wifi_sync)).getDrawable().getLevel());
    }

    @Test
    public void versionButtonDownloadsTheNewerApkOrSaysItIsCurrent() throws Exception {
        Server.get();
        settings.findViewById(R.id.btn_check_version).performClick();
        // Peeks rather than takes, so the ACTION_VIEW intent stays queued for
        // getNextStartedActivity below.
        Server.await(() -> {
            Intent started = shadowOf(settings).peekNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction());
        });
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reads the file at the intent's data path and compares its UTF-8 text with the expected
        // package body.
        assertEquals("reader 2.22 (7)", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(install.getData().getPath())), "UTF-8"));

        // With the server at 2.21 there is nothing newer, so a toast appears and no screen starts.
        // The finally block puts 2.22 back even when an assertion fails.
        Server.get().setAppVersion("2.21");
        try {
            settings.findViewById(R.id.btn_check_version).performClick();
            Server.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(settings.getString(R.string.tips_check_version_null), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(settings).getNextStartedActivity());
        } finally {
            Server.get().setAppVersion("2.22");
        }
    }

    @Test
    public void ratingOpensTheMarketAndFeedbackItsWebPage() {
        settings.findViewById(R.id.btn_grade).performClick();
        assertEquals("market://details?id=com.cyvolio.reader", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.btn_feedback).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ReaderWebApi.getFeedbackUrl(), web.getStringExtra("intent_link"));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a device with no app store
        settings.findViewById(R.id.btn_grade).performClick();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves. The screen must answer with its no-market toast instead.
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
    }
}
