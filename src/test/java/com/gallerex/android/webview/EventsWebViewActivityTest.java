/*
 * Drives EventsWebViewActivity after WebTestSupport.open has logged in, stored a two-section
 * drawer and written event 1's home page, then checks the page loaded, the drawer rows, and where
 * drawer taps and the settings dialog lead. Rows are read through the NavigationAdapter and tapped
 * through their view holders, and each started screen is taken from Robolectric's queue with next.
 * Each settings choice ends with a dialog confirm. The second choice ends the session, so the
 * third needs a fresh open.
 */
package com.gallerex.android.webview;

import static com.gallerex.android.webview.WebTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.gallerex.android.EventRepository;
import com.gallerex.android.TestSupport;
import com.gallerex.android.download.DownloadsActivity;
import com.gallerex.android.AppTestRunner;
import com.gallerex.android.events.EventsActivity;
import com.gallerex.android.login.LoginActivity;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.directory.DirectoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandIn;

@RunWith(AppTestRunner.class)
public class EventsWebViewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Adapter positions follow the drawer order given in the count comment below, so 3 is
     * Attendees and 5 is Notifications.
     */
    private static NavModel row(EventsWebViewActivity activity, int position) {
        return ((NavigationAdapter) activity.navigationRecyclerView.getAdapter()).getItem(position);
    }

    /**
     * Needs the row laid out: findViewHolderForAdapterPosition gives null for a position with no
     * holder, and the click would then throw.
     */
    private static void tap(EventsWebViewActivity activity, int position) {
        activity.navigationRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void loadsTheLocalHomePageAndListsTheDrawerWithTheBadge() throws Exception {
        EventsWebViewActivity activity = open("grace@example.com", "secret2");
        // The home page is read from the local copy under the files directory, not from the
        // server.
        assertEquals(local("events/1.html"), lastLoaded(activity));
        // The header must carry the stored bearer token in the "Bearer <token>" form.
        assertEquals("Bearer " + PrefUtils.getPrefBearerToken(context),
                shadowOf(activity.myWebView).getLastAdditionalHttpHeaders().get("Authorization"));
        // The activity makes event 1, passed in the current_event extra, the repository's current
        // event.
        assertEquals("1", EventRepository.INSTANCE.getCurrentEvent().getmId());
        assertEquals("Winter Summit 2027", activity.defaultToolbar.getTitle().toString());
        // title, Event, Home, Attendees, More, Notifications, Refresh, Settings, version
        assertEquals(9, activity.navigationRecyclerView.getAdapter().getItemCount());
        assertEquals("Attendees", row(activity, 3).getItemName());
        // The Notifications badge count arrives after the screen is up, so the test waits for "2"
        // instead of asserting it at once.
        TestSupport.waitFor(() -> "2".equals(row(activity, 5).getBadgeCount()));
    }

    @Test
    public void drawerItemsStartTheirTargets() throws Exception {
        EventsWebViewActivity activity = open("ada@example.com", "secret1");
        // Position 6 is Refresh, which starts DownloadsActivity with download_type 2.
        tap(activity, 6);
        Intent refresh = next(activity);
        assertEquals(DownloadsActivity.class.getName(), refresh.getComponent().getClassName());
        assertEquals(2, refresh.getIntExtra("download_type", -1));
        tap(activity, 3);
        Intent directory = next(activity);
        assertEquals(DirectoryActivity.class.getName(), directory.getComponent().getClassName());
        // The server plugin link of Attendees becomes the local page path with an .html suffix.
        assertEquals(local("events/1/directories/3.html"), directory.getStringExtra("directory_url"));
        // Counting requests first lets the check below look only at those made after the tap.
        int before = StandIn.server().requests().size();
        tap(activity, 5);
        // Notifications loads its local list page in place rather than starting a screen.
        assertEquals(local("events/1/notifications-list.html"), lastLoaded(activity));
        TestSupport.waitFor(() -> TestSupport.requestsSince(before).stream()
                .anyMatch(r -> r.startsWith("POST /api/v1/attendees/reset_notification_badge_count")));
    }

    @Test
    public void settingsDialogChangesEventResetsAndLogsOut() throws Exception {
        EventsWebViewActivity activity = open("ada@example.com", "secret1");
        route(activity, "events://settings");
        pick(1);
        confirm();
        // Entry 1, once confirmed, starts a download with type 4.
        assertEquals(4, next(activity).getIntExtra("download_type", -1));

        route(activity, "events://settings");
        pick(0);
        confirm();
        assertEquals(EventsActivity.class.getName(), nextScreen(activity));
        // Entry 0 goes back to the event list and ends the event session.
        assertFalse(PrefUtils.isSessionActive(context));

        // The session just ended, so the activity is opened again before trying the last entry.
        activity = open("ada@example.com", "secret1");
        route(activity, "events://settings");
        pick(2);
        confirm();
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
        // Entry 2 logs out and returns to the login screen.
        assertFalse(PrefUtils.isLoggedIn(context));
    }
}
