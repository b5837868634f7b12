/*
 * Initializes app-wide services once, when the process starts: an empty VM StrictMode policy,
 * Firebase analytics, CognitoClientManager, FontAwesome icons, a lifecycle tracker for every
 * activity, Sentry crash reporting, and Datadog logging with RUM. Datadog is initialized before
 * the RUM monitor is registered and before event attributes are attached, so the order of these
 * steps in onCreate matters. If the saved event and attendee ids both exist, they tag later
 * Datadog reports.
 */
package com.gallerex.android;

import android.app.Application;
import android.os.StrictMode;

import com.datadog.android.Datadog;
import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;
import com.datadog.android.rum.GlobalRum;
import com.datadog.android.rum.RumMonitor;
import com.gallerex.android.util.ApplicationLifecycleManager;
import com.gallerex.android.util.CognitoClientManager;
import com.gallerex.android.util.DatadogLogger;
import com.gallerex.android.util.FirebaseAnalyticsHelper;
import com.gallerex.android.util.PrefUtils;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import io.sentry.android.core.SentryAndroid;

public class MyApp extends Application {

    private static final String TAG = "MyApp";

    @Override
    public void onCreate() {
        super.onCreate();
        // A builder with nothing enabled gives a policy that detects nothing, so this replaces any
        // earlier VM policy with an empty one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        FirebaseAnalyticsHelper.initializeFirebase(getApplicationContext());
        CognitoClientManager.init(this);
        Iconify.with(new FontAwesomeModule());
        // The one instance from getInstance() is registered, so a single shared object receives
        // lifecycle events from every activity in the process.
        registerActivityLifecycleCallbacks(ApplicationLifecycleManager.getInstance());
        // Sentry
        SentryAndroid.init(this, options -> {
            options.setEnvironment("release");
            // The before-send hook returns each event unchanged, so every captured event is sent
            // as is.
            options.setBeforeSend((event, hint) -> {
                return event;
            });
        });
        // The four flags are passed by position to the Datadog builder, and that library defines
        // what each one means.
        Configuration configuration = new Configuration.Builder(
                true, true, true, true)
                .build();

        Credentials credentials = new Credentials(
                "<DATADOG_CLIENT_TOKEN>",
                "eventapp",
                "release",
                "<DATADOG_RUM_APPLICATION_ID>",
                "Android-EventApp");

        // Consent is passed as GRANTED here, so Datadog starts collecting as soon as it is
        // initialized.
        Datadog.initialize(this, credentials, configuration, TrackingConsent.GRANTED);

        // Register a RUM monitor
        GlobalRum.registerIfAbsent(new RumMonitor.Builder().build());

        // Add any event and user info to context for better reporting
        String eventId = PrefUtils.getPrefCurrentEventId(this);
        String eventAttendeeId = PrefUtils.getPrefEventAttendeeId(this);
        // Both ids are stored as strings. The attributes are set only when both are present, and
        // each is parsed to an int, so the stored values must be numeric.
        if (eventId != null && eventAttendeeId != null) {
            DatadogLogger.setEventAttributes(Integer.parseInt(eventId), Integer.parseInt(eventAttendeeId));
        }
    }
}
