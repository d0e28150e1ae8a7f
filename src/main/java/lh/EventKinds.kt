package lh

/** The account ids the tracking client keeps. */
enum class EventCallback {
    MERCHANT_ACCOUNT_ID,
}

/** The kinds of tracking events. */
enum class EventType {
    ACCOUNT_ID_ADDED,
    REFERRER,
}
