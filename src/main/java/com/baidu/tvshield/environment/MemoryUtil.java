/*
 * Turns the Java runtime's heap figures into text for reports. formatBytes chooses a scale from
 * the byte count but adds no unit, and getMemoryInfo reads the heap once and works out allocated
 * bytes and a usage percentage.
 */
package com.baidu.tvshield.environment;

import com.baidu.tvshield.util.ErrorLogger;

import java.text.DecimalFormat;

public class MemoryUtil {
    /**
     * Divides by 1, 1024, 1024² or 1024³ depending on the size and always keeps three decimals.
     * For example, 2048 gives "2.000" and 5 MiB gives "5.000". Zero and negative counts fall
     * through to the KiB branch, so 0 gives "0.000".
     */
    private static String formatBytes(long bytes) {
        String str = null;
        try {
            DecimalFormat decimalFormat = new DecimalFormat("#0.000");
            str = "";
            return bytes < 1024 && bytes > 0 ?
                    new StringBuilder()
                            .append(decimalFormat.format((double) bytes))
                            .append("").toString()
                    : bytes < 1048576 ?
                    new StringBuilder()
                            .append(decimalFormat.format(((double) bytes) / 1024.0d))
                            .append("").toString()
                    : bytes < 1073741824L ?
                    new StringBuilder()
                            .append(decimalFormat.format(((double) bytes) / 1048576.0d))
                            .append("").toString()
                    : new StringBuilder()
                            .append(decimalFormat.format(((double) bytes) / 1.073741824E9d))
                            .append("").toString();
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return str;
        }
    }

    /**
     * Uses one reading of totalMemory and freeMemory, so allocated is total minus free. For
     * example, 8 MiB total and 2 MiB free give allocated "6.000", free "2.000" and used "75.00%".
     */
    public static MemoryInfo getMemoryInfo() {
        MemoryInfo memoryInfo = null;
        try {
            memoryInfo = new MemoryInfo();
            long total = Runtime.getRuntime().totalMemory();
            long free = Runtime.getRuntime().freeMemory();
            long allocated = total - free;
            String format = new DecimalFormat("#0.00").format(allocated * 100.0f / total);
            memoryInfo.heapSize = formatBytes(total);
            memoryInfo.free = formatBytes(free);
            memoryInfo.allocated = formatBytes(allocated);
            memoryInfo.used = new StringBuilder()
                    .append(format)
                    .append("%").toString();
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }

        // After a failure partway through, the object is still returned with only some fields set.
        return memoryInfo;
    }
}
