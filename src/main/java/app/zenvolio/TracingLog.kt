/*
 * Debug logs to Datadog mark the start and completion of a bridged method, tagged with moduleName
 * and methodName attributes. For methodName "fetch" the messages are "START fetch" and "COMPLETE
 * fetch". Errors are wrapped in an Exception whose message names the method and module, with the
 * original as its cause.
 */
package app.zenvolio

import app.logging.LogDestination
import app.logging2.LogApi

fun tracingAttributes(moduleName: String, methodName: String): Map<String, String> =
    mapOf("moduleName" to moduleName, "methodName" to methodName)

fun LogApi.logStart(moduleName: String, methodName: String) {
    debug(
        moduleName,
        startName(methodName),
        tracingAttributes(moduleName, methodName),
        LogDestination.DATADOG
    )
}

fun LogApi.logCompletion(moduleName: String, methodName: String) {
    debug(
        moduleName,
        completeName(methodName),
        tracingAttributes(moduleName, methodName),
        LogDestination.DATADOG
    )
}

fun startName(methodName: String): String {
    return "START $methodName"
}

fun completeName(methodName: String): String {
    return "COMPLETE $methodName"
}

fun LogApi.logError(moduleName: String, methodName: String, t: Throwable) {
    logThrowable(Exception("Error calling $methodName on $moduleName", t), destination = LogDestination.DATADOG)
}
