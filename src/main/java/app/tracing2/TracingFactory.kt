package app.tracing2

import app.forage.ForageRepository
import app.forage.ForageRepositoryImpl
import lb0.e1_2

class TracingFactory {
    /**
     * Each call builds a new repository instance; nothing is cached here.
     */
    fun createForageRepository(): ForageRepository = ForageRepositoryImpl(e1_2.b())
}
