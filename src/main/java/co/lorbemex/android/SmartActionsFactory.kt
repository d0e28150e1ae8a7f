/*
 * Registry that maps each of four FileBackedEntity classes to one instance created at startup.
 */
package co.lorbemex.android

internal object SmartActionsFactory {
    val factories = hashMapOf<Class<out FileBackedEntity>, FileBackedEntity>(
            VerificationCache::class.java to VerificationCache(),
            AttachPhotosState::class.java to AttachPhotosState(),
            AttachVideosCache::class.java to AttachVideosCache(),
            AttachTextCache::class.java to AttachTextCache()
    )

    /**
     * Each call for the same class returns that same instance, so state is shared by all callers.
     */
    operator fun <T : FileBackedEntity> get(clazz: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return factories[clazz] as T
    }
}
