package com.gallerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galberio.eventapp.R;
import com.gallerex.android.download.DownloadsActivity;
import com.gallerex.android.events.EventsActivity;
import com.gallerex.android.events.EventsAdapter;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.login.LoginActivity;
import com.gallerex.android.provider.PaperlessContract;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.EventsWebViewActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIn;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class EventsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private EventsActivity openEvents(String email, String password) {
        TestSupport.logIn(email, password);
        return Robolectric.buildActivity(EventsActivity.class).setup().get();
    }

    private static int shown(EventsActivity events) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) events.findViewById(R.id.events_recycler_view)).getAdapter();
        // Returns -1 while the RecyclerView has no adapter yet, keeping "not loaded" apart from an
        // empty list (0).
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void showsTheAttendeesEventsFiltersAndRefreshes() {
        EventsActivity events = openEvents("ada@example.com", "secret1");
        // Ada's account has two events; typing "winter" in the search field narrows the list to
        // one.
        TestSupport.waitFor(() -> shown(events) == 2);
        ((TextInputLayout) events.findViewById(R.id.searchInput)).getEditText().setText("winter");
        TestSupport.waitFor(() -> shown(events) == 1);
        // Request-count baseline, so the refresh check ignores the GET that loaded the list on
        // opening.
        int before = StandIn.server().requests().size();
        events.findViewById(R.id.refresh_btn).performClick();
        TestSupport.waitFor(() -> TestSupport.requestsSince(before).stream().anyMatch(r -> r.startsWith("GET /api/v2/events")));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        TestSupport.logIn("grace@example.com", "secret2");
        // Revoked after login, so the token the app stored is stale when the screen's first
        // request goes out.
        StandIn.server().revokeSessions("grace@example.com");
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        TestSupport.waitFor(() -> sessionExpiredDialog() != null);
        // Confirming the expired-session dialog must open the login screen and clear the logged-in
        // flag.
        sessionExpiredDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(events).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefUtils.isLoggedIn(context));
    }

    private static AlertDialog sessionExpiredDialog() {
        // Every shown dialog is searched rather than only the latest, matching on the message text
        // and skipping dialogs that are no longer showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().contains("session has expired")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void forcedPasswordResetChangesThePassword() {
        // A reset sent after the session has ended fails: the user is told, logs out and in again, and resets.
        EventsActivity events = openEvents("alan@example.com", "secret3");
        // Alan's account is one that forces a password reset, so its dialog appears as soon as the
        // events list opens.
        AlertDialog first = resetDialog();
        // The session is revoked after the dialog shows, so the reset request goes out with a dead
        // token and must fail.
        StandIn.server().revokeSessions("alan@example.com");
        submitNewPassword(first, "newsecret");
        TestSupport.waitFor(() -> "Your password could not be changed. Please refresh to try again.".equals(ShadowToast.getTextOfLatestToast()));
        events.findViewById(R.id.logout_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(events).peekNextStartedActivity() != null);
        // The old password still works because the failed reset changed nothing; the reset dialog
        // appears again for the second attempt.
        openEvents("alan@example.com", "secret3");
        submitNewPassword(resetDialog(), "newsecret");
        TestSupport.waitFor(() -> "newsecret".equals(StandIn.server().password("alan@example.com")));
    }

    private static AlertDialog resetDialog() {
        // Waits for a showing dialog that holds the reset button, so other dialogs do not count.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_reset_password) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void submitNewPassword(AlertDialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(password);
        dialog.findViewById(R.id.button_reset_password).performClick();
    }

    @Test
    public void logOutEndsTheSessionOnTheServer() {
        // Clears any Grace session left by earlier tests, so the hasLiveSession check below
        // depends only on this login and logout.
        StandIn.server().revokeSessions("grace@example.com");
        EventsActivity events = openEvents("grace@example.com", "secret2");
        events.findViewById(R.id.logout_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(events).peekNextStartedActivity() != null);
        Intent next = shadowOf(events).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout must end the session on the server, not only locally.
        assertFalse(StandIn.server().hasLiveSession("grace@example.com"));
        assertFalse(PrefUtils.isLoggedIn(context));
    }

    @Test
    public void activeSessionResumesTheEventWebView() {
        TestSupport.logIn("ada@example.com", "secret1");
        // An active session plus a saved current-event JSON makes the screen start the event web
        // view as soon as it opens, with no network wait.
        PrefUtils.markSessionActive(context, true);
        PrefUtils.setPrefCurrentEventJson(context, "{\"mId\":\"1\",\"mTitle\":\"Winter Summit 2027\"}");
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        Intent next = shadowOf(events).getNextStartedActivity();
        assertEquals(EventsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("current_event"));
    }

    @Test
    public void clearEmptiesAFilledList() {
        // The adapter is exercised on its own; clear() on a one-item list must leave zero items.
        EventsAdapter adapter = new EventsAdapter();
        adapter.updateListItems(Arrays.asList(new EventsListModel.Event("1", "Winter", null, null, null,
                null, null, null, null, null, null, null, null)));
        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void storedEventsKeepTheAgendaBackgroundColor() {
        // The row is inserted through the app's content provider and read back by projecting only
        // the agenda color column.
        ContentValues row = new ContentValues();
        row.put(PaperlessContract.EventsEntry.EVENT_ID, "9");
        row.put(PaperlessContract.EventsEntry.EVENT_TITLE, "Spring Forum");
        row.put(PaperlessContract.EventsEntry.EVENT_LOCATION, "Porto");
        row.put(PaperlessContract.EventsEntry.EVENT_START, "2027-04-02");
        row.put(PaperlessContract.EventsEntry.EVENT_END, "2027-04-03");
        row.put(PaperlessContract.EventsEntry.EVENT_AGENDA_BACKGROUND_COLOR, "#F5E6CC");
        assertNotNull(context.getContentResolver().insert(PaperlessContract.EventsEntry.CONTENT_URI, row));
        try (Cursor c = context.getContentResolver().query(PaperlessContract.EventsEntry.CONTENT_URI,
                new String[] {PaperlessContract.EventsEntry.EVENT_AGENDA_BACKGROUND_COLOR}, null, null, null)) {
            // moveToFirst must succeed, proving the insert stored a row; try-with-resources closes
            // the cursor.
            assertTrue(c.moveToFirst());
            assertEquals("#F5E6CC", c.getString(0));
        }
    }

    @Test
    public void cancelledDownloadLeavesItsMessage() {
        // Marking the user logged in lets the events screen open directly; the download flag below
        // is reset to false by the runner before each test.
        PrefUtils.markLoggedIn(context, true);
        DownloadsActivity.displayInitialFilesError = true;
        Robolectric.buildActivity(EventsActivity.class).setup();
        // With the flag set, opening the events screen shows the cancelled-download toast and
        // resets the flag to false.
        assertEquals(context.getString(R.string.initial_download_cancelled_title), ShadowToast.getTextOfLatestToast());
        assertTrue(!DownloadsActivity.displayInitialFilesError);
    }
}
