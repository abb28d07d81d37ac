/*
 * Holds one shift definition's fields and lets Android pass it between components through a
 * Parcel. writeToParcel writes the eighteen fields in their declaration order, and the secondary
 * constructor reads them back in that same order. The two sequences must therefore be changed
 * together. The CREATOR companion rebuilds instances from a parcel when one is read.
 */
package com.example.module_schedule.bean

import android.os.Parcel
import android.os.Parcelable

data class ShiftManagerBean(
    val color: String?,
    val createTime: String?,
    val creatorId: Int,
    val creatorName: String?,
    val delFlag: Int,
    val id: Int,
    val isEnable: Int,
    val name: String?,
    val orgId: Int,
    val projectId: Int,
    val restTime: String?,
    val tenantId: Int,
    val updateTime: String?,
    val updaterId: Int,
    val updaterName: String?,
    val workEndTime: String?,
    val workHours: String?,
    val workStartTime: String?
) : Parcelable {
    /**
     * Reads values by position, so each readString or readInt must match the type and slot written
     * by writeToParcel, or every later field is misread.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Null strings are allowed here, because Parcel.readString gives null back for them on the
     * read side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color)
        parcel.writeString(createTime)
        parcel.writeInt(creatorId)
        parcel.writeString(creatorName)
        parcel.writeInt(delFlag)
        parcel.writeInt(id)
        parcel.writeInt(isEnable)
        parcel.writeString(name)
        parcel.writeInt(orgId)
        parcel.writeInt(projectId)
        parcel.writeString(restTime)
        parcel.writeInt(tenantId)
        parcel.writeString(updateTime)
        parcel.writeInt(updaterId)
        parcel.writeString(updaterName)
        parcel.writeString(workEndTime)
        parcel.writeString(workHours)
        parcel.writeString(workStartTime)
    }

    /**
     * Zero tells Parcelable that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR is the static field that Parcelable looks up to rebuild this class.
     */
    companion object CREATOR : Parcelable.Creator<ShiftManagerBean> {
        override fun createFromParcel(parcel: Parcel): ShiftManagerBean {
            return ShiftManagerBean(parcel)
        }

        /**
         * Entries start as null, hence the nullable element type.
         */
        override fun newArray(size: Int): Array<ShiftManagerBean?> {
            return arrayOfNulls(size)
        }
    }
}
