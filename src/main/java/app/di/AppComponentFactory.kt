package app.di

import android.app.Activity
import com.main.mirobex.MiroBexApplication

/** The application's component, reached from an activity. */
object AppComponentFactory {
    @JvmStatic
    fun create(activity: Activity): AppComponent2 = (activity.application as MiroBexApplication)._mainComponent
}
