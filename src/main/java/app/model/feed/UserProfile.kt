/*
 * Serializable holder of a user's id, names, image, update time and flags, plus an optional
 * Bitmap.
 */
package app.model.feed

import android.graphics.Bitmap
import java.io.Serializable

class UserProfile : Serializable {

    var userId: String? = null
    var image: String? = null
    var userName: String? = null
    var realName: String? = null
    var userLastUpdate:Long? = null
    var isPrivate:Boolean = false
    /**
     * The JVM getter is named getFaved instead of isFaved; Kotlin callers still use isFaved.
     */
    @get:JvmName("getFaved")
    var isFaved: Boolean?=null
    var bitmap: Bitmap?= null
    var isFollowing:Boolean = false
    var isAdsItem: Boolean = false

}
