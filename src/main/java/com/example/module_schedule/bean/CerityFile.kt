/*
 * Holds one file entry of the shape shown below and makes it Parcelable so it can travel in
 * Android Bundles or Intents; the Parcel constructor and writeToParcel must stay in lockstep.
 */
package com.example.module_schedule.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 证件类型的文件列表
 * {
 *       "delFlag": 0,
 *       "fileUrl": "Bwj-Ipsr-BUSI-205-001.jpg",
 *       "id": 169332,
 *       "number": "202303211755540001",
 *       "orgId": 1132, //部门id
 *       "projectId": 382,
 *       "tenantId": 0,
 *       "typeId": 198, //文件类型id
 *       "typeName": "岗位证（上岗证）",
 *       "userId": 470,  //人员id
 *       "positionName": "带班长",
 *       "validEndDate": "2023-03-21",//过期日期
 *       "validStartDate": "2023-03-21"  //开始日期
 *     }
 *   ]
 *
 */
data class CerityFile(
    val delFlag: Int ,
    val fileUrl: String? ,
    val id: Int ,
    val number: String? ,
    val orgId: Long ,
    val projectId: Int ,
    val tenantId: Int ,
    val typeId: Int ,
    val typeName: String? ,
    val userId: Int ,
    var userName: String? ,
    var positionName: String? ,
    val validEndDate: String? ,
    val validStartDate: String?
) : Parcelable {
    /**
     * Reads the fourteen values in exactly the order writeToParcel writes them; readString may
     * return null, which the nullable String fields accept.
     */
    constructor (parcel: Parcel) : this(
        parcel.readInt() ,
        parcel.readString() ,
        parcel.readInt() ,
        parcel.readString() ,
        parcel.readLong() ,
        parcel.readInt() ,
        parcel.readInt() ,
        parcel.readInt() ,
        parcel.readString() ,
        parcel.readInt() ,
        parcel.readString() ,
        parcel.readString() ,
        parcel.readString() ,
        parcel.readString()
    ) {
    }

    /**
     * Writes the fields in declaration order; adding or reordering one here without the matching
     * read shifts every later value.
     */
    override fun writeToParcel (parcel: Parcel , flags: Int) {
        parcel.writeInt(delFlag)
        parcel.writeString(fileUrl)
        parcel.writeInt(id)
        parcel.writeString(number)
        // orgId is a Long, so writeLong pairs with the constructor's readLong.
        parcel.writeLong(orgId)
        parcel.writeInt(projectId)
        parcel.writeInt(tenantId)
        parcel.writeInt(typeId)
        parcel.writeString(typeName)
        parcel.writeInt(userId)
        parcel.writeString(userName)
        parcel.writeString(positionName)
        parcel.writeString(validEndDate)
        parcel.writeString(validStartDate)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents () : Int {
        return 0
    }

    /**
     * The platform uses this creator to rebuild instances; createFromParcel delegates to the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<CerityFile> {
        override fun createFromParcel (parcel: Parcel) : CerityFile {
            return CerityFile(parcel)
        }

        /**
         * Returns an array of size nulls for the caller to fill.
         */
        override fun newArray (size: Int) : Array<CerityFile?> {
            return arrayOfNulls(size)
        }
    }
}
