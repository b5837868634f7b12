/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * Only the members the app calls. Nothing is sent anywhere: initialize() stores the setup and
 * marks the SDK as initialized; loggers and RUM monitors write to android.util.Log.
 */
package com.datadog.android;

import android.content.Context;
import android.util.Log;

import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

public final class Datadog {

    private static final String TAG = "Datadog";

    private static volatile boolean initialized;
    private static Context appContext;
    private static Credentials credentials;
    private static Configuration configuration;
    private static TrackingConsent trackingConsent;

    private Datadog() {
    }

    /** Stores the setup; a second call is ignored, as the SDK allows only one initialization. */
    public static synchronized void initialize(Context context, Credentials credentials,
            Configuration configuration, TrackingConsent trackingConsent) {
        if (initialized) {
            Log.w(TAG, "Datadog is already initialized; this call is ignored");
            return;
        }
        Context app = context.getApplicationContext();
        Datadog.appContext = app != null ? app : context;
        Datadog.credentials = credentials;
        Datadog.configuration = configuration;
        Datadog.trackingConsent = trackingConsent;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
