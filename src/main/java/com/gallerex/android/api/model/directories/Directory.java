/*
 * Gson maps the directory response into an outer envelope and a nested Data that holds the
 * directory's id, name, attendee list, display fields, tag list and remaining settings. Everything
 * is read through getters except the attendee list, which setAttendees can replace after parsing.
 * Boxed and object fields are null when their keys are absent, while enabledWaldo and
 * lastUpdatedFromSeconds are primitives and fall back to false and 0.
 */
package com.gallerex.android.api.model.directories;

import com.gallerex.android.webview.directory.Tag;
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

        /**
         * Integer rather than int, so a missing id reads as null instead of 0.
         */
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("attendees")
        private List<Attendee> attendees;
        @Expose
        @SerializedName("display_fields")
        private DisplayFields displayFields;
        @Expose
        @SerializedName("tag_list")
        private List<Tag> tagList;
        @Expose
        @SerializedName("enabled_waldo")
        private boolean enabledWaldo;
        @Expose
        @SerializedName("waldo_endpoint")
        private String waldoEndpoint;
        /**
         * A count of seconds held as a long; 0 when the key is missing.
         */
        @Expose
        @SerializedName("last_updated_from_seconds")
        private long lastUpdatedFromSeconds;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Attendee> getAttendees() {
            return attendees;
        }

        /**
         * The only mutator on the parsed data; the given list is stored as is, not copied.
         */
        public void setAttendees(List<Attendee> attendees) {
            this.attendees = attendees;
        }

        public DisplayFields getDisplayFields() {
            return displayFields;
        }

        public List<Tag> getTagList() {
            return tagList;
        }

        public boolean isEnabledWaldo() {
            return enabledWaldo;
        }

        public String getWaldoEndpoint() {
            return waldoEndpoint;
        }

        public long getLastUpdatedFromSeconds() {
            return lastUpdatedFromSeconds;
        }
    }
}
