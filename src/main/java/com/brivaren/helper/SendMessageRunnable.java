package com.brivaren.helper;

import com.brivaren.common.util.CommonLog;
import com.brivaren.helper.blt.BlueHandlerListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Code;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends the queued packets in order: to the socket's stream (classic) or as characteristic
 * writes (BLE), one acknowledged write at a time.
 */
public class SendMessageRunnable implements Runnable {
    private static final String TAG = "SendMessageRunnable";
    private final ConcurrentLinkedQueue<byte[]> mQueue;
    private OutputStream mOutputStream;
    private String mMac;
    private UUID mService;
    private UUID mCharacter;
    private BluetoothClient mClient;
    private volatile boolean isCancel = false;
    private volatile boolean isSendFinish = true;

    public SendMessageRunnable(BlueHandlerListener handlerListener, OutputStream outputStream, ConcurrentLinkedQueue<byte[]> queue) {
        mOutputStream = outputStream;
        mQueue = queue;
    }

    public SendMessageRunnable(String mac, UUID service, UUID character, BluetoothClient client, ConcurrentLinkedQueue<byte[]> queue) {
        mMac = mac;
        mService = service;
        mCharacter = character;
        mClient = client;
        mQueue = queue;
    }

    /**
     * Stops the run in progress after its current packet; the next write starts a new run.
     */
    public void cancel() {
        isCancel = true;
    }

    public boolean isSendFinish() {
        return isSendFinish;
    }

    @Override
    public void run() {
        isCancel = false;
        isSendFinish = false;
        while (true) {
            byte[] data;
            while (!isCancel && (data = mQueue.poll()) != null) {
                if (!send(data)) {
                    mQueue.clear();
                    break;
                }
            }
            isSendFinish = true;
            // A packet queued while this run was ending would otherwise wait for the next write.
            if (isCancel || mQueue.isEmpty()) {
                return;
            }
            isSendFinish = false;
        }
    }

    private boolean send(byte[] data) {
        if (mOutputStream != null) {
            try {
                mOutputStream.write(data);
                mOutputStream.flush();
                return true;
            } catch (IOException e) {
                // The data thread reads the same socket and reports the broken link.
                CommonLog.e(TAG, "write failed: " + e.getMessage());
                return false;
            }
        }
        CountDownLatch done = new CountDownLatch(1);
        int[] result = {Code.REQUEST_FAILED};
        mClient.write(mMac, mService, mCharacter, data, code -> {
            result[0] = code;
            done.countDown();
        });
        try {
            done.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
        return result[0] == Code.REQUEST_SUCCESS;
    }
}
