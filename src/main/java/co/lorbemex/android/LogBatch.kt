/*
 * Serializes a list of log entries as a JSON array, one serialized map for each entry.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName
import co.lorbemex.android.commons.libs.uson.Uson

import java.io.Serializable

internal class LogBatch(logsData: List<LogEntry>) : Serializable {
    @SerializedName("logs") private val logs: List<Map<String, Any>> = logsData.map { it.getLogData() }

    fun toJson(): String {
        // Joins the serialized maps with commas inside brackets, for example two entries give
        // "[{...},{...}]", and no entries give "[]".
        return logs.joinToString(separator = ",", prefix = "[", postfix = "]", transform = serializer::serialize)
    }

    companion object {
        private val serializer = Uson.getInstance()
    }
}
