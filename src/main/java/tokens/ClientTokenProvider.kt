package tokens

import client.Environment

/** Provides the client tokens of [environment]. */
class ClientTokenProvider(val environment: Environment)
