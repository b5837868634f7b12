/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * Only the consent value the app uses.
 */
package com.datadog.android.privacy;

public enum TrackingConsent {
    GRANTED
}
