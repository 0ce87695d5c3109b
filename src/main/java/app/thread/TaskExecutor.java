/*
 * Runs tasks off the main thread on one shared cached thread pool, created on first use.
 */
package app.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程执行器
 */
public class TaskExecutor {

    public static volatile TaskExecutor instance;

    /**
     * A cached pool starts a new thread whenever none is idle and ends idle threads after a
     * minute, so the thread count has no upper bound; the pool is never shut down.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
