package app.sdk

import android.content.Context
import app.auth.a_2
import app.auth.k_2

class ComponentFactory {
    /**
     * Delegates to createSdkClient; the k_2 result is returned as a_2.
     */
    fun createClient(context: Context): a_2 = createSdkClient(context)
    
    fun createSdkClient(context: Context): k_2 = kv.b_2.c.a(context)
}
