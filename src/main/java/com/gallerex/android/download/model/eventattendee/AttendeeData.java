package com.gallerex.android.download.model.eventattendee;

import com.gallerex.android.api.model.directories.Attendee;

/**
 * The signed-in attendee of the current event ("event_attendee_data.data" of the sync log). It is
 * stored in prefs and read back both as this class and as a directory Attendee, so it is one.
 */
public class AttendeeData extends Attendee {
}
