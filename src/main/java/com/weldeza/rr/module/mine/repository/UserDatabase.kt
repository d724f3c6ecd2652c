/*
 * Room database for the user info table at schema version 3. Room generates its DAO accessor.
 */
package com.weldeza.rr.module.mine.repository

import androidx.room.Database
import androidx.room.RoomDatabase
import app.db.user.UserInfoDao
import data.UserInfoEntity

@Database(entities = [UserInfoEntity::class], version = 3)
abstract class UserDatabase : RoomDatabase() {

    abstract fun getUserDao(): UserInfoDao
}
