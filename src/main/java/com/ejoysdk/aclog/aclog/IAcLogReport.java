/*
 * Sends one log JSON string, or a collection of them, then reports to the listener.
 */
package com.ejoysdk.aclog.aclog;

import java.util.Collection;

public interface IAcLogReport {
    void upload(String logEventJson, IAcLogReportListener listener);

    void upload(Collection<String> logEventJsonList, IAcLogReportListener listener);
}
