/*
 * Reads a stream to its end and decodes it as text; the caller keeps ownership and must close the
 * stream.
 */
package com.selrozo.fm.doctor.api.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
    public static String readStream(InputStream stream, String charset) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = stream.read(buffer)) != -1)
            outputStream.write(buffer, 0, len);
        // Decoding all bytes at once keeps multi-byte characters intact even when they straddle a
        // 1024-byte read boundary.
        return new String(outputStream.toByteArray(), charset);
    }
}
