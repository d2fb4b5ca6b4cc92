// Stand-in for the SDK's devices API server, written for this project.
package com.belmefen.sdk.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A stand-in for the SDK's devices API server (the paths under /v7/), written for this project's
 * tests and example; it is not the real service and copies none of it. It serves, on 127.0.0.1,
 * only the endpoints that the SDK calls (internal/auth/DeviceApi.kt), reads only the fields the SDK
 * sends and answers only with the fields the SDK reads. Every answer is computed from what was sent
 * and what the server holds.
 *
 * The SDK reaches it through the key's url setting: {@code startEngine(context, server.sdkKey(key))}
 * with a key of at least 12 characters (ApiClient splits it there for Basic auth).
 *
 * Each device registered with POST /v7/devices.json gets the next number as its id and a copy of
 * the seed messages as its message stream. The seed file is {@code {"messages": [<Message JSON>…]}}
 * with the keys read by model/Message.kt (see stubs/server/messages.json).
 *
 * Every 2xx reply for a device carries its unread count in X-CARNIVAL-UNREAD-COUNT. An unknown
 * device, message or path gives 404, a request without Basic auth 401, a body of the wrong shape 400.
 * Replies the SDK types as Response&lt;Unit&gt; are 204; write endpoints whose JSON reply the SDK
 * ignores echo the body they kept.
 */
public final class DeviceServer implements Closeable {

    private static final String UNREAD_COUNT_HEADER = "X-CARNIVAL-UNREAD-COUNT";

    /**
     * What the server holds for one device.
     */
    private static final class Device {
        final String id;
        /** The "device" fields as sent, merged by every update, plus "id". */
        final JsonObject record = new JsonObject();
        final List<JsonObject> messages = new ArrayList<>();
        final JsonObject vars = new JsonObject();
        final List<JsonObject> purchases = new ArrayList<>();
        final List<JsonObject> trackEvents = new ArrayList<>();
        final List<JsonObject> locations = new ArrayList<>();
        final List<JsonObject> sessions = new ArrayList<>();
        /** The custom_events of all sessions; {"clear":["events"]} empties it. */
        final List<JsonObject> customEvents = new ArrayList<>();
        final List<JsonObject> registrationEvents = new ArrayList<>();

