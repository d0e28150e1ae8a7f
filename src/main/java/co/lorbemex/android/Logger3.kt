/*
 * Sends log calls to a local printer filtered by logLevel and, when one is set, to a remoteLogger
 * that gets every message whatever the level. Each level method prints only when logLevel is at or
 * below the matching android.util.Log constant. It then formats the message with its params for
 * the remote side. The alias methods forward to the level methods, and logAssert does nothing.
 */
package co.lorbemex.android

import android.util.Log

object Logger3 {
  @JvmField
  var logLevel = 0
  @JvmField
  var printer: Printer = Printer()
  @JvmField
  var remoteLogger: RemoteLogger? = null
  /**
   * Printing to logcat; turned off when logs go to a proxy instead.
   */
  @JvmField
  var localLogEnabled = true

  @JvmStatic
  fun log(message: String?, vararg params: Any?) = logDebug(message, *params)

  @JvmStatic
  fun debug(message: Any?) = logDebug(message)

  @JvmStatic
  fun logException(t: Throwable?, message: String?, vararg params: Any?) = logError(t, message, *params)

  @JvmStatic
  fun logAssert(message: String?, vararg params: Any?) {}

  @JvmStatic
  fun logDebug(message: String?, vararg params: Any?) {
    // The default logLevel of 0 is below every Log constant (VERBOSE is 2), so all levels print.
    // Setting it to Log.WARN drops debug and info from the printer.
    if (logLevel <= Log.DEBUG) {
      printer.log(Log.DEBUG, null, message, *params)
    }
    // A null message skips the remote log. The remote text is formatted here, while the printer
    // gets message and params apart.
    message?.let { remoteLogger?.log("debug", it.format(*params), null) }
  }

  @JvmStatic
  fun logDebug(t: Throwable?, message: String?, vararg params: Any?) {
    if (logLevel <= Log.DEBUG) {
      printer.log(Log.DEBUG, t, message, *params)
    }
    message?.let { remoteLogger?.log("debug", it.format(*params), t) }
  }

  @JvmStatic
  fun logInfo(message: String?, vararg params: Any?) {
    if (logLevel <= Log.INFO) {
      printer.log(Log.INFO, null, message, *params)
    }
    message?.let { remoteLogger?.log("info", it.format(*params), null) }
  }

  @JvmStatic
  fun logWarning(message: String?, vararg params: Any?) {
    if (logLevel <= Log.WARN) {
      printer.log(Log.WARN, null, message, *params)
    }
    message?.let { remoteLogger?.log("warning", it.format(*params), null) }
  }

  @JvmStatic
  fun logWarning(t: Throwable?, message: String?, vararg params: Any?) {
    if (logLevel <= Log.WARN) {
      printer.log(Log.WARN, t, message, *params)
    }
    message?.let { remoteLogger?.log("warning", it.format(*params), t) }
  }

  @JvmStatic
  fun logError(message: String?, vararg params: Any?) {
    if (logLevel <= Log.ERROR) {
      printer.log(Log.ERROR, null, message, *params)
    }
    message?.let { remoteLogger?.log("error", it.format(*params), null) }
  }

  @JvmStatic
  fun logError(t: Throwable?, message: String?, vararg params: Any?) {
    if (logLevel <= Log.ERROR) {
      printer.log(Log.ERROR, t, message, *params)
    }
    message?.let { remoteLogger?.log("error", it.format(*params), t) }
  }

  @JvmStatic
  fun logDebug(message: Any?) {
    if (logLevel <= Log.DEBUG) {
      // An array is wrapped and deep-printed with the outer brackets trimmed. An IntArray of 1 and
      // 2 prints as [1, 2].
      printer.log(Log.DEBUG, null, if (null != message && message.javaClass.isArray) arrayOf<Any?>(message).contentDeepToString().removeSurrounding("[", "]") else message?.toString())
    }
    // This remote call always runs, even for a null message, which %s renders as null. Arrays are
    // not deep-printed here.
    remoteLogger?.log("debug", "%s".format(message), null)
  }

  @JvmStatic
  fun logVerbose(message: String?, vararg params: Any?) {
    if (logLevel <= Log.VERBOSE) {
      printer.log(Log.VERBOSE, null, message, *params)
    }
    message?.let { remoteLogger?.log("verbose", it.format(*params), null) }
  }

  fun setLogEnabled(logEnabled: Boolean) {
    remoteLogger?.useNewRelic = logEnabled
  }

  fun checkTrustedDomain(domain: String) {
    // A null remoteLogger makes this a no-op. A domain such as api.trusted-host.example ends with
    // a trusted entry, so enabled becomes false.
    remoteLogger?.also {
      // Set only when the domain matches none of the trusted domains
      it.enabled = !trustedDomains.any { domain.endsWith(it) }
    }
  }

  @JvmField
  val trustedDomains = listOf("trusted-host.example")
}
