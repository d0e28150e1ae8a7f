package consent

enum class ConsentState {
    Granted,
    Denied,
    Unknown
}

/**
 * The state of one consent area, as the repository emits it.
 */
data class ConsentState2(val area: ConsentType, val state: ConsentState)

object ConsentStateFactory {
    fun fromBoolean(optedIn: Boolean): ConsentState = if (optedIn) ConsentState.Granted else ConsentState.Denied
}
