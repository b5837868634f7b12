/*
 * Sends app messages to Datadog both as an info log and as a RUM view that is started and stopped
 * at once, each tagged with the event and attendee IDs. setEventAttributes fills a shared map that
 * later log calls send along, so it should run first.
 */
package com.gallerex.android.util

import com.datadog.android.Datadog
import com.datadog.android.log.Logger
import com.datadog.android.rum.GlobalRum
import kotlin.jvm.JvmStatic

object DatadogLogger {

    private const val EVENT_ID = "event_id"
    private const val EVENT_ATTENDEE_ID = "event_attendee_id"

    private val logger = Logger.Builder()
        .setNetworkInfoEnabled(true)
        .setLogcatLogsEnabled(true)
        .setDatadogLogsEnabled(true)
        .setBundleWithTraceEnabled(true)
        .setLoggerName("EF-Datadog-Logger")
        .build()

    private val attributes: MutableMap<String, Any> = mutableMapOf()

    @JvmStatic
    fun setEventAttributes(eventId: Int, eventAttendeeId: Int) {
        attributes[EVENT_ID] = eventId
        attributes[EVENT_ATTENDEE_ID] = eventAttendeeId
    }

    @JvmStatic
    fun log(msg: String) {
        // When the SDK is not initialized, the message is dropped rather than held for later.
        if (Datadog.isInitialized()) {
            logger.i(msg, attributes = attributes)
            GlobalRum.get().startView(msg, msg, attributes)
            GlobalRum.get().stopView(msg)
        }
    }
}
