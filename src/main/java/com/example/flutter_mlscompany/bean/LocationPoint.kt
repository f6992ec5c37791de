/*
 * Holds one located point (longitude, latitude, timestamp, address text) and passes it through an
 * Android Parcel using the Parcelable creator below.
 */
package com.example.flutter_mlscompany.bean

import android.os.Parcel
import android.os.Parcelable

class LocationPoint() : Parcelable {
    var longitude: Double = 0.toDouble()//经度
    var latitude: Double = 0.toDouble()//纬度
    var dateTime: Long = 0 //时间戳
    var address: String = "" //详细信息
    /**
     * The read order must match writeToParcel: two doubles, a long, then a string. Changing one
     * side alone misreads every later field.
     */
    constructor(parcel: Parcel):this(){
        longitude = parcel.readDouble()
        latitude = parcel.readDouble()
        dateTime = parcel.readLong()
        // A null string from the parcel becomes an empty address, so the field stays non-null.
        address = parcel.readString()?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeLong(dateTime)
        parcel.writeString(address)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocationPoint> {
        override fun createFromParcel(parcel: Parcel): LocationPoint {
            return LocationPoint(parcel)
        }

        override fun newArray(size: Int): Array<LocationPoint?> {
            return arrayOfNulls(size)
        }
    }
}
