/*
 * Defines the post table, with one row per saved item holding its owner, thumbnail, text and type;
 * download rows reference its uid.
 */
package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * uid defaults to 0 so Room assigns a new key on insert, and Serializable lets a whole row be
 * written through Java serialization.
 */
@Entity(tableName = "post")
data class PostEntity (
    @ColumnInfo(name = "user_id") val userId: String?,
    @ColumnInfo(name = "username") val username: String?,
    @ColumnInfo(name = "full_name") val fullName: String?,
    @ColumnInfo(name = "proile_picture") val profilePicture: String?,
    @ColumnInfo(name = "item_id") val itemId: String?,
    @ColumnInfo(name = "thumnail_url") val thumbnailUrl: String?,
    @ColumnInfo(name = "thumnail_path") val thumbnailPath: String?,
    @ColumnInfo(name = "thumnail_fetch_id") val thumbnailFetchId: Int?,
    @ColumnInfo(name = "text") val text: String?,
    @ColumnInfo(name = "type") val type: String?,
    @PrimaryKey(autoGenerate = true) val uid: Int = 0) : java.io.Serializable
