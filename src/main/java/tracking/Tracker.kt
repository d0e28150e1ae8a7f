package tracking

import client.Environment

/** The SDK's event tracker for [environment]. */
class Tracker(val environment: Environment)
