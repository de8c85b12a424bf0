// Stand-in for the SDK's platform server (sign-in, game and billing service; not rebuilt): a plain
// in-process HTTP server on 127.0.0.1 that decodes the t/o request envelope, answers in the
// {"errNo","msg","result":{"o","t"}} envelope from its data files and what it is sent, and records
// every request for the tests.
package com.xy.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;

public final class StubServer {
    /** An endpoint: the request's decoded params in, the answer body out (JSON text, or byte[] for a file). */
    public interface Api {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** One recorded request. */
    public static final class Call {
        public final String path;
        public final Map<String, String> params;

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public final Accounts accounts = new Accounts();
    public final UpdateApi updates;
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final Map<String, Api> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        new SdkInitApi(this);
        new ReportApi(this);
        new AgreementApi(this);
        new RealNameApi(this);
        new PayApi(this);
        updates = new UpdateApi(this);
        new GiftApi(this);
        new AccountApi(this);
        new ProfileApi(this);
        new LoginApi(this);
    }

    /** Starts a server on a free loopback port. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    /** The origin to put in the xysdk.server property, e.g. http://127.0.0.1:41234. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public void route(String path, Api api) {
        routes.put(path, api);
    }

    /** The SMS code last issued to a phone number (the stand-in for the phone). */
    public String smsCode(String phone) {
        return accounts.codes.get(phone);
    }

    /** The params of every recorded request to a path, oldest first. */
    public List<Map<String, String>> calls(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.equals(path)) {
                    found.add(call.params);
                }
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Object answer;
        try {
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery(), true);
            if (params.containsKey("t") && params.containsKey("o")) {
                params = query(decrypt(params.get("o"), params.get("t")), false);
            }
            calls.add(new Call(path, params));
            Api api = routes.get(path);
            if (api == null) {
                status = 404;
                answer = error("no such endpoint: " + path);
            } else {
                answer = api.handle(params);
            }
        } catch (Exception e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream"
                : answer.toString().startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** a=1&b=2 (a leading "&" is fine); the outer query is URL-encoded, the decrypted one is plain text. */
    private static Map<String, String> query(String text, boolean urlEncoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (urlEncoded) {
                key = URLDecoder.decode(key, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            }
            params.put(key, value);
        }
        return params;
    }

    /** A success answer: the JSON payload encrypted under a fresh key t. */
    public static String ok(String msg, String json) throws Exception {
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("o", encrypt(json == null ? "{}" : json, t));
        result.put("t", t);
        return envelope("0", msg, result);
    }

    /** A refusal, e.g. a wrong password. */
    public static String error(String msg) {
        return envelope("1", msg, null);
    }

    static String envelope(String errNo, String msg, Object result) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errNo", errNo);
        body.put("msg", msg);
        if (result != null) {
            body.put("result", result);
        }
        return new Gson().toJson(body);
    }

    /** A data file under stubs/server/com/xy/stubserver/data, read from the class path. */
    public static byte[] bytes(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                throw new IOException("missing data file " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static String data(String name) throws IOException {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    // The envelope's AES scheme, written here on its own: key and IV are the halves of md5hex("xysdk" + t),
    // AES/CBC/PKCS5Padding, Base64 URL-safe without padding.
    static String encrypt(String text, String t) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, t).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String decrypt(String data, String t) throws Exception {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, t).doFinal(Base64.getUrlDecoder().decode(data));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String t) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("xysdk" + t).getBytes(StandardCharsets.UTF_8));
        String hex = String.format("%032x", new BigInteger(1, md5));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(hex.substring(16).getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
