/*
 * Builds an outgoing packet from two fixed bytes, a one-byte length, the command's low byte and
 * the content; cmd 0x10 with content {0x0a, 0x0b} gives 04 0e 03 10 0a 0b.
 */
package com.brivaren.spark.protocol.packet;

import java.util.ArrayList;
import java.util.List;

public class PacketHelper {

    public static byte[] packingMcuProtocol(short cmd, byte[] content) {
        List<Byte> list = new ArrayList<>();
        list.add((byte) 0x04);
        list.add((byte) 0x0e);
        // The cast keeps only the low 8 bits, so 255 content bytes write a length byte of 0.
        list.add((byte) (content.length + 1)); // 长度添加 1 字节的数据
        list.add((byte) cmd);
        for (int each : content) {
            list.add((byte) each); // 添加内容
        }
        byte[] packet = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            packet[i] = list.get(i);
        }
        return packet;
    }
}
