package com.ejoysdk.aclog.aclog;

public interface IAcLogCache {
    void add(AcLogInfo log);

    /** Moves the cached items into the persist. */
    void flush();
}
