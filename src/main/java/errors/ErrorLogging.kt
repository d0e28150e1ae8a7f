package errors

import vgs.logging.VgsLogger

/**
 * Logs a caught exception through the secure-fields logger.
 */
fun logException(error: Exception) = VgsLogger.warn(error.javaClass.simpleName, error.message ?: error.toString())
