/*
 * A runnable walk-through that prints and renders screens rather than asserting. It puts book 1001
 * on shelf "0" of the test server and launches whichever activity the manifest names as the
 * launcher. Then it follows the intent that activity starts into MainActivity and waits for the
 * shelf text. Next it clicks the store tab and waits for a WebView URL. At each stop show prints
 * the visible texts and saves the window as a PNG under target.
 */
package com.cyvolio.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvolio.reader.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the host's part only. Starts the stand-in, lets Android (Robolectric) create the
 * application and the launcher activity from the manifest, follows its hand-over, then prints
 * the screen's texts and writes target/screen-*.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The shelf is filled before any screen starts, so the shelf request made at launch
        // already returns book 1001.
        Server.get().shelfOf("0").add("1001");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cyvolio.reader");
        // The launcher is looked up from the manifest rather than named, so the test follows
        // whatever the manifest declares.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity first = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        // Robolectric records startActivity instead of performing it. The recorded intent, extras
        // included, is built here by hand.
        Intent next = shadowOf(first).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Server.await idles the main looper, for up to 10 s, until 山海行记 is among the visible
        // texts.
        Server.await(() -> hasText(main.getWindow().getDecorView(), "山海行记"));
        show("shelf", main);
        main.findViewById(R.id.text_net).performClick();
        // The store tab counts as loaded once a visible WebView reports a last loaded URL.
        Server.await(() -> storeUrl(main.getWindow().getDecorView()) != null);
        System.out.println("store page: " + storeUrl(main.getWindow().getDecorView()));
        show("store", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + name + ":" + texts);
        // The window is not on a real display, so it is measured and laid out at a fixed 480x800
        // before drawing. Without this the views have no size. The NATIVE graphics mode on the
        // class makes the draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, StringBuilder texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Each non-empty TextView, subclasses such as buttons and edit fields included, adds "
        // [text]". For example, two tab labels give " [书架] [书城]".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    private static boolean hasText(View root, String text) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString().contains(text);
    }

    private static String storeUrl(View v) {
        // Searches depth first. A visible WebView that has no URL yet gives null, and the search
        // then moves on to later siblings.
        if (v instanceof WebView && v.getVisibility() == View.VISIBLE) return shadowOf((WebView) v).getLastLoadedUrl();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String url = storeUrl(((ViewGroup) v).getChildAt(i));
            if (url != null) return url;
        }
        return null;
    }
}
