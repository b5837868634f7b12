package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Everything the stand-in knows: the seed read from the data folder, and what the app changed since
 * (sessions, passwords, bookmarks, tags, profile overrides, devices, uploads, read notifications).
 * Nothing is written back to disk. Callers hold the store's monitor (the server handles one request at
 * a time under it).
 */
public final class Store {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 3600 * 1000;

    static String stamp(long millis) {
        return STAMP.format(java.time.Instant.ofEpochMilli(millis));
    }

    static String now() {
        return stamp(System.currentTimeMillis());
    }

    /** Someone who can log in. profile holds email, first_name, last_name, organization, ... */
    static final class Account {
        final int id;
        final JsonObject profile;
        final Set<String> ssoTokens = new HashSet<>();
        String password;
        boolean mustResetPassword;
        String createdAt;
        String updatedAt;
        String passwordUpdatedAt;
        String lastLoggedInAt;
        String deviceToken;
        String awsToken;

        Account(int id, JsonObject profile) {
            this.id = id;
            this.profile = profile;
        }

        String email() {
            return profile.get("email").getAsString();
        }
    }

    /** An account's place in one event, with that event's own fields (tags, region, overrides). */
    static final class EventAttendee {
        final int id;
        final int eventId;
        final int attendeeId;
        final Map<String, String> fields = new LinkedHashMap<>();
        /** When the attendee last talked to the server about this event (0 = never). */
        long lastSeen;

        EventAttendee(int id, int eventId, int attendeeId) {
            this.id = id;
            this.eventId = eventId;
            this.attendeeId = attendeeId;
        }
    }

    /** One login: the V2 bearer token and the V1 api_auth_token issued together. */
    record Session(int attendeeId, String bearer, String apiToken, String rememberToken, long expiresAt) {
    }

    /** An event from data/events/<folder>/event.json, with its site folder. */
    static final class Event {
        final int id;
        final JsonObject seed;
        final Path site;
        /** Last change of the event's data (seed file time, then tag/profile edits). */
        long changed;

        Event(int id, JsonObject seed, Path site, long changed) {
            this.id = id;
            this.seed = seed;
            this.site = site;
            this.changed = changed;
        }

        JsonArray list(String key) {
            return array(seed, key);
        }

        JsonObject schedule() {
            JsonElement e = seed.get("schedule");
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    public record Bookmark(int id, int eventId, int eventAttendeeId, long pluginId, String pluginType,
                           String name, String createdAt) {
    }

    public record Device(int eventId, int eventAttendeeId, String token, String arn, String name,
                         String registeredAt) {
    }

    public record Upload(int id, int eventId, int cameraId, int eventAttendeeId, String caption,
                         List<Integer> taggedEventAttendeeIds, String fileName, String contentType,
                         byte[] bytes, String createdAt) {
        public long size() {
            return bytes.length;
        }
    }

    final Path dataDir;
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Event> events = new TreeMap<>();
    final Map<Integer, EventAttendee> eventAttendees = new LinkedHashMap<>();
    final Map<String, Session> byBearer = new HashMap<>();
    final Map<String, Session> byApiToken = new HashMap<>();
    final List<Bookmark> bookmarks = new ArrayList<>();
    final List<Device> devices = new ArrayList<>();
    final List<Upload> uploads = new ArrayList<>();
    /** "eventAttendeeId:notificationId" of notifications the attendee has seen. */
    final Set<String> readNotifications = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextBookmarkId = 1;
    private int nextUploadId = 1;
    private int nextEventAttendeeId = 1000;

    private Store(Path dataDir) {
        this.dataDir = dataDir;
    }

    static Store load(Path dataDir) throws IOException {
        Store s = new Store(dataDir);
        for (JsonElement e : read(dataDir.resolve("attendees.json")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            Account a = new Account(o.remove("id").getAsInt(), o);
            a.password = o.remove("password").getAsString();
            a.mustResetPassword = bool(o.remove("must_reset_password"), false);
            o.remove("sso_tokens").getAsJsonArray().forEach(t -> a.ssoTokens.add(t.getAsString()));
            a.createdAt = o.remove("created_at").getAsString();
            a.passwordUpdatedAt = o.remove("password_updated_at").getAsString();
            a.updatedAt = a.passwordUpdatedAt;
            a.lastLoggedInAt = a.createdAt;
            s.accounts.put(a.id, a);
        }
        try (DirectoryStream<Path> folders = Files.newDirectoryStream(dataDir.resolve("events"))) {
            for (Path folder : folders) {
                Path file = folder.resolve("event.json");
                if (!Files.isRegularFile(file)) {
                    continue;
                }
                JsonObject seed = read(file).getAsJsonObject();
                Event ev = new Event(seed.get("id").getAsInt(), seed, folder.resolve("site").toAbsolutePath().normalize(),
                        Files.getLastModifiedTime(file).toMillis());
                s.events.put(ev.id, ev);
                for (JsonElement ae : ev.list("attendees")) {
                    JsonObject ao = ae.getAsJsonObject();
                    EventAttendee ea = new EventAttendee(ao.get("event_attendee_id").getAsInt(), ev.id,
                            ao.get("attendee_id").getAsInt());
                    if (ao.has("fields")) {
                        ao.getAsJsonObject("fields").entrySet()
                                .forEach(f -> ea.fields.put(f.getKey(), f.getValue().getAsString()));
                    }
                    if (ao.has("last_seen_minutes_ago")) {
                        ea.lastSeen = System.currentTimeMillis() - ao.get("last_seen_minutes_ago").getAsLong() * 60_000;
                    }
                    s.eventAttendees.put(ea.id, ea);
                    s.nextEventAttendeeId = Math.max(s.nextEventAttendeeId, ea.id + 1);
                }
                for (JsonElement be : array(ev.schedule(), "bookmarks")) {
                    JsonObject bo = be.getAsJsonObject();
                    long itemId = bo.get("schedule_item_id").getAsLong();
                    JsonObject item = s.scheduleItem(ev, itemId);
                    s.addBookmark(ev.id, bo.get("event_attendee_id").getAsInt(), itemId, "ScheduleItem",
                            item == null ? "" : item.get("name").getAsString());
                }
            }
        }
        return s;
    }

    static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file));
    }

