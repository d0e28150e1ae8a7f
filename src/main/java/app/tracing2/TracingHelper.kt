package app.tracing2

import app.forage.ForageRepository

/**
 * Provides the EBT repository from the TracingFactory, as the app component asks for it.
 */
object TracingHelper {
    @JvmStatic
    fun create(tracingFactory: TracingFactory): ForageRepository = tracingFactory.createForageRepository()
}
