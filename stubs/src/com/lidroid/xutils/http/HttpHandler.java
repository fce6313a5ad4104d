/*
 * Stand-in for xUtils' HttpHandler (the xUtils library is not served): one request run on a
 * worker thread, its callbacks posted to the main thread, cancellable.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHandler<T> {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    /** Runs the work on a worker thread; its result or error reaches the callback on the main thread. */
    public HttpHandler<T> start(final Callable<ResponseInfo<T>> work) {
        mainHandler.post(callBack::onStart);
        WORKERS.execute(() -> {
            try {
                final ResponseInfo<T> info = work.call();
                mainHandler.post(() -> {
                    if (cancelled) callBack.onCancelled();
                    else callBack.onSuccess(info);
                });
            } catch (final Exception e) {
                final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                mainHandler.post(() -> {
                    if (cancelled) callBack.onCancelled();
                    else callBack.onFailure(error, String.valueOf(e.getMessage()));
                });
            }
        });
        return this;
    }

    public void postLoading(final long total, final long current) {
        mainHandler.post(() -> {
            if (!cancelled) callBack.onLoading(total, current, false);
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
