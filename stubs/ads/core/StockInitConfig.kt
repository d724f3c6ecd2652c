// Stand-in for the outside ad SDK: its init settings.
package ads.core

class StockInitConfig private constructor(val activityProvider: ActivityProvider?) {
    class Builder {
        private var activityProvider: ActivityProvider? = null

        fun setActivityProvider(provider: ActivityProvider) = apply { activityProvider = provider }

        fun builder() = StockInitConfig(activityProvider)
    }
}
