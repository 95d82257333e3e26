// A plain stand-in for the security service: the flow-control actions.
package com.alibaba.wireless.security.open.middletier.fc;

public class FCAction {

    public enum FCMainAction {
        SUCCESS, FAIL, CANCEL, RETRY, TIMEOUT
    }
}
