package com.pritador.instasaver.database

import app.data.PostDao
import app.data.UserDao
import androidx.room.RoomDatabase

/**
 * Declares one DAO accessor per table; the names do not follow the returned types.
 */
abstract class StorySaverDatabase: RoomDatabase() {
    abstract fun userDao(): PostDao
    abstract fun friendDao(): UserDao
}
