package co.lorbemex.android.modulemanager.entrypoints.call

import co.lorbemex.android.modulemanager.entrypoints.log.Logger

class DefaultCallTransport (private val logger: Logger) : CallTransport {

    companion object {

        private const val LOG_MESSAGE = "This is a placeholder in case of a missing call transport dependency"
    }

    override fun connect() {
        logger.d(LOG_MESSAGE)
    }

    override fun disconnect() {
        logger.d(LOG_MESSAGE)
    }

    /**
     * Reports Disconnected on every call, even after connect, because nothing here tracks state.
     */
    override fun getState(): CallTransportState {
        logger.d(LOG_MESSAGE)
        return CallTransportState.Disconnected
    }

    override fun mute() {
        logger.d(LOG_MESSAGE)
    }

    override fun unMute() {
        logger.d(LOG_MESSAGE)
    }
}
