// Stand-in for Snap Kit's identity client (Snap Kit is not served).
package identity

import com.google.gson.Gson
import dagger.internal.Factory
import javax.inject.Provider

class IdentityClient(val gson: Gson)

object IdentityClient_Factory {
    @JvmStatic
    fun create(gson: Provider<Gson>): Factory<IdentityClient> = Factory { IdentityClient(gson.get()) }
}
