/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * Only the members the app calls; nothing reads the features it turns on.
 */
package com.datadog.android.core.configuration;

public final class Configuration {

    private Configuration() {
    }

    public static final class Builder {
        public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled,
                boolean rumEnabled) {
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
