/*
 * Declares a read-only map from integer keys to typed values, including nested maps, iterable as
 * entries that each carry a key, a value type and per-type value accessors.
 */
package app.settings

interface TypedMap : Iterable<TypedMap.Entry> {
    enum class ValueType {
        BOOL,
        INT,
        DOUBLE,
        STRING,
        MAP,
    }

    fun containsKey(key: Int): Boolean
    fun getMap(key: Int): TypedMap
    fun getString(key: Int): String
    fun getInt(key: Int): Int
    fun getDouble(key: Int): Double
    fun getBoolean(key: Int): Boolean

    val count: Int

    interface Entry {
        val booleanValue: Boolean
        val stringValue: String
        val doubleValue: Double
        val valueMap: TypedMap?
        val type: ValueType?
        val key: Int
        val intValue: Int
    }

    companion object {
        /**
         * The range spans every unsigned 16-bit value.
         */
        val range: IntRange = 0..65535
    }
}
