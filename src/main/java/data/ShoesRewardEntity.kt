package data

/** A shoes bonus granted on top of a coin reward. */
data class ShoesRewardEntity(val success: Boolean = false, val amount: String = "", val level: String = "", val img: String = "")
