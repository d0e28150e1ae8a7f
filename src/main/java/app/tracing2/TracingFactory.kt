/*
 * Builds a ForageRepositoryImpl, given Dispatchers.IO, and returns it as ForageRepository.
 */
package app.tracing2

import app.forage.ForageRepository
import app.forage.ForageRepositoryImpl
import kotlinx.coroutines.Dispatchers

class TracingFactory {
    fun createForageRepository(): ForageRepository = ForageRepositoryImpl(Dispatchers.IO)
}
