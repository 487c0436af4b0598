package com.brivaren.helper;

import android.bluetooth.BluetoothDevice;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the radio (a device): on the far end of Robolectric's shadowed SPP socket it reads
 * the app's frames (04 0E len cmd content) and answers with radio frames
 * (01 E0 FC lenLE cmd content): a bind (A9) with its pair info, a heartbeat (A2) with a heartbeat.
 */
public class StandInRadio extends Thread {
    /** cmd + content of each frame the app sent, in order */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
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
