/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * Holds which features the app turned on; only the members the app calls.
 */
package com.datadog.android.core.configuration;

public final class Configuration {

    private final boolean logsEnabled;
    private final boolean tracesEnabled;
    private final boolean crashReportsEnabled;
    private final boolean rumEnabled;

    private Configuration(Builder builder) {
        this.logsEnabled = builder.logsEnabled;
        this.tracesEnabled = builder.tracesEnabled;
        this.crashReportsEnabled = builder.crashReportsEnabled;
        this.rumEnabled = builder.rumEnabled;
    }

    public static final class Builder {
        private final boolean logsEnabled;
        private final boolean tracesEnabled;
        private final boolean crashReportsEnabled;
        private final boolean rumEnabled;

        public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled,
                boolean rumEnabled) {
            this.logsEnabled = logsEnabled;
            this.tracesEnabled = tracesEnabled;
            this.crashReportsEnabled = crashReportsEnabled;
            this.rumEnabled = rumEnabled;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
