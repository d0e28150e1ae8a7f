/*
 * Two flags describing a saved frame: whether it shows a card and whether it has a PAN.
 */
package payment.scan

data class SavedFrameType(
    val hasCard: Boolean,
    val hasPan: Boolean,
)
