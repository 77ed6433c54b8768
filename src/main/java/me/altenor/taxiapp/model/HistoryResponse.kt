package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * One past ride; a rating of 1 to 5 picks its smile icon.
 */
data class HistoryResponse(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("start")
    val start: String = "",
    @SerializedName("destination")
    val destination: String = "",
    @SerializedName("vehicle_number")
    val vehicleNumber: String = "",
    @SerializedName("rating")
    val rating: Int = 0
)
