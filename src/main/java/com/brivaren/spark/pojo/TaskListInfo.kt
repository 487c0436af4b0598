/*
 * Carries one task-list entry that can be passed between Android components as a Parcelable and
 * reduced to a single hash key. The fields are written to and read from a Parcel in one fixed
 * order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.brivaren.spark.pojo

import android.os.Parcel
import android.os.Parcelable
import com.brivaren.spark.util.CommonUtils

class TaskListInfo() : Parcelable {
    var parentId: String? = null
    var id: String? = null
    var level = 0
    var name: String? = null
    var launchDateTime: String? = null
    var code: String? = null

    /**
     * Reads must follow the exact order and types used in writeToParcel, or later fields will take
     * the wrong values.
     */
    constructor(parcel: Parcel) : this() {
        parentId = parcel.readString()
        id = parcel.readString()
        level = parcel.readInt()
        name = parcel.readString()
        launchDateTime = parcel.readString()
        code = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(parentId)
        parcel.writeString(id)
        parcel.writeInt(level)
        parcel.writeString(name)
        parcel.writeString(launchDateTime)
        parcel.writeString(code)
    }

    fun generateHashCode(): String {
        // All six fields are joined with commas in a fixed order, so two entries with equal fields
        // give the same key, and null fields appear as the text "null".
        val value =
            "$id,$parentId,$level,$name,$launchDateTime,$code"
        return CommonUtils.hashKey(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskListInfo> {
        override fun createFromParcel(parcel: Parcel): TaskListInfo {
            return TaskListInfo(parcel)
        }

        override fun newArray(size: Int): Array<TaskListInfo?> {
            return arrayOfNulls(size)
        }
    }
}
