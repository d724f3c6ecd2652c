/*
 * Holds the Room migrations for the user_info table, which the getters expose for the database
 * builder. Version 1 to 2 rebuilds the table so that id becomes an AUTOINCREMENT primary key, and
 * it sets member and online on every existing row. Version 2 to 3 adds the deleted and isDelete
 * columns.
 */
package com.weldeza.rr.module.mine.repository

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class UserRoomMigration {
    companion object {
        // 迁移代码，从Version1迁移到Version2
        private val migration1To2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite's ALTER TABLE cannot change a primary key, so the data is copied to a
                // temporary table, the original is dropped and recreated, and the rows are copied
                // back.
                database.execSQL("CREATE TEMPORARY TABLE user_info_backup("
                        + "'token' TEXT NOT NULL DEFAULT '',"
                        + "'user_name' TEXT NOT NULL DEFAULT '',"
                        + "'head_img' TEXT NOT NULL DEFAULT '',"
                        + "'id' INTEGER NOT NULL DEFAULT 0,"
                        + "'need_bind_phone' INTEGER NOT NULL DEFAULT 0,"
                        + "'member' INTEGER NOT NULL DEFAULT 0,"
                        + "'online' INTEGER NOT NULL DEFAULT 0,"
                        + "'errorCode' INTEGER DEFAULT 0,"
                        + "'errorMessage' TEXT DEFAULT '')"
                )
                // INSERT ... SELECT matches columns by position. The two literal 1s fill member
                // and online, so every migrated user becomes a member and online.
                database.execSQL("INSERT INTO user_info_backup "
                        + "SELECT user_info.token,user_info.user_name,user_info.head_img,user_info.id,"
                        + "user_info.need_bind_phone,1,1," +
                        "user_info.errorCode,user_info.errorMessage" +
                        " FROM user_info"
                )
                database.execSQL("DROP TABLE user_info")
                database.execSQL("CREATE TABLE user_info("
                        + "'token' TEXT NOT NULL DEFAULT '',"
                        + "'user_name' TEXT NOT NULL DEFAULT '',"
                        + "'head_img' TEXT NOT NULL DEFAULT '',"
                        + "'id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + "'need_bind_phone' INTEGER NOT NULL DEFAULT 0,"
                        + "'member' INTEGER NOT NULL DEFAULT 0,"
                        + "'online' INTEGER NOT NULL DEFAULT 0,"
                        + "'errorCode' INTEGER DEFAULT 0,"
                        + "'errorMessage' TEXT DEFAULT '')"
                )
                // SELECT * depends on the backup and the new table declaring the same columns in
                // the same order.
                database.execSQL("INSERT INTO user_info SELECT * FROM user_info_backup")
                database.execSQL("DROP TABLE user_info_backup")
            }
        }

        private val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // LIMIT 0 returns no rows, but the cursor still reports the column names. This
                // lets getColumnIndex detect columns that are already there.
                val cursor = database.query("SELECT * FROM user_info LIMIT 0", null)
                cursor?.use {
                    // Adding a column only when the index is -1 avoids a duplicate-column error on
                    // a table that already has it.
                    if (it.getColumnIndex("deleted") == -1) {
                        database.execSQL("ALTER TABLE user_info ADD COLUMN 'deleted' INTEGER NOT NULL DEFAULT 0")
                    }
                    if (it.getColumnIndex("isDelete") == -1) {
                        database.execSQL("ALTER TABLE user_info ADD COLUMN 'isDelete' INTEGER NOT NULL DEFAULT 0")
                    }
                }
            }
        }

        fun getMigration1To2(): Migration {
            return migration1To2
        }

        fun getMigration2To3(): Migration {
            return migration2To3
        }
    }
}
