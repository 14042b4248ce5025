/*
 * Carries one account's identity and session strings, plus a default flag and a numeric uid,
 * across a Parcel so it can travel in Bundles and Intents. writeToParcel and
 * UserEntityCreator.createFromParcel must handle the fields in the same order. The nullable
 * isDefault is written as a presence flag followed by its value.
 */
package com.pritador.instasaver.database

import android.os.Parcel
import android.os.Parcelable

data class UserEntity (

    val userId: String?,

    val username: String?,

    val fullName: String?,

    val profilePicture: String?,

    val dsUserId: String?,

    val sessionId: String?,

    val cookie: String?,
    
    var isDefault: Boolean?,

    val uid: Int = 0

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(username)
        parcel.writeString(fullName)
        parcel.writeString(profilePicture)
        parcel.writeString(dsUserId)
        parcel.writeString(sessionId)
        parcel.writeString(cookie)
        // The local copy lets the nullable var be smart-cast. For example, true writes 1 then 1,
        // false writes 1 then 0, and null writes a single 0, which the creator reads back as null.
        val isDefault = this.isDefault
        if (isDefault != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isDefault) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // uid is written last, so the creator reads it last.
        parcel.writeInt(uid)
    }

    class UserEntityCreator : Parcelable.Creator<UserEntity> {
        override fun createFromParcel(parcel: Parcel): UserEntity {
            // The reads mirror writeToParcel exactly, and the conditional read pulls a second int
            // only when the presence flag is non-zero.
            return UserEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UserEntity?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = UserEntityCreator()
    }
}
