package com.gallerex.android.webview.directory;

import static com.gallerex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

    private DirectoryActivity activity;
    private RecyclerView list;

    private void open() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "events/1/directories");
        dir.mkdirs();
        Files.writeString(new File(dir, "3.txt").toPath(), JSON.replace('\'', '"'));
        EventRepository.INSTANCE.setCurrentEvent(new EventsListModel.Event("1", "Event", null, null, null,
                null, null, null, null, null, null, null, null));
        Intent intent = new Intent().putExtra("directory_url", "file://" + dir + "/3.html?x=1");
        activity = Robolectric.buildActivity(DirectoryActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.attendee_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
    }

    @Test
    public void listSearchAndRows() throws Exception {
        open();
        assertEquals("People", activity.getSupportActionBar().getTitle());
        assertEquals("Adams", name(0));
        shadowOf(activity).clickMenuItem(R.id.action_search);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("you", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Young", name(0));

        EventRepository.INSTANCE.setShowNativeDirScreen(true);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryDetails.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("current_attendee").contains("\"region\":\"B\""));
        EventRepository.INSTANCE.setShowNativeDirScreen(false);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(12, page.getExtras().getInt("arg_dir_attendee_id"));
    }

    @Test
    public void filterAndSortRules() throws Exception {
        open();
        DrawerLayout drawer = activity.findViewById(R.id.filter_drawer);
        RecyclerView groups = activity.findViewById(R.id.filter_recyclerview);
        drawer.openDrawer(GravityCompat.END, false);
        waitFor(() -> groups.getChildCount() == 1);
        RecyclerView values = groups.getChildAt(0).findViewById(R.id.filtervalues_recyclerview);
        waitFor(() -> values.getChildCount() == 2);
        values.getChildAt(0).findViewById(R.id.switch1).performClick(); // region A
        drawer.closeDrawer(GravityCompat.END, false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Zeta", name(0));
        assertEquals(3, ((Toolbar) activity.findViewById(R.id.default_toolbar)).getMenu().size());

        activity.findViewById(R.id.clearAll).performClick();
        waitFor(() -> groups.getAdapter().getItemCount() == 1);
        drawer.openDrawer(GravityCompat.END, false);
        drawer.closeDrawer(GravityCompat.END, false);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> "Ann".equals(((DirectoryAdapter) list.getAdapter()).getItem(0).getFirstName()));
    }

    @Test
    public void detailRowsMailAndDial() throws Exception {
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
        assertEquals(Intent.ACTION_DIAL + " 555 0100", dial.getAction() + " " + dial.getData().getSchemeSpecificPart());
        details.onBackPressed();
        assertEquals(EventsWebViewActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    private String name(int position) {
        return ((DirectoryAdapter) list.getAdapter()).getItem(position).getLastName();
    }
}
