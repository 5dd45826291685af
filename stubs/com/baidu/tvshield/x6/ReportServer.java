/*
 * Stand-in for the x6 report server (outside code, not in this repository) that ConfigSync posts
 * to. It listens on 127.0.0.1 and answers each post from what it received: an id report (JSON with
 * "module_section") gets code 0 and a token derived from the report's ids, a query (JSON with
 * "zid") gets the id and a token derived from it. While told to be busy it answers -100.
 */
package com.baidu.tvshield.x6;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ReportServer {
    private final HttpServer server;
    private final List<JSONObject> received = new ArrayList<>();
    private int busy;

    /** Starts the server on a free port of 127.0.0.1. */
    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/x6";
    }

    public void stop() {
        server.stop(0);
    }

    /** The next n id reports are answered with -100 (try again). */
    public synchronized void setBusy(int n) {
        busy = n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String rt = String.valueOf(System.currentTimeMillis());
            JSONObject reply = new JSONObject();
            synchronized (this) {
                received.add(body);
                notifyAll();
                if (body.has("module_section")) {
                    JSONObject report = body.getJSONArray("module_section").getJSONObject(0);
                    if (busy > 0) {
                        busy--;
                        reply.put("code", -100);
                    } else {
                        reply.put("code", 0);
                        reply.put("token", md5(report.optString("zid") + "/" + report.optString("magic") + "/" + rt));
                        reply.put("rt", rt);
                    }
                } else {
                    String id = md5(body.optString("zid") + "/" + body.optString("pkg"));
                    reply.put("code", 0).put("id", id).put("token", md5(id + "/" + rt)).put("rt", rt);
                }
            }
            answer = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            answer = "{\"code\":-1}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The posts received so far. */
    public synchronized List<JSONObject> getReceived() {
        return new ArrayList<>(received);
    }

    /** Waits at most ms for n posts in all; returns those received. */
    public synchronized List<JSONObject> await(int n, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (received.size() < n && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return getReceived();
    }
}
