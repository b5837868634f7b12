/*
 * Gson builds a geofence and its notification list from the sync log, and callers read them
 * through getters only. Each nested GeoNotification points back to its geofence through geofenceId
 * and carries a title and message text. The int and boolean fields fall back to 0 and false when a
 * JSON key is missing, while the list and strings stay null.
 */
package com.gallerex.android.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One geofence of the event ("notification_data" of the sync log) with the notifications shown on
 * entering it. The id is the geofence's request id.
 */
public class GeoNotificationResponse {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("event_id")
    private int eventId;
    /**
     * Null when the key is absent, so callers must check before iterating.
     */
    @Expose
    @SerializedName("notifications")
    private List<GeoNotification> notifications;

    public int getId() {
        return id;
    }

    public int getEventId() {
        return eventId;
    }

    public List<GeoNotification> getNotifications() {
        return notifications;
    }

    public static class GeoNotification {

        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("geofence_id")
        private int geofenceId;
        /**
         * Primitive, so it reads as false when the JSON omits the key.
         */
        @Expose
        @SerializedName("allow_multiple_notifications")
        private boolean allowMultipleNotifications;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("message_text")
        private String messageText;

        public int getId() {
            return id;
        }

        public int getGeofenceId() {
            return geofenceId;
        }

        public boolean getAllowMultipleNotifications() {
            return allowMultipleNotifications;
        }

        public String getTitle() {
            return title;
        }

        public String getMessageText() {
            return messageText;
        }
    }
}
