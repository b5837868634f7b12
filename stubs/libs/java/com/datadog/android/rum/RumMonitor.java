/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * A RUM monitor that tracks open views and writes their start and stop to android.util.Log.
 */
package com.datadog.android.rum;

import android.util.Log;

import com.datadog.android.Datadog;

import java.util.HashMap;
import java.util.Map;

public class RumMonitor {

    private static final String TAG = "DatadogRum";

    private final boolean active;
    private final Map<Object, String> openViews = new HashMap<>();

    private RumMonitor(boolean active) {
        this.active = active;
    }

    static RumMonitor noOp() {
        return new RumMonitor(false);
    }

    public void startView(Object key, String name, Map<String, ?> attributes) {
        if (!active || key == null) {
            return;
        }
        synchronized (openViews) {
            openViews.put(key, name);
        }
        Log.d(TAG, "startView " + name + (attributes == null || attributes.isEmpty() ? "" : " " + attributes));
    }

    public void stopView(Object key) {
        if (!active || key == null) {
            return;
        }
        String name;
        synchronized (openViews) {
            name = openViews.remove(key);
        }
        if (name != null) {
            Log.d(TAG, "stopView " + name);
        }
    }

    public static final class Builder {
        public Builder() {
        }

        /** As in the SDK, a monitor built before Datadog is initialized does nothing. */
        public RumMonitor build() {
            if (!Datadog.isInitialized()) {
                Log.w(TAG, "Datadog is not initialized; the RUM monitor will do nothing");
                return noOp();
            }
            return new RumMonitor(true);
        }
    }
}
