/*
 * The concrete chat module first passes itself to the registrar held in UJetRegistry. Each
 * runInAppChat call then maps UJetParams into UJetData and runs the injected use case. Some text
 * fields are turned from blank to null before the handoff. The base class logs exceptions and
 * wraps them through toCodedException.
 */
package ujet

import com.mirobex.features.ujet.domain.RunInAppChat
import com.mirobex.features.ujet.domain.UJetData
import com.mirobex.reactnative.ujet.RunInAppChatResponse
import com.mirobex.reactnative.ujet.UJetParams
import expo.modules.kotlin.exception.CodedException
import javax.inject.Inject

class RunInAppChatModule :
    UJetModuleBase() {

    /**
     * This is lateinit, so it must be set during register before the first runInAppChat call;
     * otherwise reading it throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var runInAppChat: RunInAppChat

    companion object {}

    override fun register() {
        // Runs from the base's OnCreate. UJetRegistry.registrar must already be set, or
        // requireNotNull throws IllegalArgumentException.
        getRegistrar().register(this) // доступ из base
    }

    override suspend fun runInAppChat(params: UJetParams): RunInAppChatResponse {
        // Only the fields wrapped in nullIfBlank are normalized. Identifier, name, email, phone
        // number and the rest are forwarded as given.
        runInAppChat.execute(
            UJetData(
                preferredLanguage = params.preferredLanguage.nullIfBlank(),
                menuKey = params.menuKey.nullIfBlank(),
                identifier = params.identifier,
                name = params.name,
                email = params.email,
                phoneNumber = params.phoneNumber,
                serviceUrl = params.serviceUrl,
                orderEtaTo = params.orderEtaTo,
                orderId = params.orderId.nullIfBlank(),
                orderStatus = params.orderStatus.nullIfBlank(),
                ordersCount = params.ordersCount,
                userIsNewbie = params.userIsNewbie,
                fulfillmentType = params.fulfillmentType.nullIfBlank(),
                fulfillmentOption = params.fulfillmentOption.nullIfBlank(),
                completedAt = params.completedAt,
            ),
        )
        // Returns the response object itself, and nothing from execute is passed back.
        return RunInAppChatResponse
    }

    /**
     * Every failure gets the same code, and the original exception is kept as the cause.
     */
    override fun toCodedException(e: Exception): CodedException =
        CodedException("E_UJET_UNKNOWN_ERROR", e.message, e)

    /**
     * For example, "  " and null both give null, while "en" is returned unchanged.
     */
    fun String?.nullIfBlank(): String? = this.takeUnless { it.isNullOrBlank() }
}
