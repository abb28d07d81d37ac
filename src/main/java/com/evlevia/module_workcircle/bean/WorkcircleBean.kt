/*
 * Turns a feed item into a Parcel and rebuilds it, so it can pass between Android components.
 * writeToParcel and Creator.createFromParcel must handle the same fields in the same order,
 * because a Parcel stores no field names. The image list is stored as a count followed by each Img
 * in its own parceled form.
 */
package com.evlevia.module_workcircle.bean

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import java.util.ArrayList

data class WorkcircleBean(
    var commentNum: Int,
    var followFlag: Int,
    val frequency: String,
    val hasImg: Int,
    val id: String,
    val imgFlag: Int,
    val imgList: ArrayList<Img>,
    val orgName: String,
    var praiseFlag: Int,
    var praiseNum: Int,
    val projectId: Int,
    val projectName: String,
    val avatar: String,
    val taskExecutorId: Int,
    val taskExecutorName: String,
    val taskName: String,
    var currentPosition: Int = 0,
    val taskSubmitTime: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Fields are written in constructor order, which is the order createFromParcel passes its
     * positional arguments.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(commentNum)
            writeInt(followFlag)
            writeString(frequency)
            writeInt(hasImg)
            writeString(id)
            writeInt(imgFlag)
            // The size goes first so the reader knows how many Img records follow; an empty list
            // writes only 0.
            writeInt(imgList.size)
            imgList.forEach {
                it.writeToParcel(parcel, flags)
            }
            writeString(orgName)
            writeInt(praiseFlag)
            writeInt(praiseNum)
            writeInt(projectId)
            writeString(projectName)
            writeString(avatar)
            writeInt(taskExecutorId)
            writeString(taskExecutorName)
            writeString(taskName)
            // currentPosition is written even though it defaults to 0, so a changed value survives
            // the round trip.
            writeInt(currentPosition)
            writeString(taskSubmitTime)
        }
    }

    class Creator : Parcelable.Creator<WorkcircleBean> {

        /**
         * Each readString is asserted non-null because every String field is non-null when
         * written.
         */
        override fun createFromParcel(parcel: Parcel): WorkcircleBean = WorkcircleBean(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            ArrayList<Img>().apply {
                // Reads the count written earlier and decodes that many Img entries, so a list [a,
                // b] is read back as 2, then a, then b.
                repeat(parcel.readInt()) {
                    add(parcelableCreator<Img>().createFromParcel(parcel))
                }
            },
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<WorkcircleBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * mechanism looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WorkcircleBean> = Creator()
    }

}
