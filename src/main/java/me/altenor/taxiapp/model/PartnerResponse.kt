package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * The "data" array holds the partners, though the field keeps the name carList.
 */
data class PartnerResponse(
    @SerializedName("data")
    val carList: List<Partners> = listOf()
)
