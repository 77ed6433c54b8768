/*
 * Maps a reply whose "data" array becomes tariffList, where error is text rather than a Boolean.
 */
package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

data class TarifResponse(
    @SerializedName("error")
    val error: String = "",
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("data")
    val tariffList: List<Tariffs> = listOf()
)
