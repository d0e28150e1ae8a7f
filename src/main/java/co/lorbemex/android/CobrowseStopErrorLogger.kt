/*
 * Logs at info level that a cobrowse session stopped because its creation failed, adding the error
 * message, or "null" when there is none.
 */
package co.lorbemex.android

object CobrowseStopErrorLogger : (Error?) -> Unit {
    override fun invoke(error: Error?) {
        Logger.logInfo(StringBuilder("Cobrowse session stopped due to session creation failure (stop error: ").apply {
            append(error?.message)
            append(')')
        }.toString())
    }
}
