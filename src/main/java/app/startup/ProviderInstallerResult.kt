package app.startup

/**
 * What the security provider initializer hands to androidx.startup; install failures are logged.
 */
object ProviderInstallerResult {
    val instance: ProviderInstallerResult
        get() = this
}
