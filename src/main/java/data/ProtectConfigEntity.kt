package data

/** Agreement dialog settings: whether the dialog may be closed and what back does. */
data class ProtectConfigEntity(
    var protocol_dialog_close: Int = 1,
    var is_close_protocal_dialog: Int = 1
)
