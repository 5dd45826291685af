/*
 * Posts form-encoded data over HTTP and returns the response body as a string. post records the
 * method and URL, and sendRequest then builds a connection through createConnection (proxy choice,
 * timeouts, app and device headers), writes the body, requires status 200 and notes whether the
 * body is gzip. readResponse then reads the stream via readAll and decompresses it if needed.
 * Cancellation goes through the static CommonConst.CANCEL flag: cancel() sets it and disconnects
 * the live connection, and checkCancelled at each checkpoint clears it and throws
 * InterruptedException. The connection and gzipEncoded fields hold per-request state, so an
 * instance handles one request at a time.
 */
package com.baidu.security.scansdk.network;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.DeviceUtil;
import com.baidu.security.scansdk.common.FeatureConfig;
import com.baidu.security.scansdk.common.GZipUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Locale;

public class ScanHttpClient {

    private Context context;

    /**
     * Reused by readAll as the chunk buffer for every read, so each read takes at most 1024 bytes.
     */
    byte[] readBuffer = new byte[1024];
    byte[] copyBuffer = new byte[8192];

    private HttpURLConnection connection;
    private String method;
    private String url;
    /**
     * Both timeouts are in milliseconds (120000 = 2 minutes) and are applied only when
     * createConnection runs, so the setters must be called before post.
     */
    private int connectTimeout = 120000;
    private int readTimeout = 120000;
    /**
     * Set by sendRequest from the response's Content-Encoding and read by readResponse; the two
     * must run in that order for the same request.
     */
    private boolean gzipEncoded = false;
    private Handler handler;

    public ScanHttpClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    // ---------- Connection methods ---------------
    private void initParameters(String method, String url) {
        this.method = method;
        this.url = url;
        if (FeatureConfig.DEGUB) {
            Log.i("avscan","initParameters urlStr : "+this.url);
        }
    }

    /**
     * Throws IllegalArgumentException if the method or URL is empty; any method other than "POST"
     * or "GET" is replaced with POST.
     */
    private HttpURLConnection createConnection() throws IOException {

        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException();
        }

        if (!method.equals("POST") && !method.equals("GET")) {
            // fall back to POST
            method = "POST";
        }

        URL urlObj = new URL(url);

        String proxyHost = null;
        int proxyPort = 80;

