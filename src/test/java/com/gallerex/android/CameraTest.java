package com.gallerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galberio.eventapp.R;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.AttendeeSearchActivity;
import com.gallerex.android.webview.NewCameraActivity;
import com.gallerex.android.webview.directory.DirectoryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.server.StandIn;
import stubs.server.Store;

@RunWith(AppTestRunner.class)
public class CameraTest {

    /**
     * The Robolectric application, used to read preferences, the external pictures folder and the
     * FileProvider.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each camera and search screen works as the logged-in Ada in event
     * 1; the upload's event id of 1 comes from here.
     */
    @Before
    public void logInToTheEvent() {
        TestSupport.logIn("ada@example.com", "secret1");
        PrefUtils.setPrefCurrentEventId(context, "1");
    }

    /** The camera screen as the event web view starts it for paperlessevents://camera/7. */
    private static NewCameraActivity openCamera(int cameraIntentType) {
        // The "7" in the URL is the camera id that later shows up as the upload's cameraId; the
        // tests use type 1 for photo capture, 2 for video capture and 3 for the picker dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCameraActivity.class)
                .putExtra("camera_url", "paperlessevents://camera/7?allowVideo=yes")
                .putExtra("camera_intent_type", cameraIntentType);
        // setup() carries the screen through create, start and resume, so by return it has already
        // started a capture request or shown its picker dialog.
        return Robolectric.buildActivity(NewCameraActivity.class, intent).setup().get();
    }

    /** Picks item {@code which} of the picker dialog and returns the request the screen sent. */
    private static ShadowActivity.IntentForResult pick(NewCameraActivity camera, int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // getNextStartedActivityForResult removes the request it returns, so the test must keep
        // this object to answer it with receiveResult.
        return shadowOf(camera).getNextStartedActivityForResult();
    }

    /** The text field of the chips input. */
    private static EditText findEditText(Activity search) {
        ViewGroup chips = search.findViewById(R.id.chips_input);
        // The text field is the last child of chips_input, with the chips before it; the
        // chip-removal test reaches the chips through child 0.
        return (EditText) chips.getChildAt(chips.getChildCount() - 1);
    }

