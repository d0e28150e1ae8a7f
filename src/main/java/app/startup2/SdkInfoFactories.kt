/*
 * Three Dagger factories, each handing get() straight to one SdkInfoProvider method: the log
 * repository, the logging config provider and the build information. None keeps a result, so every
 * get() calls the module method again.
 */
package app.startup2

import app.logging.LogRepository
import dagger.internal.Factory
import datadog.logging.BuildInformation
import datadog.logging.LoggingConfigProvider

class LogRepositoryFactory(private val module: SdkInfoProvider) : Factory<LogRepository> {
    override fun get() = module.provideLogRepository()

    companion object {
        @JvmStatic
        fun create(module: SdkInfoProvider) = LogRepositoryFactory(module)
    }
}

class LoggingConfigProviderFactory(private val module: SdkInfoProvider) : Factory<LoggingConfigProvider> {
    /**
     * The logging config comes from createLogConfigProvider.
     */
    override fun get() = module.createLogConfigProvider()

    companion object {
        @JvmStatic
        fun create(module: SdkInfoProvider) = LoggingConfigProviderFactory(module)
    }
}

class BuildInformationFactory(private val module: SdkInfoProvider) : Factory<BuildInformation> {
    /**
     * BuildInformation comes from the module's createConfig method.
     */
    override fun get() = module.createConfig()

    companion object {
        @JvmStatic
        fun create(module: SdkInfoProvider) = BuildInformationFactory(module)
    }
}
