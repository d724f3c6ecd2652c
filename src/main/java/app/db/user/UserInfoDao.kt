/*
 * Room DAO over user_info: rows are upserted by replacement on key conflict, single rows are read
 * by online or member flag, and online flags or rows are cleared.
 */
package app.db.user

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import data.UserInfoEntity

@Dao
interface UserInfoDao {

    //数据更新替换
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserInfo(userInfoEntity: UserInfoEntity)

    //查询数据
    @Query("SELECT * FROM user_info WHERE online = 1 LIMIT 1")
    fun getOnlineUser(): UserInfoEntity?

    @Query("SELECT * FROM user_info WHERE member = 0 LIMIT 1")
    fun getNonMemberUser(): UserInfoEntity?

    @Query("UPDATE user_info SET online = 0")
    fun clearOnlineStatus()

    /**
     * Deleting an id with no matching row changes nothing and raises no error.
     */
    @Query("DELETE FROM user_info WHERE id = :uid")
    fun deleteUserById(uid: Int)

    @Query("DELETE FROM user_info")
    fun deleteAll()
}
