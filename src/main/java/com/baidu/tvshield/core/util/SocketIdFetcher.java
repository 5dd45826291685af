/*
 * Sends one line holding the network type and device id to a host decoded from
 * ShieldConfig.cipherKeyD on TCP port 8081. It returns the first chunk of the reply as a string,
 * and any failure returns null.
 */
package com.baidu.tvshield.core.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketIdFetcher {

    public static String queryServer(Context context) {
        try {
            String host = DeviceReportUtil.decryptBase64(context, ShieldConfig.cipherKeyD);
            String connectivity = String.valueOf(DeviceReportUtil.getNetworkType(context));
            String deviceId = MobileIdHelper.getDeviceId(context);
            // The message is the network type, a colon, the device id and CRLF; a null device id
            // is written as the text "null".
            String msg = connectivity + ":" + deviceId + "\r\n";
            String result = null;
            if (!TextUtils.isEmpty(host)) {
                Socket localClient = new Socket();
                try {
                    // Both the connect and the read time out after 5 seconds, so one call can
                    // block its thread for about 10 seconds.
                    localClient.setSoTimeout(5000);
                    localClient.setTcpNoDelay(true);
                    localClient.connect(new InetSocketAddress(host, 8081), 5000);
                    OutputStream outputStream = localClient.getOutputStream();
                    outputStream.write(msg.getBytes());
                    outputStream.flush();
                    InputStream inputStream = localClient.getInputStream();
                    byte[] readbuf = new byte[512];
                    // Only one read of up to 512 bytes is taken, so a longer or split reply is
                    // truncated. read returns -1 if the server closes without sending data, which
                    // leaves result null.
                    int count = inputStream.read(readbuf);
                    if (count >= 0) {
                        byte[] realBuf = new byte[count];
                        for (int i = 0; i < count; i++) {
                            // NUL bytes stay as zero in realBuf rather than being removed, so the
                            // string keeps the reply's length.
                            if (readbuf[i] != '\0') {
                                realBuf[i] = readbuf[i];
                            }
                        }
                        result = new String(realBuf);
                    }
                    outputStream.close();
                    inputStream.close();
                } catch (Throwable exception) {
                    DeviceReportUtil.logException(exception);
                    result = null;
                } finally {
                    // The socket is closed in finally even after a failure, and closing it also
                    // closes its streams.
                    try {
                        if (localClient != null && !localClient.isClosed()) {
                            localClient.close();
                        }
                    } catch (Throwable exception) {
                        DeviceReportUtil.logException(exception);
                    }
                }
                return result;
            }
            // Reached only when the decoded host is empty, in which case result is still null.
            return result;
        } catch (Throwable exception) {
            DeviceReportUtil.logException(exception);
        }
        return null;
    }

}
