package com.brivaren.spark.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivaren.spark.Waits;
import com.brivaren.spark.proto.Spark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

/**
 * The protobuf channel: SocketManager connects, reports Opened, and its heartbeat reaches the
 * server as a binary frame that parses back to Msg_Beat.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

    @Test
    public void heartbeatFrameRoundTrips() throws Exception {
        // The server's listener thread adds to this queue and the test thread polls it, so a frame
        // that never arrives gives null after 5 s instead of blocking.
        BlockingQueue<ByteString> frames = new LinkedBlockingQueue<>();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                frames.add(bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the client's close with a normal close (1000), so the handshake started
                // by stop() can finish.
                webSocket.close(1000, null);
            }
        }));
        server.start();
        SocketManager manager = new SocketManager(RuntimeEnvironment.getApplication(),
                "ws://" + server.getHostName() + ":" + server.getPort() + "/");
        List<SocketManager.Status> statuses = new CopyOnWriteArrayList<>();
        // Copy-on-write, so the wait below can read the list while the listener appends to it.
        manager.setNetStatusListener(statuses::add);
        try {
            manager.start();
            Waits.until(manager::isRunning);
            // Running alone is not enough: the send below needs the socket to have reported
            // Opened.
            Waits.until(() -> statuses.contains(SocketManager.Status.Opened));

            assertTrue(manager.sendMessage(SocketHelper.beatMsg()));
            ByteString frame = frames.poll(5, TimeUnit.SECONDS);
            assertEquals(Spark.SparkMsg.MsgType.Msg_Beat, Spark.SparkMsg.parseFrom(frame.toByteArray()).getMsgType());
        } finally {
            // Stops the manager before the server shuts down, inside finally, so a failed assert
            // leaves no socket or server behind.
            manager.stop();
            server.shutdown();
        }
    }
}
