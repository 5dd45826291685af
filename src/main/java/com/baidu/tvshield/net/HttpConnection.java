/*
 * Runs one HTTP GET or POST per public call. get and post store the method and URL, open and
 * configure a connection, send any body, read the whole reply, gunzip it when the server reports
 * gzip, and disconnect in a finally block. When Wi-Fi is not connected, the request goes through
 * the system HTTP proxy if one is configured. HTTPS connections get a trust manager built over the
 * platform certificate store and a hostname check that respects an explicit Host header. The
 * connection, gzip flag, method and URL are instance fields, so concurrent requests on one
 * instance would share them.
 */
package com.baidu.tvshield.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.tvshield.dns.NetUtils;
import com.baidu.tvshield.util.DeviceId;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.GzipUtil;
import com.baidu.tvshield.util.HashUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 用HttpURLConnection实现请求
 */
public class HttpConnection {

    /**
     * Assigned by the open methods and set back to null by disconnect.
     */
    private HttpURLConnection connection;
    /**
     * Milliseconds; the setters take seconds.
     */
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private String method;
    private String url;
    /**
     * Set from the response Content-Encoding before the body is read; readString uses it to decide
     * whether to gunzip.
     */
    private boolean gzipped = false;
    private boolean cancelled = false;
    private Context context;

