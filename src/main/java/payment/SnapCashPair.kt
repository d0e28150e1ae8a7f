/*
 * Pairs a snap and a cash string as a value compared and hashed by both.
 */
package payment

class SnapCashPair(val snap: String, val cash: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SnapCashPair) return false

        if (snap != other.snap) return false
        if (cash != other.cash) return false

        return true
    }

    override fun hashCode(): Int {
        var result = snap.hashCode()
        result = 31 * result + cash.hashCode()
        return result
    }

    /**
     * Renders the pair as JSON object text, inserting the values unchanged; snap 1.00, cash 2.50
     * gives {"snap":"1.00","cash":"2.50"}.
     */
    override fun toString() = """{"snap":"$snap","cash":"$cash"}"""
}
