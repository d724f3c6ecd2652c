package data

/** A system notification as the server sends it: a background image makes it personalised. */
data class SysNotifyEntity(
    val id: Int? = null,
    val show_id: Int? = null,
    val ad_type: Int? = null,
    val coin: Int? = null,
    val background_img: String? = null,
    val h5_url: String? = null,
)
