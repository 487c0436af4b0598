package com.brivaren.spark;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.PhoneCodeRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TokenRequest;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.result.TokenResult;
import com.brivaren.stub.server.StubServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server on a free loopback port, with the app pointed at it, for one test.
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = startServer(new File("stubs/server/data.json"));
    }

    /** Starts the stand-in server on a free loopback port and points the app at it. */
    public static StubServer startServer(File data) throws Exception {
        StubServer server = new StubServer(data);
        server.start(InetAddress.getLoopbackAddress(), 0);
        HttpConstants.DEFAULT_ADDRESS = server.getHost();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
        return server;
    }

    /** Signs the phone in from scratch and keeps its profile as the app's user, the way Login does. */
    public static UserInfo login(String phone) {
        OkHttpManager.get().setToken("");
        signInToken(phone);
        UserInfo user = GsonUtil.json2Obj(OkHttpManager.get().postDirect(HttpConstants.URL_GET_USERINFO, null), UserInfo.class);
        SparkApplication.setUserInfo(user);
        return user;
    }

    @Override
    protected void after() {
        server.shutdown();
    }

    public StubServer get() {
        return server;
    }

    /** Posts the key/value pairs in the signed-in session and reads the server's answer as the type. */
    public static <T> T post(Class<T> type, String path, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return GsonUtil.json2Obj(OkHttpManager.get().postDirect(path, new RequestObject<>(m)), type);
    }

    /** Signs the phone in as an earlier run of the app did, leaving its token stored. */
    public void signIn(String phone) {
        signInToken(phone);
    }

    private static void signInToken(String phone) {
        OkHttpManager http = OkHttpManager.get();
        http.postDirect(HttpConstants.URL_GET_CODE, new RequestObject<>(new PhoneCodeRequest(phone)));
        String token = http.postDirect(HttpConstants.URL_GET_TOKEN, new RequestObject<>(new TokenRequest(phone, StubServer.codeFor(phone))));
        http.setToken(GsonUtil.json2Obj(token, TokenResult.class).getAccessToken());
    }
}
