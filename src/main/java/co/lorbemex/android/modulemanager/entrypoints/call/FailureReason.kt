package co.lorbemex.android.modulemanager.entrypoints.call

/**
 * Why a call transport failed or reports an error.
 */
enum class FailureReason {
    GENERIC_FAILURE,
    CONNECTION_FAILURE,
    TRANSPORT_FAILURE,
    UNKNOWN
}
