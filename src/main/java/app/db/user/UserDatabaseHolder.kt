/*
 * Builds one Room database file named "user" and hands it out through a lazily created singleton
 * bound to the application context from BaseApplication, so every caller shares one connection
 * pool. Both migrations from UserRoomMigration are registered before build(), so Room can open an
 * older file.
 */
package app.db.user

import android.content.Context
import androidx.room.Room
import com.base.common.BaseApplication
import com.weldeza.rr.module.mine.repository.UserDatabase
import com.weldeza.rr.module.mine.repository.UserRoomMigration

class UserDatabaseHolder(context: Context) {

    val database: UserDatabase

    init {
        database = Room.databaseBuilder(context, UserDatabase::class.java, "user")
            .addMigrations(UserRoomMigration.getMigration1To2())
            .addMigrations(UserRoomMigration.getMigration2To3())
            .build()
    }

    companion object {
        @Volatile
        private var instance: UserDatabaseHolder? = null

        fun getInstance(): UserDatabaseHolder {
            if (instance == null) {
                synchronized(UserDatabaseHolder::class) {
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from each building a database; @Volatile makes the finished
                    // instance visible to them.
                    if (instance == null) {
                        instance = UserDatabaseHolder(BaseApplication.app())
                    }
                }
            }
            return instance!!
        }
    }
}
