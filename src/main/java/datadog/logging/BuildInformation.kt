/*
 * Holds the app identity and version values that the Datadog listener attaches to its logger.
 */
package datadog.logging

data class BuildInformation(
    val applicationId: String,
    val versionName: String,
    val versionCode: Int,
    val flavor: String,
)
