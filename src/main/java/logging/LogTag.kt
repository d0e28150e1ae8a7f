package logging

/** The log tag of the card-scan support. */
object LogTag {
    fun get(): String = "CardScan"
}
