/*
 * Gson parses the log_out response into this holder; status is its only field and is read-only.
 */
package com.gallerex.android.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of log_out.
 */
public class LogOut {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
