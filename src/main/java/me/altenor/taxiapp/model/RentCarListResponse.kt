/*
 * Maps a JSON reply whose "data" array becomes carList, plus a success flag.
 */
package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

data class RentCarListResponse(
    @SerializedName("data")
    val carList: List<RentCarItem> = listOf(),
    @SerializedName("success")
    val success: Boolean = false
)
