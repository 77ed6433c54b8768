package me.altenor.taxiapp.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * seats, doors and trunk are text such as "5 seats"; cost is the whole-euro price of one day.
 * Parcelable because it is passed to CarInfoActivity as the "CAR_INFO" extra.
 */
data class RentCarItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("seats")
    val seats: String = "",
    @SerializedName("doors")
    val doors: String = "",
    @SerializedName("trunk")
    val trunk: String = "",
    @SerializedName("cost")
    val cost: Int = 0,
    @SerializedName("images")
    val images: List<CarImage> = listOf()
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.createTypedArrayList(CarImage.CREATOR) ?: listOf()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(seats)
        parcel.writeString(doors)
        parcel.writeString(trunk)
        parcel.writeInt(cost)
        parcel.writeTypedList(images)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RentCarItem> {
        override fun createFromParcel(parcel: Parcel): RentCarItem = RentCarItem(parcel)

        override fun newArray(size: Int): Array<RentCarItem?> = arrayOfNulls(size)
    }
}
