/*
 * Checks the app's start path. The manifest's launcher activity must start MainActivity. Its three
 * tabs must read 书架, 书城 and 我的, and its content area must hold a LocalBookFragment without any tab
 * being clicked.
 */
package com.cyvolio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.fragment.LocalBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherFromManifestHandsOverToMainActivityWithTabsAndShelf() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.cyvolio.reader");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo info = pm.resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the messages the launcher posted. A hand-over done from a posted task is
        // therefore recorded before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records the started intent without starting it, so MainActivity is built
        // here from that intent.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("书架", ((TextView) main.findViewById(R.id.text_local_book)).getText().toString());
        assertEquals("书城", ((TextView) main.findViewById(R.id.text_net)).getText().toString());
        assertEquals("我的", ((TextView) main.findViewById(R.id.text_user)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_root) instanceof LocalBookFragment);
    }
}
