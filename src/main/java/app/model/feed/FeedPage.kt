/*
 * Holds one page of feed items with owner details and cursor fields; Serializable, all fields
 * nullable, hasNextPage defaulting to false.
 */
package app.model.feed

import java.io.Serializable
import java.util.ArrayList

class FeedPage: Serializable{
    var userName: String? = null
    var userId: String? = null
    var userProfilePicture: String? = null
    var userFullName: String? = null
    var endCursor: String? = null
    var hasNextPage :Boolean? = false
    var feedItems:ArrayList<FeedItem>? = null
}
