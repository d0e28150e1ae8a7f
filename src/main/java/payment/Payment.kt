/*
 * Models a payment as a reference and a payment-method string, compared and hashed by both.
 * PaymentParser builds one from JSON object text by reading its "ref" and "payment_method" keys.
 */
package payment

import org.json.JSONObject

class Payment(val ref: String, val paymentMethod: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Payment) return false

        if (ref != other.ref) return false
        if (paymentMethod != other.paymentMethod) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ref.hashCode()
        result = 31 * result + paymentMethod.hashCode()
        return result
    }

    override fun toString(): String = "Payment(ref=$ref, paymentMethod=$paymentMethod)"

    object PaymentParser {

        fun parse(string: String): Payment {
            // JSONObject throws JSONException when the text is not a JSON object, and getString
            // throws when either key is absent, so parse either returns a full Payment or fails.
            val json = JSONObject(string)
            val ref = json.getString("ref")
            val paymentMethod = json.getString("payment_method")

            return Payment(ref, paymentMethod)
        }
    }
}
