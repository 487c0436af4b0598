/*
 * Each test starts a MockWebServer on a fresh port, writes its host and port into HttpConstants'
 * static fields and stores a token in the OkHttpManager singleton. It then queues canned envelope
 * replies with answer and drives calls through await. await subscribes to the returned Observable
 * and stores either the value or the error in one reference. It then lets Waits.until spin the
 * main looper until something arrives, so success and failure are told apart by the type of the
 * same object. Because address, port and token are static, setUp must run before any call.
 */
package com.brivaren.spark.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.Waits;
import com.brivaren.spark.exception.NetErrorThrowable;
import com.brivaren.spark.exception.ServerErrorThrowable;
import com.brivaren.spark.http.request.PartnerListRequest;
import com.brivaren.spark.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The HTTP layer's rules: the envelope is unwrapped, a request object goes out as a GET's query,
 * a server's refusal and a failed connection arrive as different errors, 401 logs out, and
 * CacheManager answers from its cache only when the network fails.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The address and port are static, so every test rewrites them with this run's port; a
        // value left over from an earlier test would point at a server that is gone.
        HttpConstants.DEFAULT_ADDRESS = server.getHostName();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
        // unwrapsResultAndSendsToken expects this exact value in the Authorization header, and
        // unauthorizedLogsOut waits for it to become empty.
        OkHttpManager.get().setToken("tok-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * result is spliced in raw, so it must already be JSON text such as "null", "[]" or an object,
     * while message is wrapped in quotes and must not contain one. For example, answer(true, 200,
     * "", "[]") gives {"isSucceed":true,"statusCode":200,"message":"","result":[]}.
     */
    private void answer(boolean ok, int code, String message, String result) {
        server.enqueue(new MockResponse().setBody(String.format(
                "{\"isSucceed\":%s,\"statusCode\":%d,\"message\":\"%s\",\"result\":%s}", ok, code, message, result)));
    }

    private Object await(io.reactivex.rxjava3.core.Observable<String> call) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        // Both onNext and onError write into out, so the caller gets either the unwrapped result
        // string or the Throwable.
        call.subscribe(out::set, out::set);
        // Waits.until idles the main looper between checks so results delivered there can land,
        // and fails with "timed out" after about 500 rounds.
        Waits.until(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void unwrapsResultAndSendsToken() throws Exception {
        answer(true, 200, "", "{\"id\":\"u1\"}");
        // The expected string is the result field alone, so the envelope around it has been
        // stripped and the inner JSON returned as text.
        assertEquals("{\"id\":\"u1\"}", await(OkHttpManager.get().get("/api/profile/get", null)));
        okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
        assertEquals("/api/profile/get", request.getPath());
        assertEquals("tok-1", request.getHeader("Authorization"));
    }

    @Test
    public void getSendsARequestObjectsFieldsAsTheQuery() throws Exception {
        answer(true, 200, "", "[]");
        PartnerListRequest list = new PartnerListRequest();
        list.setSkipCount(20);
        list.setMaxResultCount(10);
        assertEquals("[]", await(OkHttpManager.get().get("api/contact/getlist", list)));
        // getRequestUrl parses the query, so the check does not depend on parameter order; 20 and
        // 10 are the values set on the request object above.
        okhttp3.HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("20", url.queryParameter("skipCount"));
        assertEquals("10", url.queryParameter("maxResultCount"));
    }

    @Test
    public void serverRefusalAndNetworkFailureDiffer() throws Exception {
        answer(false, 400, "验证码错误", "null");
        Object refused = await(OkHttpManager.get().post("api/connect/token", null));
        assertTrue(refused instanceof ServerErrorThrowable);
        // The envelope's message becomes the exception's message unchanged.
        assertEquals("验证码错误", ((Throwable) refused).getMessage());

        // With the server gone the next connection fails, and that must arrive as
        // NetErrorThrowable rather than ServerErrorThrowable.
        server.shutdown();
        assertTrue(await(OkHttpManager.get().post("api/connect/token", null)) instanceof NetErrorThrowable);
    }

    @Test
    public void unauthorizedLogsOut() throws Exception {
        answer(false, 401, "unauthorized", "null");
        Object error = await(OkHttpManager.get().get("api/profile/get", null));
        // On 401 the error carries an empty message, not the server's text.
        assertEquals("", ((ServerErrorThrowable) error).getMessage());
        // Clearing the token can happen after the error is delivered, so the test waits for it
        // instead of asserting at once.
        Waits.until(() -> OkHttpManager.get().getToken().isEmpty());
        // getNextStartedActivity pops the next intent Robolectric recorded, which must be the
        // login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cacheAnswersOnlyWhenNetworkFails() throws Exception {
        // A successful answer is cached for this path and argument.
        answer(true, 200, "", "[1,2]");
        assertEquals("[1,2]", await(CacheManager.ins().post("api/content/getlist", "q")));

        // A server refusal is passed on as an error, not replaced with the cached copy.
        answer(false, 500, "busy", "null");
        assertTrue(await(CacheManager.ins().post("api/content/getlist", "q")) instanceof ServerErrorThrowable);

        server.shutdown();
        // Only a network failure falls back to the cache; an argument never answered before has no
        // entry and gets an error with a fixed message.
        assertEquals("[1,2]", await(CacheManager.ins().post("api/content/getlist", "q")));
        assertEquals("加载数据失败", ((Throwable) await(CacheManager.ins().post("api/content/getlist", "other"))).getMessage());
    }
}
