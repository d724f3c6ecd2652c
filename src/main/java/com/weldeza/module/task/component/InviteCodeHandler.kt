/*
 * When an activity is current, loads the share QR code through the view model if an invite code is
 * set, and otherwise shows a toast. In either case it answers "1".
 */
package com.weldeza.module.task.component

import com.base.common.util.ToastUtils
import com.weldeza.module.task.viewmodel.GameViewModel
import configs.Constants
import core.base.app.helper.AdPresenter

internal class InviteCodeHandler(
    private val viewModel: Lazy<GameViewModel>
) : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        // With no current activity, nothing happens and the callback is never answered.
        if (AdPresenter.instance.currentActivity() != null) {
            if (Constants.inviteCode.isNotEmpty()) {
                viewModel.value.loadShareQrcode()
                callback.onResult("1")
            } else {
                ToastUtils.showToast("用户邀请码为空")
                callback.onResult("1")
            }
        }
    }


}
