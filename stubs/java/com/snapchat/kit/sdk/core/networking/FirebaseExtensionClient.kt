// Stand-in for Snap Kit's Firebase extension client (Snap Kit is not served).
package com.snapchat.kit.sdk.core.networking

import networking.NetworkClient

class FirebaseExtensionClient(val networkClient: NetworkClient)
