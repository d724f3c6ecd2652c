/*
 * Builds the default menu entries in a fixed order: step statistics, body data, customer service
 * and settings. Each entry has a title, icon and router path, and a widget entry is appended only
 * under a condition.
 */
package app.mine.support

import app.MyApplication
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.model.MinelistEntity
import app.network.H5Urls
import project.base.common.utils.ForegroundUtils

fun createDefaultMenu(): ArrayList<MinelistEntity> {
    val list = arrayListOf<MinelistEntity>()

    val jilu = MinelistEntity()
    val shentizhibiao = MinelistEntity()
    val mine_service = MinelistEntity()
    val shezhi = MinelistEntity()
    val widget = MinelistEntity()

    jilu.title = "步数统计"
    jilu.router = "/module_task/page"
    // The three H5 entries pass their page address under the key "url" in map, while settings
    // carries only a router path.
    val map2 = mapOf(
            "url" to H5Urls.stepCountUrl
    )
    jilu.map = map2
    jilu.icon = R.drawable.ic_jilu
    list.add(jilu)

    shentizhibiao.title = "身体数据"
    shentizhibiao.router = "/module_task/index"
    val map5 = mapOf(
            "url" to H5Urls.userBmiUrl
    )
    shentizhibiao.map = map5
    shentizhibiao.icon = R.drawable.ic_data
    list.add(shentizhibiao)


    mine_service.title = "我的客服"
    mine_service.router = "/module_task/index"
    val fdsf = mapOf(
            "url" to H5Urls.onlineFeedbackUrl
    )
    mine_service.map = fdsf
    mine_service.icon = R.drawable.ic_onle_feedback
    list.add(mine_service)

    shezhi.title = "设置"
    shezhi.router = "/module_mine/index/setting"
    shezhi.icon = R.drawable.ic_shezhi
    list.add(shezhi)

    // The widget entry is added only when ForegroundUtils.isForeground reports false, and it has
    // no router or map set.
    if (!ForegroundUtils.isForeground(MyApplication.context())) {
        //小工具
        widget.title = "记步小工具"

        widget.icon = R.drawable.ic_widget
        list.add(widget)
    }
    return list
}
