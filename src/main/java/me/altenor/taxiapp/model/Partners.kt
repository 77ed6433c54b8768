package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * logo is an image address for Glide, link the page a tap opens.
 */
data class Partners(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("logo")
    val logo: String = "",
    @SerializedName("link")
    val link: String = ""
)
