/*
 * Contract for a parser that is fed bytes one at a time or in arrays and can reset its state.
 */
package com.brivaren.spark.protocol.packet;

import com.brivaren.helper.OnRawDataReceiveListener;

public interface IPacket {
    void fillRawData(byte data);

    void fillRawData(byte[] data);

    void resetParse();

    void setDataReceiverListener(OnDataReceiverListener l);

    void setRawDataReceiveListener(OnRawDataReceiveListener l);
}
