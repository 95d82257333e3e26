package com.ejoysdk.aclog.aclog;

/** One log item: its flat string map as JSON text, with its priority and the time it was added. */
public final class AcLogInfo {
    /** Row id in the persist; 0 while the item is in the cache. */
    public final long id;
    public final long time;
    public final int priority;
    public final String content;

    public AcLogInfo(long id, long time, int priority, String content) {
        this.id = id;
        this.time = time;
        this.priority = priority;
        this.content = content;
    }
}
