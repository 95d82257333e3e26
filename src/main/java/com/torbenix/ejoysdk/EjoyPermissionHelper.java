package com.torbenix.ejoysdk;

public class EjoyPermissionHelper {
    /**
     * Request code of the SDK's permission requests.
     */
    public static final int REQUEST_PERMISSION_CODE = 10086;
}
