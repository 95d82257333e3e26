/*
 * Each field is written through reflection because it is private. Singletons go back to null so
 * the next getInstance builds a new one, and EjoysdkInit's flags go back to false or null. The
 * broadcast manager is uninitialised first.
 */
package com.torbenix.ejoysdk;

import com.torbenix.ejoysdk.broadcast.BroadcastManager;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.TestChannel;
import com.torbenix.unisdk.privacy.AgreementCheck;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the SDK's static state between tests; this puts it, and the test channel, back to a fresh start.
 */
public final class SdkState {
    public static void reset() throws Exception {
        BroadcastManager.getInstance().uninit();
        TestChannel.failInit = false;
        TestChannel.calls.clear();
        clear(EjoySDK.class, "_gSDK", null);
        clear(SDKCall.class, "sInstance", null);
        clear(SDKProxy.class, "sInstance", null);
        clear(AgreementCheck.class, "sInstance", null);
        clear(EjoySysinfo.class, "mUtdid", null);
        clear(EjoysdkInit.class, "isIniting", false);
        clear(EjoysdkInit.class, "initListener", null);
        clear(EjoysdkInit.class, "initResult", null);
    }

    /**
     * A static field takes null as its target. A renamed field makes getDeclaredField throw
     * NoSuchFieldException, which fails setUp.
     */
    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
