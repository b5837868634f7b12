/*
 * Gson unwraps the event-code answer in two levels, the outer status and data, then data.event
 * holding the EventData. Either level is null when its key is missing, so callers need checks
 * along getData().getEvent().
 */
package com.gallerex.android.api.model.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to an event code: {"status":..., "data":{"event":{EventData}}}.
 */
public class EventCode {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("data")
    @Expose
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("event")
        @Expose
        private EventData event;

        public EventData getEvent() {
            return event;
        }
    }
}
