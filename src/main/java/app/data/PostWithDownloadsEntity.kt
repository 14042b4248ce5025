/*
 * Room fills this with one post and every download whose postId equals its uid.
 */
package app.data

import androidx.room.Embedded
import androidx.room.Relation

data class PostWithDownloadsEntity(
    @Embedded
    val post: PostEntity,
    @Relation(
        parentColumn = "uid",
        entityColumn = "postId"
    )
    val downloads: List<DownloadEntity>
) : java.io.Serializable