    public HttpConnection(Context context) {
        this.context = context;
        try {
            // Shared chunk buffer used by readAll; an allocation failure is only logged.
            buffer = new byte[1024];
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    private void setMethodAndUrl(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void setConnectTimeout(int timeout) {
        // Seconds to milliseconds, e.g. 20 becomes 20000; values above 2147483 overflow int.
        this.connectTimeout = timeout * 1000;
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout * 1000;
    }

    private void configureHttps(HttpsURLConnection connection, final URL url,
            final String host) {
        String trustStoreType = null;
        String trustStorePath = null;
        String trustStorePassword = null;
        KeyStore trustStore = null;

        // 读取证书库
        InputStream fis = null;
        // Tries the Android system CA store first. If that type is unavailable, it falls back to
        // the default KeyStore type loaded from the javax.net.ssl.trustStore file and password
        // properties.
        try {
            trustStore = KeyStore.getInstance("AndroidCAStore");
            trustStore.load(null, null);
        } catch (Throwable e1) {
            try {
                trustStoreType = KeyStore.getDefaultType();
                trustStorePath = System.getProperty("javax.net.ssl.trustStore");
                trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
                char[] password = trustStorePassword == null ? null : trustStorePassword.toCharArray();
                trustStore = KeyStore.getInstance(trustStoreType);
                fis = new BufferedInputStream(new FileInputStream(trustStorePath));
                trustStore.load(fis, password);
                fis.close();
            } catch (Throwable e2) {
                // If the fallback fails too, only the first error is logged and setup continues
                // with whatever trustStore holds; it returns early only if logging itself throws.
                try {
                    ErrorLogger.log(e1);
                } catch (Throwable e3) {
                    ErrorLogger.log(e3);
                    return;
                }
            }
        }

        // 用证书库创建TrustManager
        try {
            X509TrustManager defaultTm = null;
            if (trustStore != null) {
                // Reflection builds the platform TrustManagerImpl over the store, trying the
                // Conscrypt class name first and the Harmony one second.
                Class<?> trustManagerCls = null;
                try {
                    trustManagerCls = Class.forName("com.android.org.conscrypt.TrustManagerImpl");
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
                if (trustManagerCls == null) {
                    try {
                        trustManagerCls = Class
                                .forName("org.apache.harmony.xnet.provider.jsse.TrustManagerImpl");
                    } catch (Throwable e2) {
                        ErrorLogger.log(e2);
                    }
                }
                if (trustManagerCls != null) {
                    Constructor<?> trustManagerConst = trustManagerCls
                            .getDeclaredConstructor(new Class<?>[] {
                                KeyStore.class
                            });
                    defaultTm = (X509TrustManager) trustManagerConst
                            .newInstance(new Object[] {
                                trustStore
                            });
                }
            }
            // If no trust manager could be built, the connection keeps its default socket factory
            // and hostname verifier.
            if (defaultTm != null) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // 优先使用证书库的TrustManager，不能信任会抛出异常
                X509TrustManager customTm = new CertificateTrustManager(defaultTm);
                TrustManager[] tm = new TrustManager[] {
                    customTm
                };
                sslContext.init(null, tm, new SecureRandom());
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if (url == null) {
                            return false;
                        }
                        // The URL's host must equal either the Host header value or the name being
                        // verified. The certificate is then checked strictly against host, the
                        // value sent as the Host header, or against the URL's host when no Host
                        // header is set.
                        String checkHost = url.getHost();
                        if (TextUtils.equals(checkHost, host)
                                || TextUtils.equals(checkHost, hostname)) {
                            return SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(
                                    TextUtils.isEmpty(host) ? checkHost : host, session);
                        } else {
                            return false;
                        }
                    }
                };
                // This is the connection parameter, which shadows the field of the same name.
                connection.setHostnameVerifier(hostnameVerifier);
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
        } catch (Throwable e) {
            // Any failure while building the TLS context leaves the HTTPS defaults in place and is
            // only logged.
            ErrorLogger.log(e);
        }
    }

    /**
     * Hands every call to the wrapped manager. It logs a server-certificate rejection and rethrows
     * it, so the handshake still fails.
     */
    class CertificateTrustManager implements X509TrustManager {

        private X509TrustManager mTrustManager = null;

        CertificateTrustManager(X509TrustManager tm) {
            mTrustManager = tm;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            mTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            try {
                mTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                ErrorLogger.log(e);
                throw e;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return mTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * 通过反射设置底层client的连接失败重试开关
     */
    private void applyRetryPolicy(HttpURLConnection connection, boolean retry) {
        // Reads the implementation's private client field and calls setRetryOnConnectionFailure on
        // it. Where that field or method does not exist, the reflection throws, the error is
        // logged, and the connection keeps its own behaviour.
        try {
            // 打开权限
            Class<?> c = connection.getClass();
            Field field = c.getDeclaredField("client");
            field.setAccessible(true);

            // 获取client变量
            Object client = field.get(connection);
            Class<?> clientClass = client.getClass();
            Method method = clientClass.getDeclaredMethod(
                    "setRetryOnConnectionFailure", boolean.class);
            method.setAccessible(true);
            method.invoke(client, retry);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    private HttpURLConnection openConnection(final String host) throws Throwable {
        // Returns null when cancelled or when method or URL is unset; the public calls turn null
        // into a null result.
        if (cancelled) {
            return null;
        }
        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(url)) {
            return null;
        }
        // Any method other than GET or POST is coerced to POST.
        if (!method.equals("POST") && !method.equals("GET")) {
            method = "POST";
        }
        URL url = new URL(this.url);

        HttpURLConnection connection;
        String proxyHost = null;
        // A proxy is considered only when Wi-Fi is not connected.
        if (!NetUtils.isWifiConnected(context)) {
            int proxyPort = 80;
            // On API 13 and later the proxy comes from system properties; a missing or unparsable
            // port becomes -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                proxyHost = System.getProperties().getProperty("http.proxyHost");
                String p = System.getProperties().getProperty("http.proxyPort");
                if (!TextUtils.isEmpty(p)) {
                    try {
                        proxyPort = Integer.parseInt(p);
                    } catch (Throwable e) {
                        proxyPort = -1;
                    }
                } else {
                    proxyPort = -1;
                }
            } else {
                proxyHost = android.net.Proxy.getHost(context);
                proxyPort = android.net.Proxy.getPort(context);
            }
            // Both a host and a positive port are needed, e.g. a host with port "8080" gives an
            // HTTP proxy on 8080; otherwise the connection is direct.
            if (proxyHost != null && proxyPort > 0) {
                SocketAddress addr = InetSocketAddress.createUnresolved(proxyHost, proxyPort);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                connection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        if (connection instanceof HttpsURLConnection) {
            configureHttps((HttpsURLConnection) connection, url, host);
        }

        connection.setRequestMethod(method);
        connection.setDoInput(true);
        // Only POST enables output, so only POST can have a body written.
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
        }

        connection.setInstanceFollowRedirects(true);

        connection.setConnectTimeout(this.connectTimeout);
        connection.setReadTimeout(this.readTimeout);

        String deviceHashCode = HashUtils.md5String(DeviceId.getDeviceId(context));

        // x-device-id
        connection.setRequestProperty("x-device-id", deviceHashCode);

        // User-Agent
        String appkey = ErrorLogger.getAppKey(context);
        String appchannel = ErrorLogger.getChannel(context);
        String appversion = ErrorLogger.getVersion(context);
        // When host is given it overrides the Host header and, for HTTPS, it is the name checked
        // against the certificate.
        if (!TextUtils.isEmpty(host)) {
            // Host
            connection.setRequestProperty("Host", host);
        }
        connection.setRequestProperty("User-Agent", "x0" + "/" + appkey + "/" + appchannel + "/"
                + appversion);
        // No-Cache
        connection.setRequestProperty("Pragma", "no-cache");

        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");

        // gzip
        connection.setRequestProperty("Accept-Encoding", "gzip");

        // Accept-Language
        connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());

        // 禁掉重试机制
        applyRetryPolicy(connection, false);
        return connection;
    }

    private String readString(InputStream inputStream) throws Throwable {
        if (inputStream == null) {
            return null;
        }
        byte[] resultBytes = readAll(inputStream);
        if (resultBytes == null) {
            return null;
        }
        // The body is gunzipped only when the server reported gzip, and the result is decoded with
        // the default charset.
        resultBytes = gzipped ? GzipUtil.gunzipBytes(resultBytes) : resultBytes;
        if (resultBytes == null) {
            return null;
        }
        return new String(resultBytes);
    }


    /**
     * Post 方式请求，写入byte[]
     */
    public String post(String url, final String host, byte[] data) throws Throwable {
        InputStream inputStream = null;
        try {
            setMethodAndUrl("POST", url);
            inputStream = openStreamForPost(data, host);
            if (inputStream == null) {
                return null;
            } else {
                return this.readString(inputStream);
            }
        } finally {
            // The stream is closed and the connection released even when an exception escapes, so
            // connection is null after every call.
            NetUtils.closeQuietly(inputStream);
            disconnect();
        }
    }

    byte[] buffer;

    private InputStream openStreamForPost(byte[] data, final String host) throws Throwable {

        // Fails before opening a connection when no network is available.
        if (!NetUtils.isNetworkConnected(context)) {
            throw new NetworkErrorException("requestFromServerStreamByte no network");
        }

        connection = openConnection(host);
        if (connection == null) {
            return null;
        }
        // Connects before anything is written or read, so headers and timeouts must already be
        // set.
        connection.connect();

        // A null body sends the request with no body and reads straight from the response.
        if (data == null) {
            // get
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                gzipped = true;
            } else {
                gzipped = false;
            }
            return connection.getInputStream();
        } else {
            // post写数据
            BufferedOutputStream writer = new BufferedOutputStream(connection.getOutputStream());
            writer.write(data);
            writer.flush();
            writer.close();

            // Reading the response code completes the request before Content-Encoding is
            // inspected.
            connection.getResponseCode();
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                gzipped = true;
            } else {
                gzipped = false;
            }

            // getInputStream throws for HTTP error statuses, so 4xx and 5xx replies surface as
            // exceptions rather than as a body.
            return connection.getInputStream();
        }
    }

    /**
     * 读取所有数据
     */
    private byte[] readAll(InputStream inputStream) throws Throwable {
        ByteArrayOutputStream resultBaos = new ByteArrayOutputStream();
        int length = 0;
        // Reads until end of stream in buffer-sized chunks; an empty body gives a zero-length
        // array, not null.
        while ((length = inputStream.read(buffer)) != -1) {
            resultBaos.write(buffer, 0, length);
        }
        byte[] resultBytes = resultBaos.toByteArray();
        resultBaos.close();
        return resultBytes;
    }

    private void disconnect() {
        try {
            // Repeated calls do nothing once connection is null; errors while disconnecting are
            // only logged.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * 打开连接并返回输入流；postData不为null时先写入gzip压缩后的数据
     */
    private InputStream openStreamForGet(String postData, final String host) throws Throwable {
        // Unlike openStreamForPost, this gzips a string body before writing it; get passes null,
        // so it uses only the no-body branch.
        if (!NetUtils.isNetworkConnected(context)) {
            throw new NetworkErrorException("requestFromServerStream no network");
        }
        connection = openConnection(host);
        if (connection == null) {
            return null;
        }
        connection.connect();

        if (postData == null) {
            // get
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                gzipped = true;
            } else {
                gzipped = false;
            }
            return connection.getInputStream();
        } else {
            // post写数据
            BufferedOutputStream writer = new BufferedOutputStream(connection.getOutputStream());
            // The string is encoded with the platform default charset before compression.
            writer.write(GzipUtil.gzipCompress(postData.getBytes()));
            writer.flush();
            writer.close();

            connection.getResponseCode();
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                gzipped = true;
            } else {
                gzipped = false;
            }
            return connection.getInputStream();
        }
    }

    /**
     * Get 方式请求string
     */
    public String get(String url, final String host) throws Throwable {
        InputStream inputStream = null;
        try {
            setMethodAndUrl("GET", url);
            // A null body means the GET is sent without writing any data.
            inputStream = openStreamForGet(null, host);
            if (inputStream == null) {
                return null;
            }
            return this.readString(inputStream);
        } finally {
            NetUtils.closeQuietly(inputStream);
            disconnect();
        }
    }
}
