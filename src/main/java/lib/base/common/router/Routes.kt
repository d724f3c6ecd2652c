/*
 * Supplies ARouter with the app's path table at run time. The companion holds every route once;
 * register creates one Routes per distinct group and adds it to ARouter, and each instance's
 * loadInto copies only its own group's entries into ARouter's path map. AdPresenter's initializer
 * calls register, so every path below resolves before the first navigation. To add a screen, add
 * one route line; its group is derived from the path.
 */
package lib.base.common.router

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.rr.walk.component.MainFragment
import com.rr.walk.component.MainService
import com.rr.walk.component.SplashAdFragment
import com.rr.walk.component.SplashFragment
import com.weldeza.rr.module.mine.service.MineService

/**
 * The `@Route` table that ARouter's annotation processor would generate, one group per first path
 * segment; registered at run time, since ARouter finds no generated tables when it can't scan the
 * app's dex files.
 */
class Routes(private val group: String) : IRouteGroup {
    /**
     * ARouter calls this with its path map to load the group.
     */
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Filters the whole table on every call; entries go into the map by path, so an existing
        // entry for the same path is replaced.
        table.filter { it.group == group }.forEach { atlas[it.path] = it }
    }

    companion object {
        /**
         * AdPresenter can show only FRAGMENT routes and look up PROVIDER routes as services; it
         * resolves the ACTIVITY entry to null.
         */
        private val table = listOf(
            route(RouteType.FRAGMENT, "/app/splash", SplashFragment::class.java),
            route(RouteType.FRAGMENT, "/app/splashAd", SplashAdFragment::class.java),
            route(RouteType.FRAGMENT, "/app/index", MainFragment::class.java),
            route(RouteType.PROVIDER, "/main/service", MainService::class.java),
            route(RouteType.PROVIDER, "/mine/service", MineService::class.java),
            route(RouteType.FRAGMENT, "/module_walk/index", com.weldeza.module.walk.component.WalkFragment::class.java),
            route(RouteType.FRAGMENT, "/module_news/index", com.weldeza.module.walk.component.NewsChildFragment::class.java),
            route(RouteType.FRAGMENT, "/module_task/index", com.weldeza.module.task.component.TaskFragment::class.java),
            route(RouteType.FRAGMENT, "/module_task/page", com.weldeza.module.task.component.WebViewPageFragment::class.java),
            route(RouteType.FRAGMENT, "/module_task/scrollpage", com.weldeza.module.task.component.ScrollWebViewFragment::class.java),
            route(RouteType.FRAGMENT, "/module_task/h5tab", com.weldeza.module.task.component.H5TabFragment::class.java),
            route(RouteType.FRAGMENT, "/module_task/active", com.weldeza.module.task.component.LeleFragment::class.java),
            route(RouteType.FRAGMENT, "/module_task/game", com.weldeza.module.task.component.GameWebViewPageFragment::class.java),
            route(RouteType.FRAGMENT, "/module_task/x5page", com.weldeza.module.task.component.X5WebViewPageFragment::class.java),
            route(RouteType.PROVIDER, "/task/service", com.weldeza.module.task.component.service.TaskServiceImpl::class.java),
            route(RouteType.ACTIVITY, "/module_setting/gdtinstall", app.GdtInstallActivity::class.java),
            route(RouteType.FRAGMENT, "/rr_gs/gs_index", com.weldeza.gs.fragment.GSMainFragment::class.java),
            route(RouteType.FRAGMENT, "/rr_gs/gs_rank", com.weldeza.gs.fragment.GSRankListFragment::class.java),
            route(RouteType.FRAGMENT, "/rr_gs/gs_running", com.weldeza.gs.fragment.GSRunningFragment::class.java),
            route(RouteType.FRAGMENT, "/rr_gs/gs_clock", com.weldeza.gs.fragment.GSClockFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index", com.weldeza.rr.module.mine.component.MineFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/login", com.weldeza.rr.module.mine.component.LoginFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/phonelogin", com.weldeza.rr.module.mine.component.PhoneLoginFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/mycenter", com.weldeza.rr.module.mine.component.MyCenterFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/setting", com.weldeza.rr.module.mine.component.SystemSettingFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/secrets", com.weldeza.rr.module.mine.component.SecretsFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/message", com.weldeza.rr.module.mine.component.MessageFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/record", com.weldeza.rr.module.mine.component.RecordFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/help", com.weldeza.rr.module.mine.component.HelpFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/feedback_send", com.weldeza.rr.module.mine.component.SendFeedBackFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/index/about", com.weldeza.rr.module.mine.component.AboutFragment::class.java),
            route(RouteType.FRAGMENT, "/module_mine/browser", com.weldeza.rr.module.mine.webview.MineWebViewFragment::class.java),
            route(RouteType.PROVIDER, "/balance/service", com.weldeza.rr.module.mine.service.QueryBalanceService::class.java),
        )

        /**
         * The group is the first path segment: "/module_mine/index/login" splits into "",
         * "module_mine", "index" and "login", and "module_mine" is taken. A path needs a leading
         * '/' and one segment after it; "abc" has no second piece and throws
         * IndexOutOfBoundsException.
         */
        private fun route(type: RouteType, path: String, target: Class<*>) =
            RouteMeta.build(type, target, path, path.split('/')[1], null, -1, Int.MIN_VALUE)

        /**
         * The table's paths fall into 11 groups (app, main, mine, module_walk, module_news,
         * module_task, task, module_setting, rr_gs, module_mine, balance), so 11 Routes are added;
         * a new first segment becomes a new group without further changes.
         */
        fun register() = table.map { it.group }.distinct().forEach { ARouter.getInstance().addRouteGroup(Routes(it)) }
    }
}
