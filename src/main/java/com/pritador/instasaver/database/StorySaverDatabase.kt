package com.pritador.instasaver.database

import app.data.PostDao
import app.data.UserDao
import androidx.room.RoomDatabase

/**
 * PostDao covers PostEntity and DownloadEntity; UserDao covers UserEntity.
 */
abstract class StorySaverDatabase: RoomDatabase() {
    abstract fun postDao(): PostDao
    abstract fun userDao(): UserDao
}
