package me.altenor.taxiapp.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * One price row, with the car and the van price side by side. Parcelable because it is the item
 * type of an ExpandableGroup.
 */
data class PricingItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("car_price")
    val carPrice: Double = 0.00,
    @SerializedName("van_price")
    val vanPrice: Double = 0.00
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeDouble(carPrice)
        parcel.writeDouble(vanPrice)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PricingItem> {
        override fun createFromParcel(parcel: Parcel): PricingItem = PricingItem(parcel)

        override fun newArray(size: Int): Array<PricingItem?> = arrayOfNulls(size)
    }
}
