/*
 * Serializable story fields; both timestamps default to 0, while isVideo and videoDuration are
 * nullable yet default to false and 0f.
 */
package app.model.feed

import java.io.Serializable

class StoryItem:Serializable{
    var __typename:String? = null
    var expiryTimestamp:Long = 0
    var id:String? = null
    var sourceUrl:String? = null
    var thumbnailUrl:String? = null
    var timestamp:Long = 0
    var title:String? = null
    var isVideo:Boolean? = false
    var videoDuration:Float? = 0f
}
