/*
 * Compresses and decompresses data in GZIP format, either as whole byte arrays or by copying
 * between streams in 2048-byte chunks. The byte-array methods wrap their input in memory streams
 * and delegate to the stream methods. An IOException, such as one from malformed GZIP input, goes
 * to the caller.
 */
package com.baidu.tvshield.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtil {
    public static byte[] gzipCompress(byte[] src) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(src);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        gzipCompressStream(in, out);
        // toByteArray returns a copy, so the flush and close that follow don't change the result.
        byte[] result = out.toByteArray();
        out.flush();
        out.close();
        in.close();
        return result;
    }

    public static void gzipCompressStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Closing the GZIPOutputStream also closes the caller's outputStream; inputStream is left
        // open.
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
        byte[] buffer = new byte[2048];
        while (true) {
            int read = inputStream.read(buffer, 0, 2048);
            if (read == -1) {
                break;
            }
            gzipOutputStream.write(buffer, 0, read);
        }
        gzipOutputStream.flush();
        gzipOutputStream.finish();
        gzipOutputStream.close();
    }

    public static byte[] gunzipBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        gunzipStream(bais, baos);
        byte[] result = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return result;
    }

    public static void gunzipStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Closing the GZIPInputStream at end of data also closes inputStream; outputStream is left
        // open for the caller.
        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
        byte[] buffer = new byte[2048];
        while (true) {
            int read = gzipInputStream.read(buffer, 0, 2048);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                gzipInputStream.close();
                return;
            }
        }
    }
}
