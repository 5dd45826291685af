/*
 * Stand-in for the x30 upload server (outside code, not in this repository). It listens on
 * 127.0.0.1, takes the app monitor's form posts (one APK split each, Base64 in "data"), keeps the
 * splits per package and answers each post with the MD5 of the split it received.
 */
package com.baidu.tvshield.x30;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UploadServer {
    private final HttpServer server;
    private final Map<String, TreeMap<Integer, byte[]>> splits = new HashMap<>();
    private final List<String> posts = new ArrayList<>();

    /** Starts the server on a free port of 127.0.0.1. */
    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] data = Base64.getDecoder().decode(form.getOrDefault("data", ""));
        String pkgName = form.get("pkgName");
        int splitNo = Integer.parseInt(form.getOrDefault("splitNo", "0"));
        String md5 = md5(data);
        synchronized (this) {
            splits.computeIfAbsent(pkgName, k -> new TreeMap<>()).put(splitNo, data);
            posts.add(pkgName + " split " + splitNo + "/" + form.get("splitNum") + " (" + data.length
                    + " bytes, md5 " + md5 + ", apk md5 " + form.get("pkgMd5") + ", User-Agent "
                    + exchange.getRequestHeaders().getFirst("User-Agent") + ")");
            notifyAll();
        }
        byte[] answer;
        try {
            answer = new JSONObject().put("pkgName", pkgName).put("splitNo", splitNo).put("md5", md5)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The posts received so far, one line each. */
    public synchronized List<String> getPosts() {
        return new ArrayList<>(posts);
    }

    /** The splits of a package joined in split order, null when none arrived. */
    public synchronized byte[] getApk(String pkgName) {
        TreeMap<Integer, byte[]> parts = splits.get(pkgName);
        if (parts == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts.values()) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /** Waits at most ms for n posts in all; true when they arrived. */
    public synchronized boolean await(int n, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (posts.size() < n && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return posts.size() >= n;
    }
}
