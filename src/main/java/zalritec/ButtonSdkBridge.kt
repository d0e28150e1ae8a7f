/*
 * Routes each SDK operation used by ButtonManagerImpl to one method on h_2, passing the context
 * and arguments unchanged.
 */
package zalritec

import android.content.Context
import android.content.Intent
import vy.b0_2
import vy.h_2

internal object ButtonSdkBridge {
    fun clear(context: Context) = h_2.b(context)

    fun initialize(context: Context, appId: String) = h_2.c(context, appId)

    fun attributionToken(context: Context) = h_2.e(context)

    fun registerListener(context: Context, listener: b0_2) {
        h_2.h(context, listener)
    }

    /**
     * The parameter is typed as Context, so any context is accepted even though ButtonManagerImpl
     * passes an Activity.
     */
    fun handleIntent(activity: Context, intent: Intent) {
        h_2.i(activity, intent)
    }
}
