package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * The server mixes key styles here: apiKey and fullName are camel case, profile_pic and
 * phone_number snake case. error stays null unless the server sends one.
 */
data class LoginResponse(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("error")
    val error: String? = null,
    @SerializedName("apiKey")
    val apiKey: String = "",
    @SerializedName("fullName")
    val fullName: String = "",
    @SerializedName("profile_pic")
    val profile_pic: String = "",
    @SerializedName("phone_number")
    val phone_number: String = ""
)
