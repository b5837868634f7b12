/*
 * Serves each event's site folder and builds pages from event data. syncLog lists the site files
 * with the home page first, and for each HTML page gathers the non-HTML files it refers to through
 * src or href, following CSS url() links recursively; a link is kept only when it resolves to an
 * existing file inside the site. Files that no page refers to are added to the first page's links,
 * or to a new home entry when there is no page. It then adds entries for directories, the schedule
 * and notifications, stamped with the event change time or the latest notification sent_at, and
 * returns them with event and attendee data from Api. file() maps a URL to a site file, trying
 * again with ".html", rejects paths that normalize to a place outside the folder, and checks
 * membership only for HTML. The generated pages check membership through Api, read their JSON from
 * Api, pass the text fields they insert through esc, and wrap the result in page(), which links
 * the site stylesheet and the home page.
 */
package stubs.server;

import static stubs.server.Http.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import stubs.server.Http.Fail;
import stubs.server.Store.Event;
import stubs.server.Store.EventAttendee;
import stubs.server.Store.Session;

/**
 * Each event's site folder (data/events/N/site): the sync log built from it, its files, and the pages
 * generated from data (directory, attendee, schedule, notifications).
 *
 * URL of a site file: site/index.html is /events/N (the home page), any other x/y.html is /events/N/x/y
 * (the app adds ".html" to page URLs for its local copy), other files keep their name: /events/N/css/site.css.
 */
final class Site {

    private static final Pattern HTML_REF = Pattern.compile("(?:src|href)\\s*=\\s*[\"']([^\"'#?]+)");
    private static final Pattern CSS_REF = Pattern.compile("url\\(\\s*[\"']?([^\"')#?]+)");

    private final Store store;
    private final Api api;

    Site(Store store, Api api) {
        this.store = store;
        this.api = api;
    }

    private static final Map<String, String> TYPES = Map.of("html", "text/html; charset=utf-8",
            "css", "text/css; charset=utf-8", "js", "application/javascript; charset=utf-8",
            "json", "application/json; charset=utf-8", "png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "pdf", "application/pdf", "mp4", "video/mp4");

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return TYPES.getOrDefault(ext, "application/octet-stream");
    }

    static String urlPath(Event ev, String rel) {
        if (rel.equals("index.html")) {
            return "/events/" + ev.id;
        }
        return "/events/" + ev.id + "/" + (rel.endsWith(".html") ? rel.substring(0, rel.length() - 5) : rel);
    }

    /** Every file of the site, as "a/b.ext" relative paths, home page first. */
    static List<String> siteFiles(Event ev) throws IOException {
        List<String> files = new ArrayList<>();
        if (Files.isDirectory(ev.site)) {
            try (Stream<Path> walk = Files.walk(ev.site)) {
                walk.filter(Files::isRegularFile).sorted()
                        .forEach(p -> files.add(ev.site.relativize(p).toString().replace('\\', '/')));
            }
        }
        if (files.remove("index.html")) {
            files.add(0, "index.html");
        }
        return files;
    }

    static long mtime(Event ev, String rel) throws IOException {
        return Files.getLastModifiedTime(ev.site.resolve(rel)).toMillis();
    }

    // ---- sync log ----

