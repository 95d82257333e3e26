package com.torbenix.ejoysdk.browser;

import org.json.JSONObject;

/**
 * How the browser looks, parsed from the "option" JSON text. Null or malformed text leaves the
 * defaults: the full navbar, a close button that always shows and empty close event data.
 */
public class BrowserOption {
    public boolean compactMode = false;
    public boolean hideCloseBtn = false;
    public String closeEventData = "";

    public BrowserOption(String json) {
        try {
            JSONObject object = new JSONObject(json);
            this.compactMode = object.optBoolean("compact_mode", false);
            this.hideCloseBtn = object.optBoolean("hide_close_btn", false);
            this.closeEventData = object.optString("close_event_data", "");
        } catch (Exception e) {
            // Null or malformed: keep the defaults.
        }
    }
}
