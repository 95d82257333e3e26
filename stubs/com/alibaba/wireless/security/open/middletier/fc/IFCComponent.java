// A plain stand-in for the security service: its flow-control component.
package com.alibaba.wireless.security.open.middletier.fc;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

import java.util.HashMap;

public interface IFCComponent {

    enum ResponseHeaderType {
        MAP
    }

    void setUp(Context context, HashMap<String, Object> params) throws SecException;

    boolean needFCProcessOrNot(int reqType, HashMap contentMap, ResponseHeaderType responseHeaderType) throws SecException;

    void processFCContent(int reqType, HashMap contentMap, IFCActionCallback callback, ResponseHeaderType responseHeaderType) throws SecException;

    String getFCPluginVersion();
}
