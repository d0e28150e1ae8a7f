/*
 * Applies consent choices from React Native parameters to a ConsentRepository, and exposes a
 * ConsentModuleDelegate as the native module. The delegate receives this object as its module.
 * updateConsent writes each consent type that is present in the params, then resolves the callback
 * with ResultMapper.
 */
package consent

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.mirobex.reactnative.gdpr.ConsentModuleDelegate
import com.mirobex.reactnative.gdpr.ConsentParams
import consent.ConsentRepository
import consent.ConsentType
import react.promise.PromiseCallback

class ConsentModule(
    context: ReactApplicationContext,
    private val repository: ConsentRepository
) : ConsentHandler {

    /**
     * Built during construction with this instance, so the delegate already holds the handler
     * before the nativeModule getter hands it out.
     */
    private val delegate = ConsentModuleDelegate(
        module = this,
        reactApplicationContext = context
    )

    /**
     * Returns the delegate as a React Native module.
     */
    val nativeModule: NativeModule
        get() = delegate

    override suspend fun updateConsent(
        consentParams: ConsentParams,
        api: PromiseCallback<ResultMapper>
    ) {
        // Each flag is nullable, and a null flag is skipped, which leaves that type's stored value
        // untouched. For example, params with only advertising set write just one entry.
        consentParams.functional?.let { functional ->
            repository.setConsent(
                consentType = ConsentType.Functional,
                optedIn = functional
            )
        }
        consentParams.advertising?.let { advertising ->
            repository.setConsent(
                consentType = ConsentType.Advertising,
                optedIn = advertising
            )
        }
        consentParams.marketing?.let { marketing ->
            repository.setConsent(
                consentType = ConsentType.Marketing,
                optedIn = marketing
            )
        }

        // Resolves only after every write; if a setConsent call throws, this resolve is not
        // reached.
        api.resolve(ResultMapper)
    }
}
