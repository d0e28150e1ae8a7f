package consent

import kotlinx.coroutines.flow.Flow

/**
 * The user's consent per area. ConsentManager keeps it; the consent module writes it, and the
 * startup tasks and the attribution manager read and observe it.
 */
interface ConsentRepository {
    fun setConsent(area: ConsentType, state: ConsentState)

    fun isGranted(area: ConsentType): Boolean

    fun observeConsent(area: ConsentType): Flow<ConsentState2>

    fun setConsent(consentType: ConsentType, optedIn: Boolean) =
        setConsent(consentType, ConsentStateFactory.fromBoolean(optedIn))

    fun observe(area: ConsentType): Flow<ConsentState2> = observeConsent(area)

    fun observeState(area: ConsentType): Flow<ConsentState2> = observeConsent(area)

    fun hasMarketingConsent(): Boolean = isGranted(ConsentType.Marketing)

    /**
     * Analytics and performance collection follow the marketing consent.
     */
    fun shouldTrack(): Boolean = isGranted(ConsentType.Marketing)
}
