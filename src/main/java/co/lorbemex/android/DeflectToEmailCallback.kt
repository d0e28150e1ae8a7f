/*
 * Handles the company lookup for a deflect-to-email button: when escalation is enabled it shows
 * the escalation screen, otherwise it shows the support email deflection and sends the deflection
 * email.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.domain.chat.message.DeflectToEmailButton

internal class DeflectToEmailCallback(
    private val presenter: ChatPresenter,
    private val button: DeflectToEmailButton) : UseCase.UseCaseCallback<StateChangeHandler.ResultPayload> {
    override fun onSuccess(response: StateChangeHandler.ResultPayload) {
        val company = response.result
        val isEscalationEnabled = company.isEscalationEnabled
        val emailAddress = company.supportEmail

        val menuPath = button.menuPath
        val deflectionType = button.deflectionType
        val escalationId = button.escalationId

        // The menu path and support email are used only in the email branch; escalation needs just
        // the deflection type and escalation id.
        if (isEscalationEnabled) {
            presenter.view.showEscalation(deflectionType, escalationId)
        } else {
            presenter.view.showEmailDeflection(emailAddress,  menuPath, deflectionType)
            presenter.chatServiceInteractor.sendDeflectionEmail()
        }
    }

    override fun onError() {
        presenter.view.showErrorResource(R.string.ujet_error_request)
    }

}
