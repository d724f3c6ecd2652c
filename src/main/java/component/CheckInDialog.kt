/*
 * Check-in reward built on TaskRewardDialog. It supplies the two text lines and the action text,
 * and routes the action and close callbacks to handlers the caller sets. setCoin, setButtonText
 * and updateLevel call render() after storing, so an open dialog reflects the change.
 */
package component

import android.content.DialogInterface

/** The sign-in reward: the coins won, and a double button when it has a text. */
class CheckInDialog : TaskRewardDialog() {
    private var coin = 0
    private var buttonText = ""
    private var level = 0
    private var onDouble: () -> Unit = {}
    private var onClose: () -> Unit = {}
    private var dismissListener: ExchangeDialog.OnDismissListener? = null

    fun setCoin(coin: Int) { this.coin = coin; level = 0; render() }
    fun setButtonText(text: String) { buttonText = text; render() }
    fun setOnDouble(action: () -> Unit) { onDouble = action }
    fun setOnClose(action: () -> Unit) { onClose = action }
    /**
     * These take the same names as ExchangeDialog's setters: confirm maps to the double handler
     * and close to the close handler.
     */
    fun setOnConfirmClick(action: () -> Unit) = setOnDouble(action)
    fun setOnCloseClick(action: () -> Unit) = setOnClose(action)
    fun setDismissListener(listener: ExchangeDialog.OnDismissListener) { dismissListener = listener }

    /** The double was taken at this level: the button is gone. */
    fun updateLevel(level: Int) { this.level = level; buttonText = ""; render() }

    override fun lines() = listOf("签到成功", "+$coin 金币")
    override fun actionText() = buttonText
    override fun onAction() = onDouble()
    override fun onCloseClick() = onClose()

    /**
     * Resets both handlers on dismiss so a reused instance cannot run the previous caller's
     * actions. The dismiss listener is told last.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDouble = {}
        onClose = {}
        dismissListener?.onDismiss()
    }

    companion object {
        fun newInstance() = CheckInDialog()
    }
}
