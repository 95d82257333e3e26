// A plain stand-in for the security service: hands out its security-factor and flow-control
// components, which answer from what they are given.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.middletier.IUnifiedSecurityComponent;
import com.alibaba.wireless.security.open.middletier.fc.FCAction;
import com.alibaba.wireless.security.open.middletier.fc.IFCActionCallback;
import com.alibaba.wireless.security.open.middletier.fc.IFCComponent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SecurityGuardManager {

    private static final int ERROR_NOT_READY = 1;
    private static final int ERROR_UNKNOWN_ACTION = 2;
    private static final int ERROR_NO_INTERFACE = 3;

    public static SecurityGuardManager getInstance(Context context) {
        // This returns a new manager on every call, whereas the security service's getInstance
        // returns one shared instance.
        return new SecurityGuardManager();
    }

    public <T> T getInterface(Class<T> type) throws SecException {
        if (type == IUnifiedSecurityComponent.class) {
            return type.cast(new UnifiedSecurityComponent());
        }
        if (type == IFCComponent.class) {
            return type.cast(new FCComponent());
        }
        throw new SecException("no such interface: " + type.getName(), ERROR_NO_INTERFACE);
    }

    private static class UnifiedSecurityComponent implements IUnifiedSecurityComponent {

        private HashMap<String, Object> initParams;

        @Override
        public void init(HashMap<String, Object> params) {
            initParams = new HashMap<String, Object>(params);
        }

        @Override
        public HashMap<String, String> getSecurityFactors(HashMap<String, Object> params) throws SecException {
            if (initParams == null) {
                throw new SecException("security component not initialised", ERROR_NOT_READY);
            }
            HashMap<String, String> factors = new HashMap<String, String>();
            // This echoes the given params back as strings instead of computing security factors
            // as the security service does.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                factors.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return factors;
        }
    }

    // Wants a request whose content names a flow-control action under "fc-action".
    private static class FCComponent implements IFCComponent {

        private static final String ACTION_KEY = "fc-action";
        private static final String VERSION = "1";

        private Context context;

        @Override
        public void setUp(Context context, HashMap<String, Object> params) {
            this.context = context;
        }

        @Override
        public boolean needFCProcessOrNot(int reqType, HashMap contentMap, ResponseHeaderType responseHeaderType) throws SecException {
            if (context == null) {
                throw new SecException("flow control not set up", ERROR_NOT_READY);
            }
            return responseHeaderType != null && contentMap != null && contentMap.get(ACTION_KEY) != null;
        }

        @Override
        public void processFCContent(int reqType, HashMap contentMap, IFCActionCallback callback, ResponseHeaderType responseHeaderType) throws SecException {
            FCAction.FCMainAction action;
            try {
                action = FCAction.FCMainAction.valueOf(String.valueOf(contentMap.get(ACTION_KEY)).toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw new SecException("unknown flow-control action", ERROR_UNKNOWN_ACTION);
            }
            callback.onPreAction(reqType, action == FCAction.FCMainAction.SUCCESS);
            callback.onAction(reqType, action, reqType, contentMap);
        }

        @Override
        public String getFCPluginVersion() {
            return VERSION;
        }
    }
}
