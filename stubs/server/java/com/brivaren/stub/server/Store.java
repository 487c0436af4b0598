/*
 * Stand-in for the app's backend server: the in-memory state and what each endpoint does with it,
 * written from the app's callers (request beans and the pojos that read the results; JSON names are
 * the Java field names). Times are ISO-8601 UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
 */
package com.brivaren.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the server's whole state in memory, seeded from a JSON data object, and answers each API
 * path in one synchronized handle switch. That switch reads request fields case-insensitively
 * through the s, n, b and list helpers and refuses a call by throwing Fail. Hub calls back into
 * chat, track and recorded for websocket frames. Endpoints that change a task push messageType 5
 * integration events through hub.send to every socket connected to the task's tree. Times are
 * compared as epoch millis parsed digit by digit by time, and page cuts lists by skipCount and
 * maxResultCount.
 */
final class Store {
    /** A refused request: answered with isSucceed=false and this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** One request: query and body fields in p, a body array in list, an uploaded file. */
    static final class Req {
        final JsonObject p = new JsonObject();
        JsonArray list = new JsonArray();
        String fileName;
        byte[] file;
    }

    private static final JsonPrimitive TRUE = new JsonPrimitive(true);
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final Hub hub = new Hub(this);
    private final JsonObject data;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>(), acts = new LinkedHashMap<>(), warnings = new LinkedHashMap<>(),
            orgs = new HashMap<>(), equipments = new LinkedHashMap<>(), trails = new LinkedHashMap<>(), adhocs = new HashMap<>(),
            lastLocations = new HashMap<>();
    /** Remarks are keyed viewer|member (partner) and viewer|activity|member (in a task). */
    private final Map<String, String> phones = new HashMap<>(), tokens = new HashMap<>(), orgOf = new HashMap<>(),
            remarks = new HashMap<>(), teams = new HashMap<>();
    private final Map<String, Set<String>> contacts = new HashMap<>();
    private final Map<String, List<JsonObject>> devices = new HashMap<>();
    private final List<JsonObject> positions = new ArrayList<>(), chats = new ArrayList<>(), clockIns = new ArrayList<>(),
            marks = new ArrayList<>(), feedback = new ArrayList<>();

