/*
 * Runs a use case that asks the repository's secondary channel for a CallWaitingConfig and reports
 * it through the use case callback. execute does not fetch anything itself; it registers a
 * listener on languageChooser, and the companion's fetchAudibleMessages runs when that listener is
 * invoked with a language. The request passes the language and the Params limit, and a non-empty
 * result arrives wrapped in Result.
 */
package co.lorbemex.android

/**
 * Use case for fetching audible messages
 */
class AudibleMessagesUseCase(
    @JvmField val audibleMessageRepository: ScreenMarker,
    @JvmField val languageChooser: LanguageManager
) :
    UseCase<AudibleMessagesUseCase.Params, AudibleMessagesUseCase.Result>() {

    override fun execute(values: Params) {
        if (values.refresh) {
            (audibleMessageRepository as ChatSession).active = true
        }

        // Each invocation of this listener starts one request with the language it supplies.
        languageChooser.setListener { language ->
            fetchAudibleMessages(
                this,
                values, language
            )
        }
    }

    class Params(@JvmField val limit: Int) : UseCase.RequestModel {
        @JvmField
        val refresh: Boolean = false
    }

    class Result(@JvmField val audibleMessages: CallWaitingConfig) : UseCase.ResponseModel

    companion object {
        private fun fetchAudibleMessages(
            useCase: AudibleMessagesUseCase,
            values: Params,
            language: String
        ) {
            val repository = useCase.audibleMessageRepository
            val limit = values.limit

            // A non-empty result is cast to CallWaitingConfig and passed to onSuccess. An empty
            // one becomes onError, which carries no detail.
            val callback = object : co.lorbemex.android.ResultCallback<Any> {
                override fun onResult(o: Any) {
                    val result = o as CallWaitingConfig
                    useCase.callback.onSuccess(Result(result))
                }

                override fun onEmpty() {
                    useCase.callback.onError()
                }
            }
            val forwarder = ResultForwarder(callback)
            // The repository must be a ChatSession at runtime, or this cast throws
            // ClassCastException.
            with(repository as ChatSession) {
                @Suppress("UNCHECKED_CAST")
                secondaryChannel.request(language, limit, forwarder as co.lorbemex.android.ResultCallback<CallWaitingConfig>)
            }
        }
    }
}
