package com.brivaren.spark;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.PhoneCodeRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TokenRequest;
import com.brivaren.spark.pojo.result.TokenResult;
import com.brivaren.stub.server.StubServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.InetAddress;

/**
 * The stand-in server on a free loopback port, with the app pointed at it, for one test.
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(new File("stubs/server/data.json"));
        server.start(InetAddress.getLoopbackAddress(), 0);
        HttpConstants.DEFAULT_ADDRESS = server.getHost();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
    }

    @Override
    protected void after() {
        server.shutdown();
    }

    /** Signs the phone in as an earlier run of the app did, leaving its token stored. */
    public void signIn(String phone) {
        OkHttpManager http = OkHttpManager.get();
        http.postDirect(HttpConstants.URL_GET_CODE, new RequestObject<>(new PhoneCodeRequest(phone)));
        String token = http.postDirect(HttpConstants.URL_GET_TOKEN, new RequestObject<>(new TokenRequest(phone, StubServer.codeFor(phone))));
        http.setToken(GsonUtil.json2Obj(token, TokenResult.class).getAccessToken());
    }
}
