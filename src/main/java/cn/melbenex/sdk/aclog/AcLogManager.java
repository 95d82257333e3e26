/*
 * Wraps one shared AcLog instance behind static methods that create, persist and upload log items.
 * initialize builds that instance from a database-backed persist store, a cache over that store,
 * the uploader and an appender. It then prunes expired logs on the global thread pool and reports
 * the counts to StatController. startStat registers timer callbacks that route back into
 * persistLogs and upload. The other methods do nothing or return a fallback while the instance is
 * null, so initialize must run first, and shutdown returns to that state.
 */
package cn.melbenex.sdk.aclog;

import android.content.Context;

import cn.melbenex.library.thread.threadpool.NGThreadPoolFactory;
import cn.melbenex.sdk.core.stat.StatController;

import com.ejoysdk.aclog.aclog.AbstractStat;
import com.ejoysdk.aclog.aclog.AcLog;
import com.ejoysdk.aclog.aclog.DefaultAcLogCache;
import com.ejoysdk.aclog.aclog.DefaultAcLogDao;
import com.ejoysdk.aclog.aclog.IAcLogAppender;
import com.ejoysdk.aclog.aclog.IAcLogCache;
import com.ejoysdk.aclog.aclog.IAcLogPersist;
import com.ejoysdk.aclog.aclog.IAcLogReport;
import com.ejoysdk.aclog.aclog.StatService;
import com.ejoysdk.aclog.log.NGLog;

import java.util.concurrent.ExecutorService;

public class AcLogManager {

    public static final int ONE_SECOND_MS = 1000;
    public static final int ONE_MINUTE_MS = 60 * ONE_SECOND_MS;
    public static final int ONE_HOUR_MS = 60 * ONE_MINUTE_MS;
    /**
     * Values are int milliseconds; the largest, a week, is 604,800,000, well below the int
     * maximum.
     */
    public static final int ONE_DAY_MS = 24 * ONE_HOUR_MS;
    public static final int ONE_WEEK_MS = 7 * ONE_DAY_MS;

    private static final String LOG_TAG = "XDataLog";

    private static AcLog acLog;
    /**
     * Returned by the registered stat's highPrioritySendInterval; starts at 30,000 ms.
     */
    private static int highPrioritySendIntervalMs = 30 * ONE_SECOND_MS;
    private static NGLog logger = NGLog.createNGLog(AcLogManager.class.getName());

    /**
     * Synchronized and guarded by the null check, so repeated calls build only one instance; after
     * shutdown, a new call builds a fresh one.
     */
    public static synchronized void initialize(final Context context) {
        if (acLog == null) {
            final IAcLogPersist persist = new DefaultAcLogDao(context, "agalog_stat.db", "");
            IAcLogReport report = new AcLogUploader(context);
            // The count is taken before expired logs are removed so the background task can work
            // out how many were dropped.
            final int count = persist.getCount();
            IAcLogCache cache = new DefaultAcLogCache(persist);
            IAcLogAppender appender = new LogAppender(context);
            acLog = new AcLog(cache, persist, report, appender);

            // The same pool runs async uploads and the pruning task, so pruning does not run on
            // the caller's thread.
            ExecutorService executorService = NGThreadPoolFactory.getGlobalThreadPool();
            acLog.setUploadAsyncExecutor(executorService);
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    acLog.triggerRemoveExpires();

                    int newCount = persist.getCount();
                    // Example: 120 stored before and 100 after gives 20 removed; if new logs
                    // raised the count to 125, the negative delta of -5 is clamped to 0.
                    int deltaCount = count - newCount;
                    if (deltaCount <= 0) {
                        deltaCount = 0;
                    }
                    StatController.getInstance().onExpiredLogsRemoved(deltaCount);
                    StatController.getInstance().setStoredLogCount(newCount);
                }
            });
        }
    }

    /**
     * 判断日志操作者是否已经初始化完成
     *
     * @return 是否已经初始化完成
     */
    public static boolean isInitialized() {
        return acLog != null;
    }

    public static void startStat(Context context) {
        StatService.startStat(context);

        // Flushes every 10,000 ms, sends high priority at highPrioritySendIntervalMs and low
        // priority every 120,000 ms; flush and send forward to the static methods below.
        StatService.registerStat(new AbstractStat() {

            @Override
            public void flush() {
                AcLogManager.persistLogs();
            }

            @Override
            public void send(int priority) {
                AcLogManager.upload(priority);
            }

            @Override
            public int logFlushInterval() {
                return 10 * ONE_SECOND_MS;
            }

            @Override
            public int highPrioritySendInterval() {
                return AcLogManager.highPrioritySendIntervalMs;
            }

            @Override
            public int lowPrioritySendInterval() {
                return 2 * ONE_MINUTE_MS;
            }
        });
    }

    /**
     * Closes the persist store and clears the instance, after which the null guards apply and
     * newAcLogItem throws until initialize runs again.
     */
    public static void shutdown() {
        // 取消定时器
        StatService.stopStat();

        // 关闭日志缓存
        if (acLog != null) {
            acLog.getAcLogPersist().close();
            acLog = null;
        }
    }

    /**
     * Unlike the other accessors, this one does not fall back: with no instance it logs a warning
     * and throws AssertionError instead of returning null.
     */
    public static AcLogItem newAcLogItem(String eventId) {
        if (acLog == null) {
            logger.w(LOG_TAG, "newAcLogItem fail, sAcLog is null.");
            throw new AssertionError("newAcLogItem fail, sAcLog is null.");
        }
        return AcLogItem.create(acLog, eventId);
    }

    public static void persistLogs() {
        if (acLog != null) {
            acLog.triggerPersist();
        }
    }

    public static void uploadAsync(int priority) {
        if (acLog != null) {
            acLog.uploadAsync(priority);
        }
    }

    public static void upload(int priority) {
        if (acLog != null) {
            acLog.upload(priority);
        }
    }

    public static void setAcGroupId(long groupId) {
        if (acLog != null) {
            acLog.setAcGroupId(groupId);
        }
    }

    public static long getAcGroupId() {
        // -1 signals that no instance exists.
        return acLog != null ? acLog.getAcGroupId() : -1;
    }

    public static IAcLogCache getAcLogCache() {
        return acLog != null ? acLog.getAcLogCache() : null;
    }

    public static IAcLogPersist getAcLogPersist() {
        return acLog != null ? acLog.getAcLogPersist() : null;
    }

    public static IAcLogReport getAcLogReport() {
        return acLog != null ? acLog.getAcLogReport() : null;
    }

    public static IAcLogAppender getAcLogAppender() {
        return acLog != null ? acLog.getAcLogAppender() : null;
    }

    public static void setLogExpiredTimeMillis(long millis) {
        if (acLog != null) {
            acLog.setLogExpiredTimeMillis(millis);
        }
    }

    public static void setPersistLogLimitCount(int count) {
        if (acLog != null) {
            acLog.setPersistLogLimitCount(count);
        }
    }

    public static void setUploadLogOnceLimitCount(int count) {
        if (acLog != null) {
            acLog.setUploadLogOnceLimitCount(count);
        }
    }

    /**
     * The value is stored only while an instance exists; a call made before initialize is dropped.
     */
    public static void setHighPrioritySendInterval(int intervalMs) {
        if (acLog != null) {
            highPrioritySendIntervalMs = intervalMs;
        }
    }
}
