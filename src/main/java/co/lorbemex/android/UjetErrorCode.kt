package co.lorbemex.android

/**
 * The UjetErrorCode class is used to define and map error code constants.
 */
enum class UjetErrorCode(
        val errorCode: Int,
        val message: String
) {
    /**
     * Codes are grouped by range: 1 for network, 100s for authentication, 1000s for VoIP and 1100
     * for chat. Keep each value unique, because lookups return the first match.
     */
    NETWORK_ERROR(
            errorCode = 1,
            message = "Network is not available."
    ),
    AUTHENTICATION_ERROR(
            errorCode = 100,
            message = "Authentication failed."
    ),
    AUTHENTICATION_JWT_ERROR(
            errorCode = 101,
            message = "Authentication failed by JWT."
    ),
    VOIP_CONNECTION_ERROR(
            errorCode = 1000,
            message = "Couldn't establish the connection of VoIP."
    ),
    VOIP_LIBRARY_NOT_FOUND(
            errorCode = 1001,
            message = "Couldn't find VoIP library. Make sure that a UJET VoIP provider module is integrated."
    ),
    CHAT_LIBRARY_NOT_FOUND(
            errorCode = 1100,
            message = "Couldn't find Chat library. Make sure that a UJET chat provider module is integrated."
    );

    /**
     * Both lookups scan values() linearly. getErrorString never returns null, and an unmatched
     * code such as 42 yields "Unknown error code: 42".
     */
    companion object {
        /**
         * Gets a error string by the specified error code.
         */
        @JvmStatic
        fun getErrorString(errorCode: Int): String =
                (values().find { it.errorCode == errorCode }?.message ?: "Unknown error code: $errorCode")

        /**
         * Returns true/false whether has an error code or not.
         */
        @JvmStatic
        fun hasErrorCode(errorCode: Int): Boolean =
                values().find { it.errorCode == errorCode } != null
    }
}
