package app.auth

import android.content.Context

/** A client of the bundled SDK, as app/sdk's ComponentFactory hands it out. */
interface a_2

/** The SDK client made for an application context. */
class k_2(val context: Context) : a_2
