package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;

import stubs.server.Http.Fail;
import stubs.server.Store.Account;
import stubs.server.Store.Bookmark;
import stubs.server.Store.Event;
import stubs.server.Store.EventAttendee;
import stubs.server.Store.Session;

/** The JSON endpoints, and the JSON shapes they (and the sync log) hand out. */
final class Api {

    /** Keys of event.json that are seed structure, not EventData fields. */
    private static final Set<String> SEED_ONLY = Set.of("attendees", "directories", "navigation", "geofences",
            "notifications", "cameras", "schedule", "logo_image", "icon_image", "background_image");
    /** The attendee keys the app's directories.Attendee model reads, in its order. */
    static final List<String> PROFILE_KEYS = List.of("first_name", "last_name", "email", "bio", "mobile_phone",
            "business_phone", "organization", "job_title");
    /** Profile labels (Constants.ProfileKeys) that directory_override accepts beside the keys. */
    private static final Map<String, String> PROFILE_LABELS = Map.of("First Name", "first_name",
            "Last Name", "last_name", "Mobile Phone", "mobile_phone", "Work Phone", "business_phone",
            "Company", "organization", "Job Title", "job_title", "Display Email", "display_email", "Bio", "bio");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US);

    private final Store store;
    private final String fallbackHost;

    Api(Store store, String fallbackHost) {
        this.store = store;
        this.fallbackHost = fallbackHost;
    }

    String host(Http h) {
        return h.host(fallbackHost);
    }

    // ---- authentication ----

    /**
     * The caller's session. Accepted: "Authorization: Bearer <data.token>" (V2), or the
     * attendee.api_auth_token as "X-AUTH-TOKEN" header or "api_auth_token" query (V1). A token is only
     * good in its own style. None given or none live: 401.
     */
    Session session(Http h) {
        boolean offered = false;
        String auth = h.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            offered = true;
            Session s = store.session(auth.substring(7).trim(), true);
            if (s != null) {
                return s;
            }
        }
        for (String token : new String[] {h.header("X-AUTH-TOKEN"), h.query("api_auth_token")}) {
            if (token != null && !token.isBlank()) {
                offered = true;
                Session s = store.session(token.trim(), false);
                if (s != null) {
                    return s;
                }
            }
        }
        throw new Fail(401, offered ? "Invalid or expired token" : "Authentication token missing");
    }

    Event event(String id) {
        Event ev = store.events.get(Integer.parseInt(id));
        if (ev == null) {
            throw new Fail(404, "No event " + id);
        }
        return ev;
    }

    /** The caller's membership of the event in the path: 401 without a session, 403 if not a member. */
    EventAttendee member(Http h, Event ev) {
        return member(session(h), ev);
    }

    EventAttendee member(Session s, Event ev) {
        EventAttendee ea = store.membership(ev.id, s.attendeeId);
        if (ea == null) {
            throw new Fail(403, "Not an attendee of event " + ev.id);
        }
        return ea;
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    static String required(Http.Form form, String name) {
        String v = form.data(name);
        if (v == null || v.isBlank()) {
            throw new Fail(422, "Missing field " + name);
        }
        return v.trim();
    }

    // ---- login, tokens, password ----

    void logIn(Http h, Matcher m) throws IOException {
        Http.Form f = h.form();
        String email = required(f, "email");
        String password = required(f, "password");
        Account a = store.accountByEmail(email);
        if (a == null || !a.password.equals(password)) {
            throw new Fail(401, "Invalid email or password");
        }
        h.json(200, ok("Logged in", loginData(h, a, store.openSession(a, f.get("device_id")))));
    }

    /** Exchanges a one-time SSO token (data/attendees.json "sso_tokens") for a session. */
    void logInToken(Http h, Matcher m) throws IOException {
        String token = required(h.form(), "token");
        for (Account a : store.accounts.values()) {
            if (a.ssoTokens.remove(token)) {
                h.json(200, ok("Logged in", loginData(h, a, store.openSession(a, h.form().get("device_token")))));
                return;
            }
        }
        throw new Fail(401, "Invalid or used SSO token");
    }

    /** The old V1 log in: {"status","data":{attendee}} with the api_auth_token only. */
    void logInV1(Http h, Matcher m) throws IOException {
        Http.Form f = h.form();
        Account a = store.accountByEmail(required(f, "email"));
        if (a == null || !a.password.equals(required(f, "password"))) {
            throw new Fail(401, "Invalid email or password");
        }
        JsonObject body = ok("Logged in", loginAttendee(h, a, store.openSession(a, null)));
        body.add("app_arn", JsonNull.INSTANCE);
        h.json(200, body);
    }

    JsonObject loginData(Http h, Account a, Session s) {
        JsonObject data = new JsonObject();
        data.add("attendee", loginAttendee(h, a, s));
        data.addProperty("token", s.bearer);
        return data;
    }

    JsonObject loginAttendee(Http h, Account a, Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("email", a.email());
        o.addProperty("api_auth_token", s.apiToken);
        o.addProperty("api_auth_token_expires_at", Store.stamp(s.expiresAt));
        o.addProperty("created_at", a.createdAt);
        o.addProperty("updated_at", a.updatedAt);
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("last_logged_in_at", a.lastLoggedInAt);
        o.addProperty("password_updated_at", a.passwordUpdatedAt);
        o.add("sso_temp_token", JsonNull.INSTANCE);
        o.addProperty("remember_token", s.rememberToken);
        String avatar = avatarUrl(host(h), a.id, "original");
        o.addProperty("user_avatar_url", avatar);
        o.addProperty("user_avatar_url_medium", avatarUrl(host(h), a.id, "medium"));
        o.addProperty("user_avatar_url_thumb", avatarUrl(host(h), a.id, "thumb"));
        return o;
    }

    static String avatarUrl(String host, int attendeeId, String style) {
        return host + "/user_avatars/" + attendeeId + "/" + style + ".png";
    }

    void validateToken(Http h, Matcher m) throws IOException {
        session(h);
        h.json(200, ok("Token is valid", JsonNull.INSTANCE));
    }

    void logOut(Http h, Matcher m) throws IOException {
        store.endSession(session(h));
        h.json(200, ok("Logged out", JsonNull.INSTANCE));
    }

    void resetPassword(Http h, Matcher m) throws IOException {
        Account a = store.accounts.get(session(h).attendeeId);
        Http.Form f = h.form();
        String password = required(f, "password");
        String confirmation = required(f, "password_confirmation");
        if (!password.equals(confirmation)) {
            throw new Fail(422, "Password confirmation does not match");
        }
        if (password.length() < 6) {
            throw new Fail(422, "Password must be at least 6 characters");
        }
        a.password = password;
        a.mustResetPassword = false;
        a.passwordUpdatedAt = Store.now();
        a.updatedAt = a.passwordUpdatedAt;
        h.json(200, ok("Password updated", JsonNull.INSTANCE));
    }

    // ---- events ----

    void events(Http h, Matcher m) throws IOException {
        Account a = store.accounts.get(session(h).attendeeId);
        JsonArray list = new JsonArray();
        store.events.values().stream()
                .sorted(Comparator.comparing((Event e) -> e.seed.get("start_date").getAsString()))
                .forEach(ev -> {
                    EventAttendee ea = store.membership(ev.id, a.id);
                    if (ea != null) {
                        list.add(eventData(host(h), ev, ea));
                    }
                });
        JsonObject body = ok(null, list);
        body.addProperty("password_reset", a.mustResetPassword);
        h.json(200, body);
    }

    /** POST /events/code data[code]: joins the event whose enabled meeting code matches. */
    void eventCode(Http h, Matcher m) throws IOException {
        Account a = store.accounts.get(session(h).attendeeId);
        String code = required(h.form(), "code");
        for (Event ev : store.events.values()) {
            if (Store.bool(ev.seed.get("meeting_code_enabled"), false)
                    && code.equalsIgnoreCase(Store.str(ev.seed, "meeting_code"))) {
                EventAttendee ea = store.join(ev, a);
                JsonObject data = new JsonObject();
                data.add("event", eventData(host(h), ev, ea));
                h.json(200, ok("Event added", data));
                return;
            }
        }
        h.json(200, Http.error("Invalid event code"));
    }

    /** EventData (api/model/events/EventData.java) for one event as seen by one attendee. */
    JsonObject eventData(String host, Event ev, EventAttendee ea) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : ev.seed.entrySet()) {
            if (!SEED_ONLY.contains(e.getKey())) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        o.addProperty("updated_at", Store.stamp(ev.changed));
        o.add("deleted_at", JsonNull.INSTANCE);
        for (String flag : new String[] {"published", "visible", "synch_background", "synch_refresh", "synch_reset"}) {
            if (!o.has(flag)) {
                o.addProperty(flag, true);
            }
        }
        o.addProperty("event_attendee_id", ea.id);
        o.addProperty("event_url", host + "/events/" + ev.id);
        for (String kind : new String[] {"background", "logo", "icon"}) {
            String rel = Store.str(ev.seed, kind + "_image");
            Path file = rel == null ? null : ev.site.resolve(rel);
            boolean present = file != null && Files.isRegularFile(file);
            String url = present ? host + "/events/" + ev.id + "/" + rel : null;
            o.addProperty(kind + "_image_url", url);
            o.addProperty(kind + "_image_medium", url);
            o.addProperty(kind + "_image_thumb", url);
            o.addProperty(kind + "_image_file_name", present ? file.getFileName().toString() : null);
            o.addProperty(kind + "_image_content_type", present ? Site.contentType(rel) : null);
            try {
                o.addProperty(kind + "_image_file_size", present ? (Number) Files.size(file) : null);
                o.addProperty(kind + "_image_updated_at",
                        present ? Store.stamp(Files.getLastModifiedTime(file).toMillis()) : null);
            } catch (IOException ex) {
                throw new Fail(500, ex.toString());
            }
        }
        return o;
    }

    /** navigation_data: sections with section_items, links made absolute on this host. */
    JsonArray navigationData(String host, Event ev) {
        JsonArray out = new JsonArray();
        String stamp = Store.stamp(ev.changed);
        int order = 0;
        for (JsonElement se : ev.list("navigation")) {
            JsonObject s = se.getAsJsonObject();
            JsonObject section = new JsonObject();
            section.add("id", s.get("id"));
            section.addProperty("event_id", ev.id);
            section.add("name", s.get("name"));
            section.addProperty("display_order", ++order);
            section.addProperty("created_at", Store.str(ev.seed, "created_at"));
            section.addProperty("updated_at", stamp);
            section.add("name_localized", s.get("name"));
            section.addProperty("editable", false);
            JsonArray items = new JsonArray();
            int itemOrder = 0;
            for (JsonElement ie : s.getAsJsonArray("items")) {
                JsonObject i = ie.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("id", i.get("id"));
                item.add("section_id", s.get("id"));
                item.add("name", i.get("name"));
                for (String k : new String[] {"fa_icon", "fa_icon_code", "icon_weight", "plugin_id", "plugin_type"}) {
                    item.add(k, i.has(k) ? i.get(k) : JsonNull.INSTANCE);
                }
                item.addProperty("display_order", ++itemOrder);
                item.addProperty("created_at", Store.str(ev.seed, "created_at"));
                item.addProperty("updated_at", stamp);
                item.add("name_localized", i.get("name"));
                String link = Store.str(i, "link");
                item.addProperty("plugin_link", link != null && link.startsWith("/") ? host + link : link);
                items.add(item);
            }
            section.add("section_items", items);
            out.add(section);
        }
        return out;
    }

    /** notification_data: geofences, each with its notifications. */
    JsonArray geofences(Event ev) {
        JsonArray out = new JsonArray();
        for (JsonElement ge : ev.list("geofences")) {
            JsonObject g = ge.getAsJsonObject().deepCopy();
            g.addProperty("event_id", ev.id);
            for (JsonElement ne : g.getAsJsonArray("notifications")) {
                ne.getAsJsonObject().add("geofence_id", g.get("id"));
                ne.getAsJsonObject().addProperty("event_id", ev.id);
            }
            out.add(g);
        }
        return out;
    }

    // ---- attendees and directories ----

    /** One attendee as directories.Attendee reads it, plus every event field (tags, region, ...). */
    JsonObject attendeeJson(String host, EventAttendee ea) {
        Account a = store.accounts.get(ea.attendeeId);
        JsonObject o = new JsonObject();
        o.addProperty("attendee_id", a.id);
        o.addProperty("event_attendee_id", ea.id);
        for (String key : PROFILE_KEYS) {
            JsonElement v = a.profile.get(key);
            o.add(key, v == null ? JsonNull.INSTANCE : v.deepCopy());
        }
        o.addProperty("user_avatar_url", avatarUrl(host, a.id, "original"));
        ea.fields.forEach(o::addProperty);
        return o;
    }

    JsonObject directorySeed(Event ev, String dirId) {
        for (JsonElement de : ev.list("directories")) {
            if (de.getAsJsonObject().get("id").getAsString().equals(dirId)) {
                return de.getAsJsonObject();
            }
        }
        throw new Fail(404, "No directory " + dirId + " in event " + ev.id);
    }

    /** GET <directory url>/json: the directory with all of the event's attendees. */
    void directoryJson(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        member(h, ev);
        h.json(200, ok(null, directory(host(h), ev, directorySeed(ev, m.group(2)))));
    }

    JsonObject directory(String host, Event ev, JsonObject seed) {
        JsonObject d = new JsonObject();
        d.add("id", seed.get("id"));
        d.addProperty("event_id", ev.id);
        d.add("name", seed.get("name"));
        d.add("display_fields", seed.get("display_fields"));
        d.add("tag_list", seed.get("tag_list"));
        d.add("enabled_waldo", seed.get("enabled_waldo"));
        d.addProperty("waldo_endpoint", host + "/events/" + ev.id + "/directories/" + seed.get("id").getAsString() + "/waldo");
        d.add("last_updated_from_seconds", seed.get("last_updated_from_seconds"));
        d.addProperty("updated_at", Store.stamp(ev.changed));
        JsonArray attendees = new JsonArray();
        List<String> shown = displayKeys(seed);
        store.attendeesOf(ev.id).stream()
                .map(ea -> attendeeJson(host, ea))
                .sorted(Comparator.comparing((JsonObject o) -> o.get("last_name").getAsString())
                        .thenComparing(o -> o.get("first_name").getAsString()))
                .forEach(o -> {
                    shown.forEach(k -> {
                        if (!o.has(k)) {
                            o.add(k, JsonNull.INSTANCE);
                        }
                    });
                    attendees.add(o);
                });
        d.add("attendees", attendees);
        // filterable_fields: label from the seed, values collected from the attendees themselves
        JsonObject filters = new JsonObject();
        if (seed.has("filterable_fields")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("filterable_fields").entrySet()) {
                java.util.TreeSet<String> values = new java.util.TreeSet<>();
                for (JsonElement ae : attendees) {
                    JsonElement v = ae.getAsJsonObject().get(e.getKey());
                    if (v != null && !v.isJsonNull() && !v.getAsString().isBlank()) {
                        values.add(v.getAsString());
                    }
                }
                JsonObject f = new JsonObject();
                f.add("label", e.getValue());
                JsonArray va = new JsonArray();
                values.forEach(va::add);
                f.add("values", va);
                filters.add(e.getKey(), f);
            }
        }
        d.add("filterable_fields", filters);
        return d;
    }

    /** topfieldone, topfieldtwo and the display field keys: every attendee carries them. */
    static List<String> displayKeys(JsonObject dirSeed) {
        List<String> keys = new ArrayList<>();
        JsonObject df = dirSeed.getAsJsonObject("display_fields");
        keys.add(df.get("topfieldone").getAsString());
        keys.add(df.get("topfieldtwo").getAsString());
        df.getAsJsonArray("fields").forEach(f -> keys.add(f.getAsJsonObject().get("key").getAsString()));
        return keys;
    }

    /**
     * Waldo: the attendees (not the caller) seen within time_since seconds (all seen ones if absent
     * or 0), each with last_seen = seconds since then.
     */
    void waldo(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee me = member(h, ev);
        JsonObject seed = directorySeed(ev, m.group(2));
        String asked = h.query("event_attendee_id");
        if (asked != null && !asked.equals(String.valueOf(me.id))) {
            throw new Fail(403, "event_attendee_id is not the caller's");
        }
        long window = h.query("time_since") == null ? 0 : Long.parseLong(h.query("time_since"));
        long nowMillis = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (EventAttendee ea : store.attendeesOf(ev.id)) {
            long ago = (nowMillis - ea.lastSeen) / 1000;
            if (ea.id != me.id && ea.lastSeen > 0 && (window <= 0 || ago <= window)) {
                JsonObject o = attendeeJson(host(h), ea);
                displayKeys(seed).forEach(k -> {
                    if (!o.has(k)) {
                        o.add(k, JsonNull.INSTANCE);
                    }
                });
                o.addProperty("last_seen", ago);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("attendees", list);
        h.json(200, ok(null, data));
    }

    /** GET /events/{id}/eventAttendeeSearch?query=: name, email or organization, any case. */
    void search(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        member(h, ev);
        String q = h.query("query") == null ? "" : h.query("query").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (EventAttendee ea : store.attendeesOf(ev.id)) {
            JsonObject o = attendeeJson(host(h), ea);
            String first = text(o, "first_name");
            String last = text(o, "last_name");
            String[] haystack = {first, last, first + " " + last, text(o, "email"), text(o, "organization")};
            for (String s : haystack) {
                if (s.toLowerCase(Locale.ROOT).contains(q)) {
                    list.add(o);
                    break;
                }
            }
        }
        h.json(200, ok(null, list));
    }

    private static String text(JsonObject o, String key) {
        String s = Store.str(o, key);
        return s == null ? "" : s;
    }

    /** POST /events/{id}/event_attendee_update data[<tag key>]=Yes|No: the caller's own tags. */
    void updateTags(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = member(h, ev);
        Set<String> tagKeys = new java.util.HashSet<>();
        for (JsonElement de : ev.list("directories")) {
            JsonObject d = de.getAsJsonObject();
            if (d.has("tag_list")) {
                d.getAsJsonArray("tag_list").forEach(t -> tagKeys.add(t.getAsJsonObject().get("key").getAsString()));
            }
        }
        Map<String, String> changes = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : h.form().fields.entrySet()) {
            String key = e.getKey().startsWith("data[") && e.getKey().endsWith("]")
                    ? e.getKey().substring(5, e.getKey().length() - 1) : e.getKey();
            String value = e.getValue().get(0).trim();
            if (!tagKeys.contains(key)) {
                throw new Fail(422, "Unknown tag " + key);
            }
            if (!value.equalsIgnoreCase("yes") && !value.equalsIgnoreCase("no")) {
                throw new Fail(422, "Tag values are Yes or No, not " + value);
            }
            changes.put(key, value.equalsIgnoreCase("yes") ? "Yes" : "No");
        }
        if (changes.isEmpty()) {
            throw new Fail(422, "No tags given");
        }
        ea.fields.putAll(changes);
        ea.lastSeen = System.currentTimeMillis();
        ev.changed = ea.lastSeen;
        h.json(200, ok("Tags updated", attendeeJson(host(h), ea)));
    }

    /**
     * POST /events/{id}/directory_override event_attendee_id, json_data: the caller's own profile fields
     * as shown in this event (stored with the event fields, so they override the account's values).
     */
    void directoryOverride(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = member(h, ev);
        Http.Form f = h.form();
        if (!String.valueOf(ea.id).equals(required(f, "event_attendee_id"))) {
            throw new Fail(403, "Only one's own profile can be changed");
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(required(f, "json_data")).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException ex) {
            throw new Fail(422, "json_data is not a JSON object");
        }
        JsonArray ignored = new JsonArray();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            String key = PROFILE_LABELS.getOrDefault(e.getKey(), e.getKey());
            JsonElement v = e.getValue();
            if (v.isJsonObject()) { // a DetailsData-like {"dataValue": ...} or {"value": ...}
                v = v.getAsJsonObject().has("dataValue") ? v.getAsJsonObject().get("dataValue") : v.getAsJsonObject().get("value");
            }
            if (!PROFILE_LABELS.containsValue(key) || v == null || !(v.isJsonPrimitive() || v.isJsonNull())) {
                ignored.add(e.getKey());
            } else {
                ea.fields.put(key, v.isJsonNull() ? null : v.getAsString());
            }
        }
        ev.changed = System.currentTimeMillis();
        JsonObject body = ok("Profile updated", attendeeJson(host(h), ea));
        body.add("ignored_keys", ignored);
        h.json(200, body);
    }

    // ---- schedule and bookmarks ----

    void schedule(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = member(h, ev);
        h.json(200, ok(null, scheduleData(host(h), ev, ea, !"false".equalsIgnoreCase(h.query("tags")))));
    }

    /** {"schedule":[{scheduled_date, formatted_date, items:[Agenda]}], "tags":[...]}; bookmark is the caller's. */
    JsonObject scheduleData(String host, Event ev, EventAttendee ea, boolean withTags) {
        JsonObject sch = ev.schedule();
        ZoneId zone = ZoneId.of(Store.str(ev.seed, "timezone") == null ? "UTC" : Store.str(ev.seed, "timezone"));
        Map<Integer, JsonObject> locations = byId(sch, "locations");
        Map<Integer, JsonObject> speakers = byId(sch, "speakers");
        TreeMap<String, JsonArray> days = new TreeMap<>();
        List<JsonObject> items = new ArrayList<>();
        (sch.has("items") ? sch.getAsJsonArray("items") : new JsonArray()).forEach(e -> items.add(e.getAsJsonObject()));
        items.sort(Comparator.comparing((JsonObject i) -> i.get("date").getAsString() + i.get("start").getAsString()));
        for (JsonObject i : items) {
            LocalDate date = LocalDate.parse(i.get("date").getAsString());
            ZonedDateTime start = ZonedDateTime.of(date, LocalTime.parse(i.get("start").getAsString()), zone);
            ZonedDateTime end = ZonedDateTime.of(date, LocalTime.parse(i.get("end").getAsString()), zone);
            long id = i.get("id").getAsLong();
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("event_id", ev.id);
            a.add("name", i.get("name"));
            a.add("description", i.has("description") ? i.get("description") : JsonNull.INSTANCE);
            a.addProperty("formatted_times", TIME.format(start) + " - " + TIME.format(end));
            a.addProperty("start_datetime", Store.STAMP.withZone(zone).format(start));
            a.addProperty("end_datetime", Store.STAMP.withZone(zone).format(end));
            a.addProperty("start_timestamp", start.toEpochSecond());
            a.addProperty("end_timestamp", end.toEpochSecond());
            JsonArray locs = new JsonArray();
            String locationUrl = null;
            for (JsonElement le : i.getAsJsonArray("location_ids")) {
                JsonObject l = locations.get(le.getAsInt());
                JsonObject lo = new JsonObject();
                lo.add("id", l.get("id"));
                lo.addProperty("event_id", ev.id);
                lo.add("name", l.get("name"));
                locs.add(lo);
                if (locationUrl == null) {
                    locationUrl = Store.str(l, "map_url");
                }
            }
            a.addProperty("location_url", locationUrl);
            a.addProperty("add_to_calendar_link", Store.bool(i.get("add_to_calendar_link"), true));
            a.addProperty("plugin_button_text", i.has("plugin_button_text") ? i.get("plugin_button_text").getAsString() : "View Details");
            String image = Store.str(i, "image");
            a.addProperty("agenda_image_url", image == null ? null : host + "/events/" + ev.id + "/" + image);
            a.addProperty("detail_page", Store.bool(i.get("detail_page"), false));
            a.addProperty("bookmark", store.findBookmark(ev.id, ea.id, id, "ScheduleItem") != null);
            a.add("locations", locs);
            JsonArray tagIds = new JsonArray();
            i.getAsJsonArray("tag_ids").forEach(t -> tagIds.add(t.getAsString()));
            a.add("tag_ids", tagIds);
            JsonArray sections = new JsonArray();
            JsonArray people = new JsonArray();
            JsonArray seedSections = i.has("speaker_sections") ? i.getAsJsonArray("speaker_sections") : new JsonArray();
            for (int k = 0; k < seedSections.size(); k++) {
                JsonObject ss = seedSections.get(k).getAsJsonObject();
                long sectionId = id * 10 + k + 1;
                JsonObject section = new JsonObject();
                section.addProperty("id", sectionId);
                section.addProperty("schedule_item_id", id);
                section.addProperty("display_order", k + 1);
                section.add("name", ss.get("name"));
                sections.add(section);
                for (JsonElement se : ss.getAsJsonArray("speaker_ids")) {
                    JsonObject sp = speakers.get(se.getAsInt());
                    JsonObject p = new JsonObject();
                    p.add("id", sp.get("id"));
                    p.addProperty("section_id", sectionId);
                    p.add("first_name", sp.get("first_name"));
                    p.add("last_name", sp.get("last_name"));
                    p.add("job_title", sp.get("job_title"));
                    String img = Store.str(sp, "image");
                    p.addProperty("image_url", img == null ? null : host + "/events/" + ev.id + "/" + img);
                    people.add(p);
                }
            }
            a.add("speakers", people);
            a.add("speaker_sections", sections);
            days.computeIfAbsent(date.toString(), d -> new JsonArray()).add(a);
        }
        JsonArray schedule = new JsonArray();
        days.forEach((date, list) -> {
            JsonObject day = new JsonObject();
            day.addProperty("scheduled_date", date);
            day.addProperty("formatted_date", DAY.format(LocalDate.parse(date)));
            day.add("items", list);
            schedule.add(day);
        });
        JsonObject data = new JsonObject();
        data.add("schedule", schedule);
        data.add("tags", withTags && sch.has("tags") ? sch.get("tags").deepCopy() : new JsonArray());
        return data;
    }

    private static Map<Integer, JsonObject> byId(JsonObject parent, String key) {
        Map<Integer, JsonObject> map = new TreeMap<>();
        if (parent.has(key)) {
            parent.getAsJsonArray(key).forEach(e -> map.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject()));
        }
        return map;
    }

    /** POST /api/v2/events/{id}/bookmark (multipart): bookmark_plugin_id, bookmark_plugin_type, name. */
    void addBookmark(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = member(h, ev);
        Http.Form f = h.form();
        long itemId = number(required(f, "bookmark_plugin_id"));
        String type = pluginType(f.get("bookmark_plugin_type"));
        JsonObject item = store.scheduleItem(ev, itemId);
        if (item == null) {
            throw new Fail(404, "No schedule item " + itemId + " in event " + ev.id);
        }
        String name = f.get("name") == null ? item.get("name").getAsString() : f.get("name");
        h.json(200, ok("Bookmark added", bookmarkJson(store.addBookmark(ev.id, ea.id, itemId, type, name))));
    }

    /** DELETE /api/v2/events/{id}/bookmark/{pid}?bookmark_plugin_type=&name=&bookmark_plugin_id=. */
    void removeBookmark(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = member(h, ev);
        long itemId = number(m.group(2));
        String queryId = h.query("bookmark_plugin_id");
        if (queryId != null && number(queryId) != itemId) {
            throw new Fail(422, "bookmark_plugin_id " + queryId + " differs from the path's " + itemId);
        }
        Bookmark b = store.findBookmark(ev.id, ea.id, itemId, pluginType(h.query("bookmark_plugin_type")));
        if (b == null) {
            throw new Fail(404, "No bookmark for item " + itemId);
        }
        store.bookmarks.remove(b);
        h.json(200, ok("Bookmark removed", bookmarkJson(b)));
    }

    private static String pluginType(String type) {
        if (type != null && !type.equals("ScheduleItem")) {
            throw new Fail(422, "Only ScheduleItem bookmarks are kept, not " + type);
        }
        return "ScheduleItem";
    }

    static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException ex) {
            throw new Fail(422, "Not a number: " + s);
        }
    }

    static JsonObject bookmarkJson(Bookmark b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id());
        o.addProperty("event_id", String.valueOf(b.eventId()));
        o.addProperty("bookmark_plugin_id", String.valueOf(b.pluginId()));
        o.addProperty("bookmark_plugin_type", b.pluginType());
        o.addProperty("event_attendee_id", b.eventAttendeeId());
        o.addProperty("name", b.name());
        o.addProperty("created_at", b.createdAt());
        o.addProperty("updated_at", b.createdAt());
        return o;
    }

    // ---- devices and notifications ----

    /** The caller's event attendee for a path id; "" (BaseActivity sends that) means the caller's own. */
    private EventAttendee ownEventAttendee(Http h, Event ev, String pathId) {
        EventAttendee ea = member(h, ev);
        if (!pathId.isEmpty() && !pathId.equals(String.valueOf(ea.id))) {
            throw new Fail(403, "Event attendee " + pathId + " is not the caller");
        }
        return ea;
    }

    void registerDevice(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = ownEventAttendee(h, ev, m.group(2));
        Http.Form f = h.form();
        Store.Device d = store.registerDevice(ev.id, ea.id, required(f, "device_token"), f.data("arn"), f.data("device_name"));
        JsonObject data = new JsonObject();
        data.addProperty("event_id", d.eventId());
        data.addProperty("event_attendee_id", d.eventAttendeeId());
        data.addProperty("device_token", d.token());
        data.addProperty("arn", d.arn());
        data.addProperty("device_name", d.name());
        data.addProperty("created_at", d.registeredAt());
        h.json(200, ok("Device registered", data));
    }

    void destroyDevice(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = ownEventAttendee(h, ev, m.group(2));
        String token = h.form().data("device_token");
        int before = store.devices.size();
        store.devices.removeIf(d -> d.eventAttendeeId() == ea.id && d.token().equals(token));
        JsonObject data = new JsonObject();
        data.addProperty("removed", before - store.devices.size());
        h.json(200, ok("Device unregistered", data));
    }

    void setDeviceToken(Http h, Matcher m) throws IOException {
        Account a = store.accounts.get(session(h).attendeeId);
        a.deviceToken = required(h.form(), "device_token");
        a.awsToken = h.form().data("aws_token");
        JsonObject data = new JsonObject();
        data.addProperty("device_token", a.deviceToken);
        data.addProperty("aws_token", a.awsToken);
        h.json(200, ok("Device token saved", data));
    }

    /** The event's notifications for the caller, each with "read", and the unread count as badge_count. */
    JsonObject notificationList(Event ev, EventAttendee ea) {
        JsonArray list = new JsonArray();
        int unread = 0;
        for (JsonElement ne : ev.list("notifications")) {
            JsonObject n = ne.getAsJsonObject();
            boolean read = store.readNotifications.contains(ea.id + ":" + n.get("id").getAsInt());
            JsonObject o = new JsonObject();
            o.add("id", n.get("id"));
            o.addProperty("event_id", ev.id);
            o.add("title", n.get("title"));
            o.add("message", n.get("message"));
            o.add("created_at", n.get("sent_at"));
            o.addProperty("read", read);
            unread += read ? 0 : 1;
            list.add(o);
        }
        JsonObject body = ok(null, list);
        body.addProperty("badge_count", unread);
        return body;
    }

    void notifications(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        h.json(200, notificationList(ev, member(h, ev)));
    }

    void resetBadge(Http h, Matcher m) throws IOException {
        Event ev = event(required(h.form(), "event_id"));
        EventAttendee ea = member(h, ev);
        ev.list("notifications").forEach(n -> store.readNotifications.add(ea.id + ":" + n.getAsJsonObject().get("id").getAsInt()));
        JsonObject data = new JsonObject();
        data.addProperty("event_id", ev.id);
        data.addProperty("badge_count", 0);
        h.json(200, ok("Badge reset", data));
    }

    // ---- photo stream ----

    JsonObject camera(Event ev, String cameraId) {
        for (JsonElement c : ev.list("cameras")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(cameraId)) {
                return c.getAsJsonObject();
            }
        }
        throw new Fail(404, "No camera " + cameraId + " in event " + ev.id);
    }

    /**
     * Multipart POST: the file is the part that has a file name (any part name, e.g. "data[file]"),
     * data[caption], data[tagged_event_attendee_ids] (comma separated, or repeated with "[]").
     */
    void uploadPhoto(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = member(h, ev);
        int cameraId = camera(ev, m.group(2)).get("id").getAsInt();
        Http.Form f = h.form();
        if (f.files.isEmpty()) {
            throw new Fail(422, "No file part (a part with a filename) in the upload");
        }
        List<Integer> tagged = new ArrayList<>();
        List<String> raw = new ArrayList<>();
        for (String name : new String[] {"data[tagged_event_attendee_ids]", "data[tagged_event_attendee_ids][]",
                "tagged_event_attendee_ids"}) {
            f.fields.getOrDefault(name, List.of()).forEach(v -> raw.addAll(List.of(v.split(","))));
        }
        for (String id : raw) {
            if (id.isBlank()) {
                continue;
            }
            EventAttendee t = store.eventAttendees.get((int) number(id));
            if (t == null || t.eventId != ev.id) {
                throw new Fail(422, "Tagged attendee " + id.trim() + " is not in event " + ev.id);
            }
            tagged.add(t.id);
        }
        Store.Upload u = store.addUpload(ev.id, cameraId, ea.id, f.data("caption"), tagged, f.files.get(0));
        ea.lastSeen = System.currentTimeMillis();
        h.json(200, ok("Photo uploaded", uploadJson(host(h), u)));
    }

    void listPhotos(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        member(h, ev);
        int cameraId = camera(ev, m.group(2)).get("id").getAsInt();
        JsonArray list = new JsonArray();
        store.uploads.stream().filter(u -> u.eventId() == ev.id && u.cameraId() == cameraId)
                .forEach(u -> list.add(uploadJson(host(h), u)));
        h.json(200, ok(null, list));
    }

    void photoBytes(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        member(h, ev);
        for (Store.Upload u : store.uploads) {
            if (u.eventId() == ev.id && String.valueOf(u.cameraId()).equals(m.group(2))
                    && String.valueOf(u.id()).equals(m.group(3))) {
                h.send(200, u.contentType(), u.bytes(), 0);
                return;
            }
        }
        throw new Fail(404, "No photo " + m.group(3));
    }

    static JsonObject uploadJson(String host, Store.Upload u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id());
        o.addProperty("event_id", u.eventId());
        o.addProperty("camera_id", u.cameraId());
        o.addProperty("event_attendee_id", u.eventAttendeeId());
        o.addProperty("caption", u.caption());
        JsonArray tagged = new JsonArray();
        u.taggedEventAttendeeIds().forEach(tagged::add);
        o.add("tagged_event_attendee_ids", tagged);
        o.addProperty("file_name", u.fileName());
        o.addProperty("content_type", u.contentType());
        o.addProperty("file_size", u.size());
        o.addProperty("url", host + "/events/" + u.eventId() + "/photo-streams/" + u.cameraId() + "/photos/" + u.id());
        o.addProperty("created_at", u.createdAt());
        return o;
    }
}
