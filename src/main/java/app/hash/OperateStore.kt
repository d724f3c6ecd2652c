/*
 * Stores per-user lists of OperateEntity as Gson JSON in app preferences, and for each user, day
 * of year and time window, records whether an entity has been shown. saveOperateConfig writes what
 * loadOperateConfig reads back, and markShowed writes the flag that isShowed reads, so each pair
 * must build identical keys.
 */
package app.hash

import com.base.common.Custom
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weldeza.module.walk.data.OperateEntity
import configs.Constants
import configs.preferences
import java.util.Calendar

object OperateStore {

    private val gson = Gson()

    class OperateListType : TypeToken<List<OperateEntity>>()

    /**
     * Returns null when nothing was saved under "operate_config_<uid>", because Gson yields null
     * for null JSON input.
     */
    fun loadOperateConfig(uid: Int): List<OperateEntity>? {
        val preferences = Custom.context().preferences()
        val earningsJson = preferences.getString("operate_config_" + uid, null)
        return gson.fromJson(earningsJson, OperateListType().type)
    }

    //判断（同一个人在当前天，同一个活动时间段）是否弹出过
    fun isShowed(operateEntity: OperateEntity): Boolean {
        // The key embeds the day of year, so a flag set on day 45 is not found on day 46, and
        // markShowed must build the same string.
        val instance = Calendar.getInstance()
        val dayOfYear = instance[Calendar.DAY_OF_YEAR]
        return Custom.context().preferences().getBoolean(
            "operate_config_" + Constants.userId() + "_" + dayOfYear
                    + "_" + operateEntity.start_time
                    + "_" + operateEntity.end_time
                    + "_showed",
            false
        )
    }

    ///标记弹出（同一个人在当前天，同一个活动时间段），下次不再弹出
    fun markShowed(operateEntity: OperateEntity) {
        val instance = Calendar.getInstance()
        val dayOfYear = instance[Calendar.DAY_OF_YEAR]
        val preferences = Custom.context().preferences()
        val edit = preferences.edit()
        edit.putBoolean(
            "operate_config_" + Constants.userId() + "_" + dayOfYear
                    + "_" + operateEntity.start_time
                    + "_" + operateEntity.end_time
                    + "_showed",
            true
        )
        edit.apply()
    }

    fun saveOperateConfig(uid: Int, config: List<OperateEntity>): Boolean {
        val preferences = Custom.context().preferences()
        val editor = preferences.edit()
        editor.putString("operate_config_" + uid, gson.toJson(config))
        editor.apply()
        // apply() updates memory at once and writes to disk asynchronously, so true is returned
        // whatever the disk write does.
        return true
    }
}