    Store(JsonObject data) {
        this.data = data;
        if (data.has("files")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) {
                files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
            }
        }
    }

    byte[] file(String path) {
        return files.get(path);
    }

    synchronized String userFor(String authorization) {
        return authorization == null ? null : tokens.get(authorization.replaceFirst("(?i)^bearer\\s+", "").trim());
    }

    synchronized boolean knows(String user, String activity) {
        return users.containsKey(user) && (activity == null || acts.containsKey(activity));
    }

    /** Answers one API call; null when the path is unknown. */
    synchronized JsonElement handle(String path, String me, Req r) {
        JsonObject p = r.p;
        String aid = s(p, "activityId");
        switch (path) {
            // ---- sign-in, profile, system, content
            case "api/account/sendphonesigninorregistercode": {
                String phone = s(p, "phoneNumber", "phone", "phone_number", "mobile");
                if (phone == null || !phone.matches("\\d{5,15}")) throw new Fail("请输入正确的手机号");
                StubServer.sendCode(phone);
                return TRUE;
            }
            case "api/connect/token": {
                String phone = s(p, "phoneNumber", "phone_number", "phone", "username");
                if (!StubServer.takeCode(phone, s(p, "code", "token", "verification_code", "password"))) throw new Fail("验证码错误");
                String id = phones.computeIfAbsent(phone, k -> newId()), token = newId().replace("-", "");
                users.computeIfAbsent(id, k -> obj("id", k, "userName", phone, "name", "用户" + phone.substring(phone.length() - 4), "phoneNumber", phone));
                tokens.put(token, id);
                return obj("access_token", token, "token_type", "Bearer", "expires_in", 30 * 24 * 3600, "userId", id);
            }
            case "api/profile/get":
                return userView(me, me, null);
            case "api/profile/update":
                copy(p, users.get(me), "tags", "avatar", "name", "email", "englishName", "userName", "gender", "surName");
                if (s(p, "surname") != null) users.get(me).addProperty("surName", s(p, "surname"));
                return TRUE;
            case "api/profile/deregister":
                tokens.values().removeIf(me::equals);
                phones.values().removeIf(me::equals);
                return TRUE;
            case "api/system/getappsettings":
                return obj("currentTimestamp", System.currentTimeMillis() / 1000);
            case "api/appversioning/current":
            case "api/appversioning/list": {
                List<JsonObject> out = where(list(data, "appVersions"), p, "platform");
                out.removeIf(v -> !newer(s(v, "version"), s(p, "version")));
                out.sort(Comparator.comparingInt(v -> -n(v, "versionCode", 0)));
                return path.endsWith("list") ? array(out) : need(out.isEmpty() ? null : out.get(0), "暂无版本信息");
            }
            case "api/feedback/add":
                feedback.add(with(p.deepCopy(), "userId", me, "creationTime", now()));
                return TRUE;
            case "api/content/getlist":
            case "api/commonproblem/getlist":
                if (path.contains("commonproblem")) p.addProperty("categoryCode", "CommonProblems");
                return page(where(list(data, "contents"), p, "categoryCode"), p);
            case "api/content/getbyid":
            case "api/content/getbycode":
            case "api/commonproblem/getdetail": {
                String key = path.endsWith("getbycode") ? "code" : "id";
                return need(find(list(data, "contents"), key, s(p, key)), "内容不存在");
            }
            // ---- tasks (activities)
            case "api/activity/create":
                return view(createActivity(p, me), me);
            case "api/activity/getdetail":
            case "api/activity/getbaseinfo":
                return view(act(aid), me);
            case "api/activity/getlist": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject a : acts.values()) if (role(a, me) >= 0) out.add(0, view(a, me));
                return page(out, p);
            }
            case "api/activity/update": {
                JsonObject a = member(aid, me);
                copy(p, a, "name", "startTime", "endTime", "isAutomaticEnd", "effectiveTargetRange", "explain", "notice", "frequencyBand");
                fullTimes(a);
                if (p.has("activityPoints")) a.add("activityPoints", points(p.get("activityPoints"), aid, a.get("activityPoints")));
                if (p.has("activityEquipments")) a.add("activityEquipments", taskEquipments(p.get("activityEquipments")));
                for (JsonObject m : list(p, "activityMembers")) {
                    if (!same(s(m, "memberId"), s(a, "launchBy"))) addMember(a, s(m, "memberId"), n(m, "type", 2), s(m, "appointor"));
                }
                event(aid, me, 4, "activityUpdatedEvent", copy(a, obj("activityId", aid),
                        "name", "startTime", "endTime", "isAutomaticEnd", "effectiveTargetRange", "explain", "notice", "frequencyBand"));
                return TRUE;
            }
            case "api/activity/updatenotice":
                member(aid, me).addProperty("notice", s(p, "notice"));
                event(aid, me, 6, "activityNoticeUpdatedEvent", obj("notice", s(p, "notice")));
                return TRUE;
            case "api/activity/join":
            case "api/activity/findbypassword": {
                // The task code is the member code; the follower and guardian codes join with those roles.
                String code = s(p, "passWord", "password", "code");
                for (JsonObject a : acts.values()) {
                    int type = same(code, s(a, "passWord")) ? 2 : same(code, s(a, "followPassWord")) ? 3 : same(code, s(a, "guardPassWord")) ? 4 : -1;
                    if (type < 0) continue;
                    if (path.endsWith("findbypassword")) return view(a, me);
                    if (b(a, "isDissolutioned") || b(view(a, me), "isFinished")) throw new Fail("任务已结束");
                    if (role(a, me) < 0) {
                        addMember(a, me, type, null);
                        event(s(a, "id"), me, 1, null, null);
                    }
                    return obj("activityId", s(a, "id"), "name", s(a, "name"));
                }
                throw new Fail("任务码不存在");
            }
            case "api/activity/exit": {
                // The creator leaving dissolves the task.
                JsonObject a = member(aid, me);
                if (me.equals(s(a, "launchBy"))) {
                    with(a, "isDissolutioned", true, "dissolutionedTime", now());
                    event(aid, me, 10, "activityStateChangedEvent", copy(view(a, me), new JsonObject(), "isEndTimeReached", "isCompleted",
                            "completedTime", "isFinished", "finishedTime", "isDissolutioned", "dissolutionedTime"));
                } else {
                    removeMember(a, me);
                    event(aid, me, 2, null, null);
                }
                return TRUE;
            }
            case "api/activity/addmember":
            case "api/activity/invitepartner":
            case "api/activity/deletemember": {
                JsonObject a = member(aid, me);
                List<String> ids = strings(p, "memberIds");
                boolean delete = path.endsWith("deletemember"), invite = path.endsWith("invitepartner");
                int type = invite ? n(p, "inviteMemberType", 2) : 2;
                for (String id : ids) {
                    if (!delete) addMember(a, id, type, me);
                    else if (!id.equals(s(a, "launchBy"))) removeMember(a, id);
                }
                if (invite) event(aid, me, 12, "activityInviteEvent", obj("type", type, "memberId", array(ids)));
                else event(aid, me, 13, "activityOperationMemberEvent", obj("actionType", delete ? 1 : 0, "memberId", array(ids)));
                return TRUE;
            }
            case "api/activity/getactivitymemberlist": {
                // One row per member and task of the task's tree; type 6 is a creator who takes part.
                List<String> only = strings(p, "memberIds");
                JsonArray rows = new JsonArray();
                for (String fid : family(aid)) {
                    JsonObject f = acts.get(fid);
                    for (JsonObject m : list(f, "activityMembers")) {
                        String u = s(m, "memberId");
                        if (!users.containsKey(u) || (!only.isEmpty() && !only.contains(u))) continue;
                        int type = n(m, "type", 2) == 0 && b(f, "isParticipateMission") ? 6 : n(m, "type", 2);
                        rows.add(obj("activityId", fid, "type", type, "level", n(f, "level", 0), "userData", userView(u, me, fid), "userDevice", device(u)));
                    }
                }
                return rows;
            }
            case "api/activity/getonlineusers": {
                JsonArray items = new JsonArray();
                for (String u : hub.online(family(aid))) items.add(obj("memberId", u));
                return obj("totalCount", items.size(), "items", items);
            }
            case "api/activity/getlastlocation": {
                List<String> ids = strings(p, "memberIds");
                List<JsonObject> out = new ArrayList<>();
                for (String u : ids.isEmpty() ? memberIds(act(aid)) : ids) if (lastLocations.containsKey(u)) out.add(lastLocations.get(u));
                return page(out, new JsonObject());
            }
            case "api/activity/getsubactivitylist": {
                List<String> below = new ArrayList<>();
                descend(s(act(aid), "id"), below);
                JsonArray out = new JsonArray();
                for (String id : below.subList(1, below.size())) {
                    out.add(copy(acts.get(id), obj("code", s(acts.get(id), "passWord")), "parentId", "id", "level", "name", "launchDateTime"));
                }
                return out;
            }
            case "api/activity/inactivity":
                return new JsonPrimitive(role(act(aid), me) >= 0);
            case "api/activity/getclockindetail":
                return page(where(clockIns, p, "activityId", "activityPointId"), p);
            case "api/activity/clockin": {
                JsonObject a = member(aid, me), point = need(find(list(a, "activityPoints"), "id", s(p, "activityPointId")), "任务点不存在");
                if (!clockedIn(aid, s(point, "id"), me)) {
                    int sort = n(point, "throughPointCount", 0) + 1;
                    point.addProperty("throughPointCount", sort);
                    clockIns.add(obj("activityId", aid, "activityPointId", s(point, "id"), "memberId", me, "clockInSort", sort, "clockInTime", now()));
                    event(aid, me, 3, "activityClockInEvent", obj("userId", me, "activityId", aid, "activityPointId", s(point, "id")));
                }
                return TRUE;
            }
            // ---- marks, positions, tracks
            case "api/mark/add": {
                member(aid, me);
                JsonObject m = copy(p, obj("id", newId(), "memberId", me, "activityId", aid, "dateTime", now()),
                        "latitude", "longitude", "altitude", "imgData", "markName", "dateTime", "deviceModel", "deviceName", "memberId");
                marks.add(m);
                JsonObject e = m.deepCopy();
                e.add("markId", e.remove("id"));
                event(aid, me, 8, "markUpdatedEvent", e);
                return m;
            }
            case "api/mark/getbyactivity":
            case "api/mark/getbytrail":
                return array(where(marks, p, "activityId", "memberId"));
            case "api/position/upload": {
                // Each user's new points in a task are told as one positionUploadedEvent.
                List<JsonObject> got = new ArrayList<>();
                for (JsonObject x : list(r.list)) got.add(position(x, me));
                got.sort(Comparator.comparingLong(x -> time(s(x, "time"))));
                Map<String, JsonObject> spans = new LinkedHashMap<>();
                for (JsonObject pos : got) {
                    spans.computeIfAbsent(s(pos, "activityId") + "|" + s(pos, "userId"), k -> copy(pos, obj("startTime", s(pos, "time")), "activityId", "userId"))
                            .addProperty("endTime", s(pos, "time"));
                }
                for (JsonObject span : spans.values()) {
                    if (acts.containsKey(String.valueOf(s(span, "activityId")))) event(s(span, "activityId"), s(span, "userId"), 9, "positionUploadedEvent", span);
                }
                return TRUE;
            }
            case "api/trail/uploadpostion":
                position(with(p.deepCopy(), "activityId", s(p, "teamId"), "time", s(p, "upLoadTime")), me);
                return TRUE;
            case "api/position/getlist": {
                // The sync window is on the time the server took the point in.
                long from = s(p, "syncBeginTime") == null ? Long.MIN_VALUE : time(s(p, "syncBeginTime"));
                long to = s(p, "syncEndTime") == null ? Long.MAX_VALUE : time(s(p, "syncEndTime"));
                List<JsonObject> out = where(positions, p, "activityId", "userId");
                out.removeIf(x -> time(s(x, "creationTime")) < from || time(s(x, "creationTime")) > to);
                out.sort(Comparator.comparingLong(x -> time(s(x, "time"))));
                return page(out, p);
            }
            case "api/trail/save": {
                // One track per user and task, updated on each save.
                member(aid, me);
                JsonObject t = trails.computeIfAbsent(aid + "|" + me, k -> obj("id", newId(), "activityId", aid, "memberId", me, "userId", me, "beginRecordTime", now()));
                copy(p, t, "name", "fastestSpeed", "totalMileage", "totalClimb", "totalTime");
                with(t, "type", n(p, "type", 0), "finishRecordTime", now());
                event(aid, me, 7, "trailUpdatedEvent", copy(p, obj("activityId", aid, "userId", me), "totalTime", "totalMileage", "totalClimb", "fastestSpeed", "currentSpeed"));
                return TRUE;
            }
            case "api/trail/getlist": {
                // Own tracks, a task's tracks, or else those of the tasks one belongs to.
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject t : trails.values()) {
                    JsonObject a = acts.get(s(t, "activityId"));
                    boolean mine = me.equals(s(t, "userId"));
                    if (b(p, "oneSelf") ? mine : aid != null ? same(aid, s(t, "activityId")) : mine || (a != null && role(a, me) >= 0)) {
                        out.add(0, with(t.deepCopy(), "userData", userView(s(t, "userId"), me, null)));
                    }
                }
                return page(out, p);
            }
            case "api/trail/get":
            case "api/trail/delete": {
                JsonObject t = need(find(trails.values(), "id", s(p, "trailId")), "轨迹不存在");
                if (path.endsWith("get")) return t;
                if (!me.equals(s(t, "userId"))) throw new Fail("只能删除自己的轨迹");
                trails.values().remove(t);
                return TRUE;
            }
            case "api/team/update":
                teams.put(s(p, "teamId"), s(p, "destination"));
                return TRUE;
            // ---- partners, remarks, chat, files
            case "api/contact/getlist": {
                List<JsonObject> out = new ArrayList<>();
                for (String u : contacts.getOrDefault(me, Collections.emptySet())) out.add(userView(u, me, null));
                return page(out, p);
            }
            case "api/userremark/createorupdateactivityasync":
                remarks.put(me + "|" + aid + "|" + s(p, "memberId"), s(p, "activityRemarkName"));
                return TRUE;
            case "api/userremark/createorupdatecontactasync":
                remarks.put(me + "|" + s(p, "memberId"), s(p, "remarkName"));
                return TRUE;
            case "api/chat/getmessagelist": {
                long from = s(p, "beginTime") == null ? Long.MIN_VALUE : time(s(p, "beginTime"));
                List<JsonObject> out = where(chats, p, "activityId");
                out.removeIf(c -> time(s(c, "creationTime")) <= from);
                return page(out, p);
            }
            case "api/chat/uploadlastlocation":
                track(me, aid, p);
                return TRUE;
            case "api/file/uploadequipment":
            case "api/file/uploadimpicture":
            case "api/file/uploadavatar":
            case "api/attachment/upload": {
                need(r.file, "请选择文件");
                String url = "/files/" + newId().substring(0, 8) + "/" + String.valueOf(r.fileName).replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(url, r.file);
                return obj("fileUrl", url);
            }
            // ---- equipment lists
            case "api/equipment/create":
            case "api/equipment/update": {
                JsonObject e = path.endsWith("create") ? obj("id", newId(), "userId", me) : equipments.get(String.valueOf(s(p, "equipmentListId")));
                if (e == null || !me.equals(s(e, "userId"))) throw new Fail("装备清单不存在");
                copy(p, e, "name", "content", "images", "tags");
                JsonArray pictures = new JsonArray();
                for (String img : String.valueOf(s(e, "images")).split(",")) if (!img.isEmpty() && !img.equals("null")) pictures.add(img);
                equipments.put(s(e, "id"), with(e, "pictures", pictures, "updateTime", now(), "updateBy", me));
                return e;
            }
            case "api/equipment/getdetail":
                return need(equipments.get(String.valueOf(s(p, "equipmentId"))), "装备清单不存在");
            case "api/equipment/getlist":
                return page(where(equipments.values(), obj("userId", me), "userId"), p);
            case "api/equipment/delete": {
                JsonObject e = equipments.get(String.valueOf(s(p, "equipmentId")));
                if (e == null || !me.equals(s(e, "userId"))) throw new Fail("装备清单不存在");
                equipments.remove(s(e, "id"));
                return TRUE;
            }
            // ---- ad-hoc radio network, devices
            case "api/adhoc/getdetail":
                return adhocs.getOrDefault(aid, obj("activityId", aid, "creatorId", null, "frequency", null, "workMode", 0, "membsers", new JsonArray()));
            case "api/adhoc/commit": {
                member(aid, me);
                JsonArray ms = new JsonArray();
                for (JsonObject m : list(p, "members")) ms.add(copy(m, obj("flag", 0, "adHocRole", n(m, "role", 0)), "memberId", "dmrId", "index"));
                adhocs.put(aid, obj("activityId", aid, "creatorId", me, "frequency", s(p, "frequency"), "workMode", n(p, "workMode", 0), "membsers", ms));
                event(aid, me, 15, "activityAdHocCreateEvent", obj("activityId", aid, "userId", me));
                return TRUE;
            }
            case "api/adhoc/synchronization": {
                JsonObject m = need(find(list(need(adhocs.get(aid), "自组网不存在"), "membsers"), "memberId", me), "您不在自组网中");
                m.addProperty("flag", 1);
                event(aid, me, 14, "activityAdHocSynchronization", obj("activityId", aid, "adHocRole", n(m, "adHocRole", 0), "flag", 1, "dmrId", s(m, "dmrId"), "memberId", me));
                return TRUE;
            }
            case "api/device/binding": {
                // A radio belongs to one user; the one bound last is the user's current one.
                String mac = need(s(p, "macAddress"), "设备地址为空");
                for (List<JsonObject> l : devices.values()) l.removeIf(d -> same(s(d, "macAddress"), mac));
                List<JsonObject> mine = devices.computeIfAbsent(me, k -> new ArrayList<>());
                for (JsonObject d : mine) d.addProperty("lastBound", false);
                mine.add(copy(p, obj("deviceId", s(p, "number"), "lastBound", true),
                        "macAddress", "name", "model", "serialNumber", "number", "transmitFrequency", "receiveFrequency", "colorCode", "slot"));
                return TRUE;
            }
            case "api/device/getdevices":
                return array(devices.getOrDefault(me, new ArrayList<>()));
            case "api/device/unbundling":
                if (!devices.getOrDefault(me, new ArrayList<>()).removeIf(d -> same(s(d, "macAddress"), s(p, "macAddress")))) throw new Fail("设备未绑定");
                return TRUE;
            // ---- early warnings
            case "api/earlywarning/registration": {
                // Without a task to link, the registration makes one, with the destination as its target point.
                JsonObject a = acts.get(String.valueOf(s(p, "taskId")));
                if (a == null) {
                    JsonArray points = new JsonArray();
                    points.add(copy(p, obj("name", s(p, "destination"), "level", 0), "address", "latitude", "longitude"));
                    a = createActivity(obj("name", s(p, "taskName"), "startTime", s(p, "taskStartTime"), "endTime", s(p, "taskEndTime"),
                            "isParticipateMission", true, "activityPoints", points), me);
                }
                JsonObject scope = find(list(data, "serviceScopes"), "key", s(p, "reliefType"));
                JsonObject w = copy(p, obj("id", newId(), "memberId", me, "taskId", s(a, "id"), "earlyWarningState", 1,
                        "creationTime", now(), "isConfirmRescue", false, "rescueOrEmergencyUserId", null, "reliefTypeKey", s(p, "reliefType"),
                        "reliefType", scope == null ? s(p, "reliefType") : s(scope, "value")),
                        "name", "destination", "address", "latitude", "longitude", "emergencyContact", "emergencyPhone", "remark", "timingAlarm");
                warnings.put(s(w, "id"), w);
                return obj("id", s(w, "id"), "activity", obj("id", s(a, "id"), "name", s(a, "name")));
            }
            case "api/earlywarning/getlist": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject w : warnings.values()) {
                    if (me.equals(s(w, "memberId")) || me.equals(s(w, "rescueOrEmergencyUserId"))) out.add(0, warningView(w, me));
                }
                return page(out, p);
            }
            case "api/earlywarning/get":
                return warningView(need(warnings.get(String.valueOf(s(p, "earlyWarningId"))), "预警不存在"), me);
            case "api/earlywarning/getdetailsbypassword": {
                // A triggered warning's code (sent to rescuers) finds it, its member and their last place.
                JsonObject w = null;
                for (JsonObject x : warnings.values()) if (same(s(x, "warningPassword"), s(p, "warningpassword"))) w = x;
                need(s(p, "warningpassword") == null ? null : w, "预警不存在");
                JsonObject last = null;
                for (JsonObject pos : positions) if (same(s(pos, "userId"), s(w, "memberId"))) last = pos;
                return obj("earlyWarning", warningView(w, me), "user", users.get(s(w, "memberId")),
                        "lbsLocation", last == null ? null : copy(last, new JsonObject(), "latitude", "longitude", "time"));
            }
            case "api/earlywarning/updatestate":
            case "api/earlywarning/confirmtorescue": {
                // Confirming makes the caller the rescuer (and a rescuer member of the task).
                boolean confirm = path.endsWith("confirmtorescue");
                JsonObject w = need(warningOf(confirm ? s(p, "taskId") : aid, s(p, "memberId")), "预警不存在");
                if (!confirm) {
                    w.addProperty("earlyWarningState", n(p, "earlyWarningState", 0));
                    if (n(p, "earlyWarningState", 0) == 4) w.addProperty("endTime", now());
                } else if (b(p, "confirmRescue")) {
                    with(w, "isConfirmRescue", true, "rescueOrEmergencyUserId", me, "earlyWarningState", 3, "confirmRescueTime", now());
                    addMember(acts.get(s(w, "taskId")), me, 4, null);
                }
                JsonObject e = obj("userId", s(w, "memberId"), "earlyWarningState", n(w, "earlyWarningState", 0));
                event(s(w, "taskId"), me, 16, "activityEarlyWarningEvent", e);
                Set<String> to = new LinkedHashSet<>(memberIds(act(s(w, "taskId"))));
                to.add(s(w, "rescueOrEmergencyUserId"));
                hub.notice(to, me, s(w, "taskId"), obj("messageType", 5, "integrationEvent", obj("integrationEventType", 16, "activityEarlyWarningEvent", e)));
                return TRUE;
            }
            // ---- aid (rescue) organisations
            case "api/rescueorganization/getservicescope":
                return data.get("serviceScopes");
            case "api/rescueorganization/getcurrent":
                return need(orgs.get(String.valueOf(orgOf.get(me))), "未加入救援组织");
            case "api/rescueorganization/get":
                return need(orgs.get(String.valueOf(s(p, "rescueorganizationid"))), "救援组织不存在");
            case "api/rescueorganization/create":
            case "api/rescueorganization/update": {
                boolean create = path.endsWith("create");
                if (create && orgOf.containsKey(me)) throw new Fail("您已加入救援组织");
                JsonObject o = create ? obj("id", newId(), "creatorId", me) : orgs.get(String.valueOf(s(p, "id")));
                if (o == null || (!create && !s(o, "id").equals(orgOf.get(me)))) throw new Fail("救援组织不存在");
                JsonObject scope = find(list(data, "serviceScopes"), "key", s(p, "serviceScope"));
                copy(p, o, "name", "address", "longitude", "latitude", "telephone", "mobile", "coverage", "workingTime");
                with(o, "serviceScopeKey", s(p, "serviceScope"), "serviceScopeValue", scope == null ? null : s(scope, "value"));
                orgs.put(s(o, "id"), o);
                orgOf.put(me, s(o, "id"));
                return TRUE;
            }
            case "api/rescueorganization/exit":
                need(orgOf.remove(me), "未加入救援组织");
                return TRUE;
            default:
                return null;
        }
    }

    // ---- websocket side (called by Hub)

    /** A chat frame: kept for api/chat/getmessagelist; a voice clip is kept as a ".dat" file of its base64 text (the app downloads ".dat" voices). */
    synchronized void chat(String user, String activity, JsonObject m) {
        int type = n(m, "messageType", 0);
        JsonObject c = obj("id", s(m, "id"), "activityId", activity, "userId", user, "creationTime", s(m, "createDate"),
                "messageType", type == 7 ? 1 : type == 1 ? 2 : 0, "textContent", s(m, "textMessage"), "imageUrl", s(m, "imageUrl"), "duration", 0);
        if (type == 1 && m.has("voiceMessage")) {
            JsonObject v = m.getAsJsonObject("voiceMessage");
            String url = "/files/voice/" + newId() + ".dat";
            files.put(url, String.valueOf(s(v, "voice")).getBytes(StandardCharsets.UTF_8));
            with(c, "voiceUrl", url, "duration", n(v, "duration", 0));
        }
        chats.add(c);
    }

    /** The last known place of a user, for api/activity/getlastlocation; from frames or uploads. */
    synchronized void track(String user, String activity, JsonObject fields) {
        if (fields == null || !fields.has("location")) return;
        JsonObject old = lastLocations.get(user);
        String at = s(fields, "time") == null ? now() : s(fields, "time");
        if (old != null && time(s(old, "time")) > time(at)) return;
        JsonObject it = obj("userId", user, "activityId", s(fields, "activityId") == null ? activity : s(fields, "activityId"),
                "location", fields.get("location"), "time", at, "speed", 0, "accuracy", 0, "groupId", 0);
        copy(fields, it, "speed", "accuracy", "groupId");
        JsonElement d = device(user);
        if (d.isJsonObject()) copy(d.getAsJsonObject(), it, "number", "macAddress", "receiveFrequency", "transmitFrequency");
        copy(fields, it, "number", "macAddress", "receiveFrequency", "transmitFrequency");
        lastLocations.put(user, it);
    }

    // ---- activities

    private JsonObject createActivity(JsonObject p, String me) {
        if (s(p, "name") == null) throw new Fail("请输入任务主题");
        String id = newId(), parent = s(p, "parentId");
        JsonObject a = obj("id", id, "parentId", parent, "level", parent == null ? 0 : n(act(parent), "level", 0) + 1, "launchBy", me,
                "launchDateTime", now(), "isAutomaticEnd", false, "isParticipateMission", false, "effectiveTargetRange", 0,
                "isCompleted", false, "isFinished", false, "isDissolutioned", false,
                "passWord", newCode(), "guardPassWord", newCode(), "followPassWord", newCode());
        copy(p, a, "name", "startTime", "endTime", "isAutomaticEnd", "isParticipateMission", "effectiveTargetRange", "explain", "notice", "frequencyBand");
        fullTimes(a);
        a.add("activityPoints", points(p.get("activityPoints"), id, new JsonArray()));
        a.add("activityEquipments", taskEquipments(p.get("activityEquipments")));
        JsonArray members = new JsonArray();
        members.add(obj("memberId", me, "type", 0, "appointor", null));
        a.add("activityMembers", members);
        acts.put(id, a);
        for (JsonObject m : list(p, "activityMembers")) addMember(a, s(m, "memberId"), 2, me);
        if (parent != null) event(parent, me, 17, null, null);
        return a;
    }

    /** Task points; a point that keeps its id keeps its count of clock-ins. */
    private JsonArray points(JsonElement in, String activity, JsonElement old) {
        JsonArray out = new JsonArray();
        for (JsonObject x : list(in)) {
            JsonObject pt = copy(x, obj("id", newId(), "activityId", activity, "level", 0, "throughPointCount", 0), "id", "name", "address", "latitude", "longitude", "level");
            JsonObject before = find(list(old), "id", s(pt, "id"));
            if (before != null) pt.add("throughPointCount", before.get("throughPointCount"));
            out.add(pt);
        }
        return out;
    }

    /** A location frame from the task socket that is being recorded: a point of the track, as an uploaded one is. */
    synchronized void recorded(String user, String activity, JsonObject fields) {
        if (fields == null || !b(fields, "isRecording") || !fields.has("location")) return;
        JsonObject x = copy(fields.getAsJsonObject("location"), obj("activityId", activity), "latitude", "longitude", "altitude");
        position(copy(fields, x, "activityId", "time", "speed", "accuracy", "groupId"), user);
    }

    /** A point of a track, kept for api/position/getlist; it is also the user's last place. */
    private JsonObject position(JsonObject x, String me) {
        JsonObject pos = copy(x, obj("userId", me, "speed", 0, "time", now(), "creationTime", now()),
                "activityId", "userId", "accuracy", "altitude", "latitude", "longitude", "time", "groupId", "speed");
        positions.add(pos);
        track(s(pos, "userId"), s(pos, "activityId"), with(pos.deepCopy(), "location", copy(pos, new JsonObject(), "latitude", "longitude", "altitude")));
        return pos;
    }

    private JsonArray taskEquipments(JsonElement in) {
        JsonArray out = new JsonArray();
        for (JsonObject x : list(in)) {
            out.add(copy(x, obj("updateTime", now()), "equipmentId", "equipmentName", "equipmentContent", "equipmentImages", "equipmentTags", "updateTime", "updateBy"));
        }
        return out;
    }

    private JsonObject act(String id) {
        return need(acts.get(String.valueOf(id)), "任务不存在");
    }

    /** The activity, if the user is one of its members. */
    private JsonObject member(String id, String user) {
        JsonObject a = act(id);
        if (role(a, user) < 0) throw new Fail("您不是该任务的成员");
        return a;
    }

    private static int role(JsonObject a, String user) {
        for (JsonObject m : list(a, "activityMembers")) if (same(s(m, "memberId"), user)) return n(m, "type", 2);
        return -1;
    }

    private static List<String> memberIds(JsonObject a) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : list(a, "activityMembers")) out.add(s(m, "memberId"));
        return out;
    }

    /** Adds a known user (or sets the role of a member); members of a task become each other's partners. */
    private void addMember(JsonObject a, String user, int type, String appointor) {
        if (a == null || !users.containsKey(user)) return;
        for (JsonObject m : list(a, "activityMembers")) {
            if (same(s(m, "memberId"), user)) {
                if (n(m, "type", 2) != 0) m.addProperty("type", type);
                return;
            }
        }
        for (String other : memberIds(a)) {
            contacts.computeIfAbsent(other, k -> new LinkedHashSet<>()).add(user);
            contacts.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(other);
        }
        a.getAsJsonArray("activityMembers").add(obj("memberId", user, "type", type, "appointor", appointor));
    }

    private static void removeMember(JsonObject a, String user) {
        JsonArray ms = a.getAsJsonArray("activityMembers");
        for (int i = ms.size() - 1; i >= 0; i--) if (same(s(ms.get(i).getAsJsonObject(), "memberId"), user)) ms.remove(i);
    }

    /** The whole tree the activity belongs to: its root and every descendant. */
    private List<String> family(String id) {
        JsonObject a = act(id);
        while (s(a, "parentId") != null && acts.containsKey(s(a, "parentId"))) a = acts.get(s(a, "parentId"));
        List<String> out = new ArrayList<>();
        descend(s(a, "id"), out);
        return out;
    }

    private void descend(String id, List<String> out) {
        out.add(id);
        for (JsonObject c : acts.values()) if (id.equals(s(c, "parentId"))) descend(s(c, "id"), out);
    }

    private boolean clockedIn(String activity, String point, String user) {
        return find(where(clockIns, obj("activityId", activity, "activityPointId", point), "activityId", "activityPointId"), "memberId", user) != null;
    }

    /** An integration event (messageType 5) to everyone connected to the activity's tree. */
    private void event(String activity, String actor, int type, String field, JsonObject payload) {
        JsonObject e = obj("integrationEventType", type);
        if (field != null) e.add(field, payload);
        hub.send(family(activity), null, actor, activity, obj("messageType", 5, "integrationEvent", e));
    }

    /** The activity as TaskDetailInfo / MyTaskInfo read it, seen by one user. */
    private JsonObject view(JsonObject a, String me) {
        JsonObject v = a.deepCopy();
        String id = s(a, "id");
        boolean ended = s(a, "endTime") != null && time(s(a, "endTime")) < System.currentTimeMillis();
        v.addProperty("isEndTimeReached", ended);
        if (ended && b(a, "isAutomaticEnd") && !b(a, "isFinished")) with(v, "isFinished", true, "finishedTime", s(a, "endTime"));
        with(v, "guardPassword", s(a, "guardPassWord"), "followPassword", s(a, "followPassWord"), "userState", role(a, me) < 0 ? 5 : role(a, me));
        JsonArray people = new JsonArray();
        for (String u : memberIds(a)) if (users.containsKey(u)) people.add(userView(u, me, id));
        v.add("memberDatas", people);
        v.add("activityIds", array(family(id)));
        int children = 0;
        for (JsonObject c : acts.values()) if (id.equals(s(c, "parentId"))) children++;
        v.addProperty("subActivityCount", children);
        JsonObject w = warningOf(id, null);
        if (w != null) with(v, "earlyWarning", w, "earlyWarningStatus", s(w, "earlyWarningState"));
        for (JsonObject pt : list(v, "activityPoints")) {
            with(pt, "signInCount", n(pt, "throughPointCount", 0), "userState", clockedIn(id, s(pt, "id"), me));
        }
        return v;
    }

    private JsonObject userView(String user, String viewer, String activity) {
        JsonObject u = users.get(user).deepCopy();
        u.addProperty("remarkName", remarks.get(viewer + "|" + user));
        if (activity != null) {
            JsonObject w = warningOf(activity, user);
            with(u, "activityRemarkName", remarks.get(viewer + "|" + activity + "|" + user), "earlyWarningStatus", w == null ? 0 : n(w, "earlyWarningState", 0));
        }
        JsonElement d = device(user);
        if (!d.isJsonNull()) with(u, "deviceInfo", d, "deviceId", s(d.getAsJsonObject(), "deviceId"), "isBindDevice", true);
        return u;
    }

    /** The device the user bound last, or JSON null. */
    private JsonElement device(String user) {
        for (JsonObject d : devices.getOrDefault(user, Collections.emptyList())) if (b(d, "lastBound")) return d;
        return JsonNull.INSTANCE;
    }

    /** The latest early warning on the activity (of one member, if given). */
    private JsonObject warningOf(String activity, String member) {
        JsonObject found = null;
        for (JsonObject w : warnings.values()) {
            if (same(s(w, "taskId"), activity) && (member == null || same(s(w, "memberId"), member))) found = w;
        }
        return found;
    }

    private JsonObject warningView(JsonObject w, String me) {
        JsonObject a = acts.get(s(w, "taskId"));
        long now = System.currentTimeMillis(), start = a == null ? 0 : time(s(a, "startTime")), end = a == null ? 0 : time(s(a, "endTime"));
        boolean over = n(w, "earlyWarningState", 0) >= 4 || a == null || b(a, "isDissolutioned") || b(a, "isFinished") || (end > 0 && end < now);
        // Recorded (1) becomes triggered (2), with a code for rescuers, once the member has sent no
        // place for timingAlarm minutes of the running task.
        long seen = start;
        for (JsonObject pos : positions) if (same(s(pos, "userId"), s(w, "memberId")) && same(s(pos, "activityId"), s(w, "taskId"))) seen = Math.max(seen, time(s(pos, "time")));
        if (!over && n(w, "earlyWarningState", 0) == 1 && n(w, "timingAlarm", 0) > 0 && now >= start && now - seen > n(w, "timingAlarm", 0) * 60000L) {
            with(w, "earlyWarningState", 2, "warningPassword", newCode(), "triggerTime", now());
        }
        JsonObject v = w.deepCopy();
        v.addProperty("warningStatus", over ? 1 : now < start ? -1 : 0);
        if (a != null) with(v, "activity", view(a, me), "taskName", s(a, "name"));
        return v;
    }

    /** A six-digit code no task uses yet. */
    private String newCode() {
        while (true) {
            String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
            boolean used = false;
            for (JsonObject a : acts.values()) used |= code.equals(s(a, "passWord")) || code.equals(s(a, "guardPassWord")) || code.equals(s(a, "followPassWord"));
            if (!used) return code;
        }
    }

    /**
     * The AMap REST weather forecast for the asked district code: its province and city from the
     * data file's places, the data file's days starting today; a code it doesn't hold gets no forecast.
     */
    JsonObject weather(JsonObject q) {
        // Only the city parameter is read; a key or an extensions value is ignored, so the answer
        // is always a forecasts list built from the data file's fixed days. This is unlike the
        // AMap weather service, which requires a key and, when extensions is base, answers with
        // the current conditions under lives instead of forecasts.
        JsonObject w = data.getAsJsonObject("weather");
        String adcode = s(q, "city");
        JsonObject place = adcode == null ? null : w.getAsJsonObject("places").getAsJsonObject(adcode);
        JsonArray out = new JsonArray();
        if (place != null) {
            JsonArray casts = new JsonArray();
            LocalDate day = LocalDate.now();
            for (JsonObject d : list(w, "days")) {
                casts.add(with(d.deepCopy(), "date", day.toString(), "week", String.valueOf(day.getDayOfWeek().getValue())));
                day = day.plusDays(1);
            }
            out.add(obj("province", s(place, "province"), "city", s(place, "city"), "adcode", adcode, "reporttime", now().substring(0, 19).replace('T', ' '), "casts", casts));
        }
        return obj("status", "1", "count", String.valueOf(out.size()), "info", "OK", "infocode", "10000", "forecasts", out);
    }

    // ---- JSON and time helpers

    static String newId() {
        return UUID.randomUUID().toString();
    }

    /** Task start/end times as sent ("2024-05-01T08:30") are kept in the server's own full UTC form. */
    private static void fullTimes(JsonObject a) {
        for (String k : new String[]{"startTime", "endTime"}) {
            if (s(a, k) != null) a.addProperty(k, UTC.format(Instant.ofEpochMilli(time(s(a, k)))));
        }
    }

    static String now() {
        return UTC.format(Instant.now());
    }

    /** Reads the UTC times the app sends ("2024-05-01T08:30", "...T08:30:00.000 Z", ...) as epoch millis. */
    static long time(String text) {
        if (text == null) return 0;
        Matcher m = DIGITS.matcher(text);
        int[] f = {1970, 1, 1, 0, 0, 0, 0};
        for (int i = 0; i < f.length && m.find(); i++) {
            f[i] = i < 6 ? Integer.parseInt(m.group()) : Integer.parseInt((m.group() + "00").substring(0, 3));
        }
        try {
            return LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5], f[6] * 1000000).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** True when version a is later than b ("V1.0.10" > "V1.0.9"); anything is later than null. */
    private static boolean newer(String a, String b) {
        if (b == null) return true;
        Matcher x = DIGITS.matcher(String.valueOf(a)), y = DIGITS.matcher(b);
        while (true) {
            boolean hx = x.find(), hy = y.find();
            if (!hx || !hy) return hx;
            long d = Long.parseLong(x.group()) - Long.parseLong(y.group());
            if (d != 0) return d > 0;
        }
    }

    private static <T> T need(T value, String message) {
        if (value == null) throw new Fail(message);
        return value;
    }

    private static JsonObject find(Collection<JsonObject> items, String key, String value) {
        for (JsonObject x : items) if (same(s(x, key), value)) return x;
        return null;
    }

    /** The items that agree with the request on each of these fields that it gives. */
    private static List<JsonObject> where(Collection<JsonObject> items, JsonObject p, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        next:
        for (JsonObject x : items) {
            for (String k : keys) if (s(p, k) != null && !same(s(x, k), s(p, k))) continue next;
            out.add(x);
        }
        return out;
    }

    private static boolean same(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    /** The field under the first key present (names compared without case), as text; null if none. */
    static String s(JsonObject o, String... keys) {
        JsonElement e = get(o, keys);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String key, int fallback) {
        try {
            return s(o, key) == null ? fallback : (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean b(JsonObject o, String key) {
        return "true".equalsIgnoreCase(s(o, key));
    }

    private static JsonElement get(JsonObject o, String... keys) {
        if (o == null) return null;
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e == null) {
                for (Map.Entry<String, JsonElement> en : o.entrySet()) if (en.getKey().equalsIgnoreCase(k)) e = en.getValue();
            }
            if (e != null && !e.isJsonNull()) return e;
        }
        return null;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = get(o, key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
        return out;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        return list(get(o, key));
    }

    private static List<JsonObject> list(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) out.add(x.getAsJsonObject());
        return out;
    }

    private static JsonArray array(Collection<?> items) {
        JsonArray out = new JsonArray();
        for (Object x : items) out.add(x instanceof JsonElement ? (JsonElement) x : new JsonPrimitive(String.valueOf(x)));
        return out;
    }

    /** ABP paging: {totalCount, items} from skipCount and maxResultCount. */
    private static JsonObject page(List<JsonObject> all, JsonObject p) {
        int skip = Math.max(0, n(p, "skipCount", 0)), max = n(p, "maxResultCount", 0);
        JsonArray items = new JsonArray();
        for (int i = skip; i < all.size() && (max <= 0 || items.size() < max); i++) items.add(all.get(i));
        return obj("totalCount", all.size(), "items", items);
    }

    /** Copies the named fields that the source has (and are not null) into the target. */
    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            JsonElement e = get(from, k);
            if (e != null) to.add(k, e);
        }
        return to;
    }

    static JsonObject obj(Object... kv) {
        return with(new JsonObject(), kv);
    }

    static JsonObject with(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }
}
