/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), written for this project.
 * A logger that writes to android.util.Log (when logcat logs are enabled) under its name.
 * Kotlin, so that callers may name the optional arguments.
 */
package com.datadog.android.log

import android.util.Log

class Logger private constructor(private val name: String, private val logcatLogsEnabled: Boolean) {

    /** Info-level log; non-empty attributes are appended to the message. */
    fun i(message: String, attributes: Map<String, Any?> = emptyMap()) {
        if (!logcatLogsEnabled) return
        Log.i(name, if (attributes.isEmpty()) message else "$message $attributes")
    }

    class Builder {
        private var loggerName = "Datadog"
        private var logcatLogsEnabled = false

        fun setNetworkInfoEnabled(enabled: Boolean) = this
        fun setLogcatLogsEnabled(enabled: Boolean) = apply { logcatLogsEnabled = enabled }
        fun setDatadogLogsEnabled(enabled: Boolean) = this
        fun setBundleWithTraceEnabled(enabled: Boolean) = this
        fun setLoggerName(name: String) = apply { if (name.isNotEmpty()) loggerName = name }
        fun build() = Logger(loggerName, logcatLogsEnabled)
    }
}
