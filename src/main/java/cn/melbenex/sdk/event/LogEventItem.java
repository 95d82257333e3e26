package cn.melbenex.sdk.event;

import java.util.Map;

/** One uploaded line: the event id and its params, serialised by Gson. */
public class LogEventItem {
    private final String eventId;
    private final Map<String, String> params;

    private LogEventItem(String eventId, Map<String, String> params) {
        this.eventId = eventId;
        this.params = params;
    }

    public static LogEventItem create(String eventId, Map<String, String> params) {
        return new LogEventItem(eventId, params);
    }
}
