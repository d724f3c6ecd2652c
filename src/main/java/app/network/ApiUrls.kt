/*
 * Builds the service's base URLs from the JVM system property api.root, falling back to a fixed
 * host when the property is unset, and lists the endpoint paths that requests add to them. The
 * base values are computed once, when the object is first touched, so a property set after that is
 * never seen. Every path constant starts with a slash.
 */
package app.network

object ApiUrls {
    /**
     * System.getProperty returns null when the property is unset, which selects the built-in host;
     * any value given must end in a slash, because "api" is glued directly onto it.
     */
    private val ROOT_URL = System.getProperty("api.root") ?: "https://api.stepcounter.example/"

    /**
     * With the default root ending in "/", this yields that root plus "api"; adding a path such as
     * "/user" then gives a URL ending in "/api/user".
     */
    private val API_URL = ROOT_URL + "api"

    /**
     * Holds the same string as API_URL, so apiUrl and apiRootUrl always return identical values.
     */
    private val API_ROOT_URL = API_URL

    /**
     * These getters only return the strings fixed at initialization; nothing is recomputed per
     * call.
     */
    val rootUrl get() = ROOT_URL
    val apiUrl get() = API_URL
    val apiRootUrl get() = API_ROOT_URL

    /**
     * Read the same way as ROOT_URL, so it holds the same string unless the property changes
     * between the two reads during initialization.
     */
    private val FALLBACK_URL = System.getProperty("api.root") ?: "https://api.stepcounter.example/"
    val fallbackUrl get() = FALLBACK_URL

