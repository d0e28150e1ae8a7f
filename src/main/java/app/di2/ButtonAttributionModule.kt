/*
 * Dagger bindings for the button attribution flow: one exposes the injected delegate as the token
 * provider, and the other wraps the concrete manager in a GDPR-aware AuthClient that consults the
 * injected ConsentRepository.
 */
package app.di2

import app.payment.auth.AuthClient
import app.payment.auth.ButtonTokenProvider
import zalritec.ButtonManagerDelegate
import zalritec.ButtonManagerImpl
import zalritec.GdprCompliantButtonManager
import consent.ConsentRepository
import dagger.Module
import dagger.Provides

@Module
class ButtonAttributionModule {

    @Provides
    fun bindAttributionTokenProvider(
        buttonAttributionTokenProvider: ButtonManagerDelegate
    ): ButtonTokenProvider {
        // The delegate is returned as is, so ButtonManagerDelegate must implement
        // ButtonTokenProvider.
        return buttonAttributionTokenProvider
    }

    @Provides
    fun provideButtonAttributionManager(
        buttonManager: ButtonManagerImpl,
        consentRepository: ConsentRepository
    ): AuthClient {
        // Each injection creates a new wrapper around the given manager and consent repository.
        return GdprCompliantButtonManager(
            buttonManager,
            consentRepository
        )
    }
}
