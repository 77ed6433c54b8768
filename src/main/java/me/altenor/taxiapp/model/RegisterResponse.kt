package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * A refused registration carries its reason in "error", for example "email exists".
 */
data class RegisterResponse(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("error")
    val error: String? = null
)
