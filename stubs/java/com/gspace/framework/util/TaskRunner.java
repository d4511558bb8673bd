// Replacement for the maker's utility library: runs work on a background executor or on the main Looper.
package com.gspace.framework.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskRunner {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TaskRunner-" + COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });
    private static volatile Handler mainHandler;

    private TaskRunner() {
    }

    /** Runs the task on a background thread. */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** Runs the task on the main thread: at once when already there, otherwise posted. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler().post(task);
        }
    }

    /** Posts the task to the main thread after the delay in milliseconds. */
    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler().postDelayed(task, delayMillis);
    }

    private static Handler mainHandler() {
        if (mainHandler == null) {
            synchronized (TaskRunner.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
