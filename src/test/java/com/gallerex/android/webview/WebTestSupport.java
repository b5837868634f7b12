package com.gallerex.android.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.galberio.eventapp.BuildConfig;
import com.gallerex.android.TestSupport;
import com.gallerex.android.util.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** An attendee logged in at the stand-in, with event 1's home page and drawer stored as a download leaves them. */
final class WebTestSupport {

    /**
     * Event 1 as passed in the current_event extra and stored as the current event; its title
     * becomes the toolbar title.
     */
    static final String EVENT = "{\"mId\":\"1\",\"mTitle\":\"Winter Summit 2027\"}";

    private WebTestSupport() {
    }

    static EventsWebViewActivity open(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logging in first gives the tokens that the tests later read from PrefUtils.
        TestSupport.logIn(email, password);
        // Two sections, with two and three items; single quotes and BASE keep the literal short
        // and are replaced below.
        String nav = "[{'id':1,'name':'Event','section_items':[{'id':1,'name':'Home','plugin_link':'BASE/events/1'},"
                + "{'id':3,'name':'Attendees','plugin_link':'BASE/events/1/directories/3'}]},"
                + "{'id':2,'name':'More','section_items':[{'id':5,'name':'Notifications','plugin_link':'paperlessevents://notifications'},"
                + "{'id':6,'name':'Refresh','plugin_link':'paperlessevents://refresh'},{'id':7,'name':'Settings','plugin_link':'events://settings'}]}]";
        // Every single quote becomes a double quote, so no value here may contain one; BASE
        // becomes the build's server URL.
        PrefUtils.setPrefCurrentNavigationJson(context, nav.replace('\'', '"').replace("BASE", BuildConfig.BASE_URL));
        PrefUtils.setPrefNavigationActive(context, true);
        PrefUtils.setPrefCurrentEventJson(context, EVENT);
        // Written at the path the activity loads for the home page, matching
        // local("events/1.html").
        File home = new File(context.getFilesDir(), "events/1.html");
        home.getParentFile().mkdirs();
        Files.writeString(home.toPath(), "<html><body>Welcome</body></html>");
        Intent intent = new Intent(context, EventsWebViewActivity.class).putExtra("current_event", EVENT);
        // setup runs create, start and resume, so the home page and drawer are in place on return.
        return Robolectric.buildActivity(EventsWebViewActivity.class, intent).setup().get();
    }

    static String local(String path) {
        return "file://" + RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/" + path;
    }

    static String lastLoaded(EventsWebViewActivity activity) {
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    static boolean route(EventsWebViewActivity activity, String url) {
        // Returns the client's verdict: true when it handled the URL itself.
        return shadowOf(activity.myWebView).getWebViewClient().shouldOverrideUrlLoading(activity.myWebView, url);
    }

    static Intent next(Activity activity) {
        // Robolectric removes the intent from its queue, so each call returns the next one, or
        // null when none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextScreen(Activity activity) {
        // Throws if no activity was started, since next then gives null.
        return next(activity).getComponent().getClassName();
    }

    /** Taps entry i of the menu dialog now showing. */
    static void pick(int i) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
    }

    /** Confirms the yes/no dialog now showing. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button's handler run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
