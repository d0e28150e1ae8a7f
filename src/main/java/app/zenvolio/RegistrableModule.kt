package app.zenvolio

/**
 * A module that hands itself to its registrar once it is created.
 */
interface RegistrableModule {
    fun register()
}
