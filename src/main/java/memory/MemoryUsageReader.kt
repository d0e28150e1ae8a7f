package memory

import metrics.MemoryUsage

object MemoryUsageReader {
    /**
     * Reads the runtime's total and free memory in MB and returns a MemoryUsage object.
     * Returns null if the read fails.
     */
    fun readMemoryUsage(): MemoryUsage? {
        return try {
            val runtime = Runtime.getRuntime()
            // Integer division truncates. For example, 1,572,864 bytes gives 1, and anything under
            // 1 MB gives 0.
            val totalMemory = runtime.totalMemory() / (1024 * 1024) // Convert to MB
            val freeMemory = runtime.freeMemory() / (1024 * 1024) // Convert to MB

            MemoryUsage(
                totalMem = totalMemory,
                freeMem = freeMemory,
            )
        } catch (e: Exception) {
            // Any exception yields null, so callers must handle a missing reading.
            null
        }
    }
}
