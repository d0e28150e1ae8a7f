package app.sdk

import android.content.Context
import app.auth.AuthRepository
import app.auth.AuthRepositoryWriter
import app.auth2.AuthStore

class ComponentFactory {
    /**
     * Delegates to createSdkClient; the writer is returned as the read-only repository.
     */
    fun createClient(context: Context): AuthRepository = createSdkClient(context)
    
    fun createSdkClient(context: Context): AuthRepositoryWriter = AuthStore.getInstance(context)
}
