package com.cyvolio.reader;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.standin.ReaderStandIn;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helper: the stand-in server, started once and set as this JVM's HTTP proxy. */
public final class Server {

    private static ReaderStandIn standIn;
    private static RequestQueue lastQueue;

    public static synchronized ReaderStandIn get() {
        dropEarlierTestsRequests();
        if (standIn == null) {
            try {
                standIn = ReaderStandIn.startAsProxy();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return standIn;
    }

    /** Idles the main looper until the condition holds (Volley delivers there), or fails after 10 s. */
    public static void await(BooleanSupplier done) {
        dropEarlierTestsRequests();
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until every request in the app's queue is answered and the answers handled, follow-up requests included. */
    public static void awaitAnswers() {
        do {
            await(() -> pending().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
        } while (!pending().isEmpty());
    }

    private static RequestQueue appQueue() {
        return ReflectionHelpers.getStaticField(RequestManager.class, "mRequestQueue");
    }

    private static java.util.Set<?> pending() {
        return ReflectionHelpers.getField(appQueue(), "mCurrentRequests");
    }

    /**
     * Each test's application makes its own request queue; answers still due to an earlier test's
     * screens are cancelled so that they are not delivered into this test.
     */
    private static synchronized void dropEarlierTestsRequests() {
        RequestQueue current = appQueue();
        if (lastQueue != null && lastQueue != current) {
            lastQueue.cancelAll(request -> true);
            lastQueue.stop();
        }
        lastQueue = current;
    }

    /** Sends a request as the screens do and answers the message its handler received. */
    public static Message send(java.util.function.Function<ReaderHttpHandler, Request<?>> build) {
        get();
        final Message[] got = new Message[1];
        ReaderHttpHandler handler = new ReaderHttpHandler() {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        };
        RequestManager.addRequest(build.apply(handler));
        await(() -> got[0] != null);
        assertNotNull(got[0]);
        return got[0];
    }
}
