/*
 * Names one event location and ties it to its event through eventId.
 */
package com.gallerex.android.schedule.data

data class Location(val id: Int, val eventId: Int, val name: String)
