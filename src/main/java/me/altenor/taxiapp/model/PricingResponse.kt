package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * One entry per pricing category, in the order the server sends them.
 */
data class PricingResponse(
    @SerializedName("data")
    val pricingList: List<PricingCategoryItem> = listOf()
)