    static boolean bool(JsonElement e, boolean fallback) {
        return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- accounts and sessions ----

    Account accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.email().equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    Session openSession(Account a) {
        Session s = new Session(a.id, "v2." + token(24), token(20), token(16),
                System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        byBearer.put(s.bearer(), s);
        byApiToken.put(s.apiToken(), s);
        a.lastLoggedInAt = now();
        return s;
    }

    void endSession(Session s) {
        byBearer.remove(s.bearer());
        byApiToken.remove(s.apiToken());
    }

    /** The live session holding this token in the given style, or null. */
    Session session(String token, boolean bearerStyle) {
        Session s = (bearerStyle ? byBearer : byApiToken).get(token);
        if (s != null && s.expiresAt() < System.currentTimeMillis()) {
            endSession(s);
            return null;
        }
        return s;
    }

    // ---- events and memberships ----

    EventAttendee membership(int eventId, int attendeeId) {
        for (EventAttendee ea : eventAttendees.values()) {
            if (ea.eventId == eventId && ea.attendeeId == attendeeId) {
                return ea;
            }
        }
        return null;
    }

    List<EventAttendee> attendeesOf(int eventId) {
        List<EventAttendee> list = new ArrayList<>();
        for (EventAttendee ea : eventAttendees.values()) {
            if (ea.eventId == eventId) {
                list.add(ea);
            }
        }
        return list;
    }

    EventAttendee join(Event ev, Account a) {
        EventAttendee ea = membership(ev.id, a.id);
        if (ea == null) {
            ea = new EventAttendee(nextEventAttendeeId++, ev.id, a.id);
            eventAttendees.put(ea.id, ea);
            ev.changed = System.currentTimeMillis();
        }
        return ea;
    }

    JsonObject scheduleItem(Event ev, long itemId) {
        return withId(array(ev.schedule(), "items"), String.valueOf(itemId));
    }

    /** The array under key, or an empty one when there is none. */
    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The element of a whose "id" is id, or null. */
    static JsonObject withId(JsonArray a, String id) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- bookmarks, devices, uploads ----

    Bookmark findBookmark(int eventId, int eventAttendeeId, long pluginId, String pluginType) {
        for (Bookmark b : bookmarks) {
            if (b.eventId() == eventId && b.eventAttendeeId() == eventAttendeeId && b.pluginId() == pluginId
                    && b.pluginType().equals(pluginType)) {
                return b;
            }
        }
        return null;
    }

    Bookmark addBookmark(int eventId, int eventAttendeeId, long pluginId, String pluginType, String name) {
        Bookmark existing = findBookmark(eventId, eventAttendeeId, pluginId, pluginType);
        if (existing != null) {
            return existing;
        }
        Bookmark b = new Bookmark(nextBookmarkId++, eventId, eventAttendeeId, pluginId, pluginType, name, now());
        bookmarks.add(b);
        return b;
    }

    Device registerDevice(int eventId, int eventAttendeeId, String token, String arn, String name) {
        unregisterDevice(eventAttendeeId, token);
        Device d = new Device(eventId, eventAttendeeId, token, arn, name, now());
        devices.add(d);
        return d;
    }

    /** Removes the attendee's registrations of the token; returns how many there were. */
    int unregisterDevice(int eventAttendeeId, String token) {
        int before = devices.size();
        devices.removeIf(d -> d.eventAttendeeId() == eventAttendeeId && d.token().equals(token));
        return before - devices.size();
    }

    Upload addUpload(int eventId, int cameraId, int eventAttendeeId, String caption, List<Integer> tagged,
                     Http.Part file) {
        Upload u = new Upload(nextUploadId++, eventId, cameraId, eventAttendeeId, caption, List.copyOf(tagged),
                file.fileName(), file.contentType(), file.data(), now());
        uploads.add(u);
        return u;
    }
}
