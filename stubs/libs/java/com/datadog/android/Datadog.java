/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * Only the members the app calls. Nothing is sent anywhere: initialize() marks the SDK as
 * initialized; loggers and RUM monitors write to android.util.Log.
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

    private Datadog() {
    }

    /** A second call is ignored, as the SDK allows only one initialization. */
    public static synchronized void initialize(Context context, Credentials credentials,
            Configuration configuration, TrackingConsent trackingConsent) {
        if (initialized) {
            Log.w(TAG, "Datadog is already initialized; this call is ignored");
            return;
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
