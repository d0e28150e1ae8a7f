/*
 * Defines four background-update analytics events, each with a default event name; Success and
 * Failure add one parameter each to the inherited empty property map.
 */
package app.backgroundupdate

sealed class BackgroundUpdateResult : BackgroundUpdateEvent {
    data class Started(override val name: String = "gp_ota_background_updates_started") : BackgroundUpdateResult()

    data class Scheduled(override val name: String = "gp_ota_background_updates_scheduled") : BackgroundUpdateResult()

    data class Success(
        override val name: String = "gp_ota_background_updates_success",
        val didUpdate: Boolean,
    ) : BackgroundUpdateResult() {
        /**
         * Adding a pair to the base map means didUpdate = true yields {param_did_update=true}; in
         * Failure a null errorMessage is kept as a key with a null value.
         */
        override fun buildProperties(): Map<String, Any?> =
            super.buildProperties() +
                ("param_did_update" to didUpdate)
    }

    data class Failure(
        override val name: String = "gp_ota_background_updates_failure",
        val errorMessage: String?,
    ) : BackgroundUpdateResult() {
        override fun buildProperties(): Map<String, Any?> =
            super.buildProperties() +
                ("param_error_message" to errorMessage)
    }
}
