package com.brivaren.spark.ui.rescue;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.PhoneCodeRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TokenRequest;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.stub.server.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.InetAddress;

/** The stand-in server on a free loopback port, and a signed-in user as the app keeps one. */
final class Session {

    static StubServer start() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data.json"));
        server.start(InetAddress.getLoopbackAddress(), 0);
        HttpConstants.DEFAULT_ADDRESS = server.getHost();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
        return server;
    }

    /** Signs in with the phone's code; the token and the profile are the app's from then on. */
    static UserInfo login(String phone) {
        OkHttpManager http = OkHttpManager.get();
        http.setToken("");
        http.postDirect(HttpConstants.URL_GET_CODE, new RequestObject<>(new PhoneCodeRequest(phone)));
        String token = http.postDirect(HttpConstants.URL_GET_TOKEN, new RequestObject<>(new TokenRequest(phone, StubServer.codeFor(phone))));
        http.setToken(GsonUtil.json2Obj(token, JsonObject.class).get("access_token").getAsString());
        UserInfo user = GsonUtil.json2Obj(http.postDirect(HttpConstants.URL_GET_USERINFO, null), UserInfo.class);
        SparkApplication.setUserInfo(user);
        return user;
    }
}
