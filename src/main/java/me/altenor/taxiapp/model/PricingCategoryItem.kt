package me.altenor.taxiapp.model

import com.google.gson.annotations.SerializedName

/**
 * categoryId 1 to 4 picks the category icon; entries become the children of its group.
 */
data class PricingCategoryItem(
    @SerializedName("category_id")
    val categoryId: Int = 0,
    @SerializedName("category_name")
    val categoryName: String = "",
    @SerializedName("entries")
    val entries: List<PricingItem> = listOf()
)
