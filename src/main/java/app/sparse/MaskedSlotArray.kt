/*
 * Stores up to ten int values by slot id, with a bit mask recording which slots are set so that
 * reads can fall back to defaults.
 */
package app.sparse

class MaskedSlotArray {
    private var slots: Int = 0
    private val flags =
        IntArray(10)

    val slot1 get() = if (has(1)) valueAt(1) else -1
    val slot4 get() = if (has(4)) valueAt(4) else Int.MAX_VALUE
    fun getSlot5OrDefault(defaultValue: Int) =
            if (has(5)) valueAt(5) else defaultValue
    val slot7 get() = if (has(7)) valueAt(7) else UShort.MAX_VALUE.toInt()

    /**
     * Each set bit is one stored slot.
     */
    val size: Int
        get() = slots.countOneBits()

    fun put(id: Int, value: Int): MaskedSlotArray {
        // Ids outside 0..9 are ignored, keeping the mask within ten bits.
        if (id in flags.indices) {
            slots = slots or (1 shl id)
            flags[id] = value
        }
        return this
    }

    fun has(id: Int): Boolean {
        return slots and (1 shl id) != 0
    }

    fun valueAt(id: Int) = flags[id]

    fun putAll(other: MaskedSlotArray) {
        for (i in 0 until 10) {
            if (other.has(i)) put(i, other.valueAt(i))
        }
    }

    companion object
}
