// A plain stand-in for the security service: how the flow-control component reports back.
package com.alibaba.wireless.security.open.middletier.fc;

import java.util.HashMap;

public interface IFCActionCallback {

    void onPreAction(long preAction, boolean isPass);

    void onAction(long preAction, FCAction.FCMainAction mainAction, long postAction, HashMap extraInfo);
}
