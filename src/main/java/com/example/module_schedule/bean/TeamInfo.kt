/*
 * Moves a team record between Android components by implementing Parcelable by hand. writeToParcel
 * writes the fifteen fields in declaration order, and the secondary constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order.
 */
package com.example.module_schedule.bean

import android.os.Parcel
import android.os.Parcelable

data class TeamInfo(
    val id: Int,
    val name: String?,
    val projectId: Int,
    val orgId: Long,
    val personNum: Int,
    val personIds: String?,
    val createTime: String?,
    val creatorId: Int,
    val creatorName: String?,
    val updaterId: Int,
    val updaterName: String?,
    val updateTime: String?,
    val delFlag: Int,
    val tenantId: Int,
    val info: String?
) : Parcelable {
    /**
     * Reads must match the writeToParcel sequence and types exactly, because a Parcel stores no
     * field names; reading orgId with readInt, for example, would misalign every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(projectId)
        // orgId is the only Long, so it needs writeLong here and readLong when read back; the
        // nullable String fields pass null through writeString and readString.
        parcel.writeLong(orgId)
        parcel.writeInt(personNum)
        parcel.writeString(personIds)
        parcel.writeString(createTime)
        parcel.writeInt(creatorId)
        parcel.writeString(creatorName)
        parcel.writeInt(updaterId)
        parcel.writeString(updaterName)
        parcel.writeString(updateTime)
        parcel.writeInt(delFlag)
        parcel.writeInt(tenantId)
        parcel.writeString(info)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TeamInfo> {
        override fun createFromParcel(parcel: Parcel): TeamInfo {
            return TeamInfo(parcel)
        }

        override fun newArray(size: Int): Array<TeamInfo?> {
            return arrayOfNulls(size)
        }
    }

}
