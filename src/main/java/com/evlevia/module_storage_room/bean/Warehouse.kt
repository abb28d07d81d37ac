/*
 * Warehouse is a Parcelable record, so it can travel across Android Parcels. Identity rests on id
 * alone: equals and hashCode ignore projectId, projectName, check and name. Two instances with the
 * same id match even when their other fields differ, and so do two with null ids.
 */
package com.evlevia.module_storage_room.bean

import android.os.Parcel
import android.os.Parcelable

class Warehouse(
    val id: Int?,//仓库ID
    val projectId: Int? = null,
    val projectName: String? = null,
    var check: Boolean = false,//是否有选框
    val name: String?//仓库名称
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them: id, projectId,
     * projectName, the check byte, then name. Changing the order on one side only would misread
     * every field after the change.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()
    ) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Warehouse
        if (id != other.id) return false
        return true
    }

    /**
     * A null id hashes to 0, which agrees with equals treating two null ids as equal. A real id of
     * 0 also hashes to 0, but only collides in hashing.
     */
    override fun hashCode(): Int {
        return id ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(projectId)
        parcel.writeString(projectName)
        // Any nonzero byte reads back as true, so check round-trips as 1 or 0.
        parcel.writeByte(if (check) 1 else 0)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Warehouse> {
        override fun createFromParcel(parcel: Parcel): Warehouse {
            return Warehouse(parcel)
        }

        override fun newArray(size: Int): Array<Warehouse?> {
            return arrayOfNulls(size)
        }
    }

}
