/*
 * Jump-game reward built on TaskRewardDialog. It shows two lines and the caller's action text, and
 * routes confirm and close to handlers the caller sets.
 */
package component

/** The result of a jump game: the coins, and a confirm button of the page's text. */
class JumpDialog : TaskRewardDialog() {
    private var coin = 0
    private var type = 0
    private var activityId = ""
    private var buttonText = ""
    private var videoAdName = ""
    private var onConfirm: () -> Unit = {}
    private var onDismiss: () -> Unit = {}

    fun setCoin(coin: Int) { this.coin = coin; render() }
    fun setType(type: Int) { this.type = type }
    fun setActivityId(id: String) { activityId = id }
    fun setButtonText(text: String) { buttonText = text; render() }
    fun setVideoAdName(name: String) { videoAdName = name }
    /**
     * Stores the name in adSlot, which is inherited from TaskRewardDialog.
     */
    fun setDialogAdName(name: String) { adSlot = name }
    fun setOnConfirm(action: () -> Unit) { onConfirm = action }
    fun setOnDismiss(action: () -> Unit) { onDismiss = action }
    fun setOnCloseClick(action: () -> Unit) = setOnDismiss(action)
    fun setOnConfirmClick(action: () -> Unit) = setOnConfirm(action)

    override fun lines() = listOf("恭喜获得", "+$coin 金币")
    override fun actionText() = buttonText
    override fun onAction() = onConfirm()
    /**
     * The close handler runs first; then the dialog closes itself, even if its state was already
     * saved.
     */
    override fun onCloseClick() {
        onDismiss()
        dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance() = JumpDialog()
    }
}
