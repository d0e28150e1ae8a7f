package client

import javax.inject.Provider

// The SDK's client parts, as its component factories build them.

/** The environment (servers, keys) the SDK runs against. */
class Environment

class HttpClient

/** The network layer; it takes its HTTP client from [httpClient] when it needs one. */
class Network(val httpClient: Provider<HttpClient>)

class Service private constructor() {
    companion object {
        @JvmStatic
        fun create(): Service = Service()
    }
}

class Config(val service: Service)
