package com.gallerex.android.download.model.eventattendee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttendeeData {

    @SerializedName("event_attendee_id")
    @Expose
    private Integer eventAttendeeId;

    public Integer getEventAttendeeId() {
        return eventAttendeeId;
    }
}