    /** Types a name, waits for the one result and taps it. */
    private static void tag(AttendeeSearchActivity search, String name) {
        findEditText(search).setText(name);
        RecyclerView list = search.findViewById(R.id.attendee_recycler_view);
        // Both conditions are needed: the adapter can count one row before the RecyclerView has
        // laid it out, and clicking an unbound position would hit a null view holder.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void pickedImageTaggedAndCaptionedIsSharedToThePhotoStream() throws Exception {
        NewCameraActivity camera = openCamera(3);
        ShadowActivity.IntentForResult request = pick(camera, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // A real PNG is copied into the app's pictures folder and wrapped in a content Uri under
        // the app's FileProvider authority, so the screen reads it as picked content; the runner
        // clears FileProvider's root cache before each test.
        File image = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "keynote.png");
        Files.copy(Paths.get("stubs/server/data/events/1/site/images/icon.png"), image.toPath());
        Uri picked = FileProvider.getUriForFile(context, "com.gallerex.android.fileprovider", image);
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));

        camera.findViewById(R.id.tag_users_btn).performClick();
        ShadowActivity.IntentForResult tagRequest = shadowOf(camera).getNextStartedActivityForResult();
        // The search screen is built from the exact intent the camera started, so it receives the
        // camera's extras.
        AttendeeSearchActivity search = Robolectric.buildActivity(AttendeeSearchActivity.class, tagRequest.intent).setup().get();
        tag(search, "Ada");
        tag(search, "Grace");
        shadowOf(search).clickMenuItem(R.id.action_done);
        // Returning the search screen's result intent to the camera fills user_tag_names, which
        // must then hold both full names.
        shadowOf(camera).receiveResult(tagRequest.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        String names = ((TextView) camera.findViewById(R.id.user_tag_names)).getText().toString();
        assertTrue(names, names.contains("Ada Lovelace") && names.contains("Grace Hopper"));

        ((EditText) camera.findViewById(R.id.photo_caption)).setText("Opening keynote");
        View progress = camera.findViewById(R.id.image_progress);
        // The share action waits for the picked content to be copied into a file.
        TestSupport.waitFor(() -> shadowOf(camera).clickMenuItem(R.id.action_share_photo)
                && progress.getVisibility() == View.VISIBLE);
        TestSupport.waitFor(camera::isFinishing);
        assertEquals("Upload successful", ShadowToast.getTextOfLatestToast());

        List<Store.Upload> uploads = StandIn.server().uploads();
        Store.Upload upload = uploads.get(uploads.size() - 1);
        // 1 is the current event, 7 the camera id from the URL and 101 the uploader's attendee id,
        // which is also the first tagged id below, Ada's.
        assertEquals(List.of(1, 7, 101), List.of(upload.eventId(), upload.cameraId(), upload.eventAttendeeId()));
        assertEquals("Opening keynote", upload.caption());
        assertEquals(List.of(101, 102), upload.taggedEventAttendeeIds());
        // The uploaded size must equal the copied PNG's byte count, so the whole file was sent.
        assertEquals(Files.size(image.toPath()), upload.size());
    }

    @Test
    public void cameraCodesOpenCameraRecorderOrPickerAndNothingPickedSharesNothing() {
        // Code 1 starts image capture right away with no dialog, and its output Uri must belong to
        // the app's FileProvider.
        Intent photo = shadowOf(openCamera(1)).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        assertEquals("com.gallerex.android.fileprovider",
                ((Uri) photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(openCamera(2)).getNextStartedActivityForResult().intent.getAction());

        NewCameraActivity camera = openCamera(3);
        ShadowActivity.IntentForResult video = pick(camera, 1);
        assertEquals("video/*", video.intent.getType());
        // A cancelled result with no data intent makes the screen show "File NOT picked" and
        // leaves nothing to share.
        shadowOf(camera).receiveResult(video.intent, Activity.RESULT_CANCELED, null);
        assertEquals("File NOT picked", ShadowToast.getTextOfLatestToast());
        shadowOf(camera).clickMenuItem(R.id.action_share_photo);
        assertEquals("No file to upload", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingAChipClearsTheRowOfANewerSearch() {
        // "[]" passes an empty JSON list of already-tagged users.
        AttendeeSearchActivity search = Robolectric.buildActivity(AttendeeSearchActivity.class,
                new Intent(context, AttendeeSearchActivity.class).putExtra("list_tagged_users", "[]")).setup().get();
        RecyclerView list = search.findViewById(R.id.attendee_recycler_view);
        tag(search, "Ada");
        // The first result object is kept so the wait below can tell, by reference, when a newer
        // search has replaced the list.
        Object first = ((DirectoryAdapter) list.getAdapter()).getItem(0);
        findEditText(search).setText("Lovelace");
        TestSupport.waitFor(() -> ((DirectoryAdapter) list.getAdapter()).getItem(0) != first);
        // Child 0 of chips_input holds the chips; the click goes to the first chip's first child,
        // which removes Ada's chip.
        ViewGroup chips = (ViewGroup) ((ViewGroup) search.findViewById(R.id.chips_input)).getChildAt(0);
        ((ViewGroup) chips.getChildAt(0)).getChildAt(0).performClick();
        // The row for Ada from the newer "Lovelace" search must lose its check mark once her chip
        // is gone.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.attendee_check).getVisibility() != View.VISIBLE);
    }

    @Test
    public void attendeeSearchAsksTheServerFromTwoLetters() {
        AttendeeSearchActivity search = Robolectric.buildActivity(AttendeeSearchActivity.class,
                new Intent(context, AttendeeSearchActivity.class).putExtra("list_tagged_users", "[]")).setup().get();
        RecyclerView list = search.findViewById(R.id.attendee_recycler_view);
        int before = StandIn.server().requests().size();
        findEditText(search).setText("G");
        findEditText(search).setText("Gr");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Typing "G" then "Gr" must produce exactly one attendee search; one letter alone must
        // send none.
        assertEquals(1, TestSupport.requestsSince(before).stream().filter(r -> r.contains("eventAttendeeSearch")).count());
    }
}
