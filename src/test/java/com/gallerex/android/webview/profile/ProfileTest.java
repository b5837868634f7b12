package com.gallerex.android.webview.profile;

import static com.gallerex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galberio.eventapp.R;
import com.gallerex.android.AppTestRunner;
import com.gallerex.android.TestSupport;
import com.gallerex.android.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandIn;

/** P1: the profile page shows the stored attendee and saves an edited row on the server. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editAndSave() {
        TestSupport.logIn("grace@example.com", "secret2");
        PrefUtils.setPrefCurrentEventId(context, "1");
        PrefUtils.setPrefCurrentEventAttendeeJson(context, "{\"event_attendee_id\":"
                + StandIn.server().eventAttendeeId("grace@example.com", 1) + ",\"first_name\":\"Grace\",\"last_name\":\"Hopper\"}");
        // The first page shows the name from the stored JSON; the server then gets the new one.
        assertEquals("Grace", save("Amazing Grace"));
        waitFor(() -> "Amazing Grace".equals(StandIn.server().eventFields("grace@example.com", 1).get("first_name")));
        // The second page shows the saved name, and this save restores the original so the shared
        // server ends as it started.
        assertEquals("Amazing Grace", save("Grace"));
        waitFor(() -> "Grace".equals(StandIn.server().eventFields("grace@example.com", 1).get("first_name")));
    }

    @Test
    public void emptyRowsShowNoValueOfAnotherRow() {
        PrefUtils.setPrefCurrentEventAttendeeJson(context, "{\"event_attendee_id\":1,\"first_name\":\"Grace\",\"last_name\":\"Hopper\"}");
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView rows = page.findViewById(R.id.profile_recycler_view);
        waitFor(() -> rows.getChildCount() > 1);
        // rows scrolled out go straight back to the pool for the rows that scroll in
        rows.setItemViewCacheSize(0);
        // Forty steps of 20 pixels scroll 800 pixels in small moves, each rebinding views from the
        // pool.
        for (int step = 0; step < 40; step++) {
            rows.scrollBy(0, 20);
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            EditText value = rows.getChildAt(i).findViewById(R.id.profile_value);
            int position = rows.getChildAdapterPosition(rows.getChildAt(i));
            // Only the first and last names are set, and positions 0 to 2 are skipped, row 1 being
            // the first name that save() edits; any later row with text came from a reused view.
            if (value != null && position > 2) {
                assertEquals("", value.getText().toString());
            }
        }
    }

    /** Opens the page, replaces the first name, saves; returns the name the page showed. */
    private String save(String firstName) {
        // A new activity each call, so the value read at 270 is what the page loaded, not what the
        // last call typed.
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView rows = page.findViewById(R.id.profile_recycler_view);
        waitFor(() -> rows.getChildCount() > 1);
        EditText value = rows.getChildAt(1).findViewById(R.id.profile_value);
        String shown = value.getText().toString();
        value.setText(firstName);
        shadowOf(page).clickMenuItem(R.id.action_save_profile);
        // The page finishing is the sign that the save request was sent; the server value itself
        // is awaited by the caller.
        waitFor(page::isFinishing);
        return shown;
    }
}
