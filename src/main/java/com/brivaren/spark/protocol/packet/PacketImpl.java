/*
 * Splits an incoming byte stream into command frames with a state machine. Each byte passed to
 * fillRawData moves the parser from IDLE through the header, length, command and content states,
 * and a frame may span several calls. A frame is the three synHeadData bytes, a two-byte
 * little-endian length that counts the command byte, one command byte, and length minus one
 * content bytes. One direct buffer collects the bytes of whichever field is being read and is
 * cleared between fields. Finished frames and notices of skipped bytes reach the listener set by
 * setDataReceiverListener.
 */
package com.brivaren.spark.protocol.packet;

import com.brivaren.common.util.CommonLog;
import com.brivaren.helper.OnRawDataReceiveListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class PacketImpl implements IPacket {
    /**
     * Listeners get this code through the same callback as frame commands, so a frame whose
     * command byte is 0xFF arrives with the same code.
     */
    private static final short CMD_DISCARD = (short) 0xFF;
    private static final int HEADER_LENGTH = 3;
    private static final int MIN_PACKET_SIZE = 10;
    private static final int MAX_FRAME_SIZE = 2048;
    private final byte[] synHeadData = new byte[]{0x01, (byte) 0xe0, (byte) 0xfc};
    private byte[] headerBuffer = new byte[3];
    private State curState = State.IDLE;
    private List<Byte> mDataList = new ArrayList<>();
    /**
     * Counts bytes read while IDLE, including the header's first byte; only resetParse or a
     * discard notice sets it back to zero.
     */
    private int parseRecord = 0;
    private Queue<Byte> rawDataBuffers = new LinkedBlockingDeque<>();
    private ByteBuffer operateBuffers = ByteBuffer.allocateDirect(MAX_FRAME_SIZE).order(ByteOrder.LITTLE_ENDIAN);
    private OnDataReceiverListener dataReceiverListener;
    private short curFrameCmd;
    private int curFrameLength;
    private byte[] contentData;
    private int parseLength;

    @Override
    public void fillRawData(byte data) {
        mDataList.add(data);
        rawDataBuffers.add(data);
        parseData();
    }

    private void parseData() {
        // parseData runs only right after a byte has been queued, so poll returns that byte.
        byte data = rawDataBuffers.poll();
        switch (curState) {
            case IDLE:
                parseRecord++;
                findHeader(data);
                break;
            case HEADER_PARSING:
                parsingHeader(data);
                break;
            case LENGTH_PARSING:
                parsingLength(data);
                break;
            case CMD_PARSING:
                curFrameCmd = (short) (data & 0xFF);
                // The length counts the command byte, so a length of 5 means 4 content bytes; each
                // frame gets a new array.
                contentData = new byte[parseLength - 1];
                if (parseLength == 1) { // 如果命令之后没有数据
                    if (dataReceiverListener != null) {
                        dataReceiverListener.onDataReceive(curFrameCmd, contentData);
                    }
                    resetParse();
                } else {
                    curState = State.CONTENT_PARSING;
                }
                break;
            case CONTENT_PARSING:
                contentParsing(data);
                break;
        }
    }

    @Override
    public void fillRawData(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            fillRawData(data[i]);
        }
    }

    private void contentParsing(byte data) {
        operateBuffers.put(data);
        if (operateBuffers.position() == contentData.length) {
            ((Buffer) operateBuffers).flip();
            for (int i = 0; i < contentData.length; i++) {
                contentData[i] = operateBuffers.get();
            }
            ((Buffer) operateBuffers).clear();
            if (dataReceiverListener != null) {
                dataReceiverListener.onDataReceive(curFrameCmd, contentData);
            }
            resetParse();
        }
    }

    private void parsingLength(byte data) {
        operateBuffers.put(data);
        if (operateBuffers.position() == 2) {
            ((Buffer) operateBuffers).flip();
            // The length is little-endian, so 0x05 0x00 reads as 5; a second byte of 0x80 or more
            // makes the short negative, and it fails the range check.
            short len = operateBuffers.getShort();
            parseLength = len;
            CommonLog.i("packetlen", "" + len);
            if (len >= 1 && len <= 2048) {
                curState = State.CMD_PARSING;
            } else {
                // The header and length bytes already consumed are not rescanned, and parseRecord
                // keeps its count.
                curState = State.IDLE;
                CommonLog.i("packet", "长度不合法：" + len);
            }
            ((Buffer) operateBuffers).clear();
        }
    }

    private void parsingHeader(byte data) {
        operateBuffers.put(data);
        if (operateBuffers.position() == HEADER_LENGTH) {
            ((Buffer) operateBuffers).flip();
            operateBuffers.get(headerBuffer, 0, headerBuffer.length);
            if (Arrays.equals(headerBuffer, synHeadData)) {
                curState = State.LENGTH_PARSING;
                ((Buffer) operateBuffers).clear();
                // Starting from zero, three stray bytes before the header's first byte make the
                // count 4 and send a notice; two stray bytes give a count of 3 and go unreported.
                if (parseRecord > 3) {
                    String discardStr = String.format("丢弃 %d 字节", parseRecord);
                    if (dataReceiverListener != null) {
                        dataReceiverListener.onDataReceive(CMD_DISCARD, discardStr.getBytes());
                    }
                    parseRecord = 0;
                }
            } else {
                ((Buffer) operateBuffers).position(1); // 读完一个字节后移除一个字节，补位继续判断
                // Dropping the oldest of the three bytes keeps a sliding window, so the next byte
                // completes a new candidate; on a mismatch the parser stays in HEADER_PARSING
                // rather than returning to IDLE.
                operateBuffers.compact();
            }
        }
    }

    private void findHeader(byte data) {
        if (data == synHeadData[0]) {
            operateBuffers.put(data);
            curState = State.HEADER_PARSING;
        } else {
            CommonLog.w("packet", "skit byte");
        }
    }

    public static short byteToShort() {
        return 0;
    }

    @Override
    public void resetParse() {
        parseRecord = 0;
        curFrameLength = 0;
        curFrameCmd = 0;
        curState = State.IDLE;
        ((Buffer) operateBuffers).clear();
        mDataList.clear();
    }

    @Override
    public void setDataReceiverListener(OnDataReceiverListener l) {
        this.dataReceiverListener = l;
    }

    @Override
    public void setRawDataReceiveListener(OnRawDataReceiveListener l) {

    }

    private enum State {
        IDLE, HEADER_PARSING, LENGTH_PARSING, CMD_PARSING, CONTENT_PARSING
    }
}
