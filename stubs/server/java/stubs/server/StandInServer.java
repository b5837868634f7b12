/*
 * API stand-in for the event platform, written from the app's callers (api/PaperlessAPI.java,
 * api/AuthService.kt, api/RetrofitService.kt and the screens that use them). Seed data:
 * stubs/server/data (attendees.json, events/N/event.json, events/N/site/). State changes stay in memory.
 *
 * Auth: "Authorization: Bearer <data.token from log_in>" (V2), or the attendee's api_auth_token as the
 * "X-AUTH-TOKEN" header or the "api_auth_token" query (V1). Each token only works in its own style.
 * Missing or dead token: 401 {"status":"error","message":...,"data":null}; not in the event: 403.
 *
 * JSON keys of the app's response classes (Gson needs these @SerializedName values):
 *  - Event (envelope of GET /api/v2/events): {"status","message","data":[EventData],"password_reset":bool}
 *  - AuthValid (POST /api/v2/attendees/validate_token): {"status":"success","message","data":null}
 *  - LogOut (DELETE /log_out): {"status":"success","message","data":null}
 *  - EventCode (POST /events/code): {"status":"success","data":{"event":EventData}}, or 200 {"status":"error"}
 *  - Sync log (GET [/api/v2]/events/N/synch-log/synch_*): {"status","synch_type","data":[{"<main url>":
 *    {"updated_at","files":[{"<file url>":"yyyy-MM-dd HH:mm:ss" (UTC, the file's mtime)}]}}],
 *    "event_data":EventData,"event_attendee_id":int,"event_attendee_data":{"data":AttendeeData},
 *    "notification_data":[GeoNotificationResponse],"navigation_data":[NavigationData]}. All four
 *    types list every file; the app's sync table decides what is newer. (FileLinks = one file entry.)
 *  - NavigationData (sync log "navigation_data"): id, event_id, name, display_order, created_at,
 *    updated_at, name_localized, editable, section_items[{id, section_id, name, fa_icon, fa_icon_code,
 *    icon_weight, plugin_id (int or null), plugin_type, display_order, created_at, updated_at,
 *    name_localized, plugin_link (absolute URL, or "paperlessevents://..." / null)}]
 *  - AttendeeData (sync log "event_attendee_data":{"data":{...}}): the directories.Attendee keys
 *    attendee_id, event_attendee_id, first_name, last_name, email, bio, mobile_phone, business_phone,
 *    organization, job_title, user_avatar_url, plus the event's own fields (region, conntag_* "Yes"/"No", ...)
 *  - GeoNotificationResponse (sync log "notification_data"): id, event_id, name, latitude, longitude,
 *    radius, notifications[GeoNotification: id, geofence_id, event_id, title, message_text,
 *    allow_multiple_notifications]
 *  - Directory (GET <directory url>/json): {"status","data":{id, event_id, name, display_fields
 *    {topfieldone, topfieldtwo, fields[{key,label}]}, filterable_fields {key:{label, values[]}},
 *    tag_list[{key, label, text_color, bg_color}] (webview.directory.Tag), enabled_waldo (bool),
 *    waldo_endpoint (absolute URL), last_updated_from_seconds (int; the Waldo window, sent back as
 *    time_since), updated_at, attendees[AttendeeData keys]}}
 *  - Waldo (GET waldo_endpoint?event_attendee_id=&time_since=): {"status","data":{"attendees":[AttendeeData
 *    keys + "last_seen": seconds ago]}}; event_attendee_update answers {"status","data":{AttendeeData keys}}
 *  - NotificationsResponse (GET /api/v1/events/N/attendees/notifications): {"status","data":[{id,
 *    event_id, title, message, created_at, read}],"badge_count":int}
 *  - Photo upload parts (multipart PartMap): the file is the part with a filename (e.g. name
 *    "data[file]"), "data[caption]", "data[tagged_event_attendee_ids]" = comma-separated event attendee ids.
 *    Answer {"status","data":{id, event_id, camera_id, event_attendee_id, caption,
 *    tagged_event_attendee_ids[], file_name, content_type, file_size, url, created_at}}
 *  - directory_override json_data: a JSON object of first_name, last_name, mobile_phone, business_phone,
 *    organization, job_title, bio, display_email (or the Constants.ProfileKeys labels; a value may also
 *    be {"dataValue":...}). Answer {"status","data":{AttendeeData keys},"ignored_keys":[...]}
 *
 * Site URLs: site/index.html is served as /events/N (the home page), site/pages/x.html as
 * /events/N/pages/x, other files under their own name (/events/N/css/site.css). Generated pages:
 * /events/N/directories/D, /events/N/directories/D/attendee/EA, /events/N/schedule-items,
 * /events/N/notifications-list?api_auth_token=T. URLs handed out use the
 * request's Host header, so they point back at whatever address the app called.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The API stand-in: a loopback HTTP server over the seed data in a data folder. */
