package com.ejoysdk.aclog.aclog;

import java.util.List;

public interface IAcLogPersist {
    int getCount();

    void save(List<AcLogInfo> logs);

    /** Oldest first, at most limit items of the priority. */
    List<AcLogInfo> load(int priority, int limit);

    void remove(List<AcLogInfo> logs);

    /** Drops the oldest items beyond maxCount. */
    void trimToCount(int maxCount);

    /** Removes the items added before time; returns how many. */
    int removeBefore(long time);

    void close();
}
