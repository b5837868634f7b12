/*
 * Robolectric tests of the directory list, its search, filter drawer and sort dialog, of the
 * detail page's mail and dial rows, and of linked, recreated and missing directories. Each
 * directory test goes through open, which writes the JSON as 3.txt in the folder named by the
 * directory_url extra, sets event "1" as current in the shared EventRepository singleton, and
 * starts a DirectoryActivity. The fields controller, activity and list always point at the
 * activity from the latest open call. Because loading and layout finish later, every check waits
 * through waitFor rather than reading the views at once.
 */
package com.gallerex.android.webview.directory;

import static com.gallerex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galberio.eventapp.R;
import com.gallerex.android.AppTestRunner;
import com.gallerex.android.EventRepository;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.webview.EventsWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** DR1 list, search, rows; the filter and sort rules; DR2 detail row actions. */
@RunWith(AppTestRunner.class)
public class DirectoryTest {

    // Raw order differs from the last-name order, so a filter that pairs JSON and list by index fails.
    private static final String JSON = "{'status':'success','data':{'id':3,'name':'People',"
            + "'display_fields':{'topfieldone':'region','topfieldtwo':'job_title','fields':[]},"
            + "'filterable_fields':{'region':{'label':'Region','values':['A','B']}},'attendees':["
            + "{'attendee_id':1,'event_attendee_id':11,'first_name':'Cy','last_name':'Zeta','region':'A','job_title':'X'},"
            + "{'attendee_id':2,'event_attendee_id':12,'first_name':'Ann','last_name':'Young','region':'B','job_title':'Y'},"
            + "{'attendee_id':3,'event_attendee_id':13,'first_name':'Bob','last_name':'Adams','region':'B','job_title':'Z'}]}}";

    /**
     * Reassigned by each open call, so a test that opens twice works against the second activity;
     * recreate also needs them refetched, as at 152.
     */
    private ActivityController<DirectoryActivity> controller;
    private DirectoryActivity activity;
    private RecyclerView list;

    /**
     * Waits for both an attached adapter and three laid-out rows, one per attendee in JSON, so
     * later finds by position don't see an empty list.
     */
    private void open() throws Exception {
        open(JSON, 0);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
    }

    /** Opens the directory written from json (none when null), or one attendee of it when attendeeId isn't 0. */
    private void open(String json, int attendeeId) throws Exception {
        // The folder matches event id "1" set below and the folder in the directory_url extra, and
        // 3.txt sits beside the 3.html page that URL names.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "events/1/directories");
        dir.mkdirs();
        // Deleting first means open(null, 0) finds no file left by an earlier open in the same
        // test, which the missing-file case at 163 needs.
        Files.deleteIfExists(new File(dir, "3.txt").toPath());
        if (json != null) {
            // Every single quote becomes a double quote, which turns the readable test string into
            // valid JSON; a value holding an apostrophe would be corrupted.
            Files.writeString(new File(dir, "3.txt").toPath(), json.replace('\'', '"'));
        }
        EventRepository.INSTANCE.setCurrentEvent(new EventsListModel.Event("1", "Event", null, null, null,
                null, null, null, null, null, null, null, null));
        // attendeeId 0 opens the plain list; a nonzero value is an event_attendee_id to open
        // straight away, as the test at 157 shows with 12.
        Intent intent = new Intent().putExtra("directory_url", "file://" + dir + "/3.html?x=1")
                .putExtra("current_directory_attendee", attendeeId);
        controller = Robolectric.buildActivity(DirectoryActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.attendee_recycler_view);
    }

