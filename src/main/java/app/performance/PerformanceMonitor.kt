package app.performance

/**
 * Switch for performance data collection, in place of Firebase Performance, which no registry
 * serves. One instance per process; collection is off until consent turns it on.
 */
class PerformanceMonitor private constructor() {
    @Volatile
    var isCollectionEnabled: Boolean = false
        private set

    fun setCollectionEnabled(enabled: Boolean) {
        isCollectionEnabled = enabled
    }

    companion object {
        private val shared by lazy { PerformanceMonitor() }

        @JvmStatic
        fun getInstance(): PerformanceMonitor = shared
    }
}
