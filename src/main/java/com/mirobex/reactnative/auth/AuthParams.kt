package com.mirobex.reactnative.auth

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getStringOrThrow

/**
 * The `properties` type that is sent to [AuthModuleContract.onLogin].
 * Since the `properties` object is guaranteed to be present, the fields within are declared optional
 * if they're not required for non-null parsing.
 */
data class AuthParams(
    val token: String,
    val userId: String?,
) {

    /**
     * Parsing throws when token cannot be read. login catches this and reports it. userId is
     * nullable.
     */
    companion object {

        /**
         * Parse a [ReadableMap] into [AuthParams].
         *
         * @param input the object to read fields from
         */
        fun fromReadableMap(input: ReadableMap): AuthParams = AuthParams(
            token = input.getStringOrThrow("token"),
            userId = input.getString("userId"),
        )
    }
}
