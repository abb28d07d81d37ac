/*
 * Makes a goods type's name, optional id and check flag Parcelable; the Parcel constructor reads
 * the fields in the same order that writeToParcel writes them.
 */
package com.evlevia.module_storage_room.bean

import android.os.Parcel
import android.os.Parcelable

data class GoodsType(
    var name:String?,
    var id:Int?=null,
    var check:Boolean =false,
):Parcelable{

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // writeValue stores a type tag, so a null id survives the round trip and reads back as
        // null.
        parcel.writeValue(id)
        // check is stored as the byte 1 or 0, and the reader treats any nonzero byte as true.
        parcel.writeByte(if (check) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoodsType> {
        override fun createFromParcel(parcel: Parcel): GoodsType {
            return GoodsType(parcel)
        }

        override fun newArray(size: Int): Array<GoodsType?> {
            return arrayOfNulls(size)
        }
    }
}
