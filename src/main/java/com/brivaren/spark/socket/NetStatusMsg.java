/*
 * Event posted on the default EventBus by SocketManager.handleNetStatus, carrying the new status.
 */
package com.brivaren.spark.socket;

public class NetStatusMsg {

    public SocketManager.Status netStatus;

    public NetStatusMsg(SocketManager.Status netStatus) {
        this.netStatus = netStatus;
    }
}
