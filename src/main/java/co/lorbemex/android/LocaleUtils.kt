package co.lorbemex.android

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/**
 * Reads and sets the locale the SDK's screens use.
 */
object LocaleUtils {
    @JvmStatic
    fun getCurrentLocale(context: Context?): Locale {
        val configuration = context?.resources?.configuration ?: return Locale.getDefault()
        return if (Build.VERSION.SDK_INT >= 24) configuration.locales[0] else @Suppress("DEPRECATION") configuration.locale
    }

    /**
     * Applies the language tag [language] (e.g. "en", "es-MX") to [context]'s resources. A null
     * or empty tag is ignored.
     */
    @JvmStatic
    fun setLocale(context: Context?, language: String?) {
        if (context == null || language.isNullOrEmpty()) return
        val locale = Locale.forLanguageTag(language.replace('_', '-'))
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
