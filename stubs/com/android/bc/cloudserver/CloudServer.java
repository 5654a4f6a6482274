// Stand-in for the vendor's cloud server: accounts, id codes, device binding, cloud videos, storage plan, board and firmware checks, kept in memory.
package com.android.bc.cloudserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * An HTTP server on 127.0.0.1 (a free port) that answers the app's cloud requests. Point the app
 * at it with the "bc.cloud.url" system property set to getBaseUrl(). Mail is not sent: the last
 * code mailed to an address is read with lastCode, and the verification link of the mail is
 * GET /v1.0/users/email/verify?email=..&code=.. (or verifyEmail). Every user starts without a
 * paid plan; only test code gives one (it sets User.plan). A device takes the code the app got
 * from /v1.0/oauth2/authorization/ with POST /v1.0/devices/bind/ {"uid","code","title"}.
 */
public class CloudServer {
    private static final long DAY_MS = 24L * 3600 * 1000;
    private static final long VIDEO_KEEP_MS = 30 * DAY_MS;
    private static final long LINK_TTL_MS = 10 * 60 * 1000;
    private static final int TYPE_VERIFY_EMAIL = 0;
    private static final int TYPE_CHANGE_PASSWORD = 1;

    private HttpServer mServer;
    private ExecutorService mExecutor;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextId = 1;

    final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<Long, IdCode> mIdCodes = new HashMap<>();
    private final Map<String, IdCode> mMailedCodes = new HashMap<>();
    private final Map<String, BoundDevice> mDevices = new HashMap<>();
    private final Map<String, PendingBind> mDeviceCodes = new HashMap<>();
    private final List<Video> mVideos = new ArrayList<>();
    private final Map<String, Firmware> mFirmwares = new HashMap<>();
    private final List<String> mUpgradeReports = new ArrayList<>();
    private final List<byte[]> mSharedVideos = new ArrayList<>();
    private JsonObject mBoard;
    private String mAppVersion;

    static class User {
        long id;
        String email;
        String password;
        boolean verified;
        String name;
        Plan plan;
    }

    static class Plan {
        String title;
        int deviceQuantity;
        // MB, as the plan's used space is answered.
        long capacity;
        long expiredAt;
        List<String> devices = new ArrayList<>();
    }

    private static class IdCode {
        long id;
        String code;
        int type;
        User user;
    }

    private static class BoundDevice {
        String uid;
        String title;
        User owner;
        boolean smartHome;
    }

    private static class PendingBind {
        String clientId;
        User user;
    }

    private static class Video {
        long id;
        String uid;
        long channel;
        String title;
        long createdAt;
        long duration;
        byte[] data;
        User owner;
        String key;
        long keyExpiredAt;
    }

    private static class Firmware {
        String version;
        String fileName;
        byte[] data;
    }

    /**
     * An error of the cloud: HTTP status plus the code the app reads from {"error":{...}}.
     */
    private static class CloudError extends Exception {
        final int status;
        final int code;

