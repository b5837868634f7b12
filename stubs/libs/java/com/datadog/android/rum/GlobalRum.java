/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * Keeps the one app-wide RUM monitor.
 */
package com.datadog.android.rum;

import java.util.concurrent.atomic.AtomicReference;

public final class GlobalRum {

    private static final RumMonitor NO_OP = RumMonitor.noOp();
    private static final AtomicReference<RumMonitor> MONITOR = new AtomicReference<>();

    private GlobalRum() {
    }

    /** Registers the monitor unless one is already registered; returns whether it was. */
    public static boolean registerIfAbsent(RumMonitor monitor) {
        if (monitor == null) {
            return false;
        }
        return MONITOR.compareAndSet(null, monitor);
    }

    /** The registered monitor, or one that does nothing when none is registered yet. */
    public static RumMonitor get() {
        RumMonitor monitor = MONITOR.get();
        return monitor != null ? monitor : NO_OP;
    }
}
