package kv

import android.content.Context
import app.auth.k_2

/** Makes the bundled SDK's client. */
class b_2 {
    companion object c {
        fun a(context: Context): k_2 = k_2(context.applicationContext)
    }
}
