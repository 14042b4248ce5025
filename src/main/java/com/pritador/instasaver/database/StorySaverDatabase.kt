package com.pritador.instasaver.database

import app.data.PostDao
import app.data.UserDao
import d.u.j_2

/**
 * Declares one DAO accessor per table; the names do not follow the returned types.
 */
abstract class StorySaverDatabase: j_2() {
    abstract fun userDao(): PostDao
    abstract fun friendDao(): UserDao
}