        boolean isWifiAvailable = CommonConst.isWifiAvailable(context);
        if (!isWifiAvailable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                proxyHost = System.getProperties().getProperty("http.proxyHost");
                String portStr = System.getProperties().getProperty("http.proxyPort");
                if (!TextUtils.isEmpty(portStr)) {
                    try {
                        proxyPort = Integer.parseInt(portStr);
                    } catch (Exception e) {
                        proxyPort = -1;
                    }
                } else {
                    proxyPort = -1;
                }
            } else {
                proxyHost = Proxy.getHost(context);
                proxyPort = Proxy.getPort(context);
            }
        }

        HttpURLConnection connection = null;
        if (proxyHost != null && proxyPort > 0) {
            // need proxy
            InetSocketAddress address = InetSocketAddress.createUnresolved(proxyHost, proxyPort);
            connection = (HttpURLConnection) urlObj.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, address));
        } else {
            connection = (HttpURLConnection) urlObj.openConnection();
        }

        connection.setRequestMethod(method);
        connection.setDoInput(true);

        // Only POST enables output, which sendRequest needs in order to write the body.
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
        }

        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        // extract app info
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String deviceID = DeviceUtil.getDeviceID(context);
        String apkVersion = null;

        try {
            // If the package is not found, versionName falls back to "", so the User-Agent reads
            // like "<sdk version>;com.example.app/".
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            apkVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            apkVersion = "";
        }

        // set app info
        connection.setRequestProperty("User-Agent", CommonConst.getSDKVersion(context) + ";" + packageName + "/" + apkVersion);
        connection.setRequestProperty("x-device-id", deviceID);

        //不要缓存
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("Accept", "*/*"); //List of accepted MIME types.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept-Encoding", "gzip"); //List of acceptable encodings.
        // Built from the default locale, for example "en-US"; a locale with no country gives
        // "en-".
        connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

        return connection;
    }

    /**
     * With null data, no body is written and the response is read directly. Any status other than
     * 200 throws NetworkErrorException carrying the status code. That exception is not an
     * IOException, so it bypasses the catch below and reaches the caller unchanged.
     */
    private InputStream sendRequest(String data) throws IOException, NetworkErrorException, InterruptedException {

        // create connection; the local copy stays usable if cancel() clears the field
        HttpURLConnection connection = this.connection = createConnection();

        try {
            if (data == null) {
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {

                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        gzipEncoded = true;
                    } else {
                        gzipEncoded = false;
                    }

                    return connection.getInputStream();
                } else {
                    throw new NetworkErrorException(String.valueOf(response));
                }
            }

            // send data
            BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
            // getBytes with no argument encodes using the platform default charset.
            out.write(data.getBytes());
            out.flush();
            out.close();

            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {

                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    gzipEncoded = true;
                } else {
                    gzipEncoded = false;
                }

                return connection.getInputStream();
            } else {
                throw new NetworkErrorException(String.valueOf(response));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // an IO failure caused by cancel() is reported as an interruption
            if(CommonConst.CANCEL){
                CommonConst.CANCEL = false;
                throw new InterruptedException();
            }else{
                throw new IOException();
            }
        }

    }

    /**
     * A null stream, null bytes or a failed decompression all raise IOException. Because every
     * Exception is caught and rethrown as IOException, an InterruptedException from readAll's
     * cancellation checks reaches the caller as an IOException.
     */
    private String readResponse(InputStream in) throws IOException,
            InterruptedException {

        if (in == null) {
            throw new IOException();
        }

        try {
            byte[] resultBytes = readAll(in);
            if (resultBytes == null) {
                throw new IOException();
            }
            if(gzipEncoded) {
                resultBytes = GZipUtil.decompress(resultBytes);
            }

            if (resultBytes == null) {
                throw new IOException();
            }
            // Decoded using the platform default charset.
            return new String(resultBytes);
        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
     * Checks for cancellation before setup, before sending and after the response arrives. The
     * finally block closes the stream and disconnects even on failure. It reads the field into a
     * local because cancel() may null it at the same time.
     */
    public String post(String urlStr,  String data) throws IOException,
            InterruptedException, NetworkErrorException {

        checkCancelled();

        // init connection params
        initParameters("POST", urlStr);

        checkCancelled();

        InputStream in = null;
        try {
            // send request
            in = sendRequest(data);
            checkCancelled();

            return readResponse(in);
        } finally {
            if (in != null) {
                in.close();
            }
            HttpURLConnection connection = this.connection;
            if (connection != null) {
                connection.disconnect();
                this.connection = null;
            }
        }
    }

    // ---------------- Input stream methods ------------------

    private byte[] readAll(InputStream in) throws IOException,
            InterruptedException {
        // Reads until read returns -1 and checks for cancellation after each chunk and once at the
        // end. Example: a 2500-byte body arrives as at most 1024, 1024 and 452 bytes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        for (;;) {
            int count = in.read(readBuffer);
            if (count == -1) {
                break;
            }
            checkCancelled();
            bos.write(readBuffer, 0, count);
        }

        checkCancelled();

        byte[] ret = bos.toByteArray();
        bos.close();
        return ret;
    }

    /**
     * The flag is static and shared by all clients. If no request is running, it stays set and the
     * next post's first checkCancelled consumes it and throws. Exceptions from disconnect are only
     * printed.
     */
    public synchronized void cancel() {
        try {
            CommonConst.CANCEL = true;
            if (null != connection) {
                connection.disconnect();
                connection = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clearing the flag means one cancel() interrupts only one checkpoint; later calls pass until
     * cancel() is called again.
     */
    private void checkCancelled() throws InterruptedException {
        // consumes a pending cancel request
        if(CommonConst.CANCEL) {
            CommonConst.CANCEL = false;
            throw new InterruptedException();
        }
    }

}
