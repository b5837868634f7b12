/*
 * Feeds link URLs straight to the activity's web view client through WebTestSupport.route and
 * checks the outcome of each. The outcome is either a page loaded in place, the next started
 * intent, the script evaluated after a page finishes, or a dialog. Each test starts from the same
 * opened event 1, made in openEvent. Where a link names a stored file, that file is written under
 * the files directory before the link is routed.
 */
package com.gallerex.android.webview;

import static com.gallerex.android.webview.WebTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galberio.eventapp.BuildConfig;
import com.gallerex.android.AppTestRunner;
import com.gallerex.android.download.DownloadsActivity;
import com.gallerex.android.schedule.ScheduleActivity;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.directory.ConnectionsActivity;
import com.gallerex.android.webview.directory.DirectoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Links in the event's pages, through EventsWebViewClient.shouldOverrideUrlLoading. */
@RunWith(AppTestRunner.class)
public class EventsWebViewRoutingTest {

    private EventsWebViewActivity activity;

    @Before
    public void openEvent() throws Exception {
        activity = open("ada@example.com", "secret1");
    }

    /**
     * Asserts the client took over the URL, then returns the intent it started; that intent is
     * null if nothing started.
     */
    private Intent routed(String url) {
        assertTrue(route(activity, url));
        return next(activity);
    }

    @Test
    public void localLinksLoadInPlace() {
        // The notifications scheme link is handled by the client and swapped for the local list
        // page.
        assertTrue(route(activity, "paperlessevents://notifications"));
        assertEquals(local("events/1/notifications-list.html"), lastLoaded(activity));
        route(activity, "paperlessevents://goto/events/1/pages/venue.html");
        assertEquals(local("/events/1/pages/venue.html"), lastLoaded(activity));
        route(activity, local("events/1/pages/venue"));
        // A local link without an extension gets .html added before it loads.
        assertEquals(local("events/1/pages/venue.html"), lastLoaded(activity));
        route(activity, local("events/1/libraries/4.html?tab=files"));
        // The query string is dropped from the URL that loads.
        assertEquals(local("events/1/libraries/4.html"), lastLoaded(activity));
    }

    @Test
    public void linkParamsReachThePageScriptAsText() {
        route(activity, local("events/1/libraries/4.html?speaker=D`Souza"));
        // The test calls onPageFinished itself, since the shadow web view does not load the page.
        shadowOf(activity.myWebView).getWebViewClient().onPageFinished(activity.myWebView, lastLoaded(activity));
        // The script call runs later on the main looper, so the clock is moved 500 ms ahead before
        // reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The parameter name and value arrive as quoted string arguments, with the backtick kept
        // as it is.
        assertEquals("processURLParamsForNative(\"speaker\",\"D`Souza\");",
                shadowOf(activity.myWebView).getLastEvaluatedJavascript());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        // An image file link opens the image viewer.
        assertEquals(ImageWebViewActivity.class.getName(), routed(local("events/1/images/logo.png")).getComponent().getClassName());
        // A link under the HTTPS assets host is passed whole as external_url.
        assertEquals(BuildConfig.HTTPS_ASSETS_URL + "/a/guide", routed(BuildConfig.HTTPS_ASSETS_URL + "/a/guide").getStringExtra("external_url"));
        // Any other https link opens the in-app browser.
        assertEquals(ExternalLinkWebViewActivity.class.getName(), routed("https://www.example.org/summit").getComponent().getClassName());
        // The file to fetch rides in the url parameter of the downloadfile link.
        Intent single = routed("paperlessevents://downloadfile?url=https://files.example.org/a.pdf");
        assertEquals(DownloadsActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("https://files.example.org/a.pdf", single.getStringExtra("download_single_file_url"));
        // A server link to the event's schedule items opens the schedule screen instead of a web
        // page.
        assertEquals(ScheduleActivity.class.getName(), routed(BuildConfig.BASE_URL + "/events/1/schedule-items").getComponent().getClassName());

        Context context = RuntimeEnvironment.getApplication();
        File connections = new File(context.getFilesDir(), "events/1/directories/5.txt");
        connections.getParentFile().mkdirs();
        // Directory 5 is stored as a JSON file, as a download would leave it, before its link is
        // routed.
        Files.writeString(connections.toPath(), "{\"status\":\"success\",\"data\":{\"id\":5,\"name\":\"Connections\",\"attendees\":[]}}");
        // With that file in place, the extension-less directory link opens the connections screen.
        assertEquals(ConnectionsActivity.class.getName(), routed(local("events/1/directories/5")).getComponent().getClassName());
        // The userProfile path gives directory 5 and attendee 102, which come back as the
        // directory page URL and the attendee extra.
        Intent attendee = routed("paperlessevents://userProfile/1/5/102");
        assertEquals(DirectoryActivity.class.getName(), attendee.getComponent().getClassName());
        // Here the directory URL carries no .html suffix.
        assertEquals(local("events/1/directories/5"), attendee.getStringExtra("directory_url"));
        assertEquals(102, attendee.getIntExtra("current_directory_attendee", 0));
    }

    @Test
    public void cameraLinksStartTheCameraScreen() {
        // The camera link shows a choice dialog; entry 1 with allowVideo=yes gives
        // camera_intent_type 2.
        route(activity, "paperlessevents://camera/7?allowVideo=yes");
        pick(1);
        assertEquals(2, next(activity).getIntExtra("camera_intent_type", 0));
        // A video link with entry 1 gives type 3 and hands the whole link to the camera screen as
        // camera_url.
        route(activity, "paperlessevents://video/7");
        pick(1);
        Intent gallery = next(activity);
        assertEquals(NewCameraActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getIntExtra("camera_intent_type", 0));
        assertEquals("paperlessevents://video/7", gallery.getStringExtra("camera_url"));
    }

    @Test
    public void mailSmsPhoneAndFilesGoToOtherApps() throws Exception {
        // The mailto link becomes a send-to intent.
        assertEquals(Intent.ACTION_SENDTO, routed("mailto:help@example.com").getAction());
        // The sms URI is passed through unchanged as the intent data.
        assertEquals("sms:+1555", routed("sms:+1555").getDataString());
        // tel links open the dialer rather than calling.
        assertEquals(Intent.ACTION_DIAL, routed("tel:+1555").getAction());
        Context context = RuntimeEnvironment.getApplication();
        File guide = new File(context.getFilesDir(), "events/1/guide.pdf");
        guide.getParentFile().mkdirs();
        // Only the file's presence and its .pdf name matter here; the content is a bare header.
        Files.writeString(guide.toPath(), "%PDF-1.4");
        Intent pdf = routed(local("events/1/guide.pdf"));
        assertEquals("application/pdf", pdf.getType());
        // The stored PDF is shared as a content URI with its MIME type, not as a file URI.
        assertEquals("content", pdf.getData().getScheme());
        // the same file from a drawer link to the server that carries the token
        NavModel guideItem = new NavModel();
        guideItem.setItemName("Guide");
        // A server link with the user token in its query must map to the same stored file.
        guideItem.setItemPluginLink(BuildConfig.BASE_URL + "/events/1/guide.pdf?api_auth_token=" + PrefUtils.getPrefUserToken(context));
        ((EventsWebViewClient) shadowOf(activity.myWebView).getWebViewClient()).navItemProcess(activity.myWebView, guideItem);
        // Both paths must give the same content URI.
        assertEquals(pdf.getData(), next(activity).getData());

        // without a mail app the link tells so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // app resolves; the client still reports the link handled and shows a dialog instead.
        assertTrue(route(activity, "mailto:help@example.com"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
