/*
 * Turns a UserInfoEntity into profile rows: avatar, user name, an optional invite code and WeChat
 * binding status.
 */
package app.mine.support

import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.model.MinelistEntity
import configs.Constants
import data.UserInfoEntity

fun createUserMenu(userInfoEntity: UserInfoEntity): ArrayList<MinelistEntity> {
    val list = arrayListOf<MinelistEntity>()

    val itemTop = MinelistEntity()
    val itemName = MinelistEntity()
    val itemInviteCode = MinelistEntity()
    val itemAge = MinelistEntity()
    val itemWechat = MinelistEntity()
    val head_img = userInfoEntity.head_img
    // A non-empty head_img URL takes priority; otherwise sex 1 picks the male placeholder and any
    // other value picks the female one.
    if (head_img?.isNotEmpty() == true) {
        itemTop.rightImg = head_img
    } else {
        val sex = Constants.sex()
        itemTop.rightImgResId = if (sex == 1) R.drawable.img_head_man else R.drawable.img_head_woman
    }
    itemTop.title = "头像"
    itemTop.showImgArrow = false
    list.add(itemTop)

    itemName.title = "用户名"
    itemName.rightText = userInfoEntity.user_name
    itemName.showImgArrow = false
    list.add(itemName)

    itemInviteCode.title = "我的邀请码"
    // The !! runs before the hidden check, so a null inviteCode throws even when the row would not
    // be shown.
    itemInviteCode.rightText = userInfoEntity.inviteCode!!
    itemInviteCode.showImgArrow = false
    if(!Constants.isInviteCodeHidden()) {
        list.add(itemInviteCode)
    }

    itemWechat.title = "微信"
    // Null and empty bingWx both count as unbound.
    if (userInfoEntity.bingWx?.length ?: 0 > 0) {
        itemWechat.rightText = "已绑定"
    } else {
        itemWechat.rightText = "未绑定"
    }
    list.add(itemWechat)

    return list
}
