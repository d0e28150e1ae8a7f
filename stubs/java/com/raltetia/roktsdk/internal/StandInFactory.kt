// Stand-in support for the Rokt placement SDK (ad SDK, renamed here; not served): its Dagger factories only make
// plain stand-in objects, whatever dependencies the generated components hand them.
package com.raltetia.roktsdk.internal

import dagger.internal.Factory

/** A Dagger factory whose get() makes a new object with [make]. */
open class StandInFactory<T>(private val make: () -> T) : Factory<T> {
    override fun get(): T = make()
}
