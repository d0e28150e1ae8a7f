package card.bin

import android.content.Context

/** The component of the application a context belongs to. */
object Container {
    @JvmStatic
    fun of(context: Context): MainComponent = (context.applicationContext as ComponentProvider).component
}
