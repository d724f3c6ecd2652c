/*
 * Game-level reward built on TaskRewardDialog. The lines and action text depend on success, and
 * confirm and close go to handlers the caller sets.
 */
package component

/** The result of a game level: success or not, the coins and the energy; confirm doubles. */
class GameAdDialog : TaskRewardDialog() {
    private var coin = 0
    private var energy = ""
    private var success = false
    private var onConfirm: () -> Unit = {}
    private var onDismiss: () -> Unit = {}

    fun setCoin(coin: Int) { this.coin = coin; render() }
    fun setEnergy(energy: String) { this.energy = energy; render() }
    fun setSuccess(success: Boolean) { this.success = success; render() }
    fun setOnConfirm(action: () -> Unit) { onConfirm = action }
    fun setOnDismiss(action: () -> Unit) { onDismiss = action }
    fun setOnCloseClick(action: () -> Unit) = setOnDismiss(action)
    fun setOnConfirmClick(action: () -> Unit) = setOnConfirm(action)

    override fun lines() = listOf(if (success) "闯关成功" else "闯关失败", "+$coin 金币", "体力 $energy")
    /**
     * For example, success shows 闯关成功 with 翻倍领取, and failure shows 闯关失败 with 再来一次; both buttons
     * run the same confirm handler.
     */
    override fun actionText() = if (success) "翻倍领取" else "再来一次"
    override fun onAction() = onConfirm()
    /**
     * The caller's handler runs before the dialog closes.
     */
    override fun onCloseClick() {
        onDismiss()
        dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance() = GameAdDialog()
    }
}
