/*
 * Each read copies params and sets type to "Submit", replacing any type passed in.
 */
package tracking.action

class SubmitAction(private val params: Map<String, Any>) : TrackingAction {
    override val attributes: Map<String, Any>
        get() {
            val result = mutableMapOf<String, Any>()

            result.putAll(this.params)
            result["type"] = "Submit"

            return result
        }
}
