/*
 * Common type for actions that expose their data as string-keyed attributes.
 */
package tracking.action

interface TrackingAction {
    val attributes: Map<String, Any>
}
