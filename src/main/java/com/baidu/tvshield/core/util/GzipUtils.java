/*
 * GZIP compression and decompression for byte arrays and streams. The byte-array methods wrap the
 * data in ByteArray streams and delegate to the stream methods, which copy in 2 KB chunks.
 * IOExceptions are passed on to the caller.
 */
package com.baidu.tvshield.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {
    /**
     * @param data the data to be compressed
     * @return the compressed data
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayInputStream byteArrayInputS = new ByteArrayInputStream(data);
        ByteArrayOutputStream byteArrayOutputS = new ByteArrayOutputStream();

        compressStream(byteArrayInputS, byteArrayOutputS);

        // The array is taken after compressStream has finished and closed the GZIP stream, so the
        // GZIP trailer is included; the flush and close calls below have no effect on byte-array
        // streams.
        byte[] output = byteArrayOutputS.toByteArray();

        byteArrayOutputS.flush();
        byteArrayOutputS.close();
        byteArrayInputS.close();

        return output;
    }

    /**
     * finish writes the GZIP trailer, and closing the GZIPOutputStream also closes os; the input
     * stream is left open.
     */
    public static void compressStream(InputStream is, OutputStream os) throws IOException {
        GZIPOutputStream gos = new GZIPOutputStream(os);

        byte[] buffer = new byte[1024 * 2];

        while (true) {
            int got = is.read(buffer, 0, buffer.length);

            if (got == -1) {
                break;
            }

            gos.write(buffer, 0, got);
        }

        gos.flush();
        gos.finish();
        gos.close();
    }

    /**
     * @param data to be decompressed
     * @return decompressed data
     */

    public static byte[] decompress(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        decompressStream(bais, baos);
        byte[] output = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return output;
    }

    /**
     * Creating the GZIPInputStream reads the header and throws IOException if it is invalid; a
     * truncated or corrupt body throws from read. The finally block closes gis, which also closes
     * is, while os is left open.
     */
    public static void decompressStream(InputStream is, OutputStream os) throws IOException {
        GZIPInputStream gis = new GZIPInputStream(is);
        byte[] buffer = new byte[1024 * 2];
        try {
            while (true) {
                int got = gis.read(buffer, 0, buffer.length);

                if (got == -1) {
                    break;
                }
                os.write(buffer, 0, got);
            }
        } finally {
            gis.close();
        }
    }

}
