/*
 * Robolectric test that builds a DeviceInfoHelper from a device JSON object and checks the base
 * and extra objects it derives. Each check compares the whole JSON text with double quotes turned
 * into single ones, so the order of keys is part of what is checked.
 */
package com.torbenix.unisdk.devinfo;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHelperTest {
    /**
     * The object is left without its closing brace so each case can append its own fields and then
     * "}"; org.json accepts the single quotes.
     */
    private static final String DEV = "{'gaid':'g','oaid':'o','utdid':'u','brand':'b','model':'m','screen_width':9,"
            + "'screen_height':16,'cloud_game_mode':'0','android_id':'a','country':'CN','language':'zh',"
            + "'time_zone':'GMT+8','is_simulator':true,'ua':'x'";

    @Test
    public void baseAndExtraFromLuaDeviceJson() throws Exception {
        // With an imei present it becomes deviceIdType and deviceId. os_version 30 gives fr "API
        // Level-30", screen 9 by 16 gives res "9*16", and cloud_game_mode is carried over as
        // cloud_mode.
        assertEquals("{'deviceIdType':'imei','deviceId':'i','imei':'i','gaid':'g','oaid':'o','utdid':'u','os':"
                + "'android','brand':'b','model':'m','fr':'API Level-30','res':'9*16','cloud_mode':'0'}", text(
                new DeviceInfoHelper(new JSONObject(DEV + ",'imei':'i','versions':{'os_version':'30'}}")).getBaseObject()));
        // Without imei or versions, gaid becomes the device id, imei is an empty string and fr is
        // left out.
        DeviceInfoHelper h = new DeviceInfoHelper(new JSONObject(DEV + "}"));
        assertTrue(text(h.getBaseObject()).startsWith("{'deviceIdType':'gaid','deviceId':'g','imei':'','gaid'"));
        assertFalse(h.getBaseObject().has("fr"));
        // The extra object uses camel-case keys and turns the boolean is_simulator into the string
        // 'true'.
        assertEquals("{'androidID':'a','country':'CN','language':'zh','timeZone':'GMT+8','isSimulator':'true',"
                + "'ua':'x'}", text(h.getCompleteExtraObject()));
    }

    private static String text(JSONObject o) {
        return o.toString().replace('"', '\'');
    }
}