    /**
     * GET [/api/v2]/events/{id}/synch-log/{synch_initial|synch_background|synch_refresh|synch_reset}.
     * All four list every file with its real modification time; the app decides what is newer.
     */
    void syncLog(Http h, Matcher m) throws IOException {
        Event ev = api.event(m.group(1));
        Session s = api.session(h);
        EventAttendee ea = api.member(s, ev);
        ea.lastSeen = System.currentTimeMillis();
        String host = api.host(h);

        List<String> files = siteFiles(ev);
        Set<String> unreferenced = new LinkedHashSet<>();
        files.stream().filter(f -> !f.endsWith(".html")).forEach(unreferenced::add);
        JsonArray data = new JsonArray();
        JsonArray homeLinks = null;
        for (String page : files) {
            if (!page.endsWith(".html")) {
                continue;
            }
            JsonArray links = new JsonArray();
            for (String asset : references(ev, page, host)) {
                links.add(obj(host + urlPath(ev, asset), Store.stamp(mtime(ev, asset))));
                unreferenced.remove(asset);
            }
            data.add(entry(host + urlPath(ev, page), mtime(ev, page), links));
            if (homeLinks == null) {
                homeLinks = links;
            }
        }
        for (String asset : unreferenced) { // files no page links to still get downloaded
            if (homeLinks == null) {
                homeLinks = new JsonArray();
                data.add(entry(host + "/events/" + ev.id, ev.changed, homeLinks));
            }
            homeLinks.add(obj(host + urlPath(ev, asset), Store.stamp(mtime(ev, asset))));
        }
        for (JsonElement d : ev.list("directories")) {
            String dirId = d.getAsJsonObject().get("id").getAsString();
            data.add(entry(host + "/events/" + ev.id + "/directories/" + dirId, ev.changed, new JsonArray()));
        }
        data.add(entry(host + "/events/" + ev.id + "/schedule-items", ev.changed, new JsonArray()));
        data.add(entry(host + "/events/" + ev.id + "/notifications-list?api_auth_token=" + s.apiToken(),
                latestNotification(ev), new JsonArray()));

        h.json(200, obj("status", "success", "synch_type", m.group(2), "data", data,
                "event_data", api.eventData(host, ev, ea), "event_attendee_id", ea.id,
                "event_attendee_data", obj("data", api.attendeeJson(host, ea)),
                "notification_data", api.geofences(ev), "navigation_data", api.navigationData(host, ev)));
    }

    private static JsonObject entry(String url, long updated, JsonArray files) {
        return obj(url, obj("updated_at", Store.stamp(updated), "files", files));
    }

    private static long latestNotification(Event ev) {
        long latest = ev.changed;
        for (JsonElement n : ev.list("notifications")) {
            String sent = Store.str(n.getAsJsonObject(), "sent_at");
            if (sent != null) {
                latest = Math.max(latest, java.time.LocalDateTime.parse(sent.replace(' ', 'T'))
                        .toInstant(java.time.ZoneOffset.UTC).toEpochMilli());
            }
        }
        return latest;
    }

    /** Non-HTML site files a page (or a stylesheet it links) refers to, in order of appearance. */
    private Set<String> references(Event ev, String rel, String host) throws IOException {
        Set<String> found = new LinkedHashSet<>();
        collect(ev, rel, host, found);
        return found;
    }

    private void collect(Event ev, String rel, String host, Set<String> found) throws IOException {
        String text = Files.readString(ev.site.resolve(rel), StandardCharsets.UTF_8);
        Matcher r = (rel.endsWith(".css") ? CSS_REF : HTML_REF).matcher(text);
        while (r.find()) {
            String target = resolve(ev, rel, r.group(1).trim(), host);
            if (target != null && !target.endsWith(".html") && Files.isRegularFile(ev.site.resolve(target))
                    && found.add(target) && target.endsWith(".css")) {
                collect(ev, target, host, found);
            }
        }
    }

    /** A link as a site-relative path, or null when it points outside this event's site. */
    private static String resolve(Event ev, String fromRel, String ref, String host) {
        if (ref.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            if (!ref.startsWith(host + "/")) {
                return null;
            }
            ref = ref.substring(host.length());
        }
        if (ref.startsWith("/")) {
            String prefix = "/events/" + ev.id + "/";
            return ref.startsWith(prefix) ? ref.substring(prefix.length()) : null;
        }
        Path base = Paths.get(fromRel).getParent();
        Path target = (base == null ? Paths.get(ref) : base.resolve(ref)).normalize();
        return target.startsWith("..") ? null : target.toString().replace('\\', '/');
    }

    // ---- files ----

