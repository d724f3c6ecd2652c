/*
 * Collects web page addresses: most are built on a fixed H5 host, while the four agreement and
 * privacy pages are built on ApiUrls.rootUrl and so follow the api.root property. Each value is
 * computed once, when the object is first used, and exposed through a read-only getter.
 */
package app.network

object H5Urls {
    private val H5_BASE_URL = "https://h5.stepcounter.example"
    private val BOOK_BALANCE_URL = H5_BASE_URL + "/BookBalance"
    private val TOP_UP_URL = H5_BASE_URL + "/topUp"
    private val READER_URL = H5_BASE_URL + "/reader"
    private val PROBLEM_URL = H5_BASE_URL + "/Problem"
    private val COUPON_URL = H5_BASE_URL + "/coupon"
    private val TASK_URL = H5_BASE_URL + "/task"
    /**
     * Several addresses already carry the query "?goindex=true", so further parameters must be
     * joined with "&" rather than "?".
     */
    private val WITHDRAW_URL = H5_BASE_URL + "/reflect?goindex=true"
    private val INVITE_URL = H5_BASE_URL + "/invite?goindex=true"
    private val STEP_COUNT_URL = H5_BASE_URL + "/stepcount"
    private val USER_BMI_URL = H5_BASE_URL + "/userbmi?goindex=true"
    private val HUAWEI_USER_BMI_URL = H5_BASE_URL + "/hwuserbmi"
    private val EXTRACT_URL = H5_BASE_URL + "/extract?goindex=true"
    private val FREQUENTLY_URL = H5_BASE_URL + "/frequently?goindex=true"
    private val ONLINE_FEEDBACK_URL = H5_BASE_URL + "/online_feedback?goindex=true"
    private val RAIDERS_URL = H5_BASE_URL + "/raiders?goindex=true"
    private val LOTTERY_URL = H5_BASE_URL + "/lottery?goindex=true"
    private val RAIN_BOX_URL = H5_BASE_URL + "/rainBox"
    private val STEP_NUMBER_URL = H5_BASE_URL + "/stepNumber"
    private val HEALTH_REPORT_URL = H5_BASE_URL + "/HealthReport"
    /**
     * Reading ApiUrls.rootUrl here initializes ApiUrls first if it has not been touched yet,
     * fixing its root for the rest of the process.
     */
    private val APP_ROOT_URL = ApiUrls.rootUrl
    /**
     * These pages follow whatever host api.root names, so pointing the API at another server moves
     * the agreements with it.
     */
    private val EULA_COIN_URL = APP_ROOT_URL + "/eula_coin.html"
    private val PRIVACY_COIN_URL = APP_ROOT_URL + "/privacy_coin.html"
    private val EULA_URL = APP_ROOT_URL + "/eula.html"
    private val PRIVACY_URL = APP_ROOT_URL + "/privacy.html"
    private val NOTIFICATION_URL = H5_BASE_URL + "/Notification?goindex=true"
    private val GUIDE_URL = H5_BASE_URL + "/guid"

    /**
     * Getters return the strings fixed at initialization; none of them is recomputed per call.
     */
    val h5BaseUrl get() = H5_BASE_URL
    val bookBalanceUrl get() = BOOK_BALANCE_URL
    val topUpUrl get() = TOP_UP_URL
    val readerUrl get() = READER_URL
    val problemUrl get() = PROBLEM_URL
    val couponUrl get() = COUPON_URL
    val taskUrl get() = TASK_URL
    val withdrawUrl get() = WITHDRAW_URL
    val inviteUrl get() = INVITE_URL
    val stepCountUrl get() = STEP_COUNT_URL
    val userBmiUrl get() = USER_BMI_URL
    val huaweiUserBmiUrl get() = HUAWEI_USER_BMI_URL
    val extractUrl get() = EXTRACT_URL
    val frequentlyUrl get() = FREQUENTLY_URL
    val onlineFeedbackUrl get() = ONLINE_FEEDBACK_URL
    val raidersUrl get() = RAIDERS_URL
    val lotteryUrl get() = LOTTERY_URL
    val rainBoxUrl get() = RAIN_BOX_URL
    val stepNumberUrl get() = STEP_NUMBER_URL
    val healthReportUrl get() = HEALTH_REPORT_URL
    val eulaCoinUrl get() = EULA_COIN_URL
    val privacyCoinUrl get() = PRIVACY_COIN_URL
    val eulaUrl get() = EULA_URL
    val privacyUrl get() = PRIVACY_URL
    val notificationUrl get() = NOTIFICATION_URL
    val guideUrl get() = GUIDE_URL
}
