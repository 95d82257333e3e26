package com.torbenix.ejoysdk.browser;

import org.json.JSONObject;

/**
 * What is injected into each page, parsed from the "injection" JSON text. Its "script" is run
 * after every page load; null or malformed text leaves it empty.
 */
public class BrowserInjection {
    public String script = "";

    public BrowserInjection(String json) {
        try {
            this.script = new JSONObject(json).optString("script", "");
        } catch (Exception e) {
            // Null or malformed: nothing to inject.
        }
    }
}
