package com.brivaren.pojo;

/**
 * The radio's answer during a firmware upgrade: type 0 for the upgrade command (AB), 1 for a
 * data block (AC); data is the answer's payload.
 */
public class UpgradeAck {
    private final int type;
    private final byte[] data;

    public UpgradeAck(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
