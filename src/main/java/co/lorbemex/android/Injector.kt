package co.lorbemex.android

/**
 * The SDK's object graph is [ServiceProvider]; some screens name it Injector.
 */
typealias Injector = ServiceProvider
