package com.brivaren.spark.protocol.bean;

/**
 * The radio's answer to an ad-hoc command: type 0 join (AD), 1 exit (AE); value 0 is success.
 * An exit answer may carry the radio's frequencies, colour code and slot.
 */
public class AdhocAckInfo {
    private final int type;
    private final byte value;
    private double txFrequency;
    private double rxFrequency;
    private int colorCode;
    private int slot;

    public AdhocAckInfo(int type, byte value) {
        this.type = type;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setTxFrequency(double txFrequency) {
        this.txFrequency = txFrequency;
    }

    public void setRxFrequency(double rxFrequency) {
        this.rxFrequency = rxFrequency;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "AdhocAckInfo{type=" + type + ", value=" + value + ", txFrequency=" + txFrequency
                + ", rxFrequency=" + rxFrequency + ", colorCode=" + colorCode + ", slot=" + slot + '}';
    }
}
