package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * Parsed from an error body; its "error" text becomes the ApiResult message.
 */
data class ErrorResponse(
    @SerializedName("error")
    val error: String? = null
)
