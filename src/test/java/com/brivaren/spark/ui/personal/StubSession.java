package com.brivaren.spark.ui.personal;

import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.stub.server.StubServer;

import java.io.File;

/**
 * The stand-in server on a loopback port, and a user signed in on it the way Login does.
 */
class StubSession {

    static StubServer start(File data) throws Exception {
        return StubServerRule.startServer(data);
    }

    static UserInfo login(String phone) {
        return StubServerRule.login(phone);
    }
}
