/*
 * Holds one process-wide single-thread executor, created when the class loads. Tasks passed
 * through getGlobalThreadPool run one at a time, in the order they were submitted.
 */
package cn.melbenex.library.thread.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NGThreadPoolFactory {
    /** One daemon worker, so the SDK's background tasks run one after another. */
    private static final ExecutorService globalThreadPool = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NGGlobalThread");
            // As a daemon, this thread never keeps the JVM alive while tasks are pending.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ExecutorService getGlobalThreadPool() {
        return globalThreadPool;
    }
}
