/*
 * Gson model one level down. It maps the "data" key to an AttendeeData, which is left null when
 * the key is missing.
 */
package com.gallerex.android.download.model.eventattendee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventAttendeeData {
    @SerializedName("data")
    @Expose
    private AttendeeData data;

    public AttendeeData getData() {
        return data;
    }

    public void setData(AttendeeData data) {
        this.data = data;
    }
}