        CloudError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static class Answer {
        int status = 200;
        String type = "application/json";
        byte[] body;
        String disposition;

        Answer(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
            mExecutor.shutdownNow();
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * The code of the last mail sent to this address, or null.
     */
    public synchronized String lastCode(String email) {
        IdCode code = mMailedCodes.get(email.toLowerCase());
        return code == null ? null : code.code;
    }

    /**
     * What the verification link in the mail does.
     */
    public synchronized boolean verifyEmail(String email, String code) {
        IdCode mailed = mMailedCodes.get(email.toLowerCase());
        if (mailed == null || mailed.type != TYPE_VERIFY_EMAIL || !mailed.code.equals(code)) {
            return false;
        }
        mailed.user.verified = true;
        mMailedCodes.remove(email.toLowerCase());
        mIdCodes.remove(mailed.id);
        return true;
    }

    /**
     * A video a device of the user uploaded; returns its id.
     */
    public synchronized long addVideo(String email, String uid, long channel, long createdAt, long duration, byte[] data) {
        Video video = new Video();
        video.id = mNextId++;
        video.uid = uid.toUpperCase();
        video.channel = channel;
        video.createdAt = createdAt;
        video.duration = duration;
        video.data = data;
        video.owner = mUsers.get(email.toLowerCase());
        mVideos.add(video);
        return video.id;
    }

    /**
     * The start-up board: a bulletin (display 0 never, 1 once, 2 always) and whether the app must
     * update. Without one the board is empty.
     */
    /** The newest app version the store has; none is known until it is set. */
    public synchronized void setAppVersion(String version) {
        mAppVersion = version;
    }

    public synchronized void setBoard(int id, int display, String content, int update) {
        mBoard = new JsonObject();
        mBoard.addProperty("id", id);
        mBoard.addProperty("display", display);
        mBoard.addProperty("content", content);
        mBoard.addProperty("update", update);
    }

    /**
     * The latest firmware for a target ("cloud", "smarthome", "assist" or "board"); its file is
     * served at /fileName: data with the version written at its head, ended by a zero byte, where
     * a device reads it.
     */
    public synchronized void setFirmware(String target, String version, String fileName, byte[] data) {
        Firmware firmware = new Firmware();
        firmware.version = version;
        firmware.fileName = fileName;
        byte[] head = (version + "\0").getBytes(StandardCharsets.UTF_8);
        firmware.data = new byte[Math.max(data.length, head.length)];
        System.arraycopy(data, 0, firmware.data, 0, data.length);
        System.arraycopy(head, 0, firmware.data, 0, head.length);
        mFirmwares.put(target, firmware);
    }

    public synchronized List<String> getUpgradeReports() {
        return new ArrayList<>(mUpgradeReports);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            synchronized (this) {
                answer = route(exchange);
            }
        } catch (CloudError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject json = new JsonObject();
            json.add("error", error);
            answer = new Answer(json.toString());
            answer.status = e.status;
        } catch (RuntimeException e) {
            answer = new Answer("{\"error\":{\"code\":400,\"message\":\"bad request\"}}");
            answer.status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        if (answer.disposition != null) {
            exchange.getResponseHeaders().set("Content-Disposition", answer.disposition);
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private Answer route(HttpExchange exchange) throws IOException, CloudError {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String[] parts = path.split("/");
        String route = method + " " + path;

        switch (route) {
            case "POST /v1.0/users":
                return register(json(body));
            case "GET /v1.0/users/@me":
                return account(user(exchange));
            case "GET /v1.0/users/email/verify":
                if (!verifyEmail(query.get("email"), query.get("code"))) {
                    throw new CloudError(400, 8201, "invalid code");
                }
                return success();
            case "POST /v1.0/users/password":
                return changePassword(json(body));
            case "POST /v1.0/oauth2/token":
                return token(json(body));
            case "POST /v1.0/id-codes":
                return idCode(exchange, json(body));
            case "POST /v1.0/oauth2/authorization":
                return authorizeDevice(user(exchange), json(body));
            case "POST /v1.0/devices/bind":
                return bindDevice(json(body));
            case "GET /v1.0/devices":
                return deviceList(user(exchange));
            case "GET /v1.0/board":
                JsonObject board = new JsonObject();
                board.add("data", mBoard);
                return new Answer(board.toString());
            case "GET /v1.0/app/version":
                if (mAppVersion == null) {
                    break;
                }
                JsonObject version = new JsonObject();
                version.addProperty("version", mAppVersion);
                return new Answer(version.toString());
            case "GET /v1.0/roms/cloud/upgrades/latest":
                return romXml(query);
            case "GET /v1.0/roms/assist/upgrades/latest":
                return romJson("assist", query, false);
            case "GET /v1.0/roms/board/upgrades/latest":
                return romJson("board", query, true);
            case "POST /v1.0/roms/assist/upgrades/reports":
                mUpgradeReports.add(body);
                return success();
            case "GET /v1.0/users/@me/storage-subscription":
                return storagePlan(user(exchange));
            case "POST /v1.0/users/@me/storage-subscription/devices":
                return addPlanDevice(user(exchange), json(body).get("uid").getAsString().toUpperCase());
            case "GET /v1.0/shop/subscriptions/cloud_storage":
                return subscription(user(exchange));
            case "GET /v1.0/videos":
                return videoList(user(exchange), query);
            case "GET /v1.0/videos/devices":
                return videoDevices(user(exchange));
            case "GET /v1.0/videos/daily-counts":
                return dailyCounts(user(exchange), query);
            case "POST /v1.0/videos/delete":
                return deleteVideos(user(exchange), json(body));
            case "POST /v1.0/share/videos":
                return shareVideo(exchange, raw);
            default:
                break;
        }
        if ("DELETE".equals(method) && path.startsWith("/v1.0/users/@me/storage-subscription/devices/")) {
            return removePlanDevice(user(exchange), parts[parts.length - 1].toUpperCase());
        }
        if (parts.length == 4 && path.startsWith("/v1.0/devices/") && "DELETE".equals(method)) {
            return unbindDevice(user(exchange), parts[3].toUpperCase());
        }
        if (parts.length == 5 && path.startsWith("/v1.0/devices/") && path.endsWith("/smart-home") && "PUT".equals(method)) {
            BoundDevice device = ownDevice(user(exchange), parts[3].toUpperCase());
            device.smartHome = json(body).get("enable").getAsBoolean();
            return success();
        }
        if (path.startsWith("/v1.0/videos/") && parts.length >= 4) {
            long id = Long.parseLong(parts[3]);
            if (parts.length == 4 && "PUT".equals(method)) {
                ownVideo(user(exchange), id).title = json(body).get("title").getAsString();
                return success();
            }
            if (parts.length == 5 && "url".equals(parts[4]) && "GET".equals(method)) {
                return videoLink(ownVideo(user(exchange), id), query);
            }
            if (parts.length == 5 && "file".equals(parts[4]) && "GET".equals(method)) {
                return videoFile(id, query);
            }
        }
        if ("GET".equals(method) && parts.length == 2) {
            for (Firmware firmware : mFirmwares.values()) {
                if (firmware.fileName.equals(parts[1])) {
                    Answer answer = new Answer("");
                    answer.body = firmware.data;
                    answer.type = "application/octet-stream";
                    return answer;
                }
            }
        }
        throw new CloudError(404, 404, "not found");
    }

    // ---- accounts ----

    private Answer register(JsonObject json) throws CloudError {
        String email = json.get("email").getAsString().trim().toLowerCase();
        if (mUsers.containsKey(email)) {
            throw new CloudError(400, 20482, "email already registered");
        }
        User user = new User();
        user.id = mNextId++;
        user.email = email;
        user.password = json.get("password").getAsString();
        user.name = email.substring(0, Math.max(0, email.indexOf('@')));
        mUsers.put(email, user);
        mailCode(user, TYPE_VERIFY_EMAIL);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.id);
        Answer created = new Answer(answer.toString());
        created.status = 201;
        return created;
    }

    private Answer account(User user) {
        JsonObject email = new JsonObject();
        email.addProperty("address", user.email);
        email.addProperty("verified", user.verified);
        JsonObject json = new JsonObject();
        json.addProperty("name", user.name);
        json.addProperty("avatar", "");
        json.add("email", email);
        return new Answer(json.toString());
    }

    /**
     * Password grants need a known email and its password; a Facebook or Google grant signs in
     * (or signs up) the account tied to that provider's token, whose email the provider vouches for.
     */
    private Answer token(JsonObject json) throws CloudError {
        String grant = json.get("grant_type").getAsString();
        User user;
        if ("password".equals(grant)) {
            user = mUsers.get(json.get("username").getAsString().trim().toLowerCase());
            if (user == null) {
                throw new CloudError(400, 20480, "account does not exist");
            }
            if (!user.password.equals(json.get("password").getAsString())) {
                throw new CloudError(400, 8200, "wrong password");
            }
        } else if ("facebook".equals(grant) || "google".equals(grant)) {
            JsonElement secret = json.get("facebook".equals(grant) ? "token" : "code");
            if (secret == null || secret.isJsonNull() || secret.getAsString().isEmpty()) {
                throw new CloudError(400, 8200, "no " + grant + " token");
            }
            String key = grant + ":" + secret.getAsString();
            user = mUsers.get(key);
            if (user == null) {
                user = new User();
                user.id = mNextId++;
                user.email = key;
                user.password = newSecret();
                user.verified = true;
                user.name = grant + " user";
                mUsers.put(key, user);
            }
        } else {
            throw new CloudError(400, 400, "unsupported grant");
        }
        String token = newSecret();
        mTokens.put(token, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("refresh_token", newSecret());
        answer.addProperty("token_type", "bearer");
        return new Answer(answer.toString());
    }

    /**
     * With an email the code is mailed and only its id answered; with the logged-in user's
     * password both id and code are answered.
     */
    private Answer idCode(HttpExchange exchange, JsonObject json) throws CloudError {
        int type = json.get("type").getAsInt();
        JsonObject answer = new JsonObject();
        if (json.has("email")) {
            User user = mUsers.get(json.get("email").getAsString().trim().toLowerCase());
            if (user == null) {
                throw new CloudError(400, 20480, "account does not exist");
            }
            answer.addProperty("id", mailCode(user, type).id);
        } else {
            User user = user(exchange);
            if (!user.password.equals(json.get("password").getAsString())) {
                throw new CloudError(400, 8200, "wrong password");
            }
            IdCode code = newCode(user, type);
            answer.addProperty("id", code.id);
            answer.addProperty("code", code.code);
        }
        return new Answer(answer.toString());
    }

    private Answer changePassword(JsonObject json) throws CloudError {
        IdCode code = mIdCodes.get(Long.parseLong(json.get("id").getAsString()));
        if (code == null || code.type != TYPE_CHANGE_PASSWORD || !code.code.equals(json.get("code").getAsString())) {
            throw new CloudError(400, 8201, "invalid code");
        }
        mIdCodes.remove(code.id);
        mMailedCodes.values().remove(code);
        code.user.password = json.get("password").getAsString();
        return success();
    }

    private IdCode newCode(User user, int type) {
        IdCode code = new IdCode();
        code.id = mNextId++;
        code.code = String.format("%06d", mRandom.nextInt(1000000));
        code.type = type;
        code.user = user;
        mIdCodes.put(code.id, code);
        return code;
    }

    private IdCode mailCode(User user, int type) {
        IdCode code = newCode(user, type);
        mMailedCodes.put(user.email, code);
        return code;
    }

    private User user(HttpExchange exchange) throws CloudError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        User user = header == null ? null : mTokens.get(header.replaceFirst("^Bearer ", ""));
        if (user == null) {
            throw new CloudError(401, 401, "invalid token");
        }
        return user;
    }

    // ---- devices ----

    /**
     * The app names the device by its uid right-padded with '0' to 24 characters; a device bound
     * to someone else is refused with 12306.
     */
    private Answer authorizeDevice(User user, JsonObject json) throws CloudError {
        String clientId = json.get("clientId").getAsString().toUpperCase();
        for (BoundDevice device : mDevices.values()) {
            if (padUid(device.uid).equals(clientId) && device.owner != user) {
                throw new CloudError(403, 12306, "device is bound by another user");
            }
        }
        PendingBind pending = new PendingBind();
        pending.clientId = clientId;
        pending.user = user;
        String code = newSecret();
        mDeviceCodes.put(code, pending);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return new Answer(answer.toString());
    }

    private Answer bindDevice(JsonObject json) throws CloudError {
        String uid = json.get("uid").getAsString().toUpperCase();
        PendingBind pending = mDeviceCodes.get(json.get("code").getAsString());
        if (pending == null || !pending.clientId.equals(padUid(uid))) {
            throw new CloudError(400, 8201, "invalid code");
        }
        mDeviceCodes.remove(json.get("code").getAsString());
        BoundDevice device = new BoundDevice();
        device.uid = uid;
        device.title = json.has("title") ? json.get("title").getAsString() : uid;
        device.owner = pending.user;
        mDevices.put(uid, device);
        // A camera that binds takes a seat of its owner's plan while one is free.
        Plan plan = pending.user.plan;
        if (plan != null && plan.expiredAt > System.currentTimeMillis() && !plan.devices.contains(uid)
                && plan.devices.size() < plan.deviceQuantity) {
            plan.devices.add(uid);
        }
        return success();
    }

    private Answer deviceList(User user) {
        JsonArray list = new JsonArray();
        for (BoundDevice device : mDevices.values()) {
            if (device.owner == user) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", device.uid);
                item.addProperty("title", device.title);
                item.addProperty("status", "associated");
                list.add(item);
            }
        }
        return new Answer(list.toString());
    }

    /**
     * A device bound to nobody counts as unbound already.
     */
    private Answer unbindDevice(User user, String uid) throws CloudError {
        BoundDevice device = mDevices.get(uid);
        if (device != null) {
            ownDevice(user, uid);
            mDevices.remove(uid);
            if (user.plan != null) {
                user.plan.devices.remove(uid);
            }
        }
        return success();
    }

    private BoundDevice ownDevice(User user, String uid) throws CloudError {
        BoundDevice device = mDevices.get(uid);
        if (device == null || device.owner != user) {
            throw new CloudError(403, 12307, "device is not bound to this account");
        }
        return device;
    }

    private static String padUid(String uid) {
        StringBuilder builder = new StringBuilder(uid.toUpperCase());
        while (builder.length() < 24) {
            builder.append('0');
        }
        return builder.toString();
    }

    // ---- firmware and board ----

    private Answer romXml(Map<String, String> query) {
        Firmware firmware = mFirmwares.get("smarthome".equals(query.get("target")) ? "smarthome" : "cloud");
        String xml;
        if (firmware == null || firmware.version.equals(query.get("build"))) {
            xml = "<rom needupdate=\"0\"/>";
        } else {
            xml = "<rom needupdate=\"1\" img_name=\"" + firmware.fileName + "\" filesize=\"" + firmware.data.length
                    + "\" img_version=\"" + firmware.version + "\"/>";
        }
        Answer answer = new Answer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
        answer.type = "text/xml";
        return answer;
    }

    /**
     * A newer image is offered while the device's build is not the latest one; the link uses the
     * download host the app strips to name the file.
     */
    private Answer romJson(String target, Map<String, String> query, boolean rejectWhenLatest) throws CloudError {
        Firmware firmware = mFirmwares.get(target);
        boolean offer = firmware != null && !firmware.version.equals(query.get("build"));
        if (!offer && rejectWhenLatest) {
            throw new CloudError(404, 404, "no upgrade");
        }
        JsonObject json = new JsonObject();
        json.addProperty("assist", offer);
        if (offer) {
            CRC32 crc = new CRC32();
            crc.update(firmware.data);
            JsonObject image = new JsonObject();
            image.addProperty("link", "https://downloads.example/" + firmware.fileName);
            image.addProperty("level", "normal");
            image.addProperty("size", firmware.data.length);
            image.addProperty("version", firmware.version);
            image.addProperty("changeLog", "");
            image.addProperty("crc", crc.getValue());
            image.addProperty("restore", false);
            json.add("image", image);
        }
        return new Answer(json.toString());
    }

    // ---- storage plan ----

    private Plan activePlan(User user, int errorCode) throws CloudError {
        if (user.plan == null) {
            throw new CloudError(404, errorCode, "no plan");
        }
        return user.plan;
    }

    private Answer storagePlan(User user) throws CloudError {
        Plan plan = activePlan(user, 32782);
        long used = 0;
        for (Video video : mVideos) {
            if (video.owner == user) {
                used += video.data.length;
            }
        }
        JsonObject json = new JsonObject();
        json.add("devices", mGson.toJsonTree(plan.devices));
        json.addProperty("deviceQuantity", plan.deviceQuantity);
        json.addProperty("capacity", plan.capacity);
        json.addProperty("usedSpace", used / (1024 * 1024));
        json.addProperty("expiredAt", plan.expiredAt);
        return new Answer(json.toString());
    }

    private Answer addPlanDevice(User user, String uid) throws CloudError {
        Plan plan = activePlan(user, 32782);
        ownDevice(user, uid);
        if (plan.expiredAt < System.currentTimeMillis()) {
            throw new CloudError(400, 32782, "plan expired");
        }
        if (!plan.devices.contains(uid)) {
            if (plan.devices.size() >= plan.deviceQuantity) {
                throw new CloudError(400, 32783, "no seat left");
            }
            plan.devices.add(uid);
        }
        return success();
    }

    private Answer removePlanDevice(User user, String uid) throws CloudError {
        activePlan(user, 32782).devices.remove(uid);
        return success();
    }

    private Answer subscription(User user) throws CloudError {
        Plan plan = activePlan(user, 53258);
        boolean active = plan.expiredAt > System.currentTimeMillis();
        JsonObject metadata = new JsonObject();
        metadata.addProperty("storageCapacity", plan.capacity);
        metadata.addProperty("deviceQuantity", plan.deviceQuantity);
        JsonObject planJson = new JsonObject();
        planJson.addProperty("title", plan.title);
        planJson.add("metadata", metadata);
        JsonObject json = new JsonObject();
        json.addProperty("status", active ? "active" : "expired");
        json.addProperty("active", active);
        json.add("plan", planJson);
        return new Answer(json.toString());
    }

    // ---- videos ----

    /**
     * The user's videos of one device (all without uid) in [start, end], newest first.
     */
    private List<Video> findVideos(User user, Map<String, String> query) {
        String uid = query.get("uid");
        long start = query.containsKey("start") ? Long.parseLong(query.get("start")) : Long.MIN_VALUE;
        long end = query.containsKey("end") ? Long.parseLong(query.get("end")) : Long.MAX_VALUE;
        List<Video> found = new ArrayList<>();
        for (Video video : mVideos) {
            if (video.owner == user && (uid == null || video.uid.equalsIgnoreCase(uid))
                    && video.createdAt >= start && video.createdAt <= end) {
                found.add(video);
            }
        }
        Collections.sort(found, new Comparator<Video>() {
            @Override
            public int compare(Video a, Video b) {
                return a.createdAt != b.createdAt ? Long.compare(b.createdAt, a.createdAt) : Long.compare(b.id, a.id);
            }
        });
        return found;
    }

    /**
     * A page starts after the video startId, in the same order.
     */
    private Answer videoList(User user, Map<String, String> query) {
        List<Video> found = findVideos(user, query);
        int from = 0;
        if (query.containsKey("startId")) {
            long startId = Long.parseLong(query.get("startId"));
            for (int i = 0; i < found.size(); i++) {
                if (found.get(i).id == startId) {
                    from = i + 1;
                }
            }
        }
        int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : found.size();
        JsonArray videos = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            Video video = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", video.id);
            item.addProperty("channel", video.channel);
            item.addProperty("title", video.title);
            item.addProperty("createdAt", video.createdAt);
            item.addProperty("duration", video.duration);
            item.addProperty("expiredAt", video.createdAt + VIDEO_KEEP_MS);
            item.addProperty("size", video.data.length);
            item.addProperty("coverUrl", getBaseUrl() + "/v1.0/videos/" + video.id + "/cover/");
            item.addProperty("uid", video.uid);
            videos.add(item);
        }
        JsonObject json = new JsonObject();
        json.add("videos", videos);
        return new Answer(json.toString());
    }

    private Answer videoDevices(User user) {
        LinkedHashSet<String> uids = new LinkedHashSet<>();
        for (Video video : mVideos) {
            if (video.owner == user) {
                uids.add(video.uid);
            }
        }
        JsonArray list = new JsonArray();
        for (String uid : uids) {
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid);
            list.add(item);
        }
        return new Answer(list.toString());
    }

