package app.zenvolio

/**
 * A module that makes itself known to its owner once the JS host has created it.
 */
interface RegistrableModule {
    fun register()
}
