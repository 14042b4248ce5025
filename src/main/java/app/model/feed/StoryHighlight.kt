/*
 * Serializable holder of highlight fields, each nullable and defaulting to null.
 */
package app.model.feed

import java.io.Serializable

class StoryHighlight:Serializable{
    var __typename:String? = null
    var croppedThumbnailUrl:String? = null
    var id:String? = null
    var thumbnailUrl:String? = null
    var title:String? = null
}
