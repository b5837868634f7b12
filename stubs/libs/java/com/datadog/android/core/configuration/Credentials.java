/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * Takes the values the app passes in; nothing reads them.
 */
package com.datadog.android.core.configuration;

public final class Credentials {

    public Credentials(String clientToken, String envName, String variant,
            String rumApplicationId, String serviceName) {
    }
}
