/*
 * Drives DownloadsActivity end to end against the StandIn server, after logging in through the
 * login screen before each test. Each screen is opened with a download type and the serialized
 * EVENT, recorded in screens, and destroyed after the test so it leaves the event bus.
 * runDownloads feeds every queued service intent into one DownloadService until the screen starts
 * its next activity, and returns the URLs in the order they were queued. The tests check stored
 * files, notification progress, cancel, recreation, a cut-off response, a refresh that refetches
 * only changed files, and the throttled background sync, using the server's request log and the
 * sync table.
 */
package com.gallerex.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.galberio.eventapp.BuildConfig;
import com.galberio.eventapp.R;
import com.gallerex.android.AppTestRunner;
import com.gallerex.android.TestSupport;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.provider.PaperlessContract;
import com.gallerex.android.service.DownloadBackgroundHelper;
import com.gallerex.android.service.DownloadService;
import com.gallerex.android.service.DownloadsEvent;
import com.gallerex.android.util.BusProvider;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.EventsWebViewActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIn;

@RunWith(AppTestRunner.class)
/** D1 open an event (and cancel), D2 refresh, D3 background re-sync, against the API stand-in. */
public class DownloadJobsTest {

    /**
     * Serialized once with Gson and sent as the current_event extra; the opened web view must get
     * this same string back, so the constant is also the expected value.
     */
    private static final String EVENT = new Gson().toJson(new EventsListModel.Event("1", "Winter Summit 2027",
            "12/10/2027", "12/12/2027", "Lisbon", null, null, null, null, null, null, null, null));
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every screen opened in a test, kept so destroyScreens can take each one
     * through pause, stop and destroy.
     */
    private final List<ActivityController<DownloadsActivity>> screens = new ArrayList<>();

    private DownloadsActivity open(int type) {
        return open(new Intent(app, DownloadsActivity.class).putExtra("download_type", type));
    }

    private DownloadsActivity open(Intent intent) {
        intent.putExtra("current_event", EVENT);
        screens.add(Robolectric.buildActivity(DownloadsActivity.class, intent).setup());
        // The last controller added is the one just built, so this returns its created activity.
        return screens.get(screens.size() - 1).get();
    }

    @Before
    public void logIn() {
        // Runs before each test so the downloads run with a signed-in session; the intent of the
        // next screen is not needed.
        TestSupport.logIn("ada@example.com", "secret1");
    }

