package card.bin

/**
 * Digit group sizes for showing a PAN, e.g. 4, 6, 5 gives "3782 822463 10005".
 */
class PanFormat(private vararg val groups: Int) {
    /**
     * Groups are separated by one space.
     */
    fun format(pan: String): String {
        var start = 0
        return groups.toList().map { size ->
            pan.substring(minOf(start, pan.length), minOf(start + size, pan.length)).also { start += size }
        }.filter { it.isNotEmpty() }.joinToString(" ")
    }
}