        Device(String id) {
            this.id = id;
            record.addProperty("id", id);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private JsonArray seedMessages = new JsonArray();
    private int lastDeviceId = 0;
    private String baseUrl;

    /**
     * Starts serving on 127.0.0.1 at a free port.
     *
     * @param seedFile messages given to every new device, or null for empty streams
     * @return the base URL, "http://127.0.0.1:PORT/"
     */
    public String start(File seedFile) throws IOException {
        if (seedFile != null) {
            String seed = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
            seedMessages = JsonParser.parseString(seed).getAsJsonObject().getAsJsonArray("messages");
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        return baseUrl;
    }

    /**
     * The "sdkKey:" form of the SDK key (Base64 of {"key", "url"}) that points the SDK here. The url
     * goes without the trailing "/", the form startEngine stores, so a repeated startEngine with the
     * same key does not count as a change of server.
     */
    public String sdkKey(String apiKey) {
        JsonObject key = new JsonObject();
        key.addProperty("key", apiKey);
        key.addProperty("url", baseUrl.substring(0, baseUrl.length() - 1));
        return "sdkKey:" + Base64.getEncoder().encodeToString(key.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        List<String> path = request.getRequestUrl().pathSegments();
        String method = request.getMethod();
        if (path.size() < 2 || !path.get(0).equals("v7")) return status(404);
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) return status(401);
        try {
            // The body is cloned so that takeRequest still sees it.
            String text = request.getBody().clone().readUtf8();
            JsonObject body = text.isEmpty() ? null : JsonParser.parseString(text).getAsJsonObject();
            if ((method.equals("POST") || method.equals("PATCH")) && body == null) return status(400);

            Device device;
            MockResponse response;
            if (path.size() == 2 && path.get(1).equals("devices.json") && method.equals("POST")) {
                device = register(body.getAsJsonObject("device"));
                response = json(envelope("device", deviceReply(device)));
            } else if (path.size() >= 3 && path.get(1).equals("devices")) {
                String name = path.get(2);
                if (path.size() == 3 && !name.endsWith(".json")) return status(404);
                device = devices.get(path.size() == 3 ? name.substring(0, name.length() - 5) : name);
                if (device == null) return status(404);
                response = path.size() == 3
                        ? deviceCall(device, method, body)
                        : deviceItemCall(device, method, String.join("/", path.subList(3, path.size())), body);
            } else {
                return status(404);
            }
            if (response.getStatus().startsWith("HTTP/1.1 2")) {
                response.setHeader(UNREAD_COUNT_HEADER, unreadCount(device));
            }
            return response;
        } catch (RuntimeException e) {
            // A body of the wrong shape (not JSON, a missing key, a value of another type).
            return status(400).setBody(e.toString());
        }
    }

    private Device register(JsonObject fields) {
        Device device = new Device(String.valueOf(++lastDeviceId));
        merge(device.record, fields);
        for (JsonElement message : seedMessages) {
            device.messages.add(message.getAsJsonObject().deepCopy());
        }
        devices.put(device.id, device);
        return device;
    }

    /** GET and PATCH /v7/devices/{id}.json */
    private MockResponse deviceCall(Device device, String method, JsonObject body) {
        switch (method) {
            case "GET":
                return json(envelope("device", deviceReply(device)));
            case "PATCH":
                merge(device.record, body.getAsJsonObject("device"));
                return json(envelope("device", deviceReply(device)));
            default:
                return status(404);
        }
    }

    /** The paths below /v7/devices/{id}/ ; item is the rest of the path. */
    private MockResponse deviceItemCall(Device device, String method, String item, JsonObject body) {
        switch (method + " " + item) {
            case "POST clear": {
                JsonArray cleared = new JsonArray();
                for (JsonElement key : body.getAsJsonArray("clear")) {
                    if (key.getAsString().equals("events")) {
                        device.customEvents.clear();
                    } else if (key.getAsString().equals("message_stream")) {
                        device.messages.clear();
                    } else {
                        continue;
                    }
                    cleared.add(key);
                }
                return json(envelope("clear", cleared));
            }
            case "GET messages.json": {
                JsonArray messages = new JsonArray();
                for (JsonObject message : device.messages) messages.add(message.deepCopy());
                return json(envelope("messages", messages));
            }
            case "GET messages/unread_count.json":
                return json(unreadCountReply(device));
            case "GET messages/in_app_message.json": {
                // The first unread message of the stream, or null when all are read.
                JsonObject reply = unreadCountReply(device);
                reply.add("message", JsonNull.INSTANCE);
                for (JsonObject message : device.messages) {
                    if (!isRead(message)) {
                        reply.add("message", message.deepCopy());
                        break;
                    }
                }
                return json(reply);
            }
            case "POST messages/mark_as_read.json":
                for (JsonElement messageId : body.getAsJsonArray("message_ids")) {
                    JsonObject message = findMessage(device, messageId.getAsString());
                    if (message != null) message.addProperty("is_read", true);
                }
                return json(unreadCountReply(device));
            case "POST registration":
                for (JsonElement event : body.getAsJsonArray("events")) {
                    device.registrationEvents.add(event.getAsJsonObject());
                }
                return status(204);
            case "POST track.json":
                device.trackEvents.add(body);
                return json(body);
            case "PATCH purchase":
                device.purchases.add(body);
                return json(body);
            case "PATCH vars":
                // The variables sent are set; the others stay. A request without "vars" sets none.
                if (body.has("vars")) merge(device.vars, body.getAsJsonObject("vars"));
                return status(204);
            case "GET vars":
                return json(envelope("vars", device.vars.deepCopy()));
            case "POST locations.json":
                device.locations.add(body.getAsJsonObject("location"));
                return json(body);
            case "POST sessions.json": {
                JsonObject session = body.getAsJsonObject("session");
                device.sessions.add(session);
                if (session.has("custom_events")) {
                    for (JsonElement event : session.getAsJsonArray("custom_events")) {
                        device.customEvents.add(event.getAsJsonObject());
                    }
                }
                return json(body);
            }
            default:
                return messageCall(device, method, item);
        }
    }

    /** GET and DELETE /v7/devices/{id}/messages/{messageId}.json, GET …/{messageId}.html */
    private MockResponse messageCall(Device device, String method, String item) {
        if (!item.startsWith("messages/") || item.indexOf('/', 9) >= 0) return status(404);
        String name = item.substring(9);
        if (name.lastIndexOf('.') <= 0) return status(404);
        String messageId = name.substring(0, name.lastIndexOf('.'));
        JsonObject message = findMessage(device, messageId);
        if (message == null) return status(404);
        switch (method + " " + name.substring(messageId.length())) {
            case "GET .json":
                return json(envelope("message", message.deepCopy()));
            case "DELETE .json":
                device.messages.remove(message);
                return status(204);
            case "GET .html":
                return new MockResponse()
                        .setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody(html(message));
            default:
                return status(404);
        }
    }

    /**
     * The message's html_text, or else a page made of its title and text.
     */
    private static String html(JsonObject message) {
        String htmlText = text(message, "html_text");
        if (!htmlText.isEmpty()) return htmlText;
        return "<html><body><h1>" + escape(text(message, "title")) + "</h1><p>"
                + escape(text(message, "text")) + "</p></body></html>";
    }

    private static String text(JsonObject message, String key) {
        JsonElement value = message.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject findMessage(Device device, String messageId) {
        for (JsonObject message : device.messages) {
            if (messageId.equals(text(message, "id"))) return message;
        }
        return null;
    }

    private static boolean isRead(JsonObject message) {
        JsonElement isRead = message.get("is_read");
        return isRead != null && isRead.isJsonPrimitive() && isRead.getAsBoolean();
    }

    private static int unreadCount(Device device) {
        int count = 0;
        for (JsonObject message : device.messages) {
            if (!isRead(message)) count++;
        }
        return count;
    }

    private static JsonObject unreadCountReply(Device device) {
        JsonObject reply = new JsonObject();
        reply.addProperty("unread_count", unreadCount(device));
        return reply;
    }

    /**
     * The device record as the SDK reads it. A null token is left out, since a JSON null there
     * would erase the token the SDK holds.
     */
    private static JsonObject deviceReply(Device device) {
        JsonObject reply = device.record.deepCopy();
        if (reply.has("token") && reply.get("token").isJsonNull()) reply.remove("token");
        return reply;
    }

    private static void merge(JsonObject target, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (!field.getKey().equals("id")) target.add(field.getKey(), field.getValue().deepCopy());
        }
    }

    private static JsonObject envelope(String key, JsonElement value) {
        JsonObject envelope = new JsonObject();
        envelope.add(key, value);
        return envelope;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }

    // What the server received and holds, as copies, for tests to check.

    public synchronized List<String> deviceIds() {
        return new ArrayList<>(devices.keySet());
    }

    /** The device fields as sent and merged, with "id". */
    public synchronized JsonObject device(String deviceId) {
        return held(deviceId).record.deepCopy();
    }

    public synchronized List<JsonObject> messages(String deviceId) {
        return copies(held(deviceId).messages);
    }

    public synchronized int unreadCount(String deviceId) {
        return unreadCount(held(deviceId));
    }

    public synchronized JsonObject vars(String deviceId) {
        return held(deviceId).vars.deepCopy();
    }

    public synchronized List<JsonObject> purchases(String deviceId) {
        return copies(held(deviceId).purchases);
    }

    /** The bodies of track.json (impression, click, pageview). */
    public synchronized List<JsonObject> trackEvents(String deviceId) {
        return copies(held(deviceId).trackEvents);
    }

    public synchronized List<JsonObject> locations(String deviceId) {
        return copies(held(deviceId).locations);
    }

    /** The "session" objects of sessions.json. */
    public synchronized List<JsonObject> sessions(String deviceId) {
        return copies(held(deviceId).sessions);
    }

    public synchronized List<JsonObject> customEvents(String deviceId) {
        return copies(held(deviceId).customEvents);
    }

    public synchronized List<JsonObject> registrationEvents(String deviceId) {
        return copies(held(deviceId).registrationEvents);
    }

    /** The next request received, with its headers, or null after the timeout. */
    public RecordedRequest takeRequest(long timeout, TimeUnit unit) throws InterruptedException {
        return server.takeRequest(timeout, unit);
    }

    private Device held(String deviceId) {
        Device device = devices.get(deviceId);
        if (device == null) throw new IllegalArgumentException("No device " + deviceId);
        return device;
    }

    private static List<JsonObject> copies(List<JsonObject> items) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject item : items) copies.add(item.deepCopy());
        return copies;
    }
}
