/*
 * Wraps HttpURLConnection to make a single blocking POST of an already-gzipped body, and turns the
 * outcome into an UploadCallback call.
 */
package cn.melbenex.sdk.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadClient {
    /**
     * Used for both the connect and the read, so each stalled phase fails after about 15 seconds.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    public interface UploadCallback {
        void onFailure(Object response);

        void onSuccess(Object response);
    }

    /**
     * Posts the gzip body to url on the calling thread; the callback gets the HTTP status,
     * or on failure the status or the exception.
     */
    public static void post(String url, byte[] gzipBody, UploadCallback callback) {
        HttpURLConnection connection = null;
        int status;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setRequestProperty("Content-Encoding", "gzip");
            // Sends a Content-Length header equal to the body size and streams the body without
            // buffering it again.
            connection.setFixedLengthStreamingMode(gzipBody.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gzipBody);
            }
            // Blocks until the server's reply arrives; an unreachable host or a malformed URL ends
            // up in the IOException branch.
            status = connection.getResponseCode();
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        } finally {
            // The connection is closed before either callback runs.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Example: 204 goes to onSuccess as an Integer, while 404 or 500 goes to onFailure with
        // that status.
        if (status >= 200 && status < 300) {
            callback.onSuccess(status);
        } else {
            callback.onFailure(status);
        }
    }
}
