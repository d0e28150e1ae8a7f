package datadog.logging

import lb0.k0_2
import lb0.y0_2
import ob0.h_2
import t7.b_2

class OnDatadogInitialization {
    /**
     * Suspends until the polling below completes, and only then calls func once.
     */
    suspend fun execute(
        dispatcher: k0_2,
        func: () -> Unit
    ) {
        // Polls the SDK every 250 ms and resumes once it reports being initialized
        h_2.i(
            h_2.k(
                h_2.b<Boolean> {
                    while (!B()) {
                        y0_2.a(250L)
                        y(b_2.d())
                    }
                },
                dispatcher
            )
        ) { status -> status }

        func()
    }
}
