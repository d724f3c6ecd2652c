/*
 * Consolation reward built on TaskRewardDialog that supplies only its two text lines. setCoin and
 * updateLevel store their value and call render().
 */
package component

/** A lottery or exchange that did not come off: the coins given instead. */
class LotteryFailAdDialog : TaskRewardDialog() {
    private var coin = 0
    private var level = 0

    fun setCoin(coin: Int) { this.coin = coin; render() }
    fun updateLevel(level: Int) { this.level = level; render() }

    override fun lines() = listOf("兑换未成功", "+$coin 金币")

    companion object {
        fun newInstance() = LotteryFailAdDialog()
    }
}
