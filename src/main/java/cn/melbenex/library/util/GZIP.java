/*
 * Gzip-compresses a string's UTF-8 bytes in memory.
 */
package cn.melbenex.library.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class GZIP {

    /** The UTF-8 bytes of text, gzip-compressed; null if that fails. */
    public static byte[] compressToByte(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            // A null text throws NullPointerException here, which is not caught.
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        // Read only after try-with-resources has closed the stream, because closing writes the
        // gzip trailer.
        return bytes.toByteArray();
    }
}
