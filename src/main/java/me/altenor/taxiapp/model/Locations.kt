package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * A saved location; locationId is what removeUserLocation sends back as location_id.
 */
data class Locations(
    @SerializedName("location_id")
    val locationId: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("address")
    val address: String = ""
)
