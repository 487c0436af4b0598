/*
 * Stand-in for the radio (a device): on the far end of Robolectric's shadowed SPP socket it reads
 * the app's frames (04 0E len cmd content) and answers with radio frames
 * (01 E0 FC lenLE cmd content): a bind (A9) with its pair info, a heartbeat (A2) with a heartbeat,
 * a firmware upgrade's start (AB 0) and finish (AB 2) with the same, each firmware block (AC) whose
 * checksum holds with 0 (one that doesn't with 1 and its type and offset, to send it again), an
 * ad-hoc join (AD) or exit (AE) with success. Compiled with the tests.
 */
package com.brivaren.helper;

import android.bluetooth.BluetoothDevice;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.utils.ConvertUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInRadio extends Thread {
    /** cmd + content of each frame the app sent, in order */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** the data of the firmware blocks taken, in order */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private final DataInputStream mFromApp;
    private final OutputStream mToApp;
    private final byte[] mPairInfo;

    public StandInRadio(BluetoothDevice device, byte[] pairInfo) throws IOException {
        // the shadowed device hands every caller the same socket
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(null));
        mFromApp = new DataInputStream(socket.getOutputStreamSink());
        mToApp = socket.getInputStreamFeeder();
        mPairInfo = pairInfo;
        setDaemon(true);
    }

    /**
     * Drops the radio singletons made by earlier tests (they hold that test's context and adapter)
     * after stopping the old McuHandle's heartbeat, which would go on writing to the next link.
     */
    public static void freshLink() throws ReflectiveOperationException {
        java.lang.reflect.Method stop = McuHandle.class.getDeclaredMethod("stopHeartTimer");
        stop.setAccessible(true);
        stop.invoke(McuHandle.getInstance());
        for (Class<?> c : new Class<?>[]{BluetoothCommHelper.class, McuHandle.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        McuHandle.getInstance();
    }

    /**
     * A PAIR_INFO as the radio answers a bind: status (3 bound), serial (UTF-16), device id 4242, tx
     * 409.75, rx 410.125, colour code 7, slot 2, DSP and ARM versions.
     */
    public static byte[] pairInfo(int status, String serial, String armVersion) {
        byte[] data = new byte[85];
        data[0] = (byte) status;
        byte[] sn = serial.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(sn, 0, data, 1, sn.length);
        System.arraycopy(ConvertUtil.intToByte(4242), 0, data, 33, 4);
        System.arraycopy(ConvertUtil.double2Byte(409.75), 0, data, 37, 8);
        System.arraycopy(ConvertUtil.double2Byte(410.125), 0, data, 45, 8);
        System.arraycopy(ConvertUtil.intToByte(7), 0, data, 53, 4);
        System.arraycopy(ConvertUtil.intToByte(2), 0, data, 57, 4);
        System.arraycopy(armVersion.getBytes(StandardCharsets.UTF_8), 0, data, 73, armVersion.length());
        return data;
    }

    public static byte[] frame(int cmd, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = content.length + 1;
        out.write(0x01);
        out.write(0xE0);
        out.write(0xFC);
        out.write(len & 0xFF);
        out.write(len >> 8);
        out.write(cmd);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    public synchronized void send(int cmd, byte[] content) throws IOException {
        mToApp.write(frame(cmd, content));
        mToApp.flush();
    }

    /**
     * A 250-byte block: [0..1] checksum (one's complement of the sum of LE words over the header
     * and data), [2..3] type, [4..7] offset, [16..17] data length, [18..] data. Answers 0, or 1 with
     * type and offset to ask for it again.
     */
    private byte[] takeBlock(byte[] body) {
        ByteBuffer block = ByteBuffer.wrap(body, 1, 250).slice().order(ByteOrder.LITTLE_ENDIAN);
        int end = 18 + block.getShort(16);
        long sum = 0;
        for (int i = 2; i < end; i += 2) {
            sum += (block.get(i) & 0xFF) | (i + 1 < end ? (block.get(i + 1) & 0xFF) << 8 : 0);
        }
        while (sum > 0xFFFF) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        if ((~sum & 0xFFFF) != (block.getShort(0) & 0xFFFF)) {
            return new byte[]{1, body[3], body[4], body[5], body[6], body[7], body[8]};
        }
        firmware.write(body, 19, end - 18);
        return new byte[]{0};
    }

    @Override
    public void run() {
        try {
            int last = 0;
            while (!isInterrupted()) {
                int b = mFromApp.readUnsignedByte();
                if (last == 0x04 && b == 0x0E) {
                    byte[] body = new byte[mFromApp.readUnsignedByte()];
                    mFromApp.readFully(body);
                    received.add(body);
                    int cmd = body[0] & 0xFF;
                    if (cmd == 0xA9) {
                        send(cmd, mPairInfo);
                    } else if (cmd == 0xA2) {
                        send(cmd, new byte[0]);
                    } else if (cmd == 0xAB && body[1] != 1) {
                        send(cmd, new byte[]{body[1]}); // start: 0 agreed; finish: 2 done
                    } else if (cmd == 0xAD || cmd == 0xAE) {
                        send(cmd, new byte[]{0}); // joined or left the ad-hoc network
                    } else if (cmd == 0xAC) {
                        send(cmd, takeBlock(body));
                    }
                    b = 0;
                }
                last = b;
            }
        } catch (IOException ignored) {
            // the link is gone
        }
    }
}
