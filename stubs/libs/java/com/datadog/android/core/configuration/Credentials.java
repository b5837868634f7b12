/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * A plain holder of the values the app passes in.
 */
package com.datadog.android.core.configuration;

public final class Credentials {

    private final String clientToken;
    private final String envName;
    private final String variant;
    private final String rumApplicationId;
    private final String serviceName;

    public Credentials(String clientToken, String envName, String variant,
            String rumApplicationId, String serviceName) {
        this.clientToken = clientToken;
        this.envName = envName;
        this.variant = variant;
        this.rumApplicationId = rumApplicationId;
        this.serviceName = serviceName;
    }
}
