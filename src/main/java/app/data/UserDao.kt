/*
 * Room access to the user table: insert one or many rows, read all, delete by uid, or clear
 * everything.
 */
package app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pritador.instasaver.database.UserEntity

@Dao
interface UserDao {
    @Insert
    fun insert(user: UserEntity): Long
    @Query("SELECT * FROM user")
    fun getAll(): List<UserEntity>
    @Query("delete FROM user where uid = :id")
    fun delete(id: Int?)
    @Query("delete FROM user")
    fun deleteAll()
    @Insert
    fun insertAll(users: List<UserEntity>)
}
