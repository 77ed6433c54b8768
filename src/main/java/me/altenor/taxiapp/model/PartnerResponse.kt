package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * The "data" array holds the partners.
 */
data class PartnerResponse(
    @SerializedName("data")
    val partnerList: List<Partners> = listOf()
)
