/*
 * Names the ranking analytics events: the list, the dd tap, more and ranking actions, and page
 * share.
 */
package app.analytics

/**
 * 排行榜相关的埋点事件名。
 */
object RankingEvents {

    const val RANKING_LIST = "ranking_list"

    const val DD_TAP_CLICK = "dd_tap_click"
    const val DD_TAP_SHOW = "dd_tap_show"
    const val DD_MORE_CLICK = "dd_more_click"
    const val DD_RANKING_SHOW = "dd_ranking_show"

    const val RANKING_PAGE_SHARE = "ranking_page_share"

}
