package app.services

/**
 * Bootstraps the app's third-party services once per process.
 */
object ServiceHub {
    @Volatile
    var isInitialized = false
        private set

    fun initialize() {
        isInitialized = true
    }
}
