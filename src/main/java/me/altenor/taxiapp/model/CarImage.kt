package me.altenor.taxiapp.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * path is the image address Glide loads. Parcelable so it travels inside RentCarItem.
 */
data class CarImage(
    @SerializedName("path")
    val path: String = ""
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CarImage> {
        override fun createFromParcel(parcel: Parcel): CarImage = CarImage(parcel)

        override fun newArray(size: Int): Array<CarImage?> = arrayOfNulls(size)
    }
}
