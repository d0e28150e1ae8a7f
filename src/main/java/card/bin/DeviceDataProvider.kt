package card.bin

import android.app.Application
import android.content.Context

/** The app component, reached from the application or any of its contexts. */
object DeviceDataProvider {
    @JvmStatic
    fun fromApplication(application: Application): MainComponent = (application as ComponentProvider).component

    @JvmStatic
    fun fromContext(context: Context): MainComponent = Container.of(context)
}