    /** GET /events/{id}[/path]: a site file. Pages need a member's token; css, images etc. are public. */
    void file(Http h, Matcher m) throws IOException {
        Event ev = api.event(m.group(1));
        String rest = m.group(2) == null ? "" : m.group(2);
        String rel = rest.isEmpty() || rest.equals("/") ? "index.html" : rest.substring(1);
        Path p = ev.site.resolve(rel).normalize();
        if (!p.startsWith(ev.site)) {
            throw new Fail(404, "No such file: " + h.path);
        }
        if (!Files.isRegularFile(p)) {
            p = ev.site.resolve(rel + ".html").normalize();
        }
        if (!p.startsWith(ev.site) || !Files.isRegularFile(p)) {
            throw new Fail(404, "No such file: " + h.path);
        }
        if (p.toString().endsWith(".html")) {
            api.member(h, ev);
        }
        h.send(200, contentType(p.toString()), Files.readAllBytes(p), Files.getLastModifiedTime(p).toMillis());
    }

    /** GET /user_avatars/{attendeeId}/{style}.png: data/user_avatar.png for any known attendee. */
    void avatar(Http h, Matcher m) throws IOException {
        if (!store.accounts.containsKey(Integer.parseInt(m.group(1)))) {
            throw new Fail(404, "No attendee " + m.group(1));
        }
        Path p = store.dataDir.resolve("user_avatar.png");
        h.send(200, "image/png", Files.readAllBytes(p), Files.getLastModifiedTime(p).toMillis());
    }

    // ---- generated pages ----

