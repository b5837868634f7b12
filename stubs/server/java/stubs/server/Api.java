package stubs.server;

import static stubs.server.Http.obj;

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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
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
    /** The attendee keys the app's directories.Attendee model reads. */
    private static final List<String> PROFILE_KEYS = List.of("first_name", "last_name", "email", "bio",
            "mobile_phone", "business_phone", "organization", "job_title");
    /** Profile labels (Constants.ProfileKeys) that directory_override accepts beside the keys themselves. */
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

    static JsonObject ok(String message, JsonElement data) {
        return obj("status", "success", "message", message, "data", data);
    }

    static String required(Http.Form form, String name) {
        String v = form.data(name);
        if (v == null || v.isBlank()) {
            throw new Fail(422, "Missing field " + name);
        }
        return v.trim();
    }

    static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException ex) {
            throw new Fail(422, "Not a number: " + s);
        }
    }

    // ---- authentication ----

    /**
     * The caller's session. Accepted: "Authorization: Bearer <data.token>" (V2), or the
     * attendee.api_auth_token as "X-AUTH-TOKEN" header or "api_auth_token" query (V1). A token only
     * works in its own style. None given, or none live: 401.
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

    Account account(Http h) {
        return store.accounts.get(session(h).attendeeId());
    }

    Event event(String id) {
        Event ev = store.events.get((int) number(id));
        if (ev == null) {
            throw new Fail(404, "No event " + id);
        }
        return ev;
    }

    /** The caller's membership of the event: 401 without a session, 403 if not an attendee. */
    EventAttendee member(Http h, Event ev) {
        return member(session(h), ev);
    }

    EventAttendee member(Session s, Event ev) {
        EventAttendee ea = store.membership(ev.id, s.attendeeId());
        if (ea == null) {
            throw new Fail(403, "Not an attendee of event " + ev.id);
        }
        return ea;
    }

    // ---- login, tokens, password ----

    void logIn(Http h, Matcher m) throws IOException {
        Http.Form f = h.form();
        Account a = checkPassword(required(f, "email"), required(f, "password"));
        h.json(200, ok("Logged in", loginData(h, a, store.openSession(a))));
    }

    private Account checkPassword(String email, String password) {
        Account a = store.accountByEmail(email);
        if (a == null || !a.password.equals(password)) {
            throw new Fail(401, "Invalid email or password");
        }
        return a;
    }

    /** Exchanges a one-time SSO token (attendees.json "sso_tokens") for a session. */
    void logInToken(Http h, Matcher m) throws IOException {
        String token = required(h.form(), "token");
        for (Account a : store.accounts.values()) {
            if (a.ssoTokens.remove(token)) {
                h.json(200, ok("Logged in", loginData(h, a, store.openSession(a))));
                return;
            }
        }
        throw new Fail(401, "Invalid or used SSO token");
    }

    private JsonObject loginData(Http h, Account a, Session s) {
        return obj("attendee", loginAttendee(h, a, s), "token", s.bearer());
    }

    private JsonObject loginAttendee(Http h, Account a, Session s) {
        String host = host(h);
        return obj("id", a.id, "email", a.email(), "api_auth_token", s.apiToken(),
                "api_auth_token_expires_at", Store.stamp(s.expiresAt()), "created_at", a.createdAt,
                "updated_at", a.updatedAt, "deleted_at", null, "last_logged_in_at", a.lastLoggedInAt,
                "password_updated_at", a.passwordUpdatedAt, "sso_temp_token", null, "remember_token", s.rememberToken(),
                "user_avatar_url", avatarUrl(host, a.id, "original"), "user_avatar_url_medium", avatarUrl(host, a.id, "medium"),
                "user_avatar_url_thumb", avatarUrl(host, a.id, "thumb"));
    }

    static String avatarUrl(String host, int attendeeId, String style) {
        return host + "/user_avatars/" + attendeeId + "/" + style + ".png";
    }

    void validateToken(Http h, Matcher m) throws IOException {
        session(h);
        h.json(200, ok("Token is valid", null));
    }

    void logOut(Http h, Matcher m) throws IOException {
        store.endSession(session(h));
        h.json(200, ok("Logged out", null));
    }

    /** data[password] and data[password_confirmation]: equal, at least 6 characters. */
    void resetPassword(Http h, Matcher m) throws IOException {
        Account a = account(h);
        String password = required(h.form(), "password");
        if (!password.equals(required(h.form(), "password_confirmation"))) {
            throw new Fail(422, "Password confirmation does not match");
        }
        if (password.length() < 6) {
            throw new Fail(422, "Password must be at least 6 characters");
        }
        a.password = password;
        a.mustResetPassword = false;
        a.passwordUpdatedAt = Store.now();
        a.updatedAt = a.passwordUpdatedAt;
        h.json(200, ok("Password updated", null));
    }

    // ---- events ----

    /** The caller's events (by start date) and password_reset = whether a new password is required. */
    void events(Http h, Matcher m) throws IOException {
        Account a = account(h);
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

    /** POST /events/code data[code]: joins the event whose enabled meeting code matches (any case). */
    void eventCode(Http h, Matcher m) throws IOException {
        Account a = account(h);
        String code = required(h.form(), "code");
        for (Event ev : store.events.values()) {
            if (Store.bool(ev.seed.get("meeting_code_enabled"), false)
                    && code.equalsIgnoreCase(Store.str(ev.seed, "meeting_code"))) {
                h.json(200, ok("Event added", obj("event", eventData(host(h), ev, store.join(ev, a)))));
                return;
            }
        }
        h.json(200, Http.error("Invalid event code"));
    }

    /** EventData (api/model/events/EventData.java) of one event, as seen by one of its attendees. */
    JsonObject eventData(String host, Event ev, EventAttendee ea) {
        JsonObject o = new JsonObject();
        ev.seed.entrySet().stream().filter(e -> !SEED_ONLY.contains(e.getKey()))
                .forEach(e -> o.add(e.getKey(), e.getValue().deepCopy()));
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
            String url = present ? siteUrl(host, ev, rel) : null;
            try {
                obj(kind + "_image_url", url, kind + "_image_medium", url, kind + "_image_thumb", url,
                        kind + "_image_file_name", present ? file.getFileName().toString() : null,
                        kind + "_image_content_type", present ? Site.contentType(rel) : null,
                        kind + "_image_file_size", present ? Files.size(file) : null,
                        kind + "_image_updated_at", present ? Store.stamp(Files.getLastModifiedTime(file).toMillis()) : null)
                        .entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            } catch (IOException ex) {
                throw new Fail(500, ex.toString());
            }
        }
        return o;
    }

    /** navigation_data: sections with section_items; links starting with "/" made absolute. */
    JsonArray navigationData(String host, Event ev) {
        JsonArray out = new JsonArray();
        String created = Store.str(ev.seed, "created_at");
        String updated = Store.stamp(ev.changed);
        JsonArray sections = ev.list("navigation");
        for (int i = 0; i < sections.size(); i++) {
            JsonObject s = sections.get(i).getAsJsonObject();
            JsonArray items = new JsonArray();
            JsonArray seedItems = s.getAsJsonArray("items");
            for (int k = 0; k < seedItems.size(); k++) {
                JsonObject it = seedItems.get(k).getAsJsonObject();
                String link = Store.str(it, "link");
                items.add(obj("id", it.get("id"), "section_id", s.get("id"), "name", it.get("name"),
                        "fa_icon", it.get("fa_icon"), "fa_icon_code", it.get("fa_icon_code"),
                        "icon_weight", it.get("icon_weight"), "plugin_id", it.get("plugin_id"),
                        "plugin_type", it.get("plugin_type"), "display_order", k + 1, "created_at", created,
                        "updated_at", updated, "name_localized", it.get("name"),
                        "plugin_link", link != null && link.startsWith("/") ? host + link : link));
            }
            out.add(obj("id", s.get("id"), "event_id", ev.id, "name", s.get("name"), "display_order", i + 1,
                    "created_at", created, "updated_at", updated, "name_localized", s.get("name"),
                    "editable", false, "section_items", items));
        }
        return out;
    }

    /** notification_data: the event's geofences, each with its notifications. */
    JsonArray geofences(Event ev) {
        JsonArray out = new JsonArray();
        for (JsonElement ge : ev.list("geofences")) {
            JsonObject g = ge.getAsJsonObject().deepCopy();
            g.addProperty("event_id", ev.id);
            for (JsonElement n : g.getAsJsonArray("notifications")) {
                n.getAsJsonObject().add("geofence_id", g.get("id"));
                n.getAsJsonObject().addProperty("event_id", ev.id);
            }
            out.add(g);
        }
        return out;
    }

    // ---- attendees and directories ----

    /** One attendee as directories.Attendee reads it, plus the event's own fields (tags, region, overrides). */
    JsonObject attendeeJson(String host, EventAttendee ea) {
        Account a = store.accounts.get(ea.attendeeId);
        JsonObject o = obj("attendee_id", a.id, "event_attendee_id", ea.id);
        PROFILE_KEYS.forEach(k -> o.add(k, a.profile.has(k) ? a.profile.get(k).deepCopy() : JsonNull.INSTANCE));
        o.addProperty("user_avatar_url", avatarUrl(host, a.id, "original"));
        ea.fields.forEach(o::addProperty);
        return o;
    }

    /** attendeeJson with every key the directory displays (null when the attendee has no value). */
    JsonObject directoryAttendee(String host, EventAttendee ea, JsonObject dirSeed) {
        JsonObject o = attendeeJson(host, ea);
        JsonObject df = dirSeed.getAsJsonObject("display_fields");
        List<String> keys = new ArrayList<>(List.of(df.get("topfieldone").getAsString(), df.get("topfieldtwo").getAsString()));
        df.getAsJsonArray("fields").forEach(f -> keys.add(f.getAsJsonObject().get("key").getAsString()));
        keys.stream().filter(k -> !o.has(k)).forEach(k -> o.add(k, JsonNull.INSTANCE));
        return o;
    }

    JsonObject directorySeed(Event ev, String dirId) {
        JsonObject dir = Store.withId(ev.list("directories"), dirId);
        if (dir == null) {
            throw new Fail(404, "No directory " + dirId + " in event " + ev.id);
        }
        return dir;
    }

    /** GET <directory url>/json. */
    void directoryJson(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        member(h, ev);
        h.json(200, ok(null, directory(host(h), ev, directorySeed(ev, m.group(2)))));
    }

    /** The directory over all of the event's attendees (by last name); filter values come from them. */
    JsonObject directory(String host, Event ev, JsonObject seed) {
        JsonArray attendees = new JsonArray();
        store.attendeesOf(ev.id).stream().map(ea -> directoryAttendee(host, ea, seed))
                .sorted(Comparator.comparing((JsonObject o) -> o.get("last_name").getAsString())
                        .thenComparing(o -> o.get("first_name").getAsString()))
                .forEach(attendees::add);
        JsonObject filters = new JsonObject();
        if (seed.has("filterable_fields")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("filterable_fields").entrySet()) {
                TreeSet<String> values = new TreeSet<>();
                for (JsonElement ae : attendees) {
                    String v = Store.str(ae.getAsJsonObject(), e.getKey());
                    if (v != null && !v.isBlank()) {
                        values.add(v);
                    }
                }
                filters.add(e.getKey(), obj("label", e.getValue(), "values", values));
            }
        }
        String id = seed.get("id").getAsString();
        return obj("id", seed.get("id"), "event_id", ev.id, "name", seed.get("name"),
                "display_fields", seed.get("display_fields"), "filterable_fields", filters,
                "tag_list", seed.get("tag_list"), "enabled_waldo", seed.get("enabled_waldo"),
                "waldo_endpoint", host + "/events/" + ev.id + "/directories/" + id + "/waldo",
                "last_updated_from_seconds", seed.get("last_updated_from_seconds"),
                "updated_at", Store.stamp(ev.changed), "attendees", attendees);
    }

    /**
     * Waldo: the attendees (not the caller) seen within time_since seconds (every one ever seen if
     * absent or 0), each with last_seen = seconds since then.
     */
    void waldo(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee me = member(h, ev);
        JsonObject seed = directorySeed(ev, m.group(2));
        String asked = h.query("event_attendee_id");
        if (asked != null && !asked.equals(String.valueOf(me.id))) {
            throw new Fail(403, "event_attendee_id is not the caller's");
        }
        long window = h.query("time_since") == null ? 0 : number(h.query("time_since"));
        JsonArray list = new JsonArray();
        for (EventAttendee ea : store.attendeesOf(ev.id)) {
            long ago = (System.currentTimeMillis() - ea.lastSeen) / 1000;
            if (ea.id != me.id && ea.lastSeen > 0 && (window <= 0 || ago <= window)) {
                JsonObject o = directoryAttendee(host(h), ea, seed);
                o.addProperty("last_seen", ago);
                list.add(o);
            }
        }
        h.json(200, ok(null, obj("attendees", list)));
    }

    /** GET /events/{id}/eventAttendeeSearch?query=: first or last name, email or organization, any case. */
    void search(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        member(h, ev);
        String q = h.query("query") == null ? "" : h.query("query").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (EventAttendee ea : store.attendeesOf(ev.id)) {
            JsonObject o = attendeeJson(host(h), ea);
            String name = text(o, "first_name") + " " + text(o, "last_name");
            String all = String.join("\n", name, text(o, "email"), text(o, "organization")).toLowerCase(Locale.ROOT);
            if (all.contains(q)) {
                list.add(o);
            }
        }
        h.json(200, ok(null, list));
    }

    private static String text(JsonObject o, String key) {
        String s = Store.str(o, key);
        return s == null ? "" : s;
    }

    /** POST /events/{id}/event_attendee_update data[<tag key>]=Yes|No: the caller's own connection tags. */
    void updateTags(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = member(h, ev);
        Set<String> tagKeys = new HashSet<>();
        for (JsonElement d : ev.list("directories")) {
            Store.array(d.getAsJsonObject(), "tag_list").forEach(t -> tagKeys.add(t.getAsJsonObject().get("key").getAsString()));
        }
        Map<String, String> changes = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : h.form().fields.entrySet()) {
            String key = e.getKey().replaceFirst("^data\\[(.*)]$", "$1");
            String value = e.getValue().get(0).trim();
            if (!tagKeys.contains(key)) {
                throw new Fail(422, "Unknown tag " + key);
            }
            if (!value.equalsIgnoreCase("yes") && !value.equalsIgnoreCase("no")) {
                throw new Fail(422, "Tag values are Yes or No, not " + value);
            }
            changes.put(key, value.equalsIgnoreCase("yes") ? "Yes" : "No");
        }
        ea.fields.putAll(changes);
        ea.lastSeen = System.currentTimeMillis();
        ev.changed = ea.lastSeen;
        h.json(200, ok("Tags updated", attendeeJson(host(h), ea)));
    }

    /**
     * POST /events/{id}/directory_override event_attendee_id, json_data: the caller's own profile fields
     * as shown in this event (kept with the event fields, so they win over the account's values).
     */
    void directoryOverride(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = member(h, ev);
        if (!String.valueOf(ea.id).equals(required(h.form(), "event_attendee_id"))) {
            throw new Fail(403, "Only one's own profile can be changed");
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(required(h.form(), "json_data")).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException ex) {
            throw new Fail(422, "json_data is not a JSON object");
        }
        JsonArray ignored = new JsonArray();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            String key = PROFILE_LABELS.getOrDefault(e.getKey(), e.getKey());
            JsonElement v = e.getValue();
            if (v.isJsonObject()) { // a DetailsData-like {"dataValue": ...}, or {"value": ...}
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

    /** {"schedule":[{scheduled_date, formatted_date, items:[Agenda]}], "tags":[...]}; "bookmark" is the caller's. */
    JsonObject scheduleData(String host, Event ev, EventAttendee ea, boolean withTags) {
        JsonObject sch = ev.schedule();
        ZoneId zone = ZoneId.of(Store.str(ev.seed, "timezone") == null ? "UTC" : Store.str(ev.seed, "timezone"));
        DateTimeFormatter local = Store.STAMP.withZone(zone);
        Map<Integer, JsonObject> locations = byId(sch, "locations");
        Map<Integer, JsonObject> speakers = byId(sch, "speakers");
        List<JsonObject> items = new ArrayList<>();
        Store.array(sch, "items").forEach(e -> items.add(e.getAsJsonObject()));
        items.sort(Comparator.comparing((JsonObject i) -> i.get("date").getAsString() + i.get("start").getAsString()));
        TreeMap<String, JsonArray> days = new TreeMap<>();
        for (JsonObject i : items) {
            LocalDate date = LocalDate.parse(i.get("date").getAsString());
            ZonedDateTime start = ZonedDateTime.of(date, LocalTime.parse(i.get("start").getAsString()), zone);
            ZonedDateTime end = ZonedDateTime.of(date, LocalTime.parse(i.get("end").getAsString()), zone);
            long id = i.get("id").getAsLong();
            JsonArray locs = new JsonArray();
            String locationUrl = null;
            for (JsonElement le : i.getAsJsonArray("location_ids")) {
                JsonObject l = locations.get(le.getAsInt());
                locs.add(obj("id", l.get("id"), "event_id", ev.id, "name", l.get("name")));
                locationUrl = locationUrl != null ? locationUrl : Store.str(l, "map_url");
            }
            JsonArray tagIds = new JsonArray();
            i.getAsJsonArray("tag_ids").forEach(t -> tagIds.add(t.getAsString()));
            JsonArray sections = new JsonArray();
            JsonArray people = new JsonArray();
            JsonArray seedSections = Store.array(i, "speaker_sections");
            for (int k = 0; k < seedSections.size(); k++) {
                JsonObject ss = seedSections.get(k).getAsJsonObject();
                long sectionId = id * 10 + k + 1;
                sections.add(obj("id", sectionId, "schedule_item_id", id, "display_order", k + 1, "name", ss.get("name")));
                for (JsonElement se : ss.getAsJsonArray("speaker_ids")) {
                    JsonObject sp = speakers.get(se.getAsInt());
                    people.add(obj("id", sp.get("id"), "section_id", sectionId, "first_name", sp.get("first_name"),
                            "last_name", sp.get("last_name"), "job_title", sp.get("job_title"),
                            "image_url", siteUrl(host, ev, Store.str(sp, "image"))));
                }
            }
            JsonObject agenda = obj("id", id, "event_id", ev.id, "name", i.get("name"), "description", i.get("description"),
                    "formatted_times", TIME.format(start) + " - " + TIME.format(end),
                    "start_datetime", local.format(start), "end_datetime", local.format(end),
                    "start_timestamp", start.toEpochSecond(), "end_timestamp", end.toEpochSecond(),
                    "location_url", locationUrl, "add_to_calendar_link", Store.bool(i.get("add_to_calendar_link"), true),
                    "plugin_button_text", i.has("plugin_button_text") ? i.get("plugin_button_text") : "View Details",
                    "agenda_image_url", siteUrl(host, ev, Store.str(i, "image")),
                    "detail_page", Store.bool(i.get("detail_page"), false),
                    "bookmark", store.findBookmark(ev.id, ea.id, id, "ScheduleItem") != null,
                    "locations", locs, "tag_ids", tagIds, "speakers", people, "speaker_sections", sections);
            days.computeIfAbsent(date.toString(), d -> new JsonArray()).add(agenda);
        }
        JsonArray schedule = new JsonArray();
        days.forEach((date, list) -> schedule.add(obj("scheduled_date", date,
                "formatted_date", DAY.format(LocalDate.parse(date)), "items", list)));
        return obj("schedule", schedule, "tags", withTags && sch.has("tags") ? sch.get("tags").deepCopy() : new JsonArray());
    }

    private static String siteUrl(String host, Event ev, String rel) {
        return rel == null ? null : host + "/events/" + ev.id + "/" + rel;
    }

    private static Map<Integer, JsonObject> byId(JsonObject parent, String key) {
        Map<Integer, JsonObject> map = new TreeMap<>();
        Store.array(parent, key).forEach(e -> map.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject()));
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

    /** BookmarkResponse: event_id and bookmark_plugin_id as strings, the ids as numbers. */
    private static JsonObject bookmarkJson(Bookmark b) {
        return obj("id", b.id(), "event_id", String.valueOf(b.eventId()), "bookmark_plugin_id", String.valueOf(b.pluginId()),
                "bookmark_plugin_type", b.pluginType(), "event_attendee_id", b.eventAttendeeId(), "name", b.name(),
                "created_at", b.createdAt(), "updated_at", b.createdAt());
    }

    // ---- devices and notifications ----

    /** The caller's event attendee, checked against the path id ("" - as BaseActivity may send - means the caller). */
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
        h.json(200, ok("Device registered", obj("event_id", d.eventId(), "event_attendee_id", d.eventAttendeeId(),
                "device_token", d.token(), "arn", d.arn(), "device_name", d.name(), "created_at", d.registeredAt())));
    }

    void destroyDevice(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = ownEventAttendee(h, ev, m.group(2));
        String token = h.form().data("device_token");
        h.json(200, ok("Device unregistered", obj("removed", store.unregisterDevice(ea.id, token))));
    }

    void setDeviceToken(Http h, Matcher m) throws IOException {
        Account a = account(h);
        a.deviceToken = required(h.form(), "device_token");
        a.awsToken = h.form().data("aws_token");
        h.json(200, ok("Device token saved", obj("device_token", a.deviceToken, "aws_token", a.awsToken)));
    }

    /** The event's notifications for the caller, each with "read", and badge_count = how many are unread. */
    JsonObject notificationList(Event ev, EventAttendee ea) {
        JsonArray list = new JsonArray();
        int unread = 0;
        for (JsonElement ne : ev.list("notifications")) {
            JsonObject n = ne.getAsJsonObject();
            boolean read = store.readNotifications.contains(ea.id + ":" + n.get("id").getAsInt());
            unread += read ? 0 : 1;
            list.add(obj("id", n.get("id"), "event_id", ev.id, "title", n.get("title"), "message", n.get("message"),
                    "created_at", n.get("sent_at"), "read", read));
        }
        JsonObject body = ok(null, list);
        body.addProperty("badge_count", unread);
        return body;
    }

    void notifications(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        h.json(200, notificationList(ev, member(h, ev)));
    }

    /** data[event_id]: marks all of that event's notifications read for the caller. */
    void resetBadge(Http h, Matcher m) throws IOException {
        Event ev = event(required(h.form(), "event_id"));
        EventAttendee ea = member(h, ev);
        ev.list("notifications").forEach(n -> store.readNotifications.add(ea.id + ":" + n.getAsJsonObject().get("id").getAsInt()));
        h.json(200, ok("Badge reset", obj("event_id", ev.id, "badge_count", 0)));
    }

    // ---- photo stream ----

    int cameraId(Event ev, String cameraId) {
        JsonObject camera = Store.withId(ev.list("cameras"), cameraId);
        if (camera == null) {
            throw new Fail(404, "No camera " + cameraId + " in event " + ev.id);
        }
        return camera.get("id").getAsInt();
    }

    /**
     * Multipart: the file is the part that has a filename (any part name, e.g. "data[file]"), plus
     * data[caption] and data[tagged_event_attendee_ids] (comma separated, or repeated as "...[]").
     */
    void uploadPhoto(Http h, Matcher m) throws IOException {
        Event ev = event(m.group(1));
        EventAttendee ea = member(h, ev);
        int cameraId = cameraId(ev, m.group(2));
        Http.Form f = h.form();
        if (f.files.isEmpty()) {
            throw new Fail(422, "No file part (a part with a filename) in the upload");
        }
        List<Integer> tagged = new ArrayList<>();
        for (String value : f.fields.getOrDefault("data[tagged_event_attendee_ids]", List.of())) {
            for (String id : value.split(",")) {
                if (id.isBlank()) {
                    continue;
                }
                EventAttendee t = store.eventAttendees.get((int) number(id));
                if (t == null || t.eventId != ev.id) {
                    throw new Fail(422, "Tagged attendee " + id.trim() + " is not in event " + ev.id);
                }
                tagged.add(t.id);
            }
        }
        Store.Upload u = store.addUpload(ev.id, cameraId, ea.id, f.data("caption"), tagged, f.files.get(0));
        ea.lastSeen = System.currentTimeMillis();
        h.json(200, ok("Photo uploaded", uploadJson(host(h), u)));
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
        return obj("id", u.id(), "event_id", u.eventId(), "camera_id", u.cameraId(), "event_attendee_id", u.eventAttendeeId(),
                "caption", u.caption(), "tagged_event_attendee_ids", u.taggedEventAttendeeIds(), "file_name", u.fileName(),
                "content_type", u.contentType(), "file_size", u.size(),
                "url", host + "/events/" + u.eventId() + "/photo-streams/" + u.cameraId() + "/photos/" + u.id(),
                "created_at", u.createdAt());
    }
}
