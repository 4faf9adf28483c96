package com.dalnolor.root.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Response<T>(
    val status: Boolean,
    val message: String,
    val data: T? = null,
    @SerialName("status_code")
    val statusCode: Int
) {
    companion object
}