    static String esc(Object o) {
        String s = o instanceof JsonElement e ? (e.isJsonNull() ? "" : e.getAsString()) : String.valueOf(o);
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(Event ev, String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>\n"
                + "<link rel=\"stylesheet\" href=\"/events/" + ev.id + "/css/site.css\"></head>\n<body>\n"
                + "<header class=\"top-nav\"><a href=\"/events/" + ev.id + "\">Home</a> / " + esc(title) + "</header>\n"
                + "<main>\n" + body + "</main>\n</body></html>\n";
    }

    /** GET /events/{id}/directories/{dir}: the attendee list, linking each profile into the app. */
    void directoryPage(Http h, Matcher m) throws IOException {
        Event ev = api.event(m.group(1));
        api.member(h, ev);
        JsonObject dir = api.directory(api.host(h), ev, api.directorySeed(ev, m.group(2)));
        StringBuilder b = new StringBuilder("<h1>" + esc(dir.get("name")) + "</h1>\n<ul class=\"tiles\">\n");
        for (JsonElement e : dir.getAsJsonArray("attendees")) {
            JsonObject a = e.getAsJsonObject();
            b.append("<li><a href=\"paperlessevents://userProfile/").append(ev.id).append('/').append(m.group(2))
                    .append('/').append(a.get("event_attendee_id").getAsInt()).append("\">")
                    .append(esc(a.get("first_name"))).append(' ').append(esc(a.get("last_name"))).append("</a> ")
                    .append(esc(a.get("organization"))).append("</li>\n");
        }
        h.html(200, page(ev, dir.get("name").getAsString(), b.append("</ul>\n").toString()), ev.changed);
    }

    /** GET /events/{id}/directories/{dir}/attendee/{event attendee id}: one attendee's details. */
    void attendeePage(Http h, Matcher m) throws IOException {
        Event ev = api.event(m.group(1));
        api.member(h, ev);
        JsonObject dir = api.directorySeed(ev, m.group(2));
        EventAttendee ea = store.eventAttendees.get(Integer.parseInt(m.group(3)));
        if (ea == null || ea.eventId != ev.id) {
            throw new Fail(404, "No attendee " + m.group(3) + " in event " + ev.id);
        }
        JsonObject a = api.directoryAttendee(api.host(h), ea, dir);
        String name = a.get("first_name").getAsString() + " " + a.get("last_name").getAsString();
        StringBuilder b = new StringBuilder("<h1>" + esc(name) + "</h1>\n<img src=\"" + esc(a.get("user_avatar_url"))
                + "\" alt=\"\" width=\"64\">\n<dl>\n");
        for (JsonElement fe : dir.getAsJsonObject("display_fields").getAsJsonArray("fields")) {
            String key = fe.getAsJsonObject().get("key").getAsString();
            JsonElement v = a.get(key);
            if (v != null && !v.isJsonNull() && !v.getAsString().isBlank() && !key.startsWith("conntag_")) {
                b.append("<dt>").append(esc(fe.getAsJsonObject().get("label"))).append("</dt><dd>").append(esc(v)).append("</dd>\n");
            }
        }
        b.append("</dl>\n<p class=\"tags\">");
        for (JsonElement te : Store.array(dir, "tag_list")) {
            JsonObject t = te.getAsJsonObject();
            if ("yes".equalsIgnoreCase(Store.str(a, t.get("key").getAsString()))) {
                b.append("<span style=\"background:").append(esc(t.get("bg_color"))).append(";color:")
                        .append(esc(t.get("text_color"))).append("\">").append(esc(t.get("label"))).append("</span> ");
            }
        }
        h.html(200, page(ev, name, b.append("</p>\n").toString()), ev.changed);
    }

    /** GET /events/{id}/schedule-items: the schedule as a page (used when the native one is off). */
    void schedulePage(Http h, Matcher m) throws IOException {
        Event ev = api.event(m.group(1));
        EventAttendee ea = api.member(h, ev);
        JsonObject data = api.scheduleData(api.host(h), ev, ea, false);
        StringBuilder b = new StringBuilder("<h1>Schedule</h1>\n");
        for (JsonElement de : data.getAsJsonArray("schedule")) {
            b.append("<h2>").append(esc(de.getAsJsonObject().get("formatted_date"))).append("</h2>\n<ul class=\"tiles\">\n");
            for (JsonElement ie : de.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject i = ie.getAsJsonObject();
                b.append("<li>").append(i.get("bookmark").getAsBoolean() ? "&#9733; " : "")
                        .append(esc(i.get("formatted_times"))).append(" <b>").append(esc(i.get("name"))).append("</b>");
                for (JsonElement le : i.getAsJsonArray("locations")) {
                    b.append(" &middot; ").append(esc(le.getAsJsonObject().get("name")));
                }
                b.append("</li>\n");
            }
            b.append("</ul>\n");
        }
        h.html(200, page(ev, "Schedule", b.toString()), ev.changed);
    }

    /** GET /events/{id}/photo-streams/{camera}: the photos shared to that camera, newest first. */
    void photoStreamPage(Http h, Matcher m) throws IOException {
        Event ev = api.event(m.group(1));
        api.member(h, ev);
        int cameraId = api.cameraId(ev, m.group(2));
        StringBuilder b = new StringBuilder("<h1>Photo stream</h1>\n<ul class=\"tiles\">\n");
        for (int i = store.uploads.size() - 1; i >= 0; i--) {
            Store.Upload u = store.uploads.get(i);
            if (u.eventId() == ev.id && u.cameraId() == cameraId) {
                b.append("<li><img src=\"/events/").append(ev.id).append("/photo-streams/").append(cameraId)
                        .append("/photos/").append(u.id()).append("\" alt=\"\" width=\"240\"><br>")
                        .append(esc(u.caption())).append("</li>\n");
            }
        }
        h.html(200, page(ev, "Photo stream", b.append("</ul>\n").toString()), ev.changed);
    }

    /** GET /events/{id}/notifications-list?api_auth_token=...: the caller's notifications. */
    void notificationsPage(Http h, Matcher m) throws IOException {
        Event ev = api.event(m.group(1));
        JsonObject list = api.notificationList(ev, api.member(h, ev));
        StringBuilder b = new StringBuilder("<h1>Notifications</h1>\n<ul class=\"tiles\">\n");
        for (JsonElement ne : list.getAsJsonArray("data")) {
            JsonObject n = ne.getAsJsonObject();
            b.append("<li class=\"").append(n.get("read").getAsBoolean() ? "read" : "unread").append("\"><b>")
                    .append(esc(n.get("title"))).append("</b><br>").append(esc(n.get("message")))
                    .append("<br><small>").append(esc(n.get("created_at"))).append("</small></li>\n");
        }
        h.html(200, page(ev, "Notifications", b.append("</ul>\n").toString()), latestNotification(ev));
    }
}
