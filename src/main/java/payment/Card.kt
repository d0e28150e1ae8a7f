/*
 * Holds a card's last four digits, type and token as one value; equality, hash and text form all
 * use these three strings.
 */
package payment

class Card(val last4: String, val type: String, val token: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Card) return false

        if (last4 != other.last4) return false
        if (type != other.type) return false
        if (token != other.token) return false

        return true
    }

    /**
     * Folds the fields in order with multiplier 31, so cards that are equal by the checks above
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = last4.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + token.hashCode()
        return result
    }

    override fun toString(): String = "Card(last4=$last4, type=$type, token=$token)"
}
