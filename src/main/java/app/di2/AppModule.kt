/*
 * Dagger module supplying app-wide singletons and factories from the MiroBexApplication instance
 * passed at construction: context, Braze, WorkManager, two SharedPreferences files, consent
 * stores, and default payment and scanner factories. Unscoped providers run again on every
 * injection, though several delegate to library getInstance calls.
 */
package app.di2

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.braze.Braze
import com.main.mirobex.MiroBexApplication
import consent.ConsentRepository
import app.consent.ConsentManager
import dagger.Module
import dagger.Provides
import javax.inject.Named
import androidx.work.WorkManager
import app.payment.PaymentsManagerFactory
import paymentstub.PaymentsManagerFactoryStub
import scan.ScannerFactory
import scanner.DefaultScannerFactory

@Module
class AppModule(
    private val application: MiroBexApplication
) {

  /**
   * Each call builds a new ConsentManager. the two consent provides never share an
   * instance.
   */
  @Provides fun provideConsentRepository(context: Context): ConsentRepository = ConsentManager(context)

  @Provides
  fun provideApplication(): Application = application

  @Provides
  fun provideBraze(): Braze = Braze.getInstance(application.applicationContext)

  @Provides
  fun getApplicationContext(): Context = application.applicationContext

  /**
   * Binds the stub factory as the PaymentsManagerFactory for any consumer that injects it.
   */
  @Provides
  fun provideDefaultStub(): PaymentsManagerFactory = PaymentsManagerFactoryStub()

  /**
   * Two providers return unqualified SharedPreferences, one for "react-native" and one for
   * "prefs", so Dagger cannot tell them apart without a qualifier.
   */
  @Provides
  fun provideReactNativePrefs(context: Context): SharedPreferences =
      context.getSharedPreferences("react-native", Context.MODE_PRIVATE)

  @Provides
  fun provideDefaultSettings(): ScannerFactory = DefaultScannerFactory()

  @Provides
  fun providePrefs(context: Context): SharedPreferences =
      context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

  @Provides
  fun provideWorkManager(context: Context): WorkManager = WorkManager.getInstance(context)

  /**
   * The qualified variant lets consumers ask for the "consentStore" name and get a
   * ConsentRepository.
   */
  @Provides @Named("consentStore") fun provideConsentStore(context: Context): ConsentRepository = ConsentManager(context)

}
