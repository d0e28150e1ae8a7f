/*
 * A Dagger factory that returns a new, empty TracingConfig on each get().
 */
package app.tracing.config

import dagger.internal.Factory

class TracingConfigFactory : Factory<TracingConfig> {
    override fun get(): TracingConfig = TracingConfig()

    companion object {
        @JvmStatic
        fun create() = TracingConfigFactory()
    }
}
