/*
 * ReportSdk implements it by forwarding each call to ReportCallback.
 */
package base.config

/** The user fields of each action record, read when the record is made: uid, and "ls" (launch state). */
interface UserInfo {
    fun getUid(): String?
    fun getSessionId(): String?
}
