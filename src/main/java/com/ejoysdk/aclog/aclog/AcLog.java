/*
 * Turns log maps into JSON items in a cache, moves them into storage, prunes storage by age and
 * count, and uploads batches of one priority at a time. Stored items are deleted only when the
 * report succeeds. Settings are volatile, so another thread can change them between runs. upload
 * is synchronized, so its load-and-send steps never overlap. setUploadAsyncExecutor must be called
 * before uploadAsync.
 */
package com.ejoysdk.aclog.aclog;

import com.ejoysdk.aclog.log.NGLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Log items go through the appender into the cache, from the cache into the persist
 * ({@link #triggerPersist()}) and from the persist to the report ({@link #upload(int)}).
 */
public class AcLog {
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_HIGH = 1;

    private static final String KEY_AC_GROUP_ID = "ac_group_id";
    private static final NGLog logger = NGLog.createNGLog(AcLog.class.getName());

    private final IAcLogCache acLogCache;
    private final IAcLogPersist acLogPersist;
    private final IAcLogReport acLogReport;
    private final IAcLogAppender acLogAppender;
    private final Gson gson = new Gson();

    private ExecutorService uploadAsyncExecutor;
    /**
     * 0 means unset; while it is 0, add leaves out ac_group_id.
     */
    private volatile long acGroupId;
    /**
     * Seven days: 7*24*60*60*1000 = 604,800,000 ms.
     */
    private volatile long logExpiredTimeMillis = 7L * 24 * 60 * 60 * 1000;
    /**
     * The most stored rows kept after each persist step.
     */
    private volatile int persistLogLimitCount = 10000;
    /**
     * The largest number of items loaded for one upload.
     */
    private volatile int uploadLogOnceLimitCount = 100;

    public AcLog(IAcLogCache cache, IAcLogPersist persist, IAcLogReport report, IAcLogAppender appender) {
        this.acLogCache = cache;
        this.acLogPersist = persist;
        this.acLogReport = report;
        this.acLogAppender = appender;
    }

    /** Adds a copy of the item, with the common fields and the group id (once set), to the cache. */
    public void add(Map<String, String> log, int priority) {
        // Copying keeps the appender and the group id from changing the caller's map.
        Map<String, String> item = new HashMap<>(log);
        acLogAppender.append(item);
        if (acGroupId != 0) {
            item.put(KEY_AC_GROUP_ID, "" + acGroupId);
        }
        // The id is 0 because storage assigns the row id. The time is taken here, so expiry counts
        // from when the item was logged, not from when it was saved.
        acLogCache.add(new AcLogInfo(0, System.currentTimeMillis(), priority, gson.toJson(item)));
    }

    /**
     * Moves the cache into the persist, drops the items older than logExpiredTimeMillis,
     * then keeps the newest persistLogLimitCount items.
     */
    public void triggerPersist() {
        // Flushing first means cached items also count toward the expiry and trimming.
        acLogCache.flush();
        triggerRemoveExpires();
        acLogPersist.trimToCount(persistLogLimitCount);
    }

    public void triggerRemoveExpires() {
        // Example: at now = 1,000,000,000,000 ms with the default, rows with time before
        // 999,395,200,000 are removed.
        int count = acLogPersist.removeBefore(System.currentTimeMillis() - logExpiredTimeMillis);
        logger.d("expired logs removed: " + count);
    }

    /** Sends up to uploadLogOnceLimitCount stored items of the priority, deleting them once the report succeeds. */
    public synchronized void upload(int priority) {
        // Persisting first makes items still in the cache eligible for this batch.
        triggerPersist();
        final List<AcLogInfo> logs = acLogPersist.load(priority, uploadLogOnceLimitCount);
        if (logs.isEmpty()) {
            return;
        }
        List<String> contents = new ArrayList<>();
        for (AcLogInfo log : logs) {
            // Only the JSON text is sent; the AcLogInfo list is kept so that remove can use the
            // row ids returned by load.
            contents.add(log.content);
        }
        acLogReport.upload(contents, new IAcLogReportListener() {

            @Override
            public void onUploadSuccess() {
                acLogPersist.remove(logs);
            }

            @Override
            public void onUploadFailed(Exception e) {
                // On failure the rows stay stored and go out with a later upload, unless expiry or
                // trimming drops them first.
                logger.w(e);
            }
        });
    }

    public void uploadAsync(final int priority) {
        // Throws NullPointerException if setUploadAsyncExecutor has not been called.
        uploadAsyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                upload(priority);
            }
        });
    }

    public void setUploadAsyncExecutor(ExecutorService executor) {
        this.uploadAsyncExecutor = executor;
    }

    public void setAcGroupId(long groupId) {
        this.acGroupId = groupId;
    }

    public long getAcGroupId() {
        return acGroupId;
    }

    public void setLogExpiredTimeMillis(long millis) {
        this.logExpiredTimeMillis = millis;
    }

    public void setPersistLogLimitCount(int count) {
        this.persistLogLimitCount = count;
    }

    public void setUploadLogOnceLimitCount(int count) {
        this.uploadLogOnceLimitCount = count;
    }

    public IAcLogCache getAcLogCache() {
        return acLogCache;
    }

    public IAcLogPersist getAcLogPersist() {
        return acLogPersist;
    }

    public IAcLogReport getAcLogReport() {
        return acLogReport;
    }

    public IAcLogAppender getAcLogAppender() {
        return acLogAppender;
    }
}
