package com.gallerex.android.api.model.directories;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A directory's JSON ("<directory url>/json"): {"status":"success","data":{..., "attendees":[...]}}.
 */
public class Directory {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("data")
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @Expose
        @SerializedName("attendees")
        private List<Attendee> attendees;

        public List<Attendee> getAttendees() {
            return attendees;
        }

        public void setAttendees(List<Attendee> attendees) {
            this.attendees = attendees;
        }
    }
}
