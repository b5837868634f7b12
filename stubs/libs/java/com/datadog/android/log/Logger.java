/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * A logger that writes to android.util.Log (when logcat logs are enabled) under its name.
 */
package com.datadog.android.log;

import android.util.Log;

import java.util.Map;

public final class Logger {

    private final String name;
    private final boolean logcatLogsEnabled;
    private final boolean datadogLogsEnabled;
    private final boolean networkInfoEnabled;
    private final boolean bundleWithTraceEnabled;

    private Logger(Builder builder) {
        this.name = builder.loggerName;
        this.logcatLogsEnabled = builder.logcatLogsEnabled;
        this.datadogLogsEnabled = builder.datadogLogsEnabled;
        this.networkInfoEnabled = builder.networkInfoEnabled;
        this.bundleWithTraceEnabled = builder.bundleWithTraceEnabled;
    }

    public void i(String message) {
        i(message, null, null);
    }

    public void i(String message, Throwable throwable) {
        i(message, throwable, null);
    }

    /** Info-level log; non-empty attributes are appended to the message. */
    public void i(String message, Throwable throwable, Map<String, ?> attributes) {
        if (!logcatLogsEnabled) {
            return;
        }
        String text = attributes == null || attributes.isEmpty()
                ? String.valueOf(message)
                : message + " " + attributes;
        if (throwable != null) {
            Log.i(name, text, throwable);
        } else {
            Log.i(name, text);
        }
    }

    public static final class Builder {
        private String loggerName = "Datadog";
        private boolean logcatLogsEnabled;
        private boolean datadogLogsEnabled = true;
        private boolean networkInfoEnabled;
        private boolean bundleWithTraceEnabled = true;

        public Builder() {
        }

        public Builder setNetworkInfoEnabled(boolean enabled) {
            this.networkInfoEnabled = enabled;
            return this;
        }

        public Builder setLogcatLogsEnabled(boolean enabled) {
            this.logcatLogsEnabled = enabled;
            return this;
        }

        public Builder setDatadogLogsEnabled(boolean enabled) {
            this.datadogLogsEnabled = enabled;
            return this;
        }

        public Builder setBundleWithTraceEnabled(boolean enabled) {
            this.bundleWithTraceEnabled = enabled;
            return this;
        }

        public Builder setLoggerName(String name) {
            if (name != null && !name.isEmpty()) {
                this.loggerName = name;
            }
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}
