/*
 * Declares two private fields, an int and a byte array, and no methods.
 */
package com.brivaren.spark.protocol.packet.obj;

public class MESSAGE_INFO {
    private int uiDeviceId_a;//id
    private  byte[] cMessage_b;

}
