/*
 * Gson fills status from the response; there is no setter, so the value is read-only after
 * parsing.
 */
package com.gallerex.android.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of validate_token, e.g. {"status":"success"}.
 */
public class AuthValid {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
