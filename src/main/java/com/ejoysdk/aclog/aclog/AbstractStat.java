package com.ejoysdk.aclog.aclog;

/** What {@link StatService} runs: intervals in milliseconds, read again before each run. */
public abstract class AbstractStat {
    public abstract void flush();

    /** @param priority {@link AcLog#PRIORITY_HIGH} or {@link AcLog#PRIORITY_LOW} */
    public abstract void send(int priority);

    public abstract int logFlushInterval();

    public abstract int highPrioritySendInterval();

    public abstract int lowPrioritySendInterval();
}
