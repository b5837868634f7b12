/*
 * Exposes email/password and SSO sign-in to the UI as LiveData, handing each request to the shared
 * EventRepository and raising a shared loading flag around it. Retrofit authentication setup runs
 * once, when the view model is created.
 */
package com.gallerex.android.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.gallerex.android.EventRepository
import com.gallerex.android.api.RetrofitClient
import com.gallerex.android.api.model.ApiResponse
import com.gallerex.android.api.model.login.LoginData

class LoginViewModel : ViewModel()
{
    private val repo : EventRepository = EventRepository
    private val _isLoading = MutableLiveData<Boolean>()

    init
    {
        RetrofitClient.initAuth()
    }

    val isLoading:LiveData<Boolean>
        get() = _isLoading

    @JvmOverloads
    fun login(email: String, password: String, deviceId: String = "test"): LiveData<ApiResponse<LoginData>?> = liveData {
        // The liveData block runs on the main thread, so setting the value directly is allowed;
        // the request starts only once the result has an active observer.
        _isLoading.value=true
        val result = repo.login(email, password, deviceId)

        if (result.isSuccess)
            // A failed Result is emitted as null rather than rethrown, so observers must treat
            // null as a failed login.
            emit(result.getOrNull())
        else
            emit(null)

        _isLoading.value=false
    }

    @JvmOverloads
    fun loginSSO(token: String, deviceId: String? = "test", arn: String): LiveData<ApiResponse<LoginData>?> = liveData {
        _isLoading.value=true

        val result= repo.loginSSO(token, deviceId, arn)

        if (result.isSuccess)
            emit(result.getOrNull())
        else
            emit(null)

        _isLoading.value=false
    }

}
