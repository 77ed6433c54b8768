/*
 * Maps a reply of an id with success and error flags, where absent keys read as 0 or false.
 */
package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

data class TaxiResponse(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("error")
        val error: Boolean = false
)
