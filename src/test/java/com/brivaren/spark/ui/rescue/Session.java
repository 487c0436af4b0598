package com.brivaren.spark.ui.rescue;

import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.stub.server.StubServer;

import java.io.File;

/** The stand-in server on a free loopback port, and a signed-in user as the app keeps one. */
final class Session {

    static StubServer start() throws Exception {
        return StubServerRule.startServer(new File("stubs/server/data.json"));
    }

    /** Signs in with the phone's code; the token and the profile are the app's from then on. */
    static UserInfo login(String phone) {
        return StubServerRule.login(phone);
    }
}
