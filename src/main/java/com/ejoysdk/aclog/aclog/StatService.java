/*
 * startStat creates one static daemon scheduler. Each registered stat then gets three
 * self-rescheduling jobs: a flush and one send per priority. Each job reads its interval again
 * before it schedules the next run, so changes apply from the next cycle. stopStat clears the
 * scheduler, and old jobs stop because they find their executor is no longer the current one.
 */
package com.ejoysdk.aclog.aclog;

import android.content.Context;

import com.ejoysdk.aclog.log.NGLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Runs the registered stats' flush and sends on one timer thread, each again after its interval. */
public class StatService {
    /**
     * The flush job's code; -1 keeps it apart from the priorities 0 and 1.
     */
    private static final int FLUSH = -1;
    private static final NGLog logger = NGLog.createNGLog(StatService.class.getName());

    private static ScheduledExecutorService timer;

    public static synchronized void startStat(Context context) {
        // A second call while the timer exists keeps the existing timer.
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "StatService");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    /**
     * Before startStat, timer is null and schedule returns at once, so the stat is not registered.
     */
    public static synchronized void registerStat(AbstractStat stat) {
        schedule(timer, stat, FLUSH);
        schedule(timer, stat, AcLog.PRIORITY_HIGH);
        schedule(timer, stat, AcLog.PRIORITY_LOW);
    }

    /** Cancels the timer and waits for a run in progress to end. */
    public static void stopStat() {
        ScheduledExecutorService executor;
        // The swap is done under the lock, but the wait happens outside it, so a running job can
        // still enter the synchronized schedule method, find the timer changed, and end.
        synchronized (StatService.class) {
            executor = timer;
            timer = null;
        }
        if (executor != null) {
            // shutdownNow drops pending runs and interrupts the current one; the wait that follows
            // lasts at most 10 seconds.
            executor.shutdownNow();
            try {
                executor.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** @param job FLUSH, or the priority to send */
    private static synchronized void schedule(final ScheduledExecutorService executor, final AbstractStat stat, final int job) {
        // A job whose executor was cleared or replaced stops here, which ends its loop after
        // stopStat and prevents scheduling on a shut-down executor.
        if (executor == null || executor != timer) {
            return;
        }
        // Example: job PRIORITY_HIGH uses highPrioritySendInterval; job 0 uses
        // lowPrioritySendInterval.
        int interval = job == FLUSH ? stat.logFlushInterval()
                : job == AcLog.PRIORITY_HIGH ? stat.highPrioritySendInterval() : stat.lowPrioritySendInterval();
        executor.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    if (job == FLUSH) {
                        stat.flush();
                    } else {
                        stat.send(job);
                    }
                } catch (RuntimeException e) {
                    logger.w(e);
                }
                schedule(executor, stat, job);
            }
        }, interval, TimeUnit.MILLISECONDS);
    }
}
