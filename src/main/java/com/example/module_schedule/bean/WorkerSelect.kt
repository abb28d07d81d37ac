/*
 * Makes a worker entry (user, tenant and organization fields plus a mutable select flag)
 * Parcelable so it can travel in Android Bundles and Intents. The Parcel constructor and
 * writeToParcel must keep the same field order and types.
 */
package com.example.module_schedule.bean

import android.os.Parcel
import android.os.Parcelable

data class WorkerSelect(
    val isUpdate: Int,
    val tenantId: Long,
    val userId: Long,
    val dataSource: Int,
    val status: Int,
    val type: Int,
    var select: Int,
    val orgFullPath: String?,
    val orgId: Long,
    val userName: String?,
    val userPhone: String?,
    val orgName: String?,

    ) : Parcelable {
    /**
     * Reads back in the exact order writeToParcel writes: Int, Long, Long, four Ints, String,
     * Long, three Strings. Adding or reordering a field on only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isUpdate)
        parcel.writeLong(tenantId)
        parcel.writeLong(userId)
        parcel.writeInt(dataSource)
        parcel.writeInt(status)
        parcel.writeInt(type)
        // select is the only var, so whatever value it holds at write time is what the receiver
        // gets.
        parcel.writeInt(select)
        parcel.writeString(orgFullPath)
        parcel.writeLong(orgId)
        parcel.writeString(userName)
        parcel.writeString(userPhone)
        parcel.writeString(orgName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable.Creator named CREATOR, which Android looks up by that name to rebuild instances
     * and arrays.
     */
    companion object CREATOR : Parcelable.Creator<WorkerSelect> {
        override fun createFromParcel(parcel: Parcel): WorkerSelect {
            return WorkerSelect(parcel)
        }

        override fun newArray(size: Int): Array<WorkerSelect?> {
            return arrayOfNulls(size)
        }
    }

}
