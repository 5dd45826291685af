/*
 * Finds the IPv4 default gateway by reading the routing table in /proc/net/route. The header row
 * gives the positions of the destination, mask and gateway columns. The first row whose
 * destination and mask are both zero supplies the gateway, which longToIpAddress turns into dotted
 * form. A missing file, no default route or any parse error yields "".
 */
package com.baidu.tvshield.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class GatewayInfo {
    public static String getGatewayAddress(Context context) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(new File("/proc/net/route"));
            bufferedReader = new BufferedReader(fileReader);
            // Header fields are split on tabs, then trimmed and lower-cased before matching. A
            // column that isn't found keeps index -1.
            String[] headers = bufferedReader.readLine().trim().toLowerCase().split("\t");
            int desIndex = -1;
            int maskIndex = -1;
            int gatewayIndex = -1;
            int i = 0;
            while (i < headers.length) {
                if ("destination".equals(headers[i].trim())) {
                    desIndex = i;
                }
                if ("mask".equals(headers[i].trim())) {
                    maskIndex = i;
                }
                if ("gateway".equals(headers[i].trim())) {
                    gatewayIndex = i;
                }
                i++;
            }
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return "";
                }
                String[] vals = line.split("\t");
                // The default route has both destination and mask set to 00000000
                if (desIndex > 0 && maskIndex > 0 && "00000000".equals(vals[desIndex].trim()) && "00000000".equals(vals[maskIndex].trim())) {
                    // The gateway is hex text parsed base 16, e.g. "0101A8C0" becomes 16885952.
                    return longToIpAddress(Long.valueOf(vals[gatewayIndex], 16).longValue());
                }
            }
        } catch (Throwable th) {
            return "";
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    ErrorLogger.log(e2);
                }
            }
        }
    }

    // Addresses in /proc/net/route are little-endian
    public static String longToIpAddress(long longip) {
        return new StringBuffer().append(String.valueOf((int) (longip & 255))).append('.').append(String.valueOf((int) ((longip >> 8) & 255))).append('.').append(String.valueOf((int) ((longip >> 16) & 255))).append('.').append(String.valueOf((int) ((longip >> 24) & 255))).toString();
    }
}
