/*
 * Holds one static FirebaseAnalytics instance, and every logging path funnels into
 * logEvent(String, Bundle), so its null check covers them all. The overloads build the Bundle: one
 * copies an optional extra bundle and adds an int, one fills Firebase's standard content type,
 * item id and item name params, and trackDownload adds a status, a download type and the elapsed
 * milliseconds.
 */
package com.gallerex.android.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics calls, over Firebase Analytics. Until initializeFirebase has run, events
 * are dropped.
 */
public class FirebaseAnalyticsHelper {

    private static FirebaseAnalytics firebaseAnalytics;

    public static void initializeFirebase(Context context) {
        // Initializes the Firebase app before asking for the analytics instance.
        FirebaseApp.initializeApp(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event, Bundle params) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, params);
        }
    }

    public static void logEvent(String event, String paramKey, int value, Bundle extra) {
        // Copies extra so putInt leaves the caller's bundle unchanged; a null extra starts from an
        // empty bundle.
        Bundle params = extra != null ? new Bundle(extra) : new Bundle();
        params.putInt(paramKey, value);
        logEvent(event, params);
    }

    public static void logEvent(String event, String contentType, String itemId, String itemName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        logEvent(event, params);
    }

    /** Logs how a download of the given type ended and how long it took. */
    public static void trackDownload(String status, int downloadType, long startTimeMillis) {
        Bundle params = new Bundle();
        params.putString("status", status);
        params.putInt("download_type", downloadType);
        // Elapsed time from the caller's start stamp, which must also come from
        // System.currentTimeMillis: a start of 1000 and a current time of 4500 logs 3500.
        params.putLong("duration_ms", System.currentTimeMillis() - startTimeMillis);
        logEvent("download", params);
    }
}
