/*
 * Each read of attributes builds a new map from params with type set to "Autofill".
 */
package tracking.action

class AutofillAction(private val params: Map<String, Any>) : TrackingAction {
    override val attributes: Map<String, Any>
        get() {
            val result = mutableMapOf<String, Any>()

            result.putAll(this.params)
            result["type"] = "Autofill"

            return result
        }
}
