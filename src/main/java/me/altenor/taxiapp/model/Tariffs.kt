/*
 * Holds one tariff: an Int id plus Doubles read from the keys start, kilometer and waiting.
 */
package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

data class Tariffs(
    @SerializedName("id")
    val id : Int = 0,
    @SerializedName("start")
    val start: Double = 0.00,
    @SerializedName("kilometer")
    val kilometer: Double = 0.00,
    @SerializedName("waiting")
    val waiting: Double = 0.00
)
