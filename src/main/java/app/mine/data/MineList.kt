package app.mine.data

import app.network.H5Urls
import com.weldeza.rr.module.mine.model.MinelistEntity

/** The rows of the health mode's mine page. */
fun getMineList(): ArrayList<MinelistEntity> = arrayListOf(
    MinelistEntity().apply { title = "个人信息"; router = "/module_mine/index/mycenter" },
    MinelistEntity().apply { title = "身体数据"; router = "/module_task/index"; map = mapOf("url" to H5Urls.huaweiUserBmiUrl) },
    MinelistEntity().apply { title = "联系我们" },
    MinelistEntity().apply { title = "清除缓存" },
    MinelistEntity().apply { title = "关于我们"; router = "/module_mine/index/about" },
)
