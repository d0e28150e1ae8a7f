package metrics

/**
 * Runtime memory in MB, sent with the low memory and restore events.
 */
data class MemoryUsage(val totalMem: Long, val freeMem: Long) {
    fun toProperties(): Map<String, Any> = mapOf(
        "param_total_memory_mb" to totalMem,
        "param_free_memory_mb" to freeMem,
    )
}