    private Answer dailyCounts(User user, Map<String, String> query) {
        long start = Long.parseLong(query.get("start"));
        TreeMap<Long, Integer> counts = new TreeMap<>();
        for (Video video : findVideos(user, query)) {
            long index = (video.createdAt - start) / DAY_MS;
            counts.put(index, counts.containsKey(index) ? counts.get(index) + 1 : 1);
        }
        JsonArray videos = new JsonArray();
        for (Map.Entry<Long, Integer> count : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("index", count.getKey());
            item.addProperty("total", count.getValue());
            videos.add(item);
        }
        JsonObject json = new JsonObject();
        json.add("videos", videos);
        return new Answer(json.toString());
    }

    /**
     * Code 0 for each video deleted, 404 for one the user does not have.
     */
    private Answer deleteVideos(User user, JsonObject json) {
        JsonArray results = new JsonArray();
        for (JsonElement element : json.getAsJsonArray("ids")) {
            long id = element.getAsLong();
            int code = 404;
            Iterator<Video> iterator = mVideos.iterator();
            while (iterator.hasNext()) {
                Video video = iterator.next();
                if (video.id == id && video.owner == user) {
                    iterator.remove();
                    code = 0;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("code", code);
            results.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("videos", results);
        return new Answer(answer.toString());
    }

    private Video ownVideo(User user, long id) throws CloudError {
        for (Video video : mVideos) {
            if (video.id == id && video.owner == user) {
                return video;
            }
        }
        throw new CloudError(404, 404, "no such video");
    }

    /**
     * The link carries a fresh key that works for LINK_TTL_MS.
     */
    private Answer videoLink(Video video, Map<String, String> query) {
        video.key = newSecret();
        video.keyExpiredAt = System.currentTimeMillis() + LINK_TTL_MS;
        JsonObject json = new JsonObject();
        json.addProperty("url", getBaseUrl() + "/v1.0/videos/" + video.id + "/file?key=" + video.key
                + "&download=" + ("1".equals(query.get("download")) ? "1" : "0"));
        json.addProperty("ttl", LINK_TTL_MS);
        return new Answer(json.toString());
    }

    private Answer videoFile(long id, Map<String, String> query) throws CloudError {
        for (Video video : mVideos) {
            if (video.id == id && video.key != null && video.key.equals(query.get("key"))
                    && video.keyExpiredAt > System.currentTimeMillis()) {
                Answer answer = new Answer("");
                answer.body = video.data;
                answer.type = "video/mp4";
                if ("1".equals(query.get("download"))) {
                    answer.disposition = "attachment; filename=\"" + video.id + ".mp4\"";
                }
                return answer;
            }
        }
        throw new CloudError(403, 403, "link expired");
    }

    /**
     * Keeps the file part of the multipart upload.
     */
    private Answer shareVideo(HttpExchange exchange, byte[] raw) throws CloudError {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        if (part < 0) {
            throw new CloudError(400, 400, "no file");
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        String name = text.substring(text.indexOf("filename=\"", part) + 10);
        name = name.substring(0, name.indexOf('"'));
        mSharedVideos.add(text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        JsonObject json = new JsonObject();
        json.addProperty("id", mSharedVideos.size());
        json.addProperty("name", name);
        json.addProperty("size", end - start);
        return new Answer(json.toString());
    }

    // ---- common ----

    private Answer success() {
        return new Answer("{\"success\":true}");
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private String newSecret() {
        return Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
