/*
 * One instance made with the class. Every method is synchronized on it, so the counts stay exact
 * across threads. The counts are only read back in the debug messages.
 */
package cn.melbenex.sdk.core.stat;

import com.ejoysdk.aclog.log.NGLog;

/** Counts what happens to the logs, logging each change at debug level. */
public class StatController {
    private static final StatController instance = new StatController();
    private static final NGLog logger = NGLog.createNGLog(StatController.class.getName());

    private int uploadStartCount;
    private int uploadSuccessCount;
    private int uploadFailCount;
    private int expiredLogCount;
    private int storedLogCount;

    private StatController() {
    }

    public static StatController getInstance() {
        return instance;
    }

    public synchronized void onUploadStart() {
        uploadStartCount++;
        logger.d("upload starts: " + uploadStartCount);
    }

    public synchronized void onUploadSuccess() {
        uploadSuccessCount++;
        logger.d("upload successes: " + uploadSuccessCount);
    }

    public synchronized void onUploadFail() {
        uploadFailCount++;
        logger.d("upload failures: " + uploadFailCount);
    }

    public synchronized void onExpiredLogsRemoved(int count) {
        // Adds to a running total, so the message shows everything removed so far: removing 3 and
        // then 2 logs 5.
        expiredLogCount += count;
        logger.d("expired logs removed: " + expiredLogCount);
    }

    public synchronized void setStoredLogCount(int count) {
        // Replaced rather than added to, because it is a snapshot of the current count.
        storedLogCount = count;
        logger.d("stored logs: " + storedLogCount);
    }
}
