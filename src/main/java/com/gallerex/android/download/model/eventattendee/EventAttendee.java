/*
 * Gson model for the outer object of an attendee response. It maps the "event_attendee_data" key
 * to an EventAttendeeData, which stays null when the key is absent.
 */
package com.gallerex.android.download.model.eventattendee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventAttendee {

    @SerializedName("event_attendee_data")
    @Expose
    private EventAttendeeData eventAttendeeData;

    public EventAttendeeData getEventAttendeeData() {
        return eventAttendeeData;
    }

    public void setEventAttendeeData(EventAttendeeData eventAttendeeData) {
        this.eventAttendeeData = eventAttendeeData;
    }
}