    /** The screens finished themselves; destroying them, as the device does, takes them off the event bus. */
    @After
    public void destroyScreens() {
        screens.forEach(screen -> screen.pause().stop().destroy());
        // Idling the main looper runs whatever the destruction posted before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the download service for each file the screen queues until the screen moves on. */
    private List<String> runDownloads(DownloadsActivity screen) {
        // One service instance handles every queued job, as the platform delivers repeated starts
        // to a running service.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        List<String> urls = new ArrayList<>();
        shadowOf(app).clearNextStartedActivities(); // an earlier screen's start would end the wait at once
        TestSupport.waitFor(() -> {
            // Each pass drains every service intent queued since the last check before the
            // screen's state is tested.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                urls.add(next.getStringExtra("current_download_url"));
                // The start id is the running count, so the first job gets 1, the second 2, and so
                // on.
                service.onStartCommand(next, 0, urls.size());
            }
            // peek leaves the next activity's intent in place, so the caller can still read it
            // with getNextStartedActivity.
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        return urls;
    }

    /** Opens the event, waits until its sync table holds the logo, then makes the css newer on the server; returns the event's URL. */
    private String downloadThenChangeTheCss() throws Exception {
        // The initial download, type 1, must finish first so the sync table has rows for the
        // refresh to compare against.
        runDownloads(open(1));
        String event = BuildConfig.BASE_URL + "/events/1";
        // The sync rows can be written after the screen moves on, so the wait is on the logo's row
        // rather than on runDownloads returning.
        TestSupport.waitFor(() -> syncRows(event + "/images/logo.png") > 0);
        Path css = StandIn.server().siteDir(1).resolve("css/site.css");
        // A modification time one minute ahead makes the css newer than what was recorded, while
        // the logo is left untouched.
        Files.setLastModifiedTime(css, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
        return event;
    }

    @Test
    public void openingAnEventDownloadsItsSiteForOfflineUse() throws Exception {
        DownloadsActivity screen = open(1);
        runDownloads(screen);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EVENT, next.getStringExtra("current_event"));
        TextView progress = screen.findViewById(R.id.download_event_progress);
        // The progress text can lag behind the start of the next activity, so the test waits for
        // the 100% string instead of asserting at once.
        TestSupport.waitFor(() -> app.getString(R.string.download_progression, "100%").contentEquals(progress.getText()));
        File files = app.getFilesDir();
        String home = new String(Files.readAllBytes(new File(files, "events/1.html").toPath()));
        // The saved home page has its css link rewritten to an absolute file URL under the app's
        // files directory.
        assertTrue(home.contains("\"file://" + files.getAbsolutePath() + "/events/1/css/site.css\""));
        assertTrue(new File(files, "events/1/images/logo.png").isFile());
        // Awaited rather than asserted, since this file may appear after the screen has moved on.
        TestSupport.waitFor(() -> new File(files, "events/1/directories/3.txt").isFile());
    }

    /** The last file's event, delivered where the screen clears the notification at once, leaves no notification behind. */
    @Test
    public void aFinishedDownloadLeavesNoNotification() {
        open(1);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());

        // Each service intent dequeued counts one file; none of them runs, so progress comes only
        // from the success events posted below.
        int files = 0;
        while (shadowOf(app).getNextStartedService() != null) files++;
        for (int done = 1; done < files; done++) {
            BusProvider.getInstance().post(new DownloadsEvent(DownloadsEvent.DOWNLOAD_SUCCESS));
        }
        // After files - 1 success events the progress extra equals files - 1; with 4 files, 3
        // events leave progress at 3.
        assertEquals(files - 1, shadowOf(notifications).getAllNotifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS));

        BusProvider.getInstance().post(new DownloadsEvent(DownloadsEvent.DOWNLOAD_SUCCESS));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesItsMessage() {
        DownloadsActivity screen = open(1);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Cancel is tapped while the first download job is still queued.
        screen.findViewById(R.id.cancel_btn).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(DownloadsActivity.cancelClicked);
        assertEquals(app.getString(R.string.initial_download_cancelled_title), ShadowToast.getTextOfLatestToast());
        // The stopped-service intent names DownloadService, showing that cancel asked the service
        // to stop.
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void turningTheScreenKeepsTheRunningDownload() {
        open(1);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Counts initial-sync reports before the screen is recreated, to show that recreation
        // sends none.
        long syncs = initialSyncs();

        // recreate replaces the activity as a configuration change does; the new instance must
        // pick up the running download instead of starting again.
        DownloadsActivity turned = screens.get(0).recreate().get();

        assertTrue(new File(app.getFilesDir(), "files_sync_log.txt").isFile());
        runDownloads(turned);
        TextView progress = turned.findViewById(R.id.download_event_progress);
        TestSupport.waitFor(() -> app.getString(R.string.download_progression, "100%").contentEquals(progress.getText()));
        // An unchanged count shows that no initial-sync request reached the server after the count
        // was taken.
        assertEquals(syncs, initialSyncs());
    }

    /** A page whose connection drops midway: the single-file download fails instead of opening the event. */
    @Test
    public void aPageCutOffMidwayIsAFailedDownload() throws Exception {
        // Port 0 takes any free port, and a backlog of 1 is enough for the single connection; the
        // socket listens on loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    while (!request.readLine().isEmpty()) ;
                    // Promises 1000 bytes but sends only a few before the socket closes, so the
                    // body ends early.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n<html><body>".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            DownloadsActivity screen = open(new Intent(app, DownloadsActivity.class).putExtra("download_type", 5)
                    .putExtra("download_single_file_url", "http://127.0.0.1:" + server.getLocalPort() + "/events/1/agenda"));

            // Only one job is queued, so the first started service intent is run directly with
            // start id 1.
            Robolectric.setupService(DownloadService.class).onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
            TestSupport.waitFor(screen::isFinishing);

            // No next activity means the event was not opened after the failed download.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void refreshFetchesThePagesAndOnlyTheChangedFile() throws Exception {
        String event = downloadThenChangeTheCss();

        // Type 2 is the refresh; the returned list holds the URL of each job it queued.
        List<String> fetched = runDownloads(open(2));

        assertTrue(fetched.contains(event));
        assertTrue(fetched.contains(event + "/css/site.css"));
        assertFalse(fetched.contains(event + "/images/logo.png"));
    }

    @Test
    public void backgroundSyncQueuesTheChangedFilesAtMostEveryFiveMinutes() throws Exception {
        String event = downloadThenChangeTheCss();
        // Setting the last download six minutes back puts it past the five-minute limit, so the
        // first onResume may sync.
        PrefUtils.setPrefLastDownload(app, System.currentTimeMillis() - 6 * 60_000);
        DownloadBackgroundHelper helper = new DownloadBackgroundHelper(app, new Gson().fromJson(EVENT, EventsListModel.Event.class), 3);
        // The request log is shared by all tests, so the count is taken here and compared
        // afterwards.
        long before = backgroundSyncs();

        helper.onResume();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        List<String> queued = new ArrayList<>();
        for (Intent job; (job = shadowOf(app).getNextStartedService()) != null; ) {
            // Each queued job carries id 1, the event id from EVENT.
            assertEquals("1", job.getStringExtra("current_event_id"));
            queued.add(job.getStringExtra("current_download_url"));
        }
        assertTrue(queued.contains(event + "/css/site.css"));
        assertFalse(queued.contains(event + "/images/logo.png"));
        assertEquals(before + 1, backgroundSyncs());

        // A second onResume right after markCompleted must not send another report. The fixed
        // sleep gives such a request time to reach the server, since there is no condition to wait
        // on.
        helper.markCompleted();
        helper.onResume();
        Thread.sleep(500);
        assertEquals(before + 1, backgroundSyncs());
    }

    private static long initialSyncs() {
        // Counts every matching request in the shared log, so callers compare values taken before
        // and after.
        return StandIn.server().requests().stream().filter(r -> r.contains("/synch-log/synch_initial")).count();
    }

    private static long backgroundSyncs() {
        return StandIn.server().requests().stream().filter(r -> r.contains("/synch-log/synch_background")).count();
    }

    private int syncRows(String url) {
        // Counts the sync table rows whose sync_url equals the given URL; try-with-resources
        // closes the cursor.
        try (Cursor c = app.getContentResolver().query(PaperlessContract.SyncEntry.CONTENT_URI, null, "sync_url = ?", new String[]{url}, null)) {
            return c.getCount();
        }
    }
}
