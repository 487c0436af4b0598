/*
 * MockWebServer upgrades each queued response to a websocket. Its server side greets the client
 * with "hello", records the client's frames in received and answers a close by closing. connect
 * builds a WsManager with a plain OkHttpClient aimed at the server's /api/im path, registers a
 * listener that appends to events, and starts connecting. Callbacks run on OkHttp threads while
 * the test thread reads the results, either by polling with Waits.until or by taking from the
 * queue with a timeout. tearDown stops the manager before shutting down the server.
 */
package com.brivaren.spark.http.wsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivaren.spark.Waits;
import com.brivaren.spark.http.wsmanager.listener.WsStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * WsManager against a websocket server in the test: frames both ways, status reported to the
 * listener, and a new connection after the server closes when needReconnect is set.
 */
@RunWith(RobolectricTestRunner.class)
public class WsManagerTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Frames the server side received; it is filled on OkHttp's threads and read by the test with
     * a timeout.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Listener calls in arrival order; it is written from callback threads while the test reads
     * it, hence a copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private WsManager wsManager;

    /** The server greets each connection; with closeAtOnce it then closes it. */
    private MockResponse upgrade(boolean closeAtOnce) {
        // Each enqueued response serves one connection, so the reconnect test queues two.
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("hello");
                // Code 1000 is the websocket normal-closure status.
                if (closeAtOnce) webSocket.close(1000, "bye");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Replying to the client's close completes the closing handshake, so the client
                // side reaches onClosed.
                webSocket.close(1000, null);
            }
        });
    }

    private WsManager connect(boolean needReconnect) {
        WsManager manager = new WsManager.Builder(RuntimeEnvironment.getApplication())
                .client(new OkHttpClient()).needReconnect(needReconnect)
                .wsUrl("ws://" + server.getHostName() + ":" + server.getPort() + "/api/im").build();
        manager.setWsStatusListener(new WsStatusListener() {
            @Override
            public void onOpen(Response response) {
                events.add("open");
            }

            @Override
            public void onMessage(String text) {
                events.add(text);
            }

            @Override
            public void onClosed(int code, String reason) {
                events.add("closed");
            }

            @Override
            public void onReconnect() {
                events.add("reconnect");
            }
        });
        // startConnect returns before the socket is open; the tests wait on events rather than
        // checking status right away.
        manager.startConnect();
        return manager;
    }

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (wsManager != null) wsManager.stopConnect();
        server.shutdown();
    }

    @Test
    public void exchangesTextFramesAndReportsStatus() throws Exception {
        server.enqueue(upgrade(false));
        wsManager = connect(false);
        // The server sends "hello" from its own onOpen, so once it arrives "open" must already be
        // recorded before it.
        Waits.until(() -> events.contains("hello"));
        assertEquals(Arrays.asList("open", "hello"), events);
        assertTrue(wsManager.isWsConnected());
        assertEquals(WsManager.CONNECTED, wsManager.getCurrentStatus());

        assertTrue(wsManager.sendMessage("ping"));
        // poll blocks for up to five seconds for the frame to reach the server side.
        assertEquals("ping", received.poll(5, TimeUnit.SECONDS));

        wsManager.stopConnect();
        assertFalse(wsManager.isWsConnected());
        // After stopConnect, sendMessage reports false instead of sending.
        assertFalse(wsManager.sendMessage("lost"));
    }

    @Test
    public void reconnectsAfterServerCloses() throws Exception {
        // The first connection is closed right after the greeting; the second stays open to serve
        // the reconnect.
        server.enqueue(upgrade(true));
        server.enqueue(upgrade(false));
        wsManager = connect(true);
        Waits.until(() -> events.contains("closed"));
        // With needReconnect set, the status right after onClosed is RECONNECT rather than
        // disconnected.
        assertEquals(WsManager.RECONNECT, wsManager.getCurrentStatus());

        // Advances the main looper's clock by one second so delayed tasks posted there run; the
        // reconnect attempt in this test depends on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Waits.until(wsManager::isWsConnected);
        // Six events are open, hello, closed and reconnect, then open and hello from the second
        // connection; waiting for the count keeps the list from being read before the second
        // greeting lands.
        Waits.until(() -> events.size() == 6);
        assertEquals(Arrays.asList("open", "hello", "closed", "reconnect", "open", "hello"), events);
    }
}
