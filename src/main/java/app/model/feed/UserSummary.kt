package app.model.feed

/**
 * Not Serializable, unlike FeedItem and UserProfile, so it cannot go where Serializable is
 * required.
 */
class UserSummary {

    var userId: String? = null
    var fullName: String? = null
    var thumbnailUrl: String? = null
    var sourceUrl: String? = null
    var likeCount:Int = 0

    var title:String?= null

    var text:String?= null
    var shortcode:String? = null

    var timestamp:Long = 0


    var isVideo:Boolean? = false

    init {
        // Boxes default values; the results are unused
        java.lang.Float.valueOf(0f)
        java.lang.Integer.valueOf(0)
    }

    // The following setters accept a value without storing it
    fun setUserName(userName: String?) {}
    fun setUserFullName(userFullName: String?) {}
    fun setUserProfilePicture(userProfilePicture: String?) {}
    fun set__typename(typename: String?) {}
    fun setCaption(caption: String?) {}
    fun setOwnerFullName(ownerFullName: String?) {}
    fun setOwnerUserName(ownerUserName: String?) {}
    fun setOwnerProfilePicture(ownerProfilePicture: String?) {}
}
