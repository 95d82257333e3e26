/*
 * Keeps one process-wide Config, made with the class, that holds the log upload URL and the
 * allowed event-id prefixes. Both fields are volatile and replaced whole, so a reader on another
 * thread sees either the old value or the new one.
 */
package cn.melbenex.sdk.core;

import cn.melbenex.sdk.SdkConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConfigHolder {
    private static final ConfigHolder instance = new ConfigHolder();

    private final Config config = new Config();

    private ConfigHolder() {
    }

    public static ConfigHolder getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private volatile String apiServer = SdkConstants.apiServer;
        private volatile List<String> eventPrefixes = Collections.emptyList();

        /** The URL log uploads are posted to. */
        public String getApiServer() {
            return apiServer;
        }

        public void setApiServer(String apiServer) {
            this.apiServer = apiServer;
        }

        /** Sets the white prefixes; with none every event id is valid. */
        public void setEventPrefixes(String... prefixes) {
            // Calling this with no arguments gives an empty list, which turns the check off.
            this.eventPrefixes = Arrays.asList(prefixes);
        }

        public boolean isEventPrefixValid(String eventId) {
            // Read once into a local, so one check uses one list even if setEventPrefixes runs at
            // the same time. Example: with prefixes ["pay_"], "pay_ok" passes and "login" fails.
            List<String> prefixes = eventPrefixes;
            if (prefixes.isEmpty()) {
                return true;
            }
            for (String prefix : prefixes) {
                if (eventId.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
