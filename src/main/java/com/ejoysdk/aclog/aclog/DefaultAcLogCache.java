package com.ejoysdk.aclog.aclog;

import java.util.ArrayList;
import java.util.List;

/** Keeps new items in memory until {@link #flush()} saves them to the persist. */
public class DefaultAcLogCache implements IAcLogCache {
    private final IAcLogPersist persist;
    private final List<AcLogInfo> logs = new ArrayList<>();

    public DefaultAcLogCache(IAcLogPersist persist) {
        this.persist = persist;
    }

    @Override
    public synchronized void add(AcLogInfo log) {
        logs.add(log);
    }

    @Override
    public synchronized void flush() {
        if (logs.isEmpty()) {
            return;
        }
        persist.save(logs);
        logs.clear();
    }
}
