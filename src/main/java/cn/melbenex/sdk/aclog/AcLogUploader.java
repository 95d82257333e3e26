/*
 * Sends stored log events to the server as one gzip-compressed, newline-separated batch. The
 * collection upload parses each JSON string into a string map and takes out the event id. It drops
 * entries with no id or with a prefix the current config rejects, then re-serializes the rest as
 * LogEventItem JSON. uploadCompressed hands the bytes to NetworkSender and relays the outcome to
 * StatController and to the caller's listener. The single-string upload only wraps its argument in
 * a list and delegates.
 */
package cn.melbenex.sdk.aclog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.melbenex.library.util.GZIP;
import cn.melbenex.sdk.core.ConfigHolder;
import cn.melbenex.sdk.core.stat.StatController;
import cn.melbenex.sdk.event.LogEventItem;
import cn.melbenex.sdk.net.NetworkSender;
import cn.melbenex.sdk.upload.UploadClient;
import cn.melbenex.sdk.utils.JsonUtils;

import com.ejoysdk.aclog.aclog.IAcLogReport;
import com.ejoysdk.aclog.aclog.IAcLogReportListener;
import com.ejoysdk.aclog.log.NGLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class AcLogUploader implements IAcLogReport {
    private static final String logTag = "";
    private static final NGLog logger = NGLog.createNGLog(AcLogUploader.class.getName());

    private Context context;

    public AcLogUploader(Context context) {
        this.context = context;
    }

    /**
     * When compression yields null or no bytes, only an error is logged and the listener is not
     * called, so the caller hears of neither success nor failure.
     */
    private void uploadCompressed(String contentJson, int logEventItemCount, final IAcLogReportListener listener) {
        byte[] content = GZIP.compressToByte(contentJson);
        if (content == null || content.length < 1) {
            logger.e("" + (content == null?0:content.length));
            return;
        }
        // Each outcome is recorded in StatController first, then passed to the listener if one was
        // given.
        NetworkSender.send(content, new UploadClient.UploadCallback() {
            @Override
            public void onFailure(Object response) {
                Log.d(logTag, "" + response);
                StatController.getInstance().onUploadFail();
                if (listener != null)
                    listener.onUploadFailed(new RuntimeException("" + response));
            }

            @Override
            public void onSuccess(Object response) {
                Log.d(logTag, "");
                StatController.getInstance().onUploadSuccess();
                if (listener != null)
                    listener.onUploadSuccess();
            }
        });
    }

    @Override
    public void upload(String logEventJson, IAcLogReportListener listener) {
        if (TextUtils.isEmpty(logEventJson)) {
            logger.e("");
            return;
        }

        // With a null listener nothing is sent, since the result would have nowhere to go.
        if (listener == null) {
            logger.e("");
            return;
        }

        try {
            ArrayList<String> logEventJsonList = new ArrayList<String>();
            logEventJsonList.add(logEventJson);
            upload(logEventJsonList, listener);
        } catch (Exception e) {
            logger.w(e);
            StatController.getInstance().onUploadFail();
            listener.onUploadFailed(e);
        }
    }

    @Override
    public void upload(Collection<String> logEventJsonList, final IAcLogReportListener listener) {
        // Empty input or a null listener returns early without touching StatController or the
        // listener.
        if (logEventJsonList == null || logEventJsonList.isEmpty()) {
            logger.e("");
            return;
        }

        if (listener == null) {
            logger.e("");
            return;
        }

        try {
            // The start is recorded before parsing; the exits below record success or failure,
            // except a failed compression, which records neither.
            StatController.getInstance().onUploadStart();

            StringBuilder builder = new StringBuilder();
            int logEventItemCount = 0;
            for (String logEventJson : logEventJsonList) {
                if (TextUtils.isEmpty(logEventJson)) {
                    continue;
                }

                // Each entry must be a JSON object of string values; a malformed entry makes Gson
                // throw, which aborts the whole batch through the catch below.
                Type type = new TypeToken<Map<String, String>>() { }.getType();
                Map<String, String> logEvent = new Gson().fromJson(logEventJson, type);
                if (logEvent == null || logEvent.isEmpty()) {
                    continue;
                }

                if (logger.isDebug()) {
                    logger.d(logEventJson);
                }

                // Taking the id out of the map leaves only the event's fields, which
                // LogEventItem.create receives alongside the id.
                String eventId = logEvent.remove("");
                if (TextUtils.isEmpty(eventId)) {
                    continue;
                }

                // 判断事件前缀字符串
                if (!ConfigHolder.getInstance().getConfig().isEventPrefixValid(eventId)) {
                    logger.w("" + eventId);
                    continue;
                }

                ++logEventItemCount;

                // 构造日志事件记录对象
                LogEventItem logEventItem = LogEventItem.create(eventId, logEvent);
                String logItemJson = JsonUtils.getGson().toJson(logEventItem);
                builder.append(logItemJson);
                builder.append("\n");
                logger.d("" + eventId + "" + logItemJson);
            }

            // Drops the trailing newline: items a and b build a, newline, b, newline and are sent
            // with only the separating newline.
            if (builder.length() > 1) {
                builder.setLength(builder.length() - 1);
            }
            String content = builder.toString();
            // If every entry was skipped, the batch is reported as a successful upload without any
            // network call.
            if (TextUtils.isEmpty(content)) {
                listener.onUploadSuccess();
                StatController.getInstance().onUploadSuccess();
                return;
            }
            if (logger.isDebug()) {
                logger.d(content);
            }

            uploadCompressed(content, logEventItemCount, listener);
        } catch (Exception e) {
            logger.w(e);
            StatController.getInstance().onUploadFail();
            listener.onUploadFailed(e);
        }
    }
}
