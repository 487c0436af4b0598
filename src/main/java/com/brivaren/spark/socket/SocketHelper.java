/*
 * beatMsg builds the heartbeat SparkMsg, which sets only its type to Msg_Beat.
 */
package com.brivaren.spark.socket;

import com.brivaren.spark.proto.Spark;

public class SocketHelper {

    public static Spark.SparkMsg beatMsg(){
        Spark.SparkMsg msg = Spark.SparkMsg.newBuilder().setMsgType(Spark.SparkMsg.MsgType.Msg_Beat).build();
        return msg;
    }
}
