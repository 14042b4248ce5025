/*
 * Holds one list entry's post-like fields; not Serializable, so it cannot travel inside
 * Serializable containers.
 */
package app.model.feed

class UserSummary {

    var typename: String? = null
    var id: String? = null
    var shortcode: String? = null
    var title: String? = null
    var commentCount:Int = 0

    var sourceUrl:String?= null

    var thumbnailUrl:String?= null
    var userId:String? = null

    var timestamp:Long = 0


    var isVideo:Boolean? = false

    // The following setters accept a value without storing it
    fun setUserName(userName: String?) {}
    fun setUserFullName(userFullName: String?) {}
    fun setUserProfilePicture(userProfilePicture: String?) {}
    /**
     * The typename property's own setter is setTypename; calling this one leaves typename
     * unchanged.
     */
    fun set__typename(typename: String?) {}
    fun setCaption(caption: String?) {}
    fun setOwnerFullName(ownerFullName: String?) {}
    fun setOwnerUserName(ownerUserName: String?) {}
    fun setOwnerProfilePicture(ownerProfilePicture: String?) {}
}