    const val NEW_ACTIVITY_LIST_PATH = "/homePage/getNewActivityList"
    const val USER_PROFILE_PATH = "/userProfile/getUserProfile"
    const val INVITE_CONTEXT_PATH = "/home_activity_context/get_invite_context"
    const val SHARE_DOMAIN_PATH = "/shareQrcode/getDomain"
    const val REWARD_PATH = "/runningShoes/getReward"
    const val APP_PROTOCOL_CONF_PATH = "/get_app_protocal_conf"
    const val BANNERS_PATH = "/banners"
    const val SPLASH_DIALOG_PATH = "/get_kaiping_dialog"
    const val ACTIVITY_BUBBLE_PATH = "/activityBubble/getActivityBubble"
    const val STRATEGY_DIALOG_CONF_PATH = "/strategy/get_strategy_dialog_conf"
    const val FLOAT_RED_PACKAGE_PATH = "/floatRedPackage/getUserFloatRedPackage"
    const val AD_REPORT_CONF_PATH = "/ad/get_ad_report_conf"
    const val ADD_FLOAT_COIN_PATH = "/floatRedPackage/addCoin"
    const val SEND_CODE_CHECK_PATH = "/check/send_code_check"
    const val LOGIN_PHONE_PATH = "/login/phone"
    const val LOGIN_TEMP_PATH = "/login/temp"
    const val LOGIN_WX_PATH = "/login/wx"
    const val DELETE_USER_PATH = "/user/delete"
    const val BIND_PHONE_PATH = "/bind/phone"
    const val BIND_WX_PATH = "/bind/wx"
    const val UPLOAD_PATH = "/upload"
    const val PAY_PATH = "/user/pay"
    const val FEEDBACK_ADD_PATH = "/user/feedback/add"
    const val FEEDBACK_LIST_PATH = "/user/feedback/list"
    /**
     * Also a prefix of DELETE_USER_PATH, PAY_PATH and both feedback paths, so matching URLs by
     * contains("/user") hits all of them.
     */
    const val USER_PATH = "/user"
    const val CID_UPLOAD_PATH = "/push/cid_upload"
    const val CONTACT_QQ_PATH = "/getContactQQ"
    const val PLANE_WIN_PATH = "/plane/win"
    const val PLANE_AD_VIEW_PATH = "/plane/ad_view"
    const val JUMP_WIN_PATH = "/jump/win"
    const val JUMP_AD_VIEW_PATH = "/jump/ad_view"
    const val SHARE_DATA_PATH = "/shareQrcode/getData"
    const val SHARE_SWITCH_PATH = "/shareQrcode/switchShare"
    const val STRATEGY_DIALOG_LIST_PATH = "/strategy_dialog/get_list"
    const val STRATEGY_DIALOG_SEND_COIN_PATH = "/strategy_dialog/send_coin"
    const val APP_SKIN_PATH = "/homePage/getAppSkin"
    /**
     * Added to apiUrl this forms a path containing "api/refresh", the substring AuthInterceptor
     * uses to treat a call as a token refresh.
     */
    const val REFRESH_PATH = "/refresh"
    const val INIT_STEP_PATH = "/step/getInitStep"
    const val SEARCH_DEFAULT_LIST_PATH = "/search/default/list"
    const val MESSAGE_PATH = "/message"
    const val REGISTER_DEVICE_PATH = "/regist_device"
    const val HUAWEI_RANK_LIST_PATH = "/huawei/rankList"
    /**
     * AuthInterceptor skips reading the response body for any URL whose path contains this string.
     */
    const val APP_LIST_PATH = "/app/list"
    const val HUAWEI_ADD_RECORD_PATH = "/huawei/addRecord"
    const val SSP_PATH = "/ssp"
    const val HUAWEI_RECORD_LIST_PATH = "/huawei/recordList"
    const val ERROR_PATH = "/error"
    const val NOTIFY_LIST_PATH = "/sys_notify/get_list"
    const val NAV_PATH = "/nav/getNewNav"
    const val WEATHER_24H_PATH = "/weather/twentyFour"
    const val SAVE_DEVICE_PATH = "/save_device"
    const val WEATHER_15D_PATH = "/weather/fifteenDays"
    const val INVITE_OTHER_USER_PATH = "/userInvitation/invitationOtherUser"
    const val WIDGET_INFO_PATH = "/widget/info"
    const val JINPIN_PATH = "/jinpin"
    const val FANKUAI_WIN_PATH = "/fankuai/win"
    const val BDD_TASKS_PATH = "/bddTask/getTasks"
    const val FANKUAI_AD_VIEW_PATH = "/fankuai/ad_view"
    const val BDD_RECEIVE_COIN_PATH = "/bddTask/callReceiveCoin"
    const val READ_NOTIFY_PATH = "/sys_notify/read_notify"
    const val WELFARE_ACT_PATH = "/get_welfare_act"
    const val APP_WIDGET_PATH = "/appwidgt"
    const val SECRET_BOX_SAVE_PATH = "/secretBox/saveSecretBoxCoin"
    const val NEWS_LIST_PATH = "/news/getNewsList"
    const val CHANGE_PHOTO_PATH = "/change_face/change_photo"
    const val BDD_FINISH_TASK_PATH = "/bddTask/finishTask"
    const val AGE_PHOTO_PATH = "/change_face/get_age_photo"
    const val ASYNC_TIME_PATH = "/getAsyncTime"
    const val RECEIVED_COIN_PATH = "/step/getReceivedCoin"
    const val UNINSTALL_ITEM_INFO_PATH = "/uninstall_item/info"
    const val STEP_EXCHANGE_PATH = "/step/exchange"
    const val AD_DELIVERY_PATH = "/get_ad_delivery"
    const val RANDOM_COIN_LIST_PATH = "/getRandomCoin/getCoinList"
    const val FUTURE_WEATHER_PATH = "/weather/future_weather"
    const val ADD_RANDOM_COIN_PATH = "/getRandomCoin/addCoin"
    const val ALL_COUNTRY_RANK_PATH = "/step_rank/get_all_country_rank"
    const val COIN_INFO_PATH = "/coin/info"
    const val FRIEND_RANK_PATH = "/step_rank/get_friend_rank"
    const val SAVE_STEP_PATH = "/userStep/saveStep"
    const val SAVE_USER_PROFILE_PATH = "/userProfile/saveUserProfile"
}
