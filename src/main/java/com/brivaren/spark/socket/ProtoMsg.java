/*
 * Event wrapper SocketManager posts on the default EventBus for each parsed non-heartbeat frame.
 */
package com.brivaren.spark.socket;

import com.brivaren.spark.proto.Spark;

public class ProtoMsg {

    public Spark.SparkMsg sparkMsg;

    public ProtoMsg(Spark.SparkMsg sparkMsg) {
        this.sparkMsg = sparkMsg;
    }
}
