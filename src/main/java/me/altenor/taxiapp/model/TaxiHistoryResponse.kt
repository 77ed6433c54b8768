/*
 * Wraps the "data" array of HistoryResponse items, which stays empty when the key is absent.
 */
package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

data class TaxiHistoryResponse(
    @SerializedName("data")
    val data: List<HistoryResponse> = listOf()
)
