/*
 * Decides for each log request whether to route it to Datadog, and attaches the current user id.
 * Every mapEvent call reads the configuration and the token afresh. filterEvent then applies its
 * checks in order. Events already bound for Datadog only gain the id. Standard logs other than
 * Error or Info pass unchanged. After that come the verbosity rules, then the check on tracking
 * anonymous users.
 */
package datadog.logging

import app.auth.AuthTokenReader
import app.logging.LogDestination
import app.logging.LogLevel2 as LogLevel
import app.logging.LogRequest
import app.logging.ScreenView
import app.logging.StandardLog
import app.logging.addDestination
import app.logging.addProperties
import app.logging.isError
import events.EventMapper

class UserIdEventMapper(
    private val loggingConfigProvider: LoggingConfigProvider,
    private val getCurrentUserId: AuthTokenReader,
) : EventMapper<LogRequest> {

    override suspend fun mapEvent(event: LogRequest): LogRequest =
        filterEvent(
            loggingConfigProvider.getConfiguration(),
            getCurrentUserId.token,
            event
        )

    /**
     * True for any logged-in user, and for anonymous users (null id) only when trackLoggedOutUsers
     * is set.
     */
    private fun isTrackable(includeAnonymousUsers: Boolean, userId: String?) =
        userId == null && includeAnonymousUsers || userId != null

    @Suppress("LongMethod")
    fun filterEvent(
        loggingConfiguration: LoggingConfiguration,
        userId: String?,
        event: LogRequest
    ): LogRequest {
        val userTrackable = isTrackable(
            includeAnonymousUsers = loggingConfiguration.trackLoggedOutUsers,
            userId = userId
        )
        // Events already routed to Datadog only get the user id attached
        if (event.logTo.contains(LogDestination.DATADOG)) {
            return if (userId == null) {
                event
            } else {
                event.addProperties(USER_ID to userId)
            }
        }

        if (event is StandardLog) {
            if (event.logLevel != LogLevel.Error && event.logLevel != LogLevel.Info) {
                return event
            }
        }

        when (loggingConfiguration.loggingVerbosity) {
            LoggingConfiguration.LoggingVerbosity.Basic -> {
                // Basic routes only errors and screen views. None routes nothing. Verbose lets
                // every remaining event through.
                if (!event.isError && event !is ScreenView) return event
            }

            LoggingConfiguration.LoggingVerbosity.None -> return event
            LoggingConfiguration.LoggingVerbosity.Verbose -> Unit
        }

        if (!userTrackable) return event
        // Anonymous events are routed to Datadog without a user_id property.
        return if (userId == null) {
            event.addDestination(LogDestination.DATADOG)
        } else {
            event
                .addProperties(USER_ID to userId)
                .addDestination(LogDestination.DATADOG)
        }
    }

    private companion object {
        const val USER_ID = "user_id"
    }
}
