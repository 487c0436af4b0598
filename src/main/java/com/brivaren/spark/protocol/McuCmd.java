/*
 * Names this protocol's command codes as short constants, all between 0xA1 and 0xB0. Each request
 * shares its code with its acknowledgement, as do some send and receive pairs, so handlers must
 * tell them apart by direction, not value.
 */
package com.brivaren.spark.protocol;

public class McuCmd {
    /**
     * Typed short because Java's byte tops out at 127 and every code here is above it.
     */
    public static final short SEND_DEVICE_INFO = 0xA1;
    public static final short SEND_DEVICE_INFO_ACK = 0xA1;

    public static final short SEND_HEART_BEAT = 0xA2;

    public static final short SEND_HEART_BEAT_ACK = 0xA2;

    public static final short RECVGPS_INFO = 0xA3;

    public static final short RECV_MESSAGE = 0xA4;

    public static final short RECV_VOICE = 0xA5;

    public static final short SEND_SYNC_FREQ = 0xA7;

    public static final short SEND_SYNC_FREQ_ACK = 0xA7;


    public static final short SEND_BLUETOOTH_STATUS = 0xA8;


    /**
     * Declared after 0xA8 although its value is 0xA6, so source order doesn't show which codes are
     * free.
     */
    public static final short SEND_VOICE_CONTROL = 0xA6;

    public static final short SEND_VOICE_CONTROL_ACK = 0xA6;



    public static final short RECV_SOS_INFO = 0xA2;


    public static final short SEND_BLUETOOTH_BIND = 0xA9;

    public static final short SEND_BLUETOOTH_BIND_ACK = 0xA9;

    public static final short SEND_GPS_DATAS = 0xAA;


    public static final short RECV_GPS_DATAS = 0xAA;

    public static final short SEND_UPGRADE_REQUEST = 0xAB;

    public static final short SEND_UPGRADE_REQUEST_ACK = 0xAB;


    public static final short SEND_UPGRADE_DATA = 0xAC;

    public static final short SEND_UPGRADE_DATA_ACK = 0xAC;

    public static final short SEND_JOIN_ADHOC = 0xAD;

    public static final short SEND_JOIN_ADHOC_ACK = 0xAD;


    public static final short SEND_EXIT_ADHOC = 0xAE;

    public static final short SEND_EXIT_ADHOC_ACK = 0xAE;

    /**
     * GPS_INFO at 0xAF is a different code from RECVGPS_INFO at 0xA3 despite the similar names.
     */
    public static final short SEND_GPS_INFO = 0xAF;

    public static final short RECV_GPS_INFO = 0xAF;


    public static final short RECV_SCO_RECORD_INFO = 0xB0;

}
