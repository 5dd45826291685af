/*
 * Computes MD5 digests of a string, a whole file or one fixed-size slice of an APK file, and
 * renders each as lowercase hex with two characters per byte. For files and slices, errors are
 * logged and the result is an empty string.
 */
package com.baidu.tvshield.rule;

import android.text.TextUtils;

import com.baidu.tvshield.engine.rule.ApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

public final class HashUtil {

	private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

	/**
	 * Shifts a signed byte into 0..255 before splitting it into two hex digits; for example -1
	 * becomes 255, giving 15 and 15, so "ff".
	 */
	private static String byteToHex(byte b) {
		int n = b;
		if(n < 0) {
			n += 256;
		}
		int high = n / 16;
		int low = n % 16;
		return HEX_DIGITS[high] + HEX_DIGITS[low];
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < bytes.length; ++i) {
			sb.append(byteToHex(bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * Hashes the string's bytes in the platform default encoding; null or empty input returns ""
	 * without hashing.
	 */
	public static String md5String(String str) {
		if(TextUtils.isEmpty(str)) {
			return "";
		}
		String s = "";

		try {
			s = str;
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			s = bytesToHex(md.digest());
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
		return s;
	}

	/**
	 * Reads in 8192-byte chunks so the whole file is never held in memory; the stream is closed in
	 * finally on success and on failure.
	 */
	public static String md5File(File f) {
		if(f == null || !f.exists()) {
			return "";
		}
		FileInputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			byte[] buffer = new byte[8192];

			int len;
			while((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHexString(digest.digest());
		} catch (Throwable ex) {
			DebugLog.logError(ex);
		} finally {
			try {
				if(in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Splits are numbered from 1: splitNo 3 with splitSize 1000 starts at byte 2000, while splitNo
	 * 0 or below starts at byte 0. The number of bytes hashed is passed to setModifiedTime.
	 */
	public static String md5Range(ApkInfo apkInfo) {
		if(apkInfo == null) {
			return "";
		} else {
			try {
				String path = apkInfo.getApkPath();
				int splitNo = apkInfo.getSplitNo();
				int splitSize = apkInfo.getSplitSize();
				RandomAccessFile file = new RandomAccessFile(new File(path), "r");
				if(splitNo <= 0) {
					file.seek(0L);
				} else {
					file.seek(((long)splitNo - 1L) * splitSize);
				}

				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] buffer = new byte[8192];

				int len;
				int hashed = 0;
				int j = 0;

				// hash at most splitSize bytes of this split
				while((len = file.read(buffer)) != -1) {
					int i = len;
					j += len;
					// j counts the bytes read so far; once it passes splitSize, the last chunk is
					// cut to fit. With splitSize 10000 and two 8192-byte reads, j is 16384, so i
					// becomes 8192 - 6384 = 1808 and hashed ends at 10000.
					if(j > splitSize) {
						i -= j - splitSize;
						hashed += i;
						digest.update(buffer, 0, i);
						break;
					}

					digest.update(buffer, 0, len);
					hashed += len;
				}

				apkInfo.setModifiedTime(hashed);
				file.close();
				return toHexString(digest.digest());
			} catch (Throwable e) {
				DebugLog.logError(e);
				return "";
			}
		}
	}

	/**
	 * Masks with 240 (0xF0) and 15 (0x0F) to take the high and low nibble; byte 0xA3 gives 'a'
	 * then '3'.
	 */
	public static String toHexString(byte[] b) {
		char[] hexChar = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; ++i) {
			sb.append(hexChar[(b[i] & 240) >>> 4]);
			sb.append(hexChar[b[i] & 15]);
		}
		return sb.toString();
	}

}
