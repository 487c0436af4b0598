/*
 * Stand-in for the app's backend server (HttpConstants.DEFAULT_ADDRESS: the HTTP API with its
 * {isSucceed,statusCode,message,result} envelope and the websockets /api/im and /api/notice), and for
 * the weather service behind HttpConstants.URL_WEATHER. The real server can't be had; this one was
 * written from the app's callers only. State lives in memory (Store); content and version lists
 * come from the data file. Runs on MockWebServer, whose Dispatcher answers HTTP and websockets.
 */
package com.brivaren.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public class StubServer {
    /** Paths answered without a token (content pages: the agreements are read before logging in). */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "api/account/sendphonesigninorregistercode", "api/connect/token", "api/system/getappsettings",
            "api/appversioning/current", "api/appversioning/list", "api/content/getbycode"));
    /** The last sign-in code sent to each phone number (what the SMS would carry). */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final MockWebServer server = new MockWebServer();
    private final Store store;
    private String host;
    private Thread drain;

    public StubServer(File dataFile) {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            store = new Store(new JsonParser().parse(in).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    /** The code that api/account/sendphonesigninorregistercode last made for this phone, or null. */
    public static String codeFor(String phone) {
        return CODES.get(phone);
    }

    static void sendCode(String phone) {
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        CODES.put(phone, code);
        System.out.println("[stub server] 验证码 " + phone + ": " + code);
    }

    /** A code is good once. */
    static boolean takeCode(String phone, String code) {
        return phone != null && code != null && CODES.remove(phone, code);
    }

    public void start(InetAddress addr, int port) throws IOException {
        server.start(addr, port);
        host = addr.getHostAddress();
        // MockWebServer keeps every request it saw; take them off so a long run doesn't grow.
        drain = new Thread(() -> {
            try {
                while (true) server.takeRequest();
            } catch (InterruptedException ignored) {
            }
        }, "stub-server-drain");
        drain.setDaemon(true);
        drain.start();
    }

    public int getPort() {
        return server.getPort();
    }

    public String getHost() {
        return host;
    }

    /** Cuts the user's task sockets (a lost network); the app is to reconnect. */
    public void dropSockets(String user) {
        store.hub.drop(user);
    }

    public void shutdown() {
        if (drain != null) drain.interrupt();
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private MockResponse answer(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath().replaceAll("/+", "/");
        String lower = path.toLowerCase(Locale.ROOT);
        Store.Req req = new Store.Req();
        for (String name : url.queryParameterNames()) req.p.addProperty(name, url.queryParameter(name));
        if (lower.equals("/api/im") || lower.equals("/api/notice")) {
            return store.hub.upgrade(lower.equals("/api/im"), Store.s(req.p, "userid"), Store.s(req.p, "activityId"));
        }
        if (lower.startsWith("/files/")) {
            byte[] file = store.file(path);
            return file == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(file));
        }
        if (lower.equals("/v3/weather/weatherinfo")) return json(200, store.weather(req.p));
        String api = lower.substring(1);
        String user = null;
        if (!PUBLIC.contains(api)) {
            user = store.userFor(r.getHeader("Authorization"));
            if (user == null) return envelope(401, 401, false, "登录已过期，请重新登录", JsonNull.INSTANCE);
        }
        body(r, req);
        try {
            JsonElement result = store.handle(api, user, req);
            return result == null ? envelope(404, 404, false, "接口不存在", JsonNull.INSTANCE)
                    : envelope(200, 200, true, "", result);
        } catch (Store.Fail f) {
            return envelope(200, 400, false, f.getMessage(), JsonNull.INSTANCE);
        }
    }

    /** Errors of the request itself keep HTTP 200 and say so in the envelope; 401 and 404 are HTTP too. */
    private static MockResponse envelope(int http, int status, boolean ok, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("isSucceed", ok);
        o.addProperty("statusCode", status);
        o.addProperty("message", message);
        o.add("result", result);
        return json(http, o);
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    /** JSON (bare or {"parameters": X}), a form, or multipart: fields go to req.p, an array to req.list. */
    private static void body(RecordedRequest r, Store.Req req) {
        String type = String.valueOf(r.getHeader("Content-Type"));
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            multipart(r.getBody().readByteString(), type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
            return;
        }
        String text = r.getBody().readUtf8().trim();
        JsonElement e;
        if (!text.startsWith("{") && !text.startsWith("[") && text.contains("=")) {
            e = new JsonObject();
            HttpUrl form = HttpUrl.get("http://form/?" + text);
            for (String name : form.queryParameterNames()) e.getAsJsonObject().addProperty(name, form.queryParameter(name));
        } else {
            try {
                e = new JsonParser().parse(text);
            } catch (RuntimeException ex) {
                e = JsonNull.INSTANCE;
            }
        }
        if (e.isJsonObject() && e.getAsJsonObject().has("parameters")) e = e.getAsJsonObject().get("parameters");
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) req.p.add(en.getKey(), en.getValue());
        } else if (e.isJsonArray()) {
            req.list = e.getAsJsonArray();
        }
    }

    /** Takes the file part of a multipart body. */
    private static void multipart(ByteString body, String boundary, Store.Req req) {
        ByteString delim = ByteString.encodeUtf8("--" + boundary);
        ByteString gap = ByteString.encodeUtf8("\r\n\r\n");
        int at = body.indexOf(delim);
        while (at >= 0) {
            int next = body.indexOf(delim, at + delim.size());
            int head = body.indexOf(gap, at);
            if (next < 0 || head < 0 || head > next) break;
            String headers = body.substring(at, head).utf8();
            Matcher file = FILE_NAME.matcher(headers);
            if (file.find()) {
                req.fileName = file.group(1);
                req.file = body.substring(head + 4, next - 2).toByteArray();
            }
            at = next;
        }
    }

    /** Starts on 127.0.0.1 and the port in args[0] (8080 if none); the data file is -Dstub.data or stubs/server/data.json. */
    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(new File(System.getProperty("stub.data", "stubs/server/data.json")));
        s.start(InetAddress.getByName("127.0.0.1"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub server] listening on http://" + s.getHost() + ":" + s.getPort());
        Thread.currentThread().join();
    }
}
