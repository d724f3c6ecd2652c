package lib.base.common.router

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.rr.walk.component.SplashAdFragment
import com.rr.walk.component.SplashFragment
import com.weldeza.rr.module.mine.service.MineService

/**
 * The `@Route` table that ARouter's annotation processor would generate, one group per first path
 * segment; registered at run time, since ARouter finds no generated tables when it can't scan the
 * app's dex files.
 */
class Routes(private val group: String) : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        table.filter { it.group == group }.forEach { atlas[it.path] = it }
    }

    companion object {
        private val table = listOf(
            route(RouteType.FRAGMENT, "/app/splash", SplashFragment::class.java),
            route(RouteType.FRAGMENT, "/app/splashAd", SplashAdFragment::class.java),
            route(RouteType.PROVIDER, "/mine/service", MineService::class.java),
        )

        private fun route(type: RouteType, path: String, target: Class<*>) =
            RouteMeta.build(type, target, path, path.split('/')[1], null, -1, Int.MIN_VALUE)

        fun register() = table.map { it.group }.distinct().forEach { ARouter.getInstance().addRouteGroup(Routes(it)) }
    }
}
