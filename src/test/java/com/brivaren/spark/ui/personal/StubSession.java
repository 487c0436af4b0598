package com.brivaren.spark.ui.personal;

import com.blankj.utilcode.util.JsonUtils;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.stub.server.StubServer;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server on a loopback port, and a user signed in on it the way Login does.
 */
class StubSession {

    static StubServer start(File data) throws Exception {
        StubServer server = new StubServer(data);
        server.start(InetAddress.getLoopbackAddress(), 0);
        HttpConstants.DEFAULT_ADDRESS = server.getHost();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
        return server;
    }

    static UserInfo login(String phone) {
        OkHttpManager.get().setToken("");
        Map<String, String> body = new HashMap<>();
        body.put("phoneNumber", phone);
        OkHttpManager.get().postDirect("api/account/sendphonesigninorregistercode", body);
        body.put("code", StubServer.codeFor(phone));
        String token = OkHttpManager.get().postDirect("api/connect/token", body);
        OkHttpManager.get().setToken(JsonUtils.getString(token, "access_token"));
        UserInfo user = GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/profile/get", null), UserInfo.class);
        SparkApplication.setUserInfo(user);
        return user;
    }
}
