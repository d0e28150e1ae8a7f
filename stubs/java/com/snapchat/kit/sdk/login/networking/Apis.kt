// Stand-in for Snap Kit's Login Kit web APIs (Snap Kit is not served): the interfaces the network
// client creates.
package com.snapchat.kit.sdk.login.networking

interface LoginClient

interface CanvasApiClient
