/*
 * Runs tasks on the main thread from any thread through one Handler bound to the main looper. post
 * and postDelayed always queue. execute runs the task at once when called on the main thread, so
 * that task can run before tasks queued earlier.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行器
 */
public class MainThreadExecutor {

    /**
     * volatile, so the double-checked getInstance never hands out a half-built object.
     */
    public static volatile MainThreadExecutor instance;

    public Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once when already on the main thread, else posts.
     */
    public void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        // Always queues, even with a delay of 0, unlike execute.
        postDelayed(runnable, delayMillis);
    }
}
