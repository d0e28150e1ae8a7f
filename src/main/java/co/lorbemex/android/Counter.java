/*
 * Holds a thread-safe integer counter, starting at zero, for shared use.
 */
package co.lorbemex.android;

import java.util.concurrent.atomic.AtomicInteger;

public final class Counter {

    public final AtomicInteger counter = new AtomicInteger(0);
}
