/*
 * Gson parses a login response into a status, a nested Data holding the user's id and API auth
 * token, and the app_arn string. All fields are read-only after parsing, and the boxed id is null
 * when absent.
 */
package com.gallerex.android.api.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The v1 login body: {"status":..., "data":{"id":..., "api_auth_token":...}, "app_arn":...}.
 */
public class User {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("data")
    @Expose
    private Data data;

    @SerializedName("app_arn")
    @Expose
    private String appARN;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public String getAppARN() {
        return appARN;
    }

    public static class Data {

        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("api_auth_token")
        @Expose
        private String apiAuthToken;

        public Integer getId() {
            return id;
        }

        public String getApiAuthToken() {
            return apiAuthToken;
        }
    }
}
