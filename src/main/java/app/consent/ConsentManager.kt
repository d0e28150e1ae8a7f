/*
 * Stores consent for three areas as booleans in a private SharedPreferences file and mirrors each
 * area in its own MutableStateFlow. Writes go only to preferences. The change listener then
 * reloads the changed key and pushes the new value into the matching flow, so isGranted and
 * observeConsent see a write only after that callback runs. An absent key means Unknown, which is
 * kept apart from a stored false.
 */
package app.consent

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import consent.ConsentRepository
import consent.ConsentState
import consent.ConsentState2
import consent.ConsentStateFactory
import consent.ConsentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update

class ConsentManager(context: Context) : ConsentRepository {
    companion object

    /**
     * Maps each area to its preference key; onKeyChanged matches incoming keys against these to
     * ignore unrelated changes.
     */
    private enum class ConsentPreference(val key: String) {
        ADVERTISING("consent_advertising"),
        FUNCTIONAL("consent_functional"),
        MARKETING("consent_marketing")
    }

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so without this
     * reference the callback could be garbage collected.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        onKeyChanged(key)
    }

    private val preferences: SharedPreferences = context.getSharedPreferences("NovusConsentPrefs", Context.MODE_PRIVATE)
    init {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Seeded from preferences at construction, then changed only by onKeyChanged.
     */
    val advertisingState = MutableStateFlow(loadState(ConsentType.Advertising))
    val functionalState = MutableStateFlow(loadState(ConsentType.Functional))
    val marketingState = MutableStateFlow(loadState(ConsentType.Marketing))

    override fun setConsent(area: ConsentType, state: ConsentState) {
        // Granted writes true, Denied writes false, and Unknown removes the key.
        writePreference(area.toPreference(), state.toBoolean())
    }

    /**
     * Reads the cached flow rather than preferences. Unknown counts as not granted, so only
     * Granted returns true.
     */
    override fun isGranted(area: ConsentType): Boolean {
        val flow = when(area) {
            ConsentType.Advertising -> advertisingState
            ConsentType.Functional -> functionalState
            ConsentType.Marketing -> marketingState
        }
        return flow.value.state.toBoolean() ?: false
    }

    override fun observeConsent(area: ConsentType): Flow<ConsentState2> {
        // Only emit when the consent state itself changes
        return (when(area) {
            ConsentType.Advertising -> advertisingState
            ConsentType.Functional -> functionalState
            ConsentType.Marketing -> marketingState
        }).distinctUntilChanged { old, new -> old.state == new.state }
    }

    private fun onKeyChanged(key: String?) {
        // A null key, or a key that belongs to none of the three areas, returns here without
        // touching any flow.
        val preference = ConsentPreference.values().find { it.key == key } ?: return
        val newState = loadState(preference.toArea())

        when(preference) {
            ConsentPreference.ADVERTISING -> advertisingState.update { newState }
            ConsentPreference.FUNCTIONAL -> functionalState.update { newState }
            ConsentPreference.MARKETING -> marketingState.update { newState }
        }
    }

    private fun ConsentPreference.toArea() = when(this) {
        ConsentPreference.ADVERTISING -> ConsentType.Advertising
        ConsentPreference.FUNCTIONAL -> ConsentType.Functional
        ConsentPreference.MARKETING -> ConsentType.Marketing
    }

    private fun ConsentType.toPreference() = when(this) {
        ConsentType.Advertising -> ConsentPreference.ADVERTISING
        ConsentType.Functional -> ConsentPreference.FUNCTIONAL
        ConsentType.Marketing -> ConsentPreference.MARKETING
    }

    private fun ConsentState.toBoolean() = when(this) {
        ConsentState.Granted -> true
        ConsentState.Denied -> false
        ConsentState.Unknown -> null
    }

    /**
     * Each area reads its own key, e.g. Functional reads consent_functional and yields
     * ConsentState2(Functional, state).
     */
    private fun loadState(area: ConsentType) = when (area) {
        ConsentType.Advertising -> ConsentState2(area, readPreference(ConsentPreference.ADVERTISING))
        ConsentType.Functional -> ConsentState2(area, readPreference(ConsentPreference.FUNCTIONAL))
        ConsentType.Marketing -> ConsentState2(area, readPreference(ConsentPreference.MARKETING))
    }
    
    /**
     * contains is checked first so that a missing key reads as Unknown; the false default is never
     * used because the key is known to be present.
     */
    private fun readPreference(preference: ConsentPreference): ConsentState {
        return if(!preferences.contains(preference.key)) ConsentState.Unknown
            else ConsentStateFactory.fromBoolean(preferences.getBoolean(preference.key, false))
    }

    /**
     * A null value removes the key, so a later read gives Unknown; the change listener is notified
     * for both removal and put.
     */
    private fun writePreference(preference: ConsentPreference, value: Boolean?) {
        if(value == null) {
            preferences.edit {
                remove(preference.key)
            }
        } else {
            preferences.edit {
                putBoolean(preference.key, value)
            }
        }
    }
}
