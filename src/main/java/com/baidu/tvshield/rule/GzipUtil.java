/*
 * Gzip compression and decompression between byte arrays or streams, copying through 2048-byte
 * buffers.
 */
package com.baidu.tvshield.rule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtil {

	/**
	 * Runs fully in memory. The bytes are taken after compressStream has finished the gzip stream,
	 * so the trailer is included; closing a ByteArrayOutputStream does not discard its contents.
	 */
	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		compressStream(bis, bos);
		byte[] result = bos.toByteArray();
		bos.flush();
		bos.close();
		bis.close();
		return result;
	}

	public static void compressStream(InputStream in, OutputStream out) throws IOException {
		GZIPOutputStream o = new GZIPOutputStream(out);
		byte[] buf = new byte[2048];
		int len = 0;
		while ((len = in.read(buf, 0, buf.length)) != -1) {
			o.write(buf, 0, len);
		}
		o.flush();
		// finish writes the gzip trailer, and close then also closes out, so the caller cannot
		// write to out afterwards.
		o.finish();
		o.close();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		decompressStream(bis, bos);
		byte[] result = bos.toByteArray();
		bos.flush();
		bos.close();
		bis.close();
		return result;
	}

	public static void decompressStream(InputStream in, OutputStream out) throws IOException {
		// The constructor reads the gzip header at once and throws an IOException if in does not
		// start with one. Closing ungzip later also closes in, but out stays open.
		GZIPInputStream ungzip = new GZIPInputStream(in);
		byte[] buf = new byte[2048];
		int len = 0;
		while ((len = ungzip.read(buf, 0, buf.length)) != -1) {
			out.write(buf, 0, len);
		}
		ungzip.close();
	}

}
