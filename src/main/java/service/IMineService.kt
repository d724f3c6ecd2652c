/*
 * An ARouter IProvider contract. Other modules look the implementation up by its route and call it
 * without depending on the mine module.
 */
package service

import com.alibaba.android.arouter.facade.template.IProvider
import data.UserInfoEntity

/** The mine module's service ("/mine/service"): login state and user info. */
interface IMineService : IProvider {
    fun loginAsTourist(): Boolean
    fun refreshUserInfo()
    fun updateUserInfo(user: UserInfoEntity)
    fun openMinePage(type: String)
}
