package com.ejoysdk.aclog.aclog;

import java.util.Map;

public interface IAcLogAppender {
    /** Adds the fields common to every log item. */
    void append(Map<String, String> log);
}
