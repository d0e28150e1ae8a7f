package app.di

import app.auth.GetAuthenticatedState
import app.di2.ActivityContext
import app.di2.SolsaRaModule
import app.payment.auth.AuthClient
import com.main.mirobex.MainApplication
import card.bin.MainComponent

/**
 * The application component (built by DaggerAppComponent), which the application holds.
 */
interface AppComponent2 : MainComponent {
    fun getAuthenticatedState(): GetAuthenticatedState

    fun authClient(): AuthClient

    fun reactModulesSubcomponent(solsaRaModule: SolsaRaModule): ReactModulesSubcomponent

    fun chatSubcomponent(): ChatSubcomponent

    fun mainActivitySubcomponent(activityContext: ActivityContext): MainActivitySubcomponent

    /** What AppInitializer wires into the app's static entry points at startup. */
    fun startupComponent(): AppComponent2 = this

    fun inject(mainApplication: MainApplication)
}
