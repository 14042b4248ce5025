/*
 * Defines the downloads table, where each row is one file saved for a post and points back to that
 * post's uid through postId.
 */
package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Because of the cascade rule, deleting a post row also deletes every download row whose postId
 * matches its uid.
 */
@Entity(
    tableName = "downloads",
    foreignKeys = [ForeignKey(
        entity = PostEntity::class,
        parentColumns = ["uid"],
        childColumns = ["postId"],
        onDelete = ForeignKey.CASCADE,
    ) ]
         )

/**
 * uid defaults to 0 so Room generates the key on insert.
 */
data class DownloadEntity (

    @ColumnInfo(name = "postId") var postId: Long?,
    @ColumnInfo(name = "sourceUrl") val sourceUrl: String?,
    @ColumnInfo(name = "sourcePath") val sourcePath: String?,
    @ColumnInfo(name = "type") val type: String?,
    @ColumnInfo(name = "fetchRequestId") val fetchRequestId: Int?,
    @PrimaryKey(autoGenerate = true) val uid: Int = 0) : java.io.Serializable
