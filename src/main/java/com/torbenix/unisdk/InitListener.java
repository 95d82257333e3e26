/*
 * Success gets the comma-joined channel names; failure gets the first failing channel.
 */
package com.torbenix.unisdk;

public interface InitListener {
    void onInitSuccess(String channels);

    void onInitFailure(String error, String detail);
}
