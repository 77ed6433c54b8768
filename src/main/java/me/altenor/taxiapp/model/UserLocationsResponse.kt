/*
 * Maps a reply whose "data" array becomes a list of Locations, plus a success flag.
 */
package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

data class UserLocationsResponse(
        @SerializedName("data")
        val data: List<Locations> = listOf(),
        @SerializedName("success")
        val success: Boolean = false
)
