package cn.melbenex.sdk.aclog;

import com.ejoysdk.aclog.aclog.AcLog;

import java.util.HashMap;
import java.util.Map;

public class AcLogItem {
    /** AcLogUploader takes the event id out of the item under this key. */
    private static final String KEY_EVENT_ID = "";

    private final AcLog acLog;
    private final Map<String, String> params = new HashMap<>();

    private AcLogItem(AcLog acLog, String eventId) {
        this.acLog = acLog;
        params.put(KEY_EVENT_ID, eventId);
    }

    public static AcLogItem create(AcLog acLog, String eventId) {
        return new AcLogItem(acLog, eventId);
    }

    public AcLogItem put(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** Logs the item with low priority. */
    public void commit() {
        acLog.add(params, AcLog.PRIORITY_LOW);
    }

    /** Logs the item with high priority, sent at the shorter interval. */
    public void commitNow() {
        acLog.add(params, AcLog.PRIORITY_HIGH);
    }
}