    @Test
    public void listSearchAndRows() throws Exception {
        open();
        // The title is the directory's "name" from JSON, not a fixed string.
        assertEquals("People", activity.getSupportActionBar().getTitle());
        // Adams is third in the file but first on screen, so the list is ordered by last name:
        // Adams, Young, Zeta.
        assertEquals("Adams", name(0));
        shadowOf(activity).clickMenuItem(R.id.action_search);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("you", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Young", name(0));

        // This flag alone decides the target of the same tap: the native detail page here, the web
        // page after 91.
        EventRepository.INSTANCE.setShowNativeDirScreen(true);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryDetails.class.getName(), details.getComponent().getClassName());
        // The extra carries the tapped attendee as JSON; region "B" shows it is the searched
        // attendee, not the first one in the file.
        assertTrue(details.getStringExtra("current_attendee").contains("\"region\":\"B\""));
        EventRepository.INSTANCE.setShowNativeDirScreen(false);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryWebViewActivity.class.getName(), page.getComponent().getClassName());
        // 12 is the event_attendee_id of the searched attendee, not its attendee_id 2 or its list
        // position 0, so the web page is keyed by that id.
        assertEquals(12, page.getExtras().getInt("arg_dir_attendee_id"));
    }

    @Test
    public void filterAndSortRules() throws Exception {
        open();
        DrawerLayout drawer = activity.findViewById(R.id.filter_drawer);
        RecyclerView groups = activity.findViewById(R.id.filter_recyclerview);
        drawer.openDrawer(GravityCompat.END, false);
        // One group, since filterable_fields holds only region; its two values A and B make the
        // two switches awaited next.
        waitFor(() -> groups.getChildCount() == 1);
        RecyclerView values = groups.getChildAt(0).findViewById(R.id.filtervalues_recyclerview);
        waitFor(() -> values.getChildCount() == 2);
        values.getChildAt(0).findViewById(R.id.switch1).performClick(); // region A
        drawer.closeDrawer(GravityCompat.END, false);
        // The filter is applied when the drawer closes; only the first attendee in the file has
        // region A, and that attendee is last in sorted order.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Zeta", name(0));
        // Three toolbar menu items are expected while the region A filter is on.
        assertEquals(3, ((Toolbar) activity.findViewById(R.id.default_toolbar)).getMenu().size());

        activity.findViewById(R.id.clearAll).performClick();
        // Clear all keeps the group itself; only its selection is reset.
        waitFor(() -> groups.getAdapter().getItemCount() == 1);
        // Opening and closing again is what applies the cleared filter, as the close at 108
        // applied the selection, bringing the count back to three.
        drawer.openDrawer(GravityCompat.END, false);
        drawer.closeDrawer(GravityCompat.END, false);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The test asserts nothing about this tap; it only goes on waiting for the new order, so a
        // crash or a sort that never lands fails it.
        list.getChildAt(0).performClick(); // before the re-sorted list is laid out: ignored
        waitFor(() -> "Ann".equals(((DirectoryAdapter) list.getAdapter()).getItem(0).getFirstName()));
    }

    @Test
    public void detailRowsMailAndDial() throws Exception {
        // The details page is built straight from extras; the order of display_fields gives row 0
        // for email and row 1 for mobile phone.
        Intent intent = new Intent().putExtra("current_directory_attendee", 12)
                .putExtra("current_attendee", "{\"first_name\":\"Ann\",\"last_name\":\"Young\",\"email\":\"ann@example.com\","
                        + "\"mobile_phone\":\"555 0100\",\"allFieldsMap\":{}}")
                .putExtra("display_fields", "{\"fields\":[{\"key\":\"email\",\"label\":\"Email\"},"
                        + "{\"key\":\"mobile_phone\",\"label\":\"Mobile\"}]}");
        Activity details = Robolectric.buildActivity(DirectoryDetails.class, intent).setup().get();
        RecyclerView rows = details.findViewById(R.id.attendee_details_recycler_view);
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        assertEquals("mailto:ann@example.com", shadowOf(details).getNextStartedActivity().getDataString());
        rows.getChildAt(1).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        // The space in the phone number survives in the scheme-specific part of the tel data.
        assertEquals(Intent.ACTION_DIAL + " 555 0100", dial.getAction() + " " + dial.getData().getSchemeSpecificPart());
        // Back starts EventsWebViewActivity instead of only closing the page.
        details.onBackPressed();
        assertEquals(EventsWebViewActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // On a device with no mail app the tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rows.getChildAt(0).performClick();
    }

    @Test
    public void recreatedListAndLinkedAttendee() throws Exception {
        open();
        // recreate returns a new activity instance, so the list view must be looked up again
        // before waiting for its three rows.
        activity = controller.recreate().get();
        list = activity.findViewById(R.id.attendee_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);

        // A link to Ann, who is not first in the directory, opens her details and keeps the screen.
        open(JSON, 12);
        // peek waits without taking the intent, so the get on the next line still finds it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Ann Young", shadowOf(activity).getNextStartedActivity().getStringExtra("current_fullname"));
        assertFalse(activity.isFinishing());

        // A directory whose file is missing shows nothing and stops its progress bar.
        open(null, 0);
        // With no 3.txt at all, the only check is that the progress bar reaches GONE instead of
        // spinning forever.
        waitFor(() -> activity.findViewById(R.id.dir_progress).getVisibility() == View.GONE);
    }

    @Test
    public void attendeeWithoutLastNameOrField() throws Exception {
        // Cy, first in the file, also lacks the job title field; the attendees after him still get theirs.
        open(JSON.replace("'last_name':'Young'", "'last_name':''").replace(",'job_title':'X'", ""), 0);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        // The attendee with the empty last name now sorts first; its subtitle is the region then
        // the job title (topfieldone, topfieldtwo) joined by a newline.
        assertEquals("B\nY", ((DirectoryAdapter) list.getAdapter()).getItem(0).getSubtitle());

        Intent intent = new Intent().putExtra("current_attendee", "{\"first_name\":\"Cher\",\"last_name\":\"\",\"allFieldsMap\":{}}")
                .putExtra("current_fullname", "Cher");
        // The full name comes from the current_fullname extra; the recreate checks that it is
        // still shown after the activity is rebuilt.
        ActivityController<DirectoryDetails> details = Robolectric.buildActivity(DirectoryDetails.class, intent).setup();
        details.recreate();
        assertEquals("Cher", ((TextView) details.get().findViewById(R.id.full_name)).getText().toString());
    }

    @Test
    public void secondDirectoryFiltersByItsOwnKey() throws Exception {
        open();
        // Every "region" becomes "country", in display_fields, filterable_fields and each
        // attendee, so filtering only works if the second activity uses the new key and not one
        // kept from the first directory.
        open(JSON.replace("region", "country"), 0);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        DrawerLayout drawer = activity.findViewById(R.id.filter_drawer);
        RecyclerView groups = activity.findViewById(R.id.filter_recyclerview);
        drawer.openDrawer(GravityCompat.END, false);
        waitFor(() -> groups.getChildCount() == 1 && ((RecyclerView) groups.getChildAt(0)
                .findViewById(R.id.filtervalues_recyclerview)).getChildCount() == 2);
        ((RecyclerView) groups.getChildAt(0).findViewById(R.id.filtervalues_recyclerview)).getChildAt(0)
                .findViewById(R.id.switch1).performClick(); // country A
        drawer.closeDrawer(GravityCompat.END, false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Zeta", name(0));
    }

    /**
     * Reads from the adapter's data, so it works for rows not yet laid out.
     */
    private String name(int position) {
        return ((DirectoryAdapter) list.getAdapter()).getItem(position).getLastName();
    }
}
