/*
 * Gson parses the events list into a status, a list of EventData and a passwordReset flag.
 * passwordReset is a boxed Boolean, so it is null rather than false when omitted, and callers
 * unboxing it must check first.
 */
package com.gallerex.android.api.model.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The events-list envelope: {"status":..., "data":[EventData...], "password_reset":bool}.
 */
public class Event {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("data")
    @Expose
    private List<EventData> data;

    @SerializedName("password_reset")
    @Expose
    private Boolean passwordReset;

    public String getStatus() {
        return status;
    }

    public List<EventData> getData() {
        return data;
    }

    public Boolean getPasswordReset() {
        return passwordReset;
    }
}
