/*
 * Stand-in for the app's backend server: its websockets, written from the app's callers
 * (SocketModule, WsMsgBean, WsRspMsgBean). /api/im?userid=&activityId= joins a task's room: a
 * member's frames go to the other members wrapped as {userId, activityId, message}, heartbeats
 * (messageType 255) are answered, joining and leaving are told as messageType 3 and 4, positions
 * being recorded are kept as track points, and the HTTP side sends its events here.
 * /api/notice?userid= carries notices for one user.
 */
package com.brivaren.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class Hub {
    private final Store store;
    /** activity -> member -> socket. */
    private final Map<String, Map<String, WebSocket>> rooms = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> notices = new ConcurrentHashMap<>();

    Hub(Store store) {
        this.store = store;
    }

    MockResponse upgrade(boolean im, String user, String activity) {
        if (!store.knows(user, im ? String.valueOf(activity) : null)) return new MockResponse().setResponseCode(404);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                if (!im) {
                    notices.put(user, ws);
                } else if (rooms.computeIfAbsent(activity, k -> new ConcurrentHashMap<>()).put(user, ws) == null) {
                    send(Collections.singleton(activity), user, user, activity, Store.obj("messageType", 3));
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                receive(ws, im, user, activity, text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                gone(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                gone(ws);
            }

            private void gone(WebSocket ws) {
                if (!im) {
                    notices.remove(user, ws);
                } else if (rooms.getOrDefault(activity, Collections.emptyMap()).remove(user, ws)) {
                    send(Collections.singleton(activity), user, user, activity, Store.obj("messageType", 4));
                }
            }
        });
    }

    private void receive(WebSocket ws, boolean im, String user, String activity, String text) {
        JsonObject m;
        try {
            m = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int type = Store.n(m, "messageType", -1);
        if (type == 255) {
            ws.send(wrap(user, activity, Store.obj("messageType", 255, "id", Store.newId(), "createDate", Store.now())));
            return;
        }
        if (!im) return;
        if (Store.s(m, "id") == null) m.addProperty("id", Store.newId());
        m.addProperty("createDate", Store.now());
        Collection<String> to = Collections.singleton(activity);
        if (type == 2) {
            // A position goes to every task the sender named (the task and its sub-tasks); one
            // being recorded is also kept as a point of the sender's track.
            store.recorded(user, activity, m.getAsJsonObject("deviceLocation"));
            store.track(user, activity, m.getAsJsonObject("deviceLocation"));
            List<String> named = Store.strings(m, "activityIds");
            if (!named.isEmpty()) to = named;
        } else if (type == 0 || type == 1 || type == 7) {
            store.chat(user, activity, m);
        }
        send(to, user, user, activity, m);
    }

    /** Sends the message, wrapped, to the members connected to these activities, save one user. */
    void send(Collection<String> activities, String except, String userId, String activity, JsonObject message) {
        stamp(message);
        String text = wrap(userId, activity, message);
        Set<WebSocket> done = new HashSet<>();
        for (String a : activities) {
            for (Map.Entry<String, WebSocket> e : rooms.getOrDefault(a, Collections.emptyMap()).entrySet()) {
                if (!e.getKey().equals(except) && done.add(e.getValue())) e.getValue().send(text);
            }
        }
    }

    /** Sends the message, wrapped, to these users' notice sockets. */
    void notice(Collection<String> users, String userId, String activity, JsonObject message) {
        stamp(message);
        for (String u : users) {
            WebSocket ws = u == null ? null : notices.get(u);
            if (ws != null) ws.send(wrap(userId, activity, message));
        }
    }

    /** Cuts the user's task sockets, as a lost network would. */
    void drop(String user) {
        for (Map<String, WebSocket> room : rooms.values()) {
            WebSocket ws = room.get(user);
            if (ws != null) ws.close(1001, "gone");
        }
    }

    /** The users connected to any of these activities. */
    Set<String> online(Collection<String> activities) {
        Set<String> out = new LinkedHashSet<>();
        for (String a : activities) out.addAll(rooms.getOrDefault(a, Collections.emptyMap()).keySet());
        return out;
    }

    private static void stamp(JsonObject message) {
        if (Store.s(message, "id") == null) message.addProperty("id", Store.newId());
        if (Store.s(message, "createDate") == null) message.addProperty("createDate", Store.now());
    }

    private static String wrap(String userId, String activity, JsonObject message) {
        return Store.obj("userId", userId, "activityId", activity, "message", message).toString();
    }
}
