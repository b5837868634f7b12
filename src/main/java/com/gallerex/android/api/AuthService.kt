/*
 * Declares the two form-encoded POST login calls, one by email and password and one by SSO token,
 * each decoded as ApiResponse<LoginData>; RetrofitClient builds this against BASE_URL_V2.
 */
package com.gallerex.android.api

import com.gallerex.android.api.model.ApiResponse
import com.gallerex.android.api.model.login.LoginData

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthService {

    @FormUrlEncoded
    @POST("log_in")
    suspend fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("device_id") deviceId: String,
    ): ApiResponse<LoginData>

    /**
     * deviceToken may be null, and Retrofit then leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("log_in_token")
    suspend fun loginInSSO(
        @Field("token") ssoToken: String,
        @Field("device_token") deviceToken: String?,
        @Field("arn") deviceARN: String,
    ): ApiResponse<LoginData>

}
