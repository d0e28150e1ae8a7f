// Stand-in for Snap Kit's metrics upload client (Snap Kit is not served).
package com.snapchat.kit.sdk.core.metrics

import networking.NetworkClient

class MetricsClient(val networkClient: NetworkClient)
