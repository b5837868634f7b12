package com.gallerex.android.webview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

class CameraViewModel : ViewModel() {

    /**
     * Starts false so observers show no progress until an upload begins.
     */
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> get() = _isLoading

    fun uploadPost(file: File, cameraId: String) {
        _isLoading.value = true
    }
}
