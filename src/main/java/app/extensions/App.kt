package app.extensions

/** The payment SDK's entry point; sharedInstance extends it. */
object App
