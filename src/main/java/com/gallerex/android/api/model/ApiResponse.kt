/*
 * Generic wrapper holding a status, an optional message and a typed payload.
 */
package com.gallerex.android.api.model

data class ApiResponse<T>(
    val status: String,
    val message: String? = null,
    val data: T
)
