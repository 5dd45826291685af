/*
 * Sends HTTP GET and POST requests and returns the response body as a String, using the system
 * proxy when one is set and, for HTTPS, a trust check backed by the device's CA store. Each public
 * call (postBytes, postForm, get) records the method and URL. A send helper then opens the
 * connection through openConnection, writes any body, records whether the reply is gzip-encoded
 * and returns the input stream. readResponse drains and unzips that stream, and the public call's
 * finally block closes it and disconnects. Method, URL, connection and the gzip flag are instance
 * fields that every request overwrites, so calls on one instance must not overlap.
 */
package com.baidu.tvshield.engine.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.tvshield.core.util.DeviceReportUtil;
import com.baidu.tvshield.engine2.EngineImpl;
import com.baidu.tvshield.engine.rule.ApkInfo;
import com.baidu.tvshield.rule.DebugLog;
import com.baidu.tvshield.rule.DeviceIdUtil;
import com.baidu.tvshield.rule.GzipUtil;
import com.baidu.tvshield.rule.HashUtil;
import com.baidu.tvshield.rule.RuleMatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpRequester {
	private Handler handler;
	private Context context;

	/**
	 * setRequestInfo sets these before each request and openConnection reads them; openConnection
	 * may change an unsupported method to POST.
	 */
	private String method;
	private String url;
	/**
	 * Chunk buffer for readBytes, reused by every request on this instance.
	 */
	byte[] readBuffer = new byte[1024];
	byte[] largeBuffer = new byte[8192];

	/**
	 * The connection of the request in progress; the public methods disconnect it and reset it to
	 * null when they finish.
	 */
	private HttpURLConnection connection;

	/**
	 * Both timeouts are in milliseconds: 120000 ms is two minutes each for connecting and for
	 * reading.
	 */
	private int connectTimeout = 120000;
	private int readTimeout = 120000;

	/**
	 * Each send helper sets this from the Content-Encoding header and readResponse reads it
	 * afterwards.
	 */
	private boolean gzipped = false;
	private boolean disabled = false;

	/**
	 * Wraps the platform trust manager built in applyTrustManager and passes every check on to it.
	 */
	class DelegatingTrustManager implements X509TrustManager {
		private X509TrustManager delegate = null;

		DelegatingTrustManager(X509TrustManager delegate) {
			this.delegate = delegate;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			delegate.checkClientTrusted(chain, authType);

		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			DebugLog.logInfo("... checkServerTrusted ...");

			try {
				delegate.checkServerTrusted(chain, authType);
			} catch (Throwable e) {
				DebugLog.logInfo("... checkServerTrusted .error ...");
				DebugLog.logError(e);
				// A CertificateException from the delegate is rethrown unchanged, so its message
				// reaches the handshake.
				if (e != null && e instanceof CertificateException) {

					DebugLog.logInfo("  throw e;");
					throw (CertificateException) e;
				}

				// Any other throwable, e.g. a RuntimeException, becomes a plain
				// CertificateException, so the handshake fails with the type the interface
				// declares.
				DebugLog.logInfo("  throw new CertificateException();...");

				// throw some form of CertificateException
				throw new CertificateException();
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}

	public HttpRequester(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	private void setRequestInfo(String method, String url) {
		this.method = method;
		this.url = url;
	}

	/**
	 * Installs, when it can, a socket factory whose server checks go through
	 * DelegatingTrustManager over the device's CA store, plus strict hostname checking; any
	 * failure is only logged and leaves the connection with its default settings.
	 */
	private void applyTrustManager(HttpsURLConnection httpsConnection) {
		KeyStore trustStore = null;
		boolean loaded = false;
		try {
			trustStore = KeyStore.getInstance("AndroidCAStore");
			// Loading AndroidCAStore with a null stream and password fills it from the CAs
			// installed on the device.
			trustStore.load(null, null);
			loaded = true;
		} catch (Throwable e) {
		}

		// 系统CA库不可用时从系统属性指定的信任库加载
		if (!loaded) {
			try {
				// If the property is unset, path is null, the FileInputStream constructor throws,
				// and the error is only logged.
				String path = System.getProperty("javax.net.ssl.trustStore");
				String passPhrase = System
						.getProperty("javax.net.ssl.trustStorePassword");
				char[] passphraseP = passPhrase == null ? null : passPhrase
						.toCharArray();

				trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				InputStream is = new BufferedInputStream(new FileInputStream(
						path));

				trustStore.load(is, passphraseP);
				is.close();
			} catch (Throwable e) {
				DebugLog.logError(e);
			}

		}

		try {
			X509TrustManager existingTm = null;

			if (trustStore != null) {
				// ----- initialize default TrustManager -----

				Class<?> clazz = null;
				// The trust manager class is looked up by name, the Conscrypt one first and then
				// the Harmony one; if neither is found, no custom factory is installed.
				try {
					clazz = Class
							.forName("com.android.org.conscrypt.TrustManagerImpl");
				} catch (Throwable e) {
					DebugLog.logError(e);
					clazz = null;
				}

				if (clazz == null) {
					try {
						clazz = Class
								.forName("org.apache.harmony.xnet.provider.jsse.TrustManagerImpl");
					} catch (Throwable e) {
						DebugLog.logError(e);
					}
				}

				if (clazz != null) {
					// It is built by reflection with the loaded trust store as its only
					// constructor argument.
					Constructor<?> constructor = clazz.getDeclaredConstructor(KeyStore.class);

					existingTm = (X509TrustManager) constructor.newInstance(trustStore);
				}
			}

			if (existingTm != null) {

				SSLContext sslContext = SSLContext.getInstance("TLS");

				sslContext.init(null, new TrustManager[] { new DelegatingTrustManager(
						existingTm) }, new SecureRandom());

				// STRICT_HOSTNAME_VERIFIER does not let a wildcard cover more than one label, e.g.
				// *.a.com does not match x.y.a.com.
				httpsConnection
						.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

				httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());

			}

			return;
		} catch (Throwable e) {
			DebugLog.logError(e);
			return;
		}

	}

	/**
	 * Returns a configured connection that is not yet connected, or null when the requester is
	 * disabled or the method or URL is empty; the method, timeouts and headers must be set here
	 * because they cannot change once the request is sent.
	 */
	private HttpURLConnection openConnection(
			final Map<String, String> headers) throws Exception {

		if (disabled) {
			return null;
		}

		if (TextUtils.isEmpty(method) || TextUtils.isEmpty(url)) {
			return null;
		}

		// Any other method becomes POST; the check is case-sensitive, so "PUT" and "post" both
		// become "POST".
		if (!method.equals("POST") && !method.equals("GET")) {
			method = "POST";
		}

		URL sUrl = new URL(url);
		HttpURLConnection urlConnection = null;

		String proxyHost = null;
		int proxyPort = 80;
		// Proxy settings are read only when the network type is not 2; with type 2, proxyHost
		// stays null and the connection goes direct.
		if (2 != RuleMatcher.getNetworkType(context)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				proxyHost = System.getProperties().getProperty(
						"http.proxyHost");
				String portString = System.getProperties().getProperty(
						"http.proxyPort");
				// A missing or non-numeric port becomes -1, which turns the proxy off below, e.g.
				// "8080" gives 8080 but "abc" gives -1.
				if (!TextUtils.isEmpty(portString)) {
					try {
						proxyPort = Integer.parseInt(portString);
					} catch (Exception e) {
						proxyPort = -1;
					}
				} else {
					proxyPort = -1;
				}
			} else {
				// Before API 13, host and port come from android.net.Proxy for this context.
				proxyHost = Proxy.getHost(context);
				proxyPort = Proxy.getPort(context);
			}
		}
		// The proxy needs both a host and a positive port; createUnresolved leaves the proxy name
		// to be resolved when the connection is made.
		if (proxyHost != null && proxyPort > 0) {
			InetSocketAddress proxy = InetSocketAddress.createUnresolved(
					proxyHost, proxyPort);
			java.net.Proxy proxyObject = new java.net.Proxy(
					java.net.Proxy.Type.HTTP, proxy);

			urlConnection = (HttpURLConnection) sUrl
					.openConnection(proxyObject);
		} else {
			urlConnection = (HttpURLConnection) sUrl.openConnection();
		}

		if (urlConnection instanceof HttpsURLConnection) {
			// This must happen before the connection connects, since the factory and the hostname
			// verifier only take effect at the handshake.
			applyTrustManager((HttpsURLConnection) urlConnection);
		}

		urlConnection.setRequestMethod(method);
		urlConnection.setDoInput(true);
		// Output is enabled only for POST, so only POST requests can write a body.
		if ("POST".equals(method)) {
			urlConnection.setDoOutput(true);
		}
		urlConnection.setInstanceFollowRedirects(true);

		urlConnection.setConnectTimeout(connectTimeout);
		urlConnection.setReadTimeout(readTimeout);

		// The device id is sent hashed with HashUtil.md5String.
		urlConnection.setRequestProperty("x-device-id",
				HashUtil.md5String(DeviceIdUtil.getDeviceId(context)));
		urlConnection.setRequestProperty("Pragma", "no-cache");
		// The User-Agent has the form x30/<app key>/<app version name>/<load version>, e.g.
		// x30/k/2.1/1.0.7.
		urlConnection.setRequestProperty("User-Agent", "x30" + "/"
				+ RuleMatcher.getAppKey(context) + "/"
				+ DeviceReportUtil.getAppVersionName(context) + "/"
				+ EngineImpl.sLoadVersion);
		urlConnection.setRequestProperty("Accept", "*/*");
		urlConnection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		urlConnection.setRequestProperty("Accept-Language", Locale.getDefault()
				.getLanguage());

		// Caller headers are applied last, so a key such as Content-Type replaces the default set
		// above.
		if (headers != null) {
			for (String key : headers.keySet()) {
				urlConnection.setRequestProperty(key, headers.get(key));
			}
		}

		return urlConnection;
	}

	/**
	 * 读取服务器响应流，gzip内容先解压
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	private String readResponse(InputStream is) throws Exception {
		// Returns null for a null stream, "" when decompression yields null, and otherwise the
		// bytes decoded with the platform default charset.
		if (is == null) {
			return null;
		}
		byte[] raw = readBytes(is);
		if (raw == null) {
			return null;
		}

		if (gzipped) {
			raw = GzipUtil.decompress(raw);
		}
		if (raw == null) {
			return "";
		}
		return new String(raw);
	}

	/**
	 * Posts raw bytes and returns null when no connection could be opened; the finally block
	 * closes the stream and disconnects even when sending or reading throws, and an exception from
	 * close propagates, unlike in get.
	 */
	public String postBytes(String url, byte[] body,
			Map<String, String> header) throws Exception {
		setRequestInfo("POST", url);

		InputStream is = null;
		try {
			is = sendBytes(body, header);
			if (is == null) {
				return null;
			}
			return readResponse(is);
		} finally {
			if (is != null) {
				is.close();
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}

	/**
	 * Follows the same flow as postBytes, but the body is the ApkInfo serialized by
	 * RuleMatcher.writeApkInfo.
	 */
	public String postForm(String url, ApkInfo apkInfo, 
			Map<String, String> header) throws Exception {
		setRequestInfo("POST", url);

		InputStream is = null;
		try {
			is = sendForm(apkInfo, header);
			if (is == null) {
				return null;
			}
			return readResponse(is);
		} finally {
			if (is != null) {
				is.close();
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}


	/**
	 * 发送post请求
	 * 
	 * @param body
	 * @return
	 * @throws Exception
	 */
	private InputStream sendBytes(byte[] body, Map<String, String> header)
			throws Exception {

		connection = openConnection(header);
		// A null result means the requester is disabled or the method or URL is missing, and the
		// caller returns null in turn.
		if (connection == null) {
			return null;
		}

		if (body == null) {
			// With no body nothing is written; getContentEncoding sends the request and reads the
			// reply headers.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				gzipped = true;
			} else {
				gzipped = false;
			}
			return connection.getInputStream();
		}

		BufferedOutputStream printout = new BufferedOutputStream(
				connection.getOutputStream());

		printout.write(body);
		printout.flush();
		// Closing the buffered stream flushes the body, and getResponseCode then waits for the
		// server's reply.
		printout.close();

		DebugLog.logInfo("code : " + connection.getResponseCode());

		// The comparison ignores case, so "GZIP" also sets the flag; any other value, or none,
		// clears it, so a flag left by an earlier request is not reused.
		if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
			gzipped = true;
		} else {
			gzipped = false;
		}
		return connection.getInputStream();
	}

	/**
	 * 发送apk信息
	 * 
	 * @param apkInfo
	 * @return
	 * @throws Exception
	 */
	private InputStream sendForm(ApkInfo apkInfo, Map<String, String> header)
			throws Exception {

		connection = openConnection(header);
		if (connection == null) {
			return null;
		}

		if (apkInfo == null) {
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				gzipped = true;
			} else {
				gzipped = false;
			}
			return connection.getInputStream();
		}

		BufferedOutputStream printout = new BufferedOutputStream(
				connection.getOutputStream());
		// RuleMatcher.writeApkInfo decides how the payload is encoded.
		RuleMatcher.writeApkInfo(apkInfo, printout);
		printout.flush();
		printout.close();

		DebugLog.logInfo("code : " + connection.getResponseCode());

		if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
			gzipped = true;
		} else {
			gzipped = false;
		}
		return connection.getInputStream();
	}

	/**
	 * 把数据流转换成二进制串
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	private byte[] readBytes(InputStream is) throws Exception {
		// Reads to end of stream in chunks of at most 1024 bytes, e.g. a 2500-byte body takes at
		// least three reads before -1; the result is never null.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		int count;
		while ((count = is.read(readBuffer)) != -1) {
			bytes.write(readBuffer, 0, count);
		}
		byte[] retArr = bytes.toByteArray();
		bytes.close();

		return retArr;
	}

	/**
	 * 发送get请求
	 * 
	 * @param text
	 * @return
	 * @throws Exception
	 */
	private InputStream sendString(String text) throws Exception {
		// Network type 0 is rejected with NetworkErrorException before any connection is opened.
		if (RuleMatcher.getNetworkType(context) == 0) {
			throw new NetworkErrorException("requestFromServerStream no network");
		}

		// No extra headers are passed, so only the defaults from openConnection are sent.
		connection = openConnection(null);

		if (connection == null) {
			return null;
		}

		if (text == null) {
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				gzipped = true;
			} else {
				gzipped = false;
			}
			return connection.getInputStream();
		}

		BufferedOutputStream printout = new BufferedOutputStream(
				connection.getOutputStream());
		// The text is encoded with the platform default charset.
		printout.write(text.getBytes());
		printout.flush();
		printout.close();

		DebugLog.logInfo("code : " + connection.getResponseCode());
		if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
			gzipped = true;
		} else {
			gzipped = false;
		}
		return connection.getInputStream();
	}

	/**
	 * Sends a GET by calling sendString with null text, so nothing is written; unlike the POST
	 * methods, errors while closing or disconnecting are printed and swallowed, so only request
	 * and read errors reach the caller.
	 */
	public String get(String url) throws Exception {
		InputStream is = null;
		try {
			setRequestInfo("GET", url);
			is = sendString(null);
			if (is == null) {
				return null;
			}
			return readResponse(is);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
