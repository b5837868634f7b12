package com.gallerex.android.webview.directory;

import static com.gallerex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galberio.eventapp.R;
import com.gallerex.android.AppTestRunner;
import com.gallerex.android.TestSupport;
import com.gallerex.android.EventRepository;
import com.gallerex.android.api.RetrofitClient;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.util.PrefUtils;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.StandIn;

/** DR3 connections through the API stand-in (Waldo request, list, tag filter, own tag), and DR2's attendee page. */
@RunWith(AppTestRunner.class)
public class ConnectionsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String base = StandIn.server().baseUrl();
    private File dir;
    /**
     * Kept from the last open so a test can recreate the same activity.
     */
    private ActivityController<ConnectionsActivity> controller;
    /**
     * The directory as the server sent it; tests edit copies of it before open.
     */
    private String json;

    @Before
    public void signInAndDownload() throws Exception {
        TestSupport.logIn("ada@example.com", "secret1");
        String token = PrefUtils.getPrefUserToken(context);
        // Fetched outside the app with the user token header, giving the text a download would
        // store.
        json = call(HttpRequest.newBuilder(URI.create(base + "/events/1/directories/3/json")).header("X-AUTH-TOKEN", token));
        dir = new File(context.getFilesDir(), "events/1/directories");
        dir.mkdirs();
        PrefUtils.setPrefCurrentEventId(context, "1");
        // Walks the attendees and stores the caller's own record as the current event attendee; if
        // no email matches, nothing is stored.
        for (var a : JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("attendees")) {
            if (a.getAsJsonObject().get("email").getAsString().equals("ada@example.com")) {
                PrefUtils.setPrefCurrentEventAttendeeJson(context, a.toString());
            }
        }
    }

    @Test
    public void waldoRequestOfTheCaller() {
        // Counting first so that only requests made after open are searched.
        int before = StandIn.server().requests().size();
        open(json);
        String ada = String.valueOf(StandIn.server().eventAttendeeId("ada@example.com", 1));
        // Log lines end with "-> status", so endsWith checks that the reply was 200.
        waitFor(() -> TestSupport.requestsSince(before).stream().anyMatch(r -> r.startsWith("GET /events/1/directories/3/waldo?")
                && r.contains("event_attendee_id=" + ada) && r.contains("time_since=3600") && r.endsWith("-> 200")));
    }

    @Test
    public void localListTagFilterAndOwnTag() {
        // With waldo off the screen shows the stored list, and no waldo request is awaited.
        ConnectionsActivity activity = open(json.replace("\"enabled_waldo\":true", "\"enabled_waldo\":false"));
        RecyclerView list = activity.findViewById(R.id.connections_list_recycler_view);
        TextView title = activity.findViewById(R.id.connections_sub_title);
        waitFor(() -> title.getText().toString().equals("All Connections") && list.getChildCount() == 2);
        // Loading the stored list must leave the refresh spinner off.
        assertEquals(false, activity.swipeRefreshLayout.isRefreshing());

        activity.findViewById(R.id.select_tags_btn).performClick();
        RecyclerView filterTags = activity.findViewById(R.id.filter_tag_recycler_view);
        // Three tag rows to choose from; position 1 is Mentor.
        waitFor(() -> filterTags.getChildCount() == 3);
        filterTags.getChildAt(1).performClick(); // Mentor: Ada Yes, Grace No
        activity.findViewById(R.id.selection_done_btn).performClick();
        // Only the attendee tagged Yes for Mentor remains.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.user_connection_tags).performClick();
        RecyclerView ownTags = activity.findViewById(R.id.personal_tag_recycler_view);
        // Position 2 is Hiring.
        waitFor(() -> ownTags.getChildCount() == 3);
        ownTags.getChildAt(2).performClick(); // Hiring: Ada has No
        // Each tap flips her Hiring value on the server, No to Yes and back.
        waitFor(() -> "Yes".equals(StandIn.server().eventFields("ada@example.com", 1).get("conntag_hiring")));
        ownTags.getChildAt(2).performClick();
        waitFor(() -> "No".equals(StandIn.server().eventFields("ada@example.com", 1).get("conntag_hiring")));

        // Clear sends her selected tags as No; Clear again, with no tag selected, changes nothing.
        for (int i = 0; i < 2; i++) {
            // Blanking the stored attendee lets the wait below see when the clear has written it
            // back.
            PrefUtils.setPrefCurrentEventAttendeeJson(context, "");
            activity.findViewById(R.id.personal_clear_selection_btn).performClick();
            waitFor(() -> !PrefUtils.getPrefCurrentEventAttendeeJson(context).isEmpty());
        }
        // After both clears, none of her fields on the server is Yes.
        assertFalse(StandIn.server().eventFields("ada@example.com", 1).containsValue("Yes"));
    }

    @Test
    public void filteredRowsAndTheirTags() {
        // Ada, first in the list, has no last name here, and only she is hiring.
        JsonObject directory = JsonParser.parseString(json.replace("\"enabled_waldo\":true", "\"enabled_waldo\":false")).getAsJsonObject();
        // Only the caller is marked hiring, and her last name is set to JSON null.
        for (var a : directory.getAsJsonObject("data").getAsJsonArray("attendees")) {
            boolean ada = a.getAsJsonObject().get("email").getAsString().equals("ada@example.com");
            a.getAsJsonObject().addProperty("conntag_hiring", ada ? "Yes" : "No");
            a.getAsJsonObject().add("last_name", ada ? JsonNull.INSTANCE : a.getAsJsonObject().get("last_name"));
        }
        ConnectionsActivity activity = open(directory.toString());
        RecyclerView list = activity.findViewById(R.id.connections_list_recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        activity.findViewById(R.id.select_tags_btn).performClick();
        RecyclerView filterTags = activity.findViewById(R.id.filter_tag_recycler_view);
        waitFor(() -> filterTags.getChildCount() == 3);
        // Position 2 is Hiring, which only the caller matches.
        filterTags.getChildAt(2).performClick(); // Hiring
        activity.findViewById(R.id.selection_done_btn).performClick();
        list.getChildAt(0).performClick(); // a tap before the refreshed list is laid out is ignored
        // Waits for both the adapter and the laid-out rows to shrink to one.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // With last_name null, the row's name text is empty.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.full_name)).getText().toString());

        // A tap on one of the row's tags opens that attendee's details.
        RecyclerView rowTags = list.getChildAt(0).findViewById(R.id.scroll_tags_recyclerview);
        // The row's tags sit in their own list, filled after the row binds.
        waitFor(() -> rowTags.getChildCount() > 0);
        rowTags.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryDetails.class.getName(), details.getComponent().getClassName());
        // The details screen receives the tapped row's attendee in current_attendee.
        assertTrue(details.getStringExtra("current_attendee").contains("Ada"));
    }

    @Test
    public void recreatedWithoutStoredAttendee() {
        // Waldo is on but there is no attendee to ask for: the local list shows.
        PrefUtils.setPrefCurrentEventAttendeeJson(context, "");
        ConnectionsActivity activity = open(json);
        RecyclerView list = activity.findViewById(R.id.connections_list_recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // The own-tags panel is opened before the activity is recreated.
        activity.findViewById(R.id.user_connection_tags).performClick();

        // recreate destroys the activity and builds a new one from the same intent; the list must
        // fill again.
        activity = controller.recreate().get();
        RecyclerView recreated = activity.findViewById(R.id.connections_list_recycler_view);
        waitFor(() -> recreated.getChildCount() == 2);
    }

    @Test
    public void waldoWithoutDisplayFields() {
        JsonObject directory = JsonParser.parseString(json).getAsJsonObject();
        // With display_fields removed, the waldo request must still go out and succeed.
        directory.getAsJsonObject("data").remove("display_fields");
        int before = StandIn.server().requests().size();
        ConnectionsActivity activity = open(directory.toString());
        waitFor(() -> TestSupport.requestsSince(before).stream().anyMatch(r -> r.contains("/waldo?") && r.endsWith("-> 200")));
        // The refresh spinner must stop after the waldo reply.
        waitFor(() -> !activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void missingDirectoryAndRefusedTag() {
        // No 9.txt is written, so this directory has no stored file.
        ConnectionsActivity missing = Robolectric.buildActivity(ConnectionsActivity.class,
                new Intent().putExtra("directory_url", "file://" + dir + "/9.html")).setup().get();
        // Even without a stored file, the screen must finish refreshing.
        waitFor(() -> !missing.swipeRefreshLayout.isRefreshing());
        // Opening own tags and clearing on the empty screen must not throw.
        missing.findViewById(R.id.user_connection_tags).performClick();
        // Runs posted work before the clear click.
        shadowOf(Looper.getMainLooper()).idle();
        missing.findViewById(R.id.personal_clear_selection_btn).performClick();

        // A tag change the server refuses (the session has expired) leaves the stored attendee as it was.
        ConnectionsActivity activity = open(json.replace("\"enabled_waldo\":true", "\"enabled_waldo\":false"));
        // Opens the own-tags panel; the second click below refreshes the tags, and the tap that
        // follows comes before they are laid out.
        activity.findViewById(R.id.user_connection_tags).performClick();
        RecyclerView ownTags = activity.findViewById(R.id.personal_tag_recycler_view);
        waitFor(() -> ownTags.getChildCount() == 3);
        activity.findViewById(R.id.user_connection_tags).performClick();
        ownTags.getChildAt(2).performClick(); // before the refreshed tags are laid out: ignored
        // Waits until the refreshed rows are laid out, so the next tap counts.
        waitFor(() -> !ownTags.isLayoutRequested());
        // Saved to compare after the refused update.
        String stored = PrefUtils.getPrefCurrentEventAttendeeJson(context);
        PrefUtils.setPrefUserToken(context, "expired");
        int before = StandIn.server().requests().size();
        ownTags.getChildAt(2).performClick();
        waitFor(() -> TestSupport.requestsSince(before).stream().anyMatch(r -> r.contains("event_attendee_update") && r.endsWith("-> 401")));
        // Gives any reply handling 200 ms to run before the stored attendee is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(stored, PrefUtils.getPrefCurrentEventAttendeeJson(context));
    }

    private ConnectionsActivity open(String directoryJson) {
        try {
            // The directory is stored as 3.txt, while the activity is given the 3.html URL.
            Files.writeString(new File(dir, "3.txt").toPath(), directoryJson);
        } catch (java.io.IOException e) {
            // Turns the checked IOException into a test failure.
            throw new AssertionError(e);
        }
        // Kept in controller for recreate; setup runs create, start and resume.
        controller = Robolectric.buildActivity(ConnectionsActivity.class,
                new Intent().putExtra("directory_url", "file://" + dir + "/3.html")).setup();
        return controller.get();
    }

    @Test
    public void attendeePageFromServer() throws Exception {
        RetrofitClient.INSTANCE.init(PrefUtils.getPrefBearerToken(context));
        EventRepository.INSTANCE.setCurrentEvent(new EventsListModel.Event("1", "Event", null, null, null,
                null, null, null, null, null, null, null, null));
        // The other attendee's id in event 1, sent as the directory attendee to show.
        int grace = StandIn.server().eventAttendeeId("grace@example.com", 1);
        DirectoryWebViewActivity activity = Robolectric.buildActivity(DirectoryWebViewActivity.class, new Intent()
                .putExtra("arg_dir_id", 3).putExtra("arg_dir_attendee_id", grace)).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        // The page arrives asynchronously and is loaded as data with a base URL, not by URL.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The loaded HTML must contain text from that attendee's record.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Hopper"));
    }

    private static String call(HttpRequest.Builder request) throws Exception {
        // Sends the request synchronously and returns the body whatever the status code.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
