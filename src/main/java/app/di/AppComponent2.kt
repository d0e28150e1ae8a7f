package app.di

import app.auth.GetAuthenticatedState
import app.di2.ActivityContext
import app.di2.SolsaRaModule
import app.payment.auth.AuthClient
import com.main.mirobex.MainApplication
import com.main.mirobex.data.source.manager.MiroBexFirebaseMessagingService
import com.main.mirobex.data.source.schedule.BrazeRegisterGaidWorker
import com.main.mirobex.updates.UpdatesWorker

/**
 * The application component (built by DaggerAppComponent). The application holds it as its
 * MainComponent; the worker and service inject themselves through it.
 */
interface AppComponent2 {
    fun getAuthenticatedState(): GetAuthenticatedState

    fun authClient(): AuthClient

    fun reactModulesSubcomponent(solsaRaModule: SolsaRaModule): ReactModulesSubcomponent

    fun chatSubcomponent(): ChatSubcomponent

    fun mainActivitySubcomponent(activityContext: ActivityContext): MainActivitySubcomponent

    /** What AppInitializer wires into the app's static entry points at startup. */
    fun startupComponent(): AppComponent2 = this

    fun inject(brazeRegisterGaidWorker: BrazeRegisterGaidWorker)

    fun inject(updatesWorker: UpdatesWorker)

    fun inject(miroBexFirebaseMessagingService: MiroBexFirebaseMessagingService)

    fun inject(mainApplication: MainApplication)
}
