package app.model.feed

import java.io.Serializable
import java.util.ArrayList

/**
 * A single item of a feed.
 */
class FeedItem : Serializable {
    var userName: String? = null
    var userId: String? = null
    var fullName: String? = null
    var userProfilePicture: String? = null

    /**
     * The ID of this item
     */
    var id: String? = null

    /**
     * The text of this item
     */
    var text: String? = null

    /**
     * The short code of this item
     */
    var shortcode: String? = null

    /**
     * The source URL of this item
     */
    var sourceUrl: String? = null

    /**
     * Thumbnail URL
     */
    var thumbnailUrl: String? = null

    /**
     * The number of likes this item has
     */
    var likeCount: Int = 0


    /**
     * The number of comments this item has
     */
    var commentCount: Int?= 0

    /**
     * The timestamp of the item
     */
    var timestamp: Long?= 0

    /**
     * Zero until set, so guard any division by height or width.
     */
    var dimenHeight: Int = 0
    var dimenWidth: Int = 0


    var liked: Boolean = false
    var saved: Boolean = false


    var isVideo: Boolean? = false

    var __typename: String? = null

    /**
     * Nested items of the same type. Java serialization writes this list recursively, so deep
     * nesting enlarges the stream, while repeated references are written once.
     */
    var feedNodeModel:ArrayList<FeedItem>?= null

}