public final class StandInServer {

    private interface Handler {
        void handle(Http h, Matcher m) throws IOException;
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(Store store, HttpServer server) {
        this.store = store;
        this.server = server;
        Api api = new Api(store, "http://127.0.0.1:" + server.getAddress().getPort());
        Site site = new Site(store, api);
        String sync = "(?:/api/v2)?/events/(\\d+)/synch-log/(synch_initial|synch_background|synch_refresh|synch_reset)";
        route("POST", "/api/v2/log_in", api::logIn);
        route("POST", "/api/v2/log_in_token", api::logInToken);
        route("POST", "/api/v1/log_in_token", api::logInToken);
        route("GET", "/api/v2/events", api::events);
        route("GET", "/api/v1/events", api::events);
        route("POST", "/api/v2/attendees/validate_token", api::validateToken);
        route("POST", "/api/v2/attendees/reset_password", api::resetPassword);
        route("POST", "/attendees/reset-password", api::resetPassword);
        route("DELETE", "/log_out", api::logOut);
        route("POST", "/events/code", api::eventCode);
        route("GET", sync, site::syncLog);
        route("GET", "/api/v2/events/(\\d+)/schedule", api::schedule);
        route("POST", "/api/v2/events/(\\d+)/bookmark", api::addBookmark);
        route("DELETE", "/api/v2/events/(\\d+)/bookmark/([^/]+)", api::removeBookmark);
        route("GET", "/events/(\\d+)/directories/(\\d+)/json", api::directoryJson);
        route("GET", "/events/(\\d+)/directories/(\\d+)/waldo", api::waldo);
        route("GET", "/events/(\\d+)/directories/(\\d+)/attendee/(\\d+)", site::attendeePage);
        route("GET", "/events/(\\d+)/directories/(\\d+)", site::directoryPage);
        route("GET", "/events/(\\d+)/schedule-items", site::schedulePage);
        route("GET", "/events/(\\d+)/notifications-list", site::notificationsPage);
        route("GET", "/events/(\\d+)/eventAttendeeSearch", api::search);
        route("POST", "/events/(\\d+)/event_attendee_update", api::updateTags);
        route("POST", "/events/(\\d+)/directory_override", api::directoryOverride);
        route("POST", "/events/(\\d+)/photo-streams/(\\d+)/photos", api::uploadPhoto);
        route("GET", "/events/(\\d+)/photo-streams/(\\d+)/photos/(\\d+)", api::photoBytes);
        route("GET", "/events/(\\d+)/photo-streams/(\\d+)", site::photoStreamPage);
        route("POST", "/api/v1/events/(\\d+)/eventAttendees/([^/]*)/devices", api::registerDevice);
        route("POST", "/api/v1/events/(\\d+)/eventAttendees/([^/]*)/destroy_device", api::destroyDevice);
        route("POST", "/api/v1/attendees/set_device_token", api::setDeviceToken);
        route("POST", "/api/v1/attendees/reset_notification_badge_count", api::resetBadge);
        route("GET", "/api/v1/events/(\\d+)/attendees/notifications", api::notifications);
        route("GET", "/user_avatars/(\\d+)/[^/]+", site::avatar);
        route("GET", "/events/(\\d+)(/.*)?", site::file);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    /** Binds 127.0.0.1:port (0 = any free port) and serves the seed in dataDir. */
    public static StandInServer start(int port, Path dataDir) {
        try {
            Store store = Store.load(dataDir);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StandInServer s = new StandInServer(store, http);
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in could not start on port " + port + " with " + dataDir, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Args: [port (default 8089)] [data dir (default stubs/server/data)]. Runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer s = start(port, data);
        System.out.println("stand-in listening on " + s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void dispatch(HttpExchange ex) {
        Http h = new Http(ex);
        String query = ex.getRequestURI().getRawQuery();
        h.onStatus = () -> requests.add(h.method + " " + h.path + (query == null ? "" : "?" + query) + " -> " + h.status);
        try (ex) {
            try {
                boolean pathKnown = false;
                for (Route r : routes) {
                    Matcher m = r.path().matcher(h.path);
                    if (m.matches()) {
                        pathKnown = true;
                        if (r.method().equals(h.method)) {
                            synchronized (store) {
                                r.handler().handle(h, m);
                            }
                            return;
                        }
                    }
                }
                throw new Http.Fail(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "Not found: ")
                        + h.method + " " + h.path);
            } catch (Http.Fail f) {
                h.json(f.status, Http.error(f.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                h.json(500, Http.error(e.toString()));
            }
        } catch (IOException e) {
            h.status = -1; // the client went away
        } finally {
            h.onStatus.run(); // a request that was never answered
        }
    }

    // ---- what the app did, for tests ----

    /** Every request so far as "METHOD /path?query -> status", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return List.copyOf(requests);
        }
    }

    public List<Store.Upload> uploads() {
        synchronized (store) {
            return List.copyOf(store.uploads);
        }
    }

    /** Schedule item ids the attendee (by e-mail) has bookmarked in the event. */
    public Set<Long> bookmarks(String email, int eventId) {
        synchronized (store) {
            Store.EventAttendee ea = membership(email, eventId);
            return store.bookmarks.stream().filter(b -> b.eventAttendeeId() == ea.id)
                    .map(Store.Bookmark::pluginId).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /** The attendee's event fields (tags "Yes"/"No", region, display_email, ...). */
    public Map<String, String> eventFields(String email, int eventId) {
        synchronized (store) {
            return Collections.unmodifiableMap(new java.util.LinkedHashMap<>(membership(email, eventId).fields));
        }
    }

    public int eventAttendeeId(String email, int eventId) {
        synchronized (store) {
            return membership(email, eventId).id;
        }
    }

    public String password(String email) {
        synchronized (store) {
            return account(email).password;
        }
    }

    /** True while some session of the attendee is live (a login not yet logged out). */
    public boolean hasLiveSession(String email) {
        synchronized (store) {
            int id = account(email).id;
            return store.byBearer.values().stream()
                    .anyMatch(s -> s.attendeeId() == id && s.expiresAt() > System.currentTimeMillis());
        }
    }

    /** Ends every session of the attendee, as an expiry on the platform would. */
    public void revokeSessions(String email) {
        synchronized (store) {
            int id = account(email).id;
            new ArrayList<>(store.byBearer.values()).stream().filter(s -> s.attendeeId() == id)
                    .forEach(store::endSession);
        }
    }

    /** A fresh one-time SSO token for log_in_token. */
    public String issueSsoToken(String email) {
        synchronized (store) {
            String token = "sso-" + store.token(8);
            account(email).ssoTokens.add(token);
            return token;
        }
    }

    /** The event's site folder; touching or editing a file there changes the next sync log. */
    public Path siteDir(int eventId) {
        synchronized (store) {
            return store.events.get(eventId).site;
        }
    }

    private Store.Account account(String email) {
        Store.Account a = store.accountByEmail(email);
        if (a == null) {
            throw new IllegalArgumentException("no attendee " + email);
        }
        return a;
    }

    private Store.EventAttendee membership(String email, int eventId) {
        Store.EventAttendee ea = store.membership(eventId, account(email).id);
        if (ea == null) {
            throw new IllegalArgumentException(email + " is not in event " + eventId);
        }
        return ea;
    }
}
