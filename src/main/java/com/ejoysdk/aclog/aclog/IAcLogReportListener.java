/*
 * Told whether an upload succeeded; on failure it gets the exception.
 */
package com.ejoysdk.aclog.aclog;

public interface IAcLogReportListener {
    void onUploadSuccess();

    void onUploadFailed(Exception e);
}
