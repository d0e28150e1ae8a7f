// Stand-in for Snap Kit's usage ("skate") upload client (Snap Kit is not served).
package com.snapchat.kit.sdk.core.metrics.skate

import networking.NetworkClient

class SkateClient(val networkClient: NetworkClient)
