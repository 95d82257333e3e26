/*
 * Holds a fixed SDK level of 1 and the possible results of a main action.
 */
package com.gamesec;

public class DataCollector {

    private static final int SDK_LEVEL = 1;

    public enum WUA_RESPONSE_FCMainAction {
        SUCCESS, FAIL, CANCEL, RETRY, TIMEOUT
    }

    public static int sdkLevel() {
        return SDK_LEVEL;
    }
}
