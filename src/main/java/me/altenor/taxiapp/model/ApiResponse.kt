package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * The common reply of the account and location calls; "error" is a string that stays null unless
 * the server sends one.
 */
data class ApiResponse(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("error")
    val error: String? = null
)
