/*
 * Maps a reply of two Boolean flags, success and error, false when absent.
 */
package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

data class RequestRentACarResponse(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("error")
    val error: Boolean = false
)
