package com.gallerex.android.api.model.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the attendee's notifications list: {"status":..., "badge_count":...}.
 */
public class NotificationsResponse {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("badge_count")
    @Expose
    private Integer badgeCount;
}
