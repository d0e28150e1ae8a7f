// Stand-in for an obfuscated library's initializer (package ex, not served), which the app calls
// first thing in Application.onCreate. Nothing of the library is known beyond that call.
package ex

import android.app.Application

object ExInitializer {
    @JvmStatic
    fun initialize(application: Application) {}
}
