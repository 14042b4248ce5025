/*
 * Room-backed access to posts and their downloads: a post is inserted first, and its returned row
 * id goes into postId for the downloads, which the foreign key requires.
 */
package app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface PostDao {

    @Insert
    fun insertPost(post: PostEntity): Long

    /**
     * Runs the post query and the downloads query in one transaction so both match.
     */
    @Transaction
    @Query("SELECT * FROM post WHERE uid = :id")
    fun getPostWithDownloads(id: Int): PostWithDownloadsEntity


    @Transaction
    @Query("SELECT * FROM post")
    fun getAllPosts(): List<PostEntity>

    @Insert
    fun insertDownloads(downloads: List<DownloadEntity>)

    @Delete
    fun deletePost(post: PostEntity)

    @Delete
    fun deleteDownloads(downloads: List<DownloadEntity>)

}
