/*
 * Immutable user record made Parcelable so Android can pass it between components. writeToParcel
 * writes the eleven fields in declaration order and the secondary constructor reads them back in
 * that same order, so the two lists must change together.
 */
package com.evlevia.module_workcircle.bean

import android.os.Parcel
import android.os.Parcelable

data class UserNameBean(
    val id: Int,
    val mobilePhone: String?,
    val name: String?,
    val orderReceiveFlag: Boolean,
    val orgId: Int,
    val orgName: String?,
    val positionId: Int,
    val positionName: String?,
    val type: Int,
    val typeName: String?,
    val userNumber: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(mobilePhone)
        parcel.writeString(name)
        // The Boolean is written as one byte, 1 or 0, and the constructor reads any nonzero byte
        // as true.
        parcel.writeByte(if (orderReceiveFlag) 1 else 0)
        parcel.writeInt(orgId)
        parcel.writeString(orgName)
        parcel.writeInt(positionId)
        parcel.writeString(positionName)
        parcel.writeInt(type)
        parcel.writeString(typeName)
        parcel.writeString(userNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild instances and allocate arrays.
     */
    companion object CREATOR : Parcelable.Creator<UserNameBean> {
        override fun createFromParcel(parcel: Parcel): UserNameBean {
            return UserNameBean(parcel)
        }

        override fun newArray(size: Int): Array<UserNameBean?> {
            return arrayOfNulls(size)
        }
    }
}
