package cn.melbenex.sdk.net;

import cn.melbenex.sdk.core.ConfigHolder;
import cn.melbenex.sdk.upload.UploadClient;

public class NetworkSender {

    /** Posts the gzip-compressed logs to the API server of the config. */
    public static void send(byte[] content, UploadClient.UploadCallback callback) {
        UploadClient.post(ConfigHolder.getInstance().getConfig().getApiServer(), content, callback);
    }
}
