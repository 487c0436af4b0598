package com.brivaren.helper.blt;

/**
 * Result of connecting the system profiles (headset and A2DP) to the radio.
 */
public interface BlueSystemConnectListener {
    void connected(boolean a2dpConnected, boolean headsetConnected);
}
